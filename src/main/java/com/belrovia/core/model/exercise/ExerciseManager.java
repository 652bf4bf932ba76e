/*
 * Plays one exercise as a sequence of image frames sent to a UI Handler. A start call stores the
 * exercise and Handler, resets the frame index, builds an ExerciseTimer ticking every 60 ms,
 * resumes it and sends the first frame. The timer then calls back through getInstance to advance
 * frames, flash prompts and record remaining time, so it relies on this shared instance.
 */
package com.belrovia.core.model.exercise;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belrovia.R;
import com.belrovia.core.constant.ExerciseContants;
import com.belrovia.core.constant.IntentConstants;
import com.belrovia.core.model.workout.WorkoutStateManager;
import com.belrovia.core.util.ContextUtil;
import com.belrovia.core.util.StringUtil;

public class ExerciseManager {
	
	/**
	 * Nulled by resetExerciseManager, so the next getInstance call builds a fresh manager with no
	 * exercise or Handler.
	 */
	public static ExerciseManager instance;
	
	/**
	 * Index into the current image sequence; 0 is the frame sent at start.
	 */
	private int currentImageIndex;
	
	private Handler workoutUIImageHandler;
	
	private Exercise currentExercise;
	
	public ExerciseTimer currentExerciseTimer;
	
    public static ExerciseManager getInstance() {
        if (instance == null) {
            instance = new ExerciseManager();
        }
        return instance;
    }
	
    public ExerciseManager() {
    	currentImageIndex = 0;
    }
    
	/**
	 * Increments before reading, so the first call sends frame 1; an index past the end throws and
	 * is only logged.
	 */
	public void nextAnimationImage() {
		try {
			currentImageIndex++;
			// send a message to rotate the image
            Message imageMessage = new Message();
            imageMessage.what = IntentConstants.CHANGE_IMAGE_MESSAGE;
            Bundle messageData = new Bundle();
            messageData.putString(IntentConstants.IMAGE_FILE_NAME, currentExercise.getImageSequence().get(currentImageIndex));
            imageMessage.setData(messageData);
            workoutUIImageHandler.sendMessage(imageMessage);
		} catch (Exception e) {
			Log.e(getClass().getName() + "#nextAnimationImage", "Error queueing next animation frame.", e);
		}
	}
	
	/**
	 * Same message code as a frame change, plus the background position and a prompt whose text
	 * depends on isDemo.
	 */
	public void nextBackgroundImages(boolean isDemo) {
    	try {
    		// send a message to rotate all the images
            Message imageMessage = new Message();
            imageMessage.what = IntentConstants.CHANGE_IMAGE_MESSAGE;
            Bundle messageData = new Bundle();
            messageData.putString(IntentConstants.IMAGE_FILE_NAME, currentExercise.getImageSequence().get(currentImageIndex));
            messageData.putString(IntentConstants.BACKGROUND_POSITION, getCurrentExercise().getPosition());
            messageData.putString(IntentConstants.EXERCISE_PROMPT, StringUtil.getWorkoutPrompt(isDemo, getCurrentExercise(), ContextUtil.getApplicationContext()));
            imageMessage.setData(messageData);
            workoutUIImageHandler.sendMessage(imageMessage);
    	} catch (Exception e) {
    		Log.e(getClass().getName() + "#nextBackgroundImages", "Error getting next background image", e);
    	}
    }
	
	/**
	 * Stored in WorkoutStateManager rather than sent to the Handler; the int casts hold values
	 * only up to Integer.MAX_VALUE milliseconds.
	 */
	public void updateWorkoutSpinner(long exerciseMillisRemaining, long totalExerciseMillis) {
		WorkoutStateManager.getInstance().setExerciseMillisRemaining((int) exerciseMillisRemaining);
		WorkoutStateManager.getInstance().setTotalExerciseMillis((int) totalExerciseMillis);
	}
	
    /**
     * Timer length is interval times frame count, for example 500 ms by 60 frames gives 30000 ms;
     * create leaves the timer paused holding the full time, and resume starts the countdown.
     */
    public void startExercise(Exercise exercise, Handler workoutUIImageHandler) {
    	try {
	    	this.workoutUIImageHandler = workoutUIImageHandler;
	    	currentImageIndex = 0;
	    	this.currentExercise = exercise;
	    	
	        // instantiate the exercise timer
	        currentExerciseTimer = new ExerciseTimer(exercise.getImageInterval() * currentExercise.getImageSequence().size(), 60).create();
	
	        // start the timer
	        currentExerciseTimer.resume();
	        
	        // Sends frame 0 at once, since the timer first advances only after one full image
	        // interval has elapsed.
	        nextBackgroundImages(false);
    	} catch (Exception e) {
    		Log.e(getClass().getName() + "#startExercise", "Error starting exercise.", e);
    	}
    }
    
    /**
     * Length comes from the level rather than from the image sequence, and the prompt is built in
     * demo mode.
     */
    public void startExerciseDemo(Exercise exercise, Handler workoutUIImageHandler, int level) {
    	this.workoutUIImageHandler = workoutUIImageHandler;
    	currentImageIndex = 0;
    	this.currentExercise = exercise;

        int demoTime = getDemoTime(level);

        // instantiate the exercise timer
        currentExerciseTimer = new ExerciseTimer(demoTime, 60).create();

        // start the timer
        currentExerciseTimer.resume();
        
        nextBackgroundImages(true);
    }

    /**
     * Every known level gives 12000 ms; any other level gives 0, and a timer created with 0 calls
     * onFinish at once, moving to the next exercise.
     */
    public int getDemoTime(int level) {
        int demoTime = 0;

        switch (level) {
            case 0:
                demoTime = ExerciseContants.DEMONSTRATION_TIME_LEVEL_0;
                break;
            case 1:
                demoTime = ExerciseContants.DEMONSTRATION_TIME_LEVEL_1;
                break;
            case 2:
                demoTime = ExerciseContants.DEMONSTRATION_TIME_LEVEL_2;
                break;
            case 3:
                demoTime = ExerciseContants.DEMONSTRATION_TIME_LEVEL_3;
                break;
        }

        return demoTime;
    }
    
    /**
     * The timer calls this each second in demo mode and only in the first second otherwise.
     */
    public void sendFlashTextNotification() {

    	int promptStringResourceId = 0;
        if (WorkoutStateManager.getInstance().isDemo()) {
        	promptStringResourceId = R.string.get_ready_flash;
        } else {
        	promptStringResourceId = R.string.go_flash;
        }
    	// send a message to change the image
        Message textMessage = new Message();
        textMessage.what = IntentConstants.FLASH_DEMO_MESSAGE;
        Bundle messageData = new Bundle();
        messageData.putInt(IntentConstants.STRING_RESOURCE_ID, promptStringResourceId);
        textMessage.setData(messageData);
        workoutUIImageHandler.sendMessage(textMessage);
    }
    
    /**
     * False before any start; the timer counts as paused whenever it holds paused time.
     */
    public boolean isPaused() {
    	boolean isPaused = false;
    	if(currentExerciseTimer != null){
    		isPaused = currentExerciseTimer.isPaused();
    	}
		return isPaused;
    	
    }
    
    /**
     * Pause, resume and cancel need a start call first, because the timer is only created there.
     */
    public void pauseExercise() {
    	currentExerciseTimer.pause();
    }
    
    public void resumeExercise() {
    	currentExerciseTimer.resume();
    }
    
    public void cancelExercise() {
    	currentExerciseTimer.cancel();
    }
    
    public static void resetExerciseManager() {
    	instance = null;
    }

	public Exercise getCurrentExercise() {
		return currentExercise;
	}
    
}
