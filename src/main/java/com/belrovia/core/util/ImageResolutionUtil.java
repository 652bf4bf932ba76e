package com.belrovia.core.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Helper class for resizing images due to resource constraints.
 * 
 * 
 */
public class ImageResolutionUtil {

    /**
     * Must stay in descending order. getNextLowestDensity scans forward and getNextHighestDensity
     * scans backward.
     */
    private int[] SCREEN_DENSITIES = { DisplayMetrics.DENSITY_XHIGH, // 320
            DisplayMetrics.DENSITY_HIGH, // 240
            DisplayMetrics.DENSITY_MEDIUM, // 160
            DisplayMetrics.DENSITY_LOW }; // 120

    private static ImageResolutionUtil instance;

    /** Singleton */
    public static ImageResolutionUtil getInstance() {
        if (instance == null) {
            instance = new ImageResolutionUtil();
        }
        return instance;
    }

    /**
     * Sets the image for the provided ImageView to a resource at the next
     * density lower, and returns the next density. If it is already at the
     * lowest density, the image is reloaded at that same density and the
     * same density is returned.
     * 
     * @param image view whose tag holds the drawable resource id
     * @param currentDensity density the image is currently loaded at
     * @return the density the image was loaded at
     */
    public int adjustImageDensity(ImageView image, int currentDensity) {
        // The tag must hold an Integer resource id; a null tag fails on unboxing.
        int resId = (Integer) image.getTag();
        int nextDensity = ImageResolutionUtil.getInstance().getNextLowestDensity(currentDensity);
        // getDrawableForDensity requires API 15, which is why the caller checks above
        // ICE_CREAM_SANDWICH.
        Drawable drawable = image.getResources().getDrawableForDensity(resId, nextDensity);
        image.setImageDrawable(drawable);
        return nextDensity;
    }

    /**
     * Returns the first listed density strictly below the input, e.g. 240 gives 160, 213 gives
     * 160, 480 gives 320. At or below 120 the input comes back unchanged, which callers use to
     * detect the bottom.
     */
    public int getNextLowestDensity(int currentDensity) {
        for (int i = 0; i < SCREEN_DENSITIES.length; i++) {
            int density = SCREEN_DENSITIES[i];
            if (currentDensity > density) {
                return density;
            }
        }
        Log.e(this.getClass().getName() + "#getNextLowestDensity", "Lowest possible density reached");
        return currentDensity;
    }

    /**
     * Returns the smallest listed density strictly above the input, e.g. 160 gives 240. At 320 or
     * above the input comes back unchanged.
     */
    public int getNextHighestDensity(int currentDensity) {
        for (int i = SCREEN_DENSITIES.length - 1; i >= 0; i--) {
            int density = SCREEN_DENSITIES[i];
            if (currentDensity < density) {
                return density;
            }
        }
        Log.e(this.getClass().getName() + "#getNextHighestDensity", "Highest possible density reached");
        return currentDensity;
    }

    public String getClosestDensity() {
        int screenSize = ContextUtil.getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        int screenDensity = ContextUtil.getApplicationContext().getResources().getDisplayMetrics().densityDpi;
        // 213 (tvdpi) is treated as high density.
        if (DisplayMetrics.DENSITY_TV == screenDensity) {
            screenDensity = DisplayMetrics.DENSITY_HIGH;
        }
        // Larger screens load sharper assets: xlarge steps up two buckets (160 to 320), large
        // steps up one. A normal mdpi screen drops to ldpi.
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            screenDensity = getNextHighestDensity(screenDensity);
            screenDensity = getNextHighestDensity(screenDensity);
        } else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            screenDensity = getNextHighestDensity(screenDensity);
        } else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL && screenDensity == DisplayMetrics.DENSITY_MEDIUM) {
            screenDensity = DisplayMetrics.DENSITY_LOW;
        }

        Log.i("ImageResolutionUtil", "scren screenResolution is " + screenDensity);
        // Any density not in the list, e.g. 480, falls back to "hdpi".
        switch (screenDensity) {
        case DisplayMetrics.DENSITY_HIGH:
            return "hdpi";
        case DisplayMetrics.DENSITY_XHIGH:
            return "xhdpi";
        case DisplayMetrics.DENSITY_MEDIUM:
            return "mdpi";
        case DisplayMetrics.DENSITY_LOW:
            return "ldpi";

        default:
            return "hdpi";
        }
    }

    public int getScreenWidth() {

        WindowManager wm = (WindowManager) ContextUtil.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // this opstion available only from api 13 and above
        int width;
        // getSize exists from API 13; older versions use the deprecated getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth(); // deprecated
        }
        return width;
    }

    public int getScreenHeight() {
        WindowManager wm = (WindowManager) ContextUtil.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();

        // this opstion available only from api 13 and above
        int height;
        // getSize exists from API 13; older versions use the deprecated getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
            height = size.y;
        } else {
            height = display.getHeight(); // deprecated
        }
        return height;
    }
}
