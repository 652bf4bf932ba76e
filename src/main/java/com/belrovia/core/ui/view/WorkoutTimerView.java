/*
 * SurfaceView that draws two pie-shaped timers, each sweeping clockwise from twelve o'clock: the
 * outer pie shows the remaining share of the whole workout and the inner pie the remaining share
 * of the current exercise, with a white disc between them forming a ring. doDraw reads both
 * figures from the WorkoutStateManager singleton at each call. The surface callbacks drive the
 * lifecycle: surfaceCreated builds the three rectangles and starts a WorkoutTimerUpdateThread with
 * the holder and this view, surfaceChanged resizes those same rectangles in place, and
 * surfaceDestroyed stops that thread and waits for it to end.
 */
package com.belrovia.core.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belrovia.R;
import com.belrovia.core.model.workout.WorkoutStateManager;
import com.belrovia.core.thread.WorkoutTimerUpdateThread;

public class WorkoutTimerView extends SurfaceView implements SurfaceHolder.Callback {

    private final Paint greenPaint = new Paint();
    private final Paint whitePaint = new Paint();
    private final Paint yellowPaint = new Paint();
    private final Paint bluePaint = new Paint();

    private RectF outerWorkoutSpinner;
    private RectF innerExerciseSpinnerBackground;
    private RectF innerExerciseSpinner;
    /**
     * Read from a resource in a field initializer, which runs after the superclass constructor, so
     * getContext is already set; used directly as a pixel inset.
     */
    private final int outerWorkoutSpinnerThickness = getContext().getResources().getInteger(R.integer.timer_outer_circle);
    private final int innerExerciseSpinnerMargin = 3;
    /**
     * drawArc measures angles clockwise from three o'clock, so -90 starts at twelve and positive
     * sweeps run clockwise.
     */
    private final int startAngle = -90; // vertically up

    private WorkoutTimerUpdateThread drawingThread;

    public WorkoutTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // With the surface placed above the window and a transparent format, pixels cleared in
        // doDraw show the window content underneath.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        getHolder().addCallback(this);
        // color it up
        buildFullBodyPaints();
    }
    
    /**
     * Each palette builder gives all four paints fill style, anti-aliasing and stroke width 0;
     * within each palette the blue and yellow paints get the same color, so in this palette the
     * inner pie looks the same in demo and normal mode.
     */
    private void buildFullBodyPaints(){
        
        // color it up
        bluePaint.setARGB(255, 255, 64, 64);
        bluePaint.setAntiAlias(true);
        bluePaint.setStyle(Style.FILL);
        bluePaint.setStrokeWidth(0);

        yellowPaint.setARGB(255, 255, 64, 64);
        yellowPaint.setAntiAlias(true);
        yellowPaint.setStyle(Style.FILL);
        yellowPaint.setStrokeWidth(0);

        whitePaint.setARGB(255, 231, 245, 245);
        whitePaint.setAntiAlias(true);
        whitePaint.setStyle(Style.FILL);
        whitePaint.setStrokeWidth(0);
        
        greenPaint.setARGB(255, 251, 184, 36);
        greenPaint.setAntiAlias(true);
        greenPaint.setStyle(Style.FILL);
        greenPaint.setStrokeWidth(0);
    }
    
    private void buildPaints(){
        
        // color it up
        bluePaint.setARGB(255, 133, 207, 206);
        bluePaint.setAntiAlias(true);
        bluePaint.setStyle(Style.FILL);
        bluePaint.setStrokeWidth(0);

        yellowPaint.setARGB(255, 133, 207, 206);
        yellowPaint.setAntiAlias(true);
        yellowPaint.setStyle(Style.FILL);
        yellowPaint.setStrokeWidth(0);

        whitePaint.setARGB(255, 231, 245, 245);
        whitePaint.setAntiAlias(true);
        whitePaint.setStyle(Style.FILL);
        whitePaint.setStrokeWidth(0);
        
        greenPaint.setARGB(255, 179, 148, 200);
        greenPaint.setAntiAlias(true);
        greenPaint.setStyle(Style.FILL);
        greenPaint.setStrokeWidth(0);
    }
    
    private void buildBeginnerPaints(){
        
        // color it up
        bluePaint.setARGB(255, 132, 206, 206);
        bluePaint.setAntiAlias(true);
        bluePaint.setStyle(Style.FILL);
        bluePaint.setStrokeWidth(0);

        yellowPaint.setARGB(255, 132, 206, 206);
        yellowPaint.setAntiAlias(true);
        yellowPaint.setStyle(Style.FILL);
        yellowPaint.setStrokeWidth(0);

        whitePaint.setARGB(255, 255, 255, 255);
        whitePaint.setAntiAlias(true);
        whitePaint.setStyle(Style.FILL);
        whitePaint.setStrokeWidth(0);
        
        greenPaint.setARGB(255, 108, 167, 191);
        greenPaint.setAntiAlias(true);
        greenPaint.setStyle(Style.FILL);
        greenPaint.setStrokeWidth(0);
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Rectangles are built from the current size and rebuilt in surfaceChanged when the size
        // changes. Example: 300x300 view, thickness 20, margin 3: background spans
        // 20..280 and the inner pie 23..277.
        outerWorkoutSpinner = new RectF(0, 0, getWidth(), getHeight());
        innerExerciseSpinnerBackground = new RectF(outerWorkoutSpinnerThickness, outerWorkoutSpinnerThickness, getWidth() - outerWorkoutSpinnerThickness, getHeight()
                - outerWorkoutSpinnerThickness);
        innerExerciseSpinner = new RectF(outerWorkoutSpinnerThickness + innerExerciseSpinnerMargin, outerWorkoutSpinnerThickness + innerExerciseSpinnerMargin, getWidth()
                - (outerWorkoutSpinnerThickness + innerExerciseSpinnerMargin), getHeight() - (outerWorkoutSpinnerThickness + innerExerciseSpinnerMargin));

        // surfaceCreated passes the holder and this view to the thread; setRun(true) is called
        // before start.
        drawingThread = new WorkoutTimerUpdateThread(holder, this);
        drawingThread.setRun(true);
        drawingThread.start();
    }

    public void doDraw(Canvas canvas) {
        // CLEAR mode resets every pixel to transparent, so arcs from the previous frame do not
        // remain under the new, smaller ones.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // Remaining over total, times 360: 15 of 60 minutes left gives a 90 degree pie from twelve
        // to three o'clock. The 1.0F factor forces float division, so a total of 0 yields a
        // non-finite sweep.
        float workoutSpinnerSweep = (WorkoutStateManager.getInstance().getWorkoutMillisRemaining() * 1.0F / WorkoutStateManager.getInstance().getTotalWorkoutMillis()) * 360F;
        canvas.drawArc(outerWorkoutSpinner, startAngle, workoutSpinnerSweep, true, greenPaint);
        // Drawn after the outer pie to cover its middle, leaving a ring as thick as
        // outerWorkoutSpinnerThickness. The radius comes from the width only: a 300-wide view with
        // thickness 20 gives radius 130 at center 150.
        canvas.drawCircle(innerExerciseSpinnerBackground.centerX(), innerExerciseSpinnerBackground.centerY(),
                innerExerciseSpinnerBackground.width() / 2F, getWhitePaint());

        float exerciseSpinnerSweep = (WorkoutStateManager.getInstance().getExerciseMillisRemaining() * 1.0F / WorkoutStateManager.getInstance()
                .getTotalExerciseMillis()) * 360F;

        // Demo mode picks the blue paint, otherwise yellow.
        Paint innerPaint = WorkoutStateManager.getInstance().isDemo() ? getBluePaint() : getYellowPaint();

        // Drawn last, inside the white disc; the 3 px margin leaves a white border between the
        // inner pie and the ring.
        canvas.drawArc(innerExerciseSpinner, startAngle, exerciseSpinnerSweep, true, innerPaint);
    }

    public Paint getWhitePaint() {
        return whitePaint;
    }

    public Paint getYellowPaint() {
        return yellowPaint;
    }

    public Paint getBluePaint() {
        return bluePaint;
    }

    /**
     * Android calls this after surfaceCreated, so the rectangles already exist here; they are
     * updated in place rather than replaced.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // This method is called when creating the view, and whenever the view
        // changes dimensions.
        outerWorkoutSpinner.set(0, 0, width, height);
        innerExerciseSpinnerBackground.set(outerWorkoutSpinnerThickness, outerWorkoutSpinnerThickness, width - outerWorkoutSpinnerThickness, height
                - outerWorkoutSpinnerThickness);
        innerExerciseSpinner.set(outerWorkoutSpinnerThickness + innerExerciseSpinnerMargin, outerWorkoutSpinnerThickness + innerExerciseSpinnerMargin, width
                - (outerWorkoutSpinnerThickness + innerExerciseSpinnerMargin), height - (outerWorkoutSpinnerThickness + innerExerciseSpinnerMargin));
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The flag is cleared first so the thread can leave its loop; join is retried after any
        // exception until it succeeds, so this method returns only after the thread has finished.
        if (null != drawingThread) {
            drawingThread.setRun(false);
            boolean retry = true;
            while (retry) {
                try {
                    drawingThread.join();
                    retry = false;
                }
                catch (Exception e) {
                    Log.e(this.getClass().getName() + "#surfaceDestroyed", "Error joining drawing thread", e);
                }
            }
        }
    }
}
