/*
 * Drawing loop that locks the surface's canvas, has WorkoutTimerView draw into it, posts it, then
 * sleeps 30 ms. It loops only while the run flag is true, so setRun(true) must come before
 * start(), and setRun(false) ends the loop after the current frame.
 */
package com.belrovia.core.thread;

import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

import com.belrovia.core.ui.view.WorkoutTimerView;

public class WorkoutTimerUpdateThread extends Thread {
	private static final long FRAME_WAIT_MILLIS = 30;

	private final SurfaceHolder surfaceHolder;
	private final WorkoutTimerView workoutTimerView;
	private volatile boolean run = false;

	public WorkoutTimerUpdateThread(SurfaceHolder surfaceHolder, WorkoutTimerView workoutTimerView) {
		this.surfaceHolder = surfaceHolder;
		this.workoutTimerView = workoutTimerView;
	}

	public void setRun(boolean run) {
		this.run = run;
	}

	@Override
	public void run() {
		while (run) {
			Canvas canvas = surfaceHolder.lockCanvas();
			// lockCanvas gives null while the surface is unavailable; that frame is skipped, but
			// the wait still happens.
			if (canvas != null) {
				try {
					workoutTimerView.doDraw(canvas);
				} finally {
					// Placed in finally so the canvas is released and posted even when doDraw
					// throws.
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
			try {
				sleep(FRAME_WAIT_MILLIS);
			} catch (InterruptedException e) {
				// An interrupt is only logged; the loop keeps running until the flag is cleared.
				Log.e(getClass().getName() + "#run", "Interrupted between frames", e);
			}
		}
	}
}
