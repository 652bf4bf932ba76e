/*
 * Keeps a few user flags and values in the single private preferences file PREFS_NAME: a one-time
 * email popup flag, an email address, a logged-in flag and a Facebook id. getInstance hands out
 * one shared object and replaces its context on every call, so each accessor reads through the
 * context passed most recently. Every method reopens the file by name and writes with commit,
 * which writes synchronously before returning.
 */
package com.belrovia.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedPreferencesUtil
{
	private static SharedPreferencesUtil instance;
	
	private Context context;
	
	public static final String PREFS_NAME = "Power20Prefs";
	
	/**
	 * These are the stored key strings; the field names differ from them (isLoggedIn is stored
	 * under "loggedInStatus"). Changing a string leaves values already saved under the old key
	 * unreadable.
	 */
	private static String launchEmailPopupShown = "launchEmailPopupShown";
	private static String emailAddress = "emailAddress";
	private static String isLoggedIn = "loggedInStatus";
	private static String facebookId = "facebookId";
	
	
	public static SharedPreferencesUtil getInstance(Context applicationContext)
	{
		if(instance == null)
		{
			instance = new SharedPreferencesUtil();
		}
		
		// This runs even when the instance already exists, so the latest caller's context replaces
		// the earlier one.
		instance.context = applicationContext;
		
		return instance;
	}
	
	/**
	 * Checks and sets in one call. The first call ever returns false and records true at the same
	 * time; every later call returns true, so a caller can show the popup exactly once per
	 * install.
	 */
	public boolean hasLaunchEmailPopupShown()
	{
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, 0);
		boolean value = preferences.getBoolean(launchEmailPopupShown, false);
		
		if(!value)
		{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(launchEmailPopupShown, true);
			editor.commit();
			
			return false;
		}
		else
			return true;
		
	}
	
	public boolean hasEmailAddress()
	{
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, 0);
		Log.i("SharedPreferencesUtil","has email address :: " + preferences.contains(emailAddress));
		return preferences.contains(emailAddress);
		
	}
	
	public void setEmailAddress(String email)
	{
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = preferences.edit();

		// A null or empty address removes the key instead of storing "", so hasEmailAddress then
		// reports false.
		if (email != null && email.length() > 0) 
		{
			editor.putString(emailAddress, email);
		} 
		else 
		{
			editor.remove(emailAddress);
		}

		editor.commit();		
	}
	
	public String getEmailAddress()
	{
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, 0);
		// Returns "" when no address is stored; use hasEmailAddress to tell absent from stored.
		return preferences.getString(emailAddress, "");		
	}
	
	public void deleteEmailAddress()
	{
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.remove(emailAddress);
		
		editor.commit();		
	}
	
	public boolean getLoggedInStatus()
	{
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, 0);
		return preferences.getBoolean(isLoggedIn, false);
	}
	
	public void setLoggedInStatus(boolean loggedIn)
	{
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(isLoggedIn, loggedIn);
		editor.commit();	
	}
	
	public void setLoggedInFacebookId(String id)
	{
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(facebookId, id);
		editor.commit();
	}
	
	public String getLoggedInFacebookId()
	{
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, 0);
		// Returns null when no id has been stored.
		return preferences.getString(facebookId, null);
	}
}
