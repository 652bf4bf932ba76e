/*
 * Turns one exercise's JSON plus reps and sets into an Exercise whose image sequence lists every
 * frame in order, with one shared frame interval. Timed exercises fill a fixed duration at the
 * completion-image rate, while others repeat the demonstration images once per rep and spread the
 * duration over them. Titles come from exercise_titles.json on internal storage, and a
 * JSONException makes buildExercise return null.
 */
package com.belrovia.core.model.exercise;

import android.util.Log;

import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.constant.ExerciseContants;
import com.belrovia.core.util.ContextUtil;
import com.belrovia.core.util.DebugUtil;
import com.belrovia.preference.Preferences;
import com.belrovia.utils.FileAccess;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseBuilder {
	
	/**
	 * Created on the first getInstance call; the builder keeps no state between builds.
	 */
	public static ExerciseBuilder instance;
	
    public static ExerciseBuilder getInstance() {
        if (instance == null) {
            instance = new ExerciseBuilder();
        }
        return instance;
    }
	
    /**
     * In both branches sets is read as seconds, since it is multiplied by 1000 to give
     * milliseconds.
     */
    public Exercise buildExercise(String exerciseId, JSONObject exerciseJson, int reps, int sets) {
        Exercise exercise = null;

        try {
        	exercise = new Exercise();

            // set the exercise id
        	exercise.setId(exerciseId);
            exercise.setExerciseTitle(extractExerciseTitle(exerciseId));
            exercise.setType(exerciseJson.getString("type"));

            int numberOfAnimationFrames = 0;

            // A missing type key throws JSONException here, which ends the build with null.
            if (exerciseJson.getString("type").equals("timed")) {
            	int preparationLength = 0;
            	if (exerciseJson.has("preparationImages")) {
                    preparationLength = exerciseJson.getJSONArray("preparationImages").length();
            	}
            	int completionLength = 0;
            	if (exerciseJson.has("completionImages")) {
                    completionLength = exerciseJson.getJSONArray("completionImages").length();
            	}
            	
                // Example: sets 30 gives 30000 / 500 = 60 frames; with 2 preparation and 1
                // completion image, 57 demonstration frames remain, so the whole sequence is again
                // 60 frames lasting 30 seconds.
                numberOfAnimationFrames = (sets * 1000 / ExerciseContants.COMPLETION_IMAGE_TIME) - (preparationLength + completionLength);

                // set the exercise image interval and length
                exercise.setImageInterval(ExerciseContants.COMPLETION_IMAGE_TIME);
                exercise.setHold(sets);
            } else {
                // Example: 4 demonstration images and 10 reps give 40 frames, and sets 20 gives an
                // interval of 20000 / 40 = 500 ms; preparation and completion frames are not
                // subtracted here, so they add time beyond sets seconds.
                numberOfAnimationFrames = exerciseJson.getJSONArray("demonstrationImages").length() * reps;

                // set the exercise image interval and length
                exercise.setImageInterval((sets * 1000) / numberOfAnimationFrames);
                exercise.setReps(reps);
            }

            // build image sequence
            ArrayList<String> imageSequence = new  ArrayList<String>();
            // Order is preparation, then demonstration, then completion, which is the order
            // ExerciseManager steps through by index.
            if (exerciseJson.has("preparationImages")) {
                for (int animationImagePreparationFrameNumber = 0; animationImagePreparationFrameNumber < exerciseJson.getJSONArray("preparationImages").length(); animationImagePreparationFrameNumber++) {
                    imageSequence.add(exerciseJson.getJSONArray("preparationImages").getString(animationImagePreparationFrameNumber));
                }
            }

            int demonstrationImageCount = exerciseJson.getJSONArray("demonstrationImages").length();
            // Frames cycle by modulo: 3 images and 7 frames play 0, 1, 2, 0, 1, 2, 0; a zero or
            // negative frame count adds none.
            for (int animationFrameNumber = 0; animationFrameNumber < numberOfAnimationFrames; animationFrameNumber++) {
                imageSequence.add(exerciseJson.getJSONArray("demonstrationImages").getString(animationFrameNumber % demonstrationImageCount));
            }

            if (exerciseJson.has("completionImages")) {
                for (int animationImageCompletionFrameNumber = 0; animationImageCompletionFrameNumber < exerciseJson.getJSONArray("completionImages").length(); animationImageCompletionFrameNumber++) {
                    imageSequence.add(exerciseJson.getJSONArray("completionImages").getString(animationImageCompletionFrameNumber));
                }
            }
            
            // set the image sequence
            exercise.setImageSequence(imageSequence);
        } catch (JSONException e) {
        	// The alert shows only when ARSHADS_VERSION is set; the error is logged either way.
        	if(ApplicationSpecificConstants.ARSHADS_VERSION){
           	    DebugUtil.postAlertError("Error building exercise:" + exerciseId);
        	}
            Log.e(getClass().toString() + "buildExercise", "Error reading exercise json",
                    e);
            return null;
        }

        return exercise;
    }

    /**
     * Reads and parses the whole titles file on each call. If parsing fails the object stays null
     * and the lookup throws, reaching the same fallback as a missing key: admin users get a
     * visible placeholder, others an empty string.
     */
    private  String extractExerciseTitle(String  exerciseId) {

        String exerciseTitlesData = FileAccess.ReadFileOnInternalStorage(ContextUtil.getApplicationContext(), "exercise_titles.json");
        JSONObject exerciseTitlesJson = null;
        String exerciseTitle;

        try {
            exerciseTitlesJson = new JSONObject(exerciseTitlesData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
              exerciseTitle = exerciseTitlesJson.getString(exerciseId);
        } catch (Exception e) {
            Log.e(getClass().getName() + "#" + "extractExerciseTitle", "Error extracting exercise title", e);
            Preferences preferences = new Preferences(ContextUtil.getApplicationContext());
            if (preferences.isAdminUser()) {
                return "Title Missing for this exercise";
            }else{
                return "";
            }
        }


        return exerciseTitle;
    }
}
