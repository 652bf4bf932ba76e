/*
 * Base activity that removes the title bar and locks the screen to landscape. It also registers
 * itself and the application context with ContextUtil and SoundPoolPlayer, so other code can reach
 * the current activity. On each resume it re-registers, logs the heap and applies the orientation
 * again.
 */
package com.belrovia.core.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.util.ContextUtil;
import com.belrovia.core.util.DebugUtil;
import com.belrovia.core.util.SoundPoolPlayer;

public class CustomActivity extends AppCompatActivity {
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Runs before any subclass sets its content, since Android rejects window features
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Sensor landscape, which follows both landscape directions, exists only above FROYO;
		// older versions get fixed landscape.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		ContextUtil.setApplicationContext(getApplicationContext());
		SoundPoolPlayer.specifyActivity(this);
		ContextUtil.setActivity(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (ApplicationSpecificConstants.FACEBOOK_APP_ID != null)
			ApplicationSpecificConstants.FACEBOOK_APP_ID.equals("");

		DebugUtil.logHeap();

		// Points ContextUtil back at this activity when it returns to the foreground after another
		// activity replaced the reference.
		ContextUtil.setActivity(this);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
}
