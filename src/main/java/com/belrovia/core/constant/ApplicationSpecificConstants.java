/*
 * App-wide settings kept in static fields; most have no initializer and read as null or false
 * until other code assigns them.
 */
package com.belrovia.core.constant;

public class ApplicationSpecificConstants {

	public static boolean FREE_APPLICATION;
	
	public static String APPLICATION_NAME;
	public static int MAX_DAYS_COUNT = 30;
	
	public static boolean unit_testing_flag = false;
	
	public static boolean ARSHADS_VERSION = false;
	
	public static final int MANDATORY_WORKOUT = 16;

	public static boolean PRODUCTION;
	
	public static String BANNER_AD_ID;
	public static String INTERSTITIAL_AD_ID;
	
	public static String FACEBOOK_APP_ID;
	
	public static String PACKAGE_NAME;
	public static String PAID_PACKAGE_NAME;
	
	public static String MIRA_API_KEY = "YOUR_MIRA_API_KEY";

	/**
	 * Returns an empty string in place of a null or empty name.
	 */
	public static String getAppName(){
		if(APPLICATION_NAME!=null && APPLICATION_NAME.length() > 0){
			return APPLICATION_NAME;
		}
		return "";
	}
	

}
