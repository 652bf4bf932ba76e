/*
 * Image view that scales its drawable through the image matrix to the height recorded in
 * onMeasure, at 90% on tablets, and widens its frame equally left and right so the scaled image
 * width fits. onMeasure stores the spec sizes that setFrame later reads. On OutOfMemoryError while
 * measuring, it asks ImageResolutionUtil to reload the drawable at the next lower density and
 * falls back to a plain gray color when no lower density exists or the API level is too old, then
 * measures again. currentDensity tracks the density of the loaded drawable between these steps.
 */
package com.belrovia.core.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrovia.R;
import com.belrovia.core.util.ImageResolutionUtil;

public class CroppedSidesImageView extends ImageView {

    private int currentDensity;
    private int originalDensity;

    public CroppedSidesImageView(Context context, AttributeSet attrs, int defSt) {
        super(context, attrs, defSt);
        // MATRIX scale type makes the view draw with the matrix set in setFrame instead of fitting
        // the image itself.
        setScaleType(ImageView.ScaleType.MATRIX);
        originalDensity = getResources().getDisplayMetrics().densityDpi;
        currentDensity = originalDensity;
    }

    public CroppedSidesImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.MATRIX);
        originalDensity = getResources().getDisplayMetrics().densityDpi;
        currentDensity = originalDensity;
    }

    public CroppedSidesImageView(Context context) {
        super(context);
        setScaleType(ImageView.ScaleType.MATRIX);
        originalDensity = getResources().getDisplayMetrics().densityDpi;
        currentDensity = originalDensity;
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // width stays 0 when there is no drawable, so the frame is narrowed to nothing around its
        // center.
        float width = 0;
        float scaleFactor = 1F;
        // On tablets the image fills 90% of the view height: for a 400x200 image and viewHeight
        // 300, scale is 0.9*300/200 = 1.35 and width 540.
        if (getContext().getResources().getBoolean(R.bool.isTablet)) {
            scaleFactor = .9F;
        }
        if (getDrawable() != null) {
            // setScale below replaces any earlier transform, with pivot 0,0, so the image is
            // anchored at the left edge of the widened frame.
            Matrix matrix = getImageMatrix();
            // scale to the view height; the frame is widened on both sides to keep the image centered
            float scale = scaleFactor * viewHeight / getDrawable().getIntrinsicHeight();

            width = getDrawable().getIntrinsicWidth() * scale;

            matrix.setScale(scale, scale, 0, 0);
            setImageMatrix(matrix);
        }
        // Example: intrinsic size 400x200, viewHeight 300, phone: scale 1.5 and width 600. With a
        // frame 480 wide, scaleDiff is 60 and the frame runs from l-60 to r+60. viewHeight comes
        // from the last onMeasure.
        int scaleDiff = ((int) (width - (r - l))) / 2;
        // When the scaled image is narrower than the frame, scaleDiff is negative and the frame
        // shrinks instead. The int cast happens before halving, so 601 minus 480 gives 121 and
        // then 60.
        return super.setFrame(l - scaleDiff, t, r + scaleDiff, b);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // The new params pin width and height to the current pixel size, so any wrap_content or
        // match_parent setting is replaced after a focus change; gravity takes effect only inside
        // a LinearLayout parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getWidth(), getHeight());
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
    }

    /**
     * Set by onMeasure from the parent's offered size; until the first measure it is 0, which
     * makes the scale in setFrame 0.
     */
    private int viewHeight;
    private int viewWidth;

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // Because every successful measure resets it, a later out-of-memory retry starts again
            // from the device density.
            currentDensity = originalDensity; // just in case

            viewHeight = MeasureSpec.getSize(heightMeasureSpec);
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);

        }
        catch (OutOfMemoryError e) {

            // getDrawableForDensity, which adjustImageDensity calls, exists from API level 15, the
            // first level this test admits. adjustImageDensity reads the view's tag as the Integer
            // resource id of the drawable, so the tag must hold that id.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                Log.e(this.getClass().getName() + "#onMeasure",
                        "Out of memory. Attempting to suggest a different image resolution.");
                // Example: at 320 the suggestion is 240, the drawable is reloaded at 240 and
                // currentDensity becomes 240.
                int densitySuggestion = ImageResolutionUtil.getInstance().adjustImageDensity(this, currentDensity);

                // An unchanged density means getNextLowestDensity found no lower entry, i.e. the
                // image is already at 120 or below.
                if (densitySuggestion == currentDensity) {
                    // we can't do anything else to free up memory, resort to a
                    // plain color
                    this.setImageResource(android.R.color.darker_gray);
                }
                else {
                    currentDensity = densitySuggestion;
                }
            }
            else {
                Log.e(this.getClass().getName() + "#onMeasure", "Out of memory. Aborting image creation.");
                this.setImageResource(android.R.color.darker_gray);
            }
            // here we have attempted to resize, now redraw
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            viewHeight = MeasureSpec.getSize(heightMeasureSpec);
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);

        }
    }

    public int getCurrentDensity() {
        return currentDensity;
    }

    /**
     * Lets callers record the density of a drawable they loaded themselves, so the next
     * out-of-memory step starts below it.
     */
    public void setCurrentDensity(int currentDensity) {
        this.currentDensity = currentDensity;
    }

    public int getOriginalDensity() {
        return originalDensity;
    }

    /**
     * Only this setter and the constructors set originalDensity; the constructors take it from the
     * display's densityDpi.
     */
    public void setOriginalDensity(int originalDensity) {
        this.originalDensity = originalDensity;
    }

}
