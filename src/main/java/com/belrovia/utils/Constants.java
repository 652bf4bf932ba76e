/*
 * Shared names and values: JSON and audio file names, image category names, store links, ad unit
 * identifiers and the app's storage folder name.
 */
package com.belrovia.utils;

public class Constants {

    public static final String MASTEREXERCISES = "master-exercises.json";
    /**
     * Subfolder that FileAccess.ReadFileOnInternalStorage reads from, for files not tied to a
     * date.
     */
    public static final String MAIN="Main";
    public static final String EXERCISESTITLE = "exercise_titles.json";
    public static final String EXERCISESINSTRUCTION = "exercise_instructions.json";
    public static final String preparationImages = "preparationImages";
    public static final String completionImages = "completionImages";
    public static final String demonstrationImages = "demonstrationImages";
    public static final String WORKOUTJSONNAME = "today_workout.json";
    public static final String BEGINNER_APP_URL = "https://links-a.example/app-a";
    public static final String PRENATAL_APP_URL ="https://links-b.example/app-b";
    public static final String FULLSCREENADDID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static final String BANNERADDID = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
    /**
     * Top-level folder inside the app's files directory. FileAccess's read methods spell the same
     * name out literally, so changing it here leaves reads pointing at the old folder.
     */
    public static final String APPDIRCTORYNAME="Power20Prenatal";
    public static final String GETREADYFILE = "getready.mp3";
    public static final String BUTTONFILE = "button.mp3";
    public static final String GOFILE="go.mp3";
    public static final String TITLE_MISSING="Title Missing for this exercise";
    public static final String POWER20_APP_URL ="https://links-c.example/app-c";
}
