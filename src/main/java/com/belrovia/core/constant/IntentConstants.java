/*
 * Gathers the names that senders and receivers share: string keys for Bundle and Intent extras,
 * and ints that tag Handler messages, request codes and launch sources, so both sides stay matched
 * by referring to one constant.
 */
package com.belrovia.core.constant;

public class IntentConstants {
	
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
	
	/**
	 * The Message.what codes 1 to 6 are how a Handler tells messages apart, so each must stay
	 * distinct; ExerciseManager sends CHANGE_IMAGE_MESSAGE and FLASH_DEMO_MESSAGE.
	 */
	public static final int CHANGE_IMAGE_MESSAGE = 1;
	
	public static final String MESSAGE = "MESSAGE";
	
	public static final int EXERCISE_COMPLETE_MESSAGE = 2;
	
	public static final int WORKOUT_COMPLETE_MESSAGE = 3;
	
	public static final int CHANGE_BACKGROUND_IMAGE_MESSAGE = 4;
	
	public static final int UPDATE_WORKOUT_SPINNER = 5;
	
	public static final int FLASH_DEMO_MESSAGE = 6;
	
	/**
	 * ExerciseManager puts the file name of the frame to show under this key.
	 */
	public static final String IMAGE_FILE_NAME = "IMAGE_FILE_NAME";
	
	public static final String BACKGROUND_POSITION = "BACKGROUND_POSITION";
	
	public static final String WORKOUT_LEVEL = "WORKOUT_LEVEL";
	
	public static final String WORKOUT_FILE_NAME = "WORKOUT_FILE_NAME";
	
	public static final String WORKOUT_TITLE = "WORKOUT_TITLE";
	
	/**
	 * The stored key text differs from the constant's name, so code must use the constant rather
	 * than spelling out the name.
	 */
	public static final String EXERCISE_ID = "WORKOUT_INSTRUCTION_ID";

	public static final String WORKOUT_CAPACITY = "WORKOUT_CAPACITY";
	
	public static final String WORKOUT_CAPACITY_TEXT = "WORKOUT_CAPACITY_TEXT";

	public static final String REMAINING_DOWNLOAD_COUNT = "REMAINING_DOWNLOAD_COUNT";

	public static final String TOTAL_DOWNLOAD_COUNT = "TOTAL_DOWNLOAD_COUNT";
	
	public static final String EXERCISE_MILLIS_REMAINING = "EXERCISE_MILLIS_REMAINING";
	
	public static final String TOTAL_EXERCISE_MILLIS = "TOTAL_EXERCISE_MILLIS";

    public static final String CONGRATS_LAUNCH_SOURCE = "CONGRATS_LAUNCH_SOURCE";
    /**
     * These are values stored under CONGRATS_LAUNCH_SOURCE.
     */
    public static final int CONGRATS_FROM_HOME = 101;
    public static final int CONGRATS_FROM_WORKOUT = 102;

	public static final int TWITTER_AUTHORIZATION_REQUEST_CODE = 1;

    /**
     * ExerciseManager stores the string resource id of the get-ready or go prompt here.
     */
    public static final String STRING_RESOURCE_ID = "STRING_RESOURCE_ID";
	
	public enum TWITTER_AUTHORIZATION_RESPONSE{
		SUCCESS,
		FAILURE;
	}
    
    public  static  final String EXERCISE_PROMPT = "EXERCISE_PROMPT";

	public static final String INFORMATION_I_SIDE_LENGTH = "INFORMATION_I_SIDE_LENGTH";
	
	public static final String INSTRUCTIONNAME = "instructionname";

	public static final String WORKOUT_INSTRUCTION_FILE_NAME = "WORKOUT_INSTRUCTION_FILE_NAME"; 
	
	public static final String FROMDASHBOARD_FULLBODY_WORKOUT = "from_dashboard_full_body_workout";
    
}
