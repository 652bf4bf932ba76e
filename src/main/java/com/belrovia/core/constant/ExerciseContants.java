package com.belrovia.core.constant;

public class ExerciseContants {

	/**
	 * All four levels last 12000 ms. ExerciseManager.getDemoTime picks one by level 0 to 3 and
	 * returns 0 for any other level.
	 */
	public static final int DEMONSTRATION_TIME_LEVEL_0 = 12 * 1000;
	public static final int DEMONSTRATION_TIME_LEVEL_1 = 12 * 1000;
	public static final int DEMONSTRATION_TIME_LEVEL_2 = 12 * 1000;
	public static final int DEMONSTRATION_TIME_LEVEL_3 = 12 * 1000;
	
	// milli seconds for the COMPLETION image to play 
	public static final int COMPLETION_IMAGE_TIME = 500;
	
	// milli seconds for the PREPARATION image to play 
	public static final int PREPARATION_IMAGE_TIME = 500;
	
	public static final int TOOLBAR_FADE_TIME = 3 * 1000;
	
}
