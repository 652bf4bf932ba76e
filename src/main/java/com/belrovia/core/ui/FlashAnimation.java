/*
 * Flashes a string resource in one text view and fades it out. The get_ready_flash string uses a
 * short fade that leaves the view as it is. Every other string uses a fade of twice the length,
 * after which the view is set INVISIBLE. Either fade makes the view VISIBLE again when it starts.
 */
package com.belrovia.core.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.belrovia.R;
import com.belrovia.core.util.ContextUtil;

import java.lang.ref.WeakReference;

/*
 * 
 * Encapsulates the necessary components for displaying a little flash-feedback.
 */
public class FlashAnimation {
	/**
	 * Held weakly, so flash relies on the view still being alive.
	 */
	private WeakReference<TextView> targetTextView;
	
	private Animation fadeOutShortAnimation;
	private Animation fadeOutLongAnimation;
	
	public FlashAnimation(final TextView targetTextView){
		try {
			// Applies the flash text color once, in the constructor.
			targetTextView.setTextColor(targetTextView.getResources().getColor(R.color.flashtext));
		}
		catch (Exception e) {}//keep the default text color if it can't be set
		
		this.targetTextView 	= new WeakReference<TextView>(targetTextView);
		this.fadeOutShortAnimation 	
			= AnimationUtils.loadAnimation(targetTextView.getContext(), R.anim.fade_out);
		this.fadeOutShortAnimation.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {
				// The long fade leaves the view INVISIBLE, so each fade makes it visible again
				// when it starts.
				if (targetTextView.getVisibility() == View.INVISIBLE)
					targetTextView.setVisibility(View.VISIBLE);
			}
			
		});
		
		// Loaded from the same fade_out resource as the short fade, so only its duration differs.
		this.fadeOutLongAnimation	
			= AnimationUtils.loadAnimation(targetTextView.getContext(), R.anim.fade_out);
		// If fade_out lasts 400 ms, the long fade lasts 800 ms.
		this.fadeOutLongAnimation.setDuration(fadeOutShortAnimation.getDuration() * 2);
		this.fadeOutLongAnimation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the view only after the long fade. The short fade leaves visibility
				// unchanged.
				targetTextView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {
				if (targetTextView.getVisibility() == View.INVISIBLE)
					targetTextView.setVisibility(View.VISIBLE);
			}
			
		});
	}
	
	/**
	 * Sets the text and starts the fade that matches resourceID; only get_ready_flash selects the
	 * short one.
	 */
	public void flash(int resourceID){
		String textToFlash = ContextUtil.getApplicationContext().getString(resourceID);
		this.targetTextView.get().setText(textToFlash);
		
		Animation animation = resourceID == R.string.get_ready_flash ? 
									fadeOutShortAnimation : fadeOutLongAnimation;
		
		this.targetTextView.get().startAnimation(animation);
	}
}
