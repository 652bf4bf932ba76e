/*
 * Hides the workout toolbar and its control buttons after five seconds without a reset, through
 * one shared instance. initializeToolbarFadeTimer must run before resetTimer, because it loads
 * both animations and creates the first Timer. Each resetTimer cancels the pending fade and
 * schedules a fresh task. That task posts to the toolbar's UI thread, half-fades the toolbar,
 * fully fades the buttons and marks the toolbars hidden in WorkoutActivity. When the half fade
 * ends, the buttons and toolbar become INVISIBLE and the title and prompt views become VISIBLE.
 */
package com.belrovia.core.thread;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.belrovia.R;
import com.belrovia.core.ui.activity.WorkoutActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ToolbarFadeTimer {
	/**
	 * Replaced on every reset or cancel, because a cancelled java.util.Timer accepts no further
	 * tasks.
	 */
	private Timer fadeTimer;
	
	/**
	 * Weak references, so the shared instance does not keep views of a finished activity alive.
	 */
	private List<WeakReference<View>> controlButtons; 
	private WeakReference<View> toolbar;
	private TextView exerciseTitle;
	private TextView exerciseInstruction;
	
	private TimerTask startFadeAnimation;
	
	private Animation halfFadeAnimation;
	private Animation fullFadeAnimation;
	
	/**
	 * Idle delay before the fade starts: 5000 ms.
	 */
	private final long fadeAnimationWaitMillis = 5000;
	
	
	private static ToolbarFadeTimer instance;
	
	public ToolbarFadeTimer(){}
	
	public static ToolbarFadeTimer getInstance(){
		if (null == instance)
			instance = new ToolbarFadeTimer();
		return instance;
	}
	
	//restarts the countdown after which the toolbars fade out. The fade itself is posted
	//to the toolbar so that it runs on the UI thread.
	public void resetTimer(){
		// Throws NullPointerException if initializeToolbarFadeTimer has not run yet.
		fadeTimer.cancel();
		fadeTimer = new Timer();
		fullFadeAnimation.cancel();
		halfFadeAnimation.cancel();
		
		// A TimerTask can be scheduled only once, so a new one is built for each reset.
		resetTimerTask();
		
		fadeTimer.schedule(startFadeAnimation, fadeAnimationWaitMillis);
	}
	
	//stops any pending fade and cancels the running animations.
	public void cancelTimer(){
		// No-op before initialization, when there is no timer yet.
		if (fadeTimer != null){
			fadeTimer.cancel();
			halfFadeAnimation.cancel();
			fullFadeAnimation.cancel();
			fadeTimer = new Timer();
		}
	}
	
	public void initializeToolbarFadeTimer(final List<View> controlButtons, final View toolbar, final TextView exerciseTitle, 
					final TextView exerciseInstruction, final TextView exercisePrompt){
		this.controlButtons = new ArrayList<WeakReference<View>>();
		for (View ctrlButton : controlButtons)
			this.controlButtons.add(new WeakReference<View>(ctrlButton));
		
		this.toolbar		= new WeakReference<View>(toolbar);
		this.exerciseTitle 		= exerciseTitle;
		this.exerciseInstruction= exerciseInstruction;
		
		// The toolbar's context is used to load both animations.
		halfFadeAnimation 		= AnimationUtils.loadAnimation(toolbar.getContext(), 
				R.anim.fade_out_half_transparent);
		halfFadeAnimation.setAnimationListener(
			new Animation.AnimationListener(){
				@Override
				public void onAnimationEnd(Animation animation) {
					// The listener uses the views passed in here, not the weak references stored
					// on the instance.
					for (final View ctrlButton : controlButtons){
						ctrlButton.post(new Runnable(){
							public void run() {
								ctrlButton.setVisibility(View.INVISIBLE);
							}
						});
					}
					
					toolbar.post(new Runnable(){
						public void run() {
							toolbar.setVisibility(View.INVISIBLE);						
							exerciseTitle.setVisibility(View.VISIBLE);
							exercisePrompt.setVisibility(View.VISIBLE);
						}
					});
				}

				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationStart(Animation animation) {}
		});
		
		fullFadeAnimation 		= AnimationUtils.loadAnimation(toolbar.getContext(),
				R.anim.fade_out);
		
		fadeTimer = new Timer();
	}

	private void resetTimerTask() {
		startFadeAnimation = new TimerTask(){
			public void run() {
				// Timer tasks run on a background thread, so the animations are started through
				// post on the view's UI thread.
				toolbar.get().post(new Runnable(){
					public void run() {
						toolbar.get().startAnimation(halfFadeAnimation);
						
						for (WeakReference<View> ctrlButtonReference : controlButtons){
							ctrlButtonReference.get().startAnimation(fullFadeAnimation);
						}
						
						WorkoutActivity.setToolbarsHidden(true);
					}
				});
			}
		};
	}
}
