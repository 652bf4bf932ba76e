package com.belrovia.core.model.exercise;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.belrovia.core.model.workout.WorkoutManager;
import com.belrovia.core.model.workout.WorkoutStateManager;
import com.belrovia.core.util.DebugUtil;

/**
 * A countdown that can pause. create() leaves it paused, and a positive mPauseTimeRemaining is
 * what marks the paused state.
 */
public class ExerciseTimer {

	/**
	 * Millis left to count down when the timer is resumed.
	 */
	private long mMillisInFuture = 0;

	/**
	 * Time unit (in milliseconds) between callbacks.
	 */
	private final long mCountdownInterval;

	/**
	 * This is an absolute elapsedRealtime deadline, valid only while running.
	 */
	private long mStopTimeInFuture;

	/**
	 * Creates the timer.
	 * 
	 * @param millisInFuture
	 *            The number of millis from the call to
	 *            {@link #resume()} until the countdown is done and
	 *            {@link #onFinish()} is called.
	 * @param countDownInterval
	 *            The interval along the way to receive
	 *            {@link #onTick(long)} callbacks.
	 */
	public ExerciseTimer(long millisInFuture, long countDownInterval) {
		mMillisInFuture = millisInFuture;
		mTotalCountdown = millisInFuture;
		mCountdownInterval = countDownInterval;

		// Always 0 here, so currentImageInterval starts at 0.
		long timeElapsed = mMillisInFuture - millisInFuture;

		currentImageInterval = mMillisInFuture != 0 ? (int) (timeElapsed / mMillisInFuture) : 0;

		// A no-argument Handler binds to the calling thread's Looper. Construct the timer on a
		// thread that has one, such as the main thread.
		countdownHandler = createCountdownHandler();
	}

	/**
	 * Cancel the countdown.
	 */
	public final void cancel() {
		// Removes pending ticks only and leaves the paused state unchanged.
		countdownHandler.removeMessages(MSG);
	}

	/**
	 * Prepare the countdown in a paused state, or finish at once if there is no time to count.
	 */
	public final synchronized ExerciseTimer create() {
		// A zero or negative length calls onFinish synchronously. The timer then never becomes
		// paused, so resume does nothing.
		if (mMillisInFuture <= 0) {
			onFinish();
		} else {
			mPauseTimeRemaining = mMillisInFuture;
		}
		return this;
	}

	/**
	 * Pausing when no time is left stores 0, which still reads as running.
	 */
	public void pause() {
		if (isRunning()) {
			mPauseTimeRemaining = timeLeft();
			cancel(); // Cancel the main remaining time
		}
	}

	/**
	 * The deadline is rebuilt from the stored remainder, so time spent paused is not counted.
	 */
	public void resume() {
		if (isPaused()) {
			mMillisInFuture = mPauseTimeRemaining;
			mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
			countdownHandler.sendEmptyMessage(MSG);
			mPauseTimeRemaining = 0;
		}
	}

	public boolean isPaused() {
		return mPauseTimeRemaining > 0;
	}

	public boolean isRunning() {
		return !isPaused();
	}

	/**
	 * Clamped so an overdue deadline reads as 0, never negative.
	 */
	public long timeLeft() {
		if (isPaused()) {
			return mPauseTimeRemaining;
		}

		final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();

		if (millisLeft < 0) {
			return 0;
		}

		return millisLeft;
	}
	
	public long totalCountdown() {
		return mTotalCountdown;
	}

	/**
	 * For example, a 30000 ms total with 12000 ms left gives 18000 ms passed.
	 */
	public long timePassed() {
		return mTotalCountdown - timeLeft();
	}

	public boolean hasBeenStarted() {
		return mPauseTimeRemaining <= mMillisInFuture;
	}

	/**
	 * Callback fired on regular interval.
	 * 
	 * @param millisUntilFinished
	 *            The amount of time until finished.
	 */
	public void onTick(long millisUntilFinished) {
		// Elapsed time comes from timeLeft, so paused time is excluded. For example, with a 500 ms
		// interval, 1250 ms elapsed gives interval 2.
		try {
			long timeElapsedSinceStart = mTotalCountdown - millisUntilFinished;
			
			int nextImageInterval = (int) (timeElapsedSinceStart / ExerciseManager.getInstance().getCurrentExercise().getImageInterval());

			if(nextImageInterval > currentImageInterval){
				Log.i("millis left", "" + millisUntilFinished);
				DebugUtil.logHeap();
				
				currentImageInterval = nextImageInterval;
				
				ExerciseManager.getInstance().nextAnimationImage();
			}
			
	
			// TODO: clean up this section
	
			int nextSecondInterval = (int) (timeElapsedSinceStart / 1000) + 1;
	
			// The +1 makes the first tick yield 1. Flash text then fires once per new second in
			// demo mode, and otherwise only in the first second.
			if (nextSecondInterval > currentSecondInterval) {
				if (WorkoutStateManager.getInstance().isDemo()
						|| (currentSecondInterval == 0)) {
					ExerciseManager.getInstance().sendFlashTextNotification();
				}
	
				currentSecondInterval = nextSecondInterval;
			}
			
			ExerciseManager.getInstance().updateWorkoutSpinner(millisUntilFinished, mTotalCountdown);
		} catch (Exception e) {
			Log.e(getClass().getName() + "#onTick", "Error proceeding to next exercise tick", e);
		}
	}

	/**
	 * Callback fired when the time is up.
	 */
	public void onFinish() {
		currentSecondInterval = 0;
		// Reached from the Handler when time runs out, or directly from create() when there is no
		// time; both paths advance the workout.
		WorkoutManager.getInstance().nextExercise(false);
	}

	/**
	 * Locks on the timer, the same lock as create(). Ticks are rescheduled to stay on the interval
	 * grid.
	 */
	private Handler createCountdownHandler() {
		return new Handler() {

				@Override
				public void handleMessage(Message msg) {
	
					synchronized (ExerciseTimer.this) {
						final long millisLeft = timeLeft();
	
						if (millisLeft <= 0) {
							cancel();
							onFinish();
						} else if (millisLeft < mCountdownInterval) {
							// no tick, just delay until done
							sendMessageDelayed(obtainMessage(MSG), millisLeft);
						} else {
							// Delay corrects for onTick's run time. For example, with a 60 ms
							// interval, a 15 ms tick waits 45 ms and a 130 ms tick waits 50 ms.
							long lastTickStart = SystemClock.elapsedRealtime();
							onTick(millisLeft);
	
							// take into account user's onTick taking time to execute
							long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();
	
							// special case: user's onTick took more than interval to
							// complete, skip to next interval
							while (delay < 0)
								delay += mCountdownInterval;
	
							sendMessageDelayed(obtainMessage(MSG), delay);
						}
					}
				}
			};
	}

	/**
	 * Only this timer's Handler uses this code, so cancel removes exactly its ticks.
	 */
	private static final int MSG = 1;

	/**
	 * Total time to countdown.
	 */
	private final long mTotalCountdown;

	/**
	 * Remaining time on alarm before pause.
	 */
	private long mPauseTimeRemaining = 0;

	private int currentImageInterval = 0;

	public Handler countdownHandler;

	private int currentSecondInterval = 0;

}
