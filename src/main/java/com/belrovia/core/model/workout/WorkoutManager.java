/*
 * Runs a workout as an ordered sequence of exercises, alternating a demo phase and an active phase
 * for each, and keeps shared workout timing and instruction audio in step with that sequence. A
 * caller starts a workout with a JSON array of exercise entries and a UI Handler, then drives
 * progress through nextExercise and previousExercise. Each entry is turned into an Exercise by
 * looking up its name in exercise definitions loaded at construction, and ExerciseManager runs it.
 * The demo flag and remaining time live in WorkoutStateManager, and one MediaPlayer is reset and
 * reused for per-exercise instruction clips.
 */
package com.belrovia.core.model.workout;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

import com.belrovia.R;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.constant.IntentConstants;
import com.belrovia.core.model.exercise.Exercise;
import com.belrovia.core.model.exercise.ExerciseBuilder;
import com.belrovia.core.model.exercise.ExerciseManager;
import com.belrovia.core.util.ContextUtil;
import com.belrovia.core.util.DebugUtil;
import com.belrovia.core.util.SoundPoolPlayer;
import com.belrovia.preference.Preferences;
import com.belrovia.utils.FileAccess;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton; it also acts as its own text-to-speech init listener, so speech
 * settings are applied once the engine reports readiness.
 */
public class WorkoutManager implements TextToSpeech.OnInitListener{
    private static WorkoutManager instance;
    private Handler workoutUIImageHandler;
    /**
     * Each entry holds an exercise name under "exercise" or "exercises", plus "count" and
     * "interval"; it is null until startWorkout or setCurrentWorkout is called.
     */
    private JSONArray currentWorkout;
    private JSONObject possibleExercises;
    /**
     * Position in currentWorkout; it only advances when leaving an active phase, so the demo and
     * active phases of one exercise share the same index.
     */
    private int currentExerciseIndex = 0;
    private MediaPlayer mp;
    private final TextToSpeech tts;
    private int workoutLevel;
    private JSONObject instructionJsonObject;

    /**
     * Both JSON files come from internal storage; if either fails to parse, the error is only
     * logged and the matching field stays null, which the instruction getters check for.
     */
    public WorkoutManager(){
        tts = new TextToSpeech(ContextUtil.getApplicationContext(), this,"com.google.android.tts");
        try {

            mp = new MediaPlayer();

            String FileContents = FileAccess.ReadFileOnInternalStorage(ContextUtil.getApplicationContext(),
                    "master-exercises.json");
            possibleExercises = new JSONObject(FileContents);

            String instructionFileContents = FileAccess.ReadFileOnInternalStorage(ContextUtil.getApplicationContext(),
                    "exercise_instructions.json");
            instructionJsonObject = new JSONObject(instructionFileContents);
        } catch (JSONException e) {
            Log.e(this.getClass().getName()+"#WorkoutManager", "Error parsing JSON", e);
        }
    }

    /**
     * Not synchronized, so the first call is expected to come from one thread.
     */
    public static WorkoutManager getInstance(){
        if (instance == null){
            instance = new WorkoutManager();
        }
        return instance;
    }

    /**
     * Dropping the instance makes the next getInstance build a new manager, re-reading both JSON
     * files and creating a new text-to-speech engine.
     */
    public static void resetWorkoutManager(){
        instance = null;
    }

    /**
     * Only acts while audio is playing; an idle player is left as it is.
     */
    public void ReleaseMediaPlayer(){
        if(mp!=null && mp.isPlaying()){
            mp.stop();
            mp.reset();
            mp.release();
        }

    }

    /**
     * Resets the index to 0 and puts the workout in its demo phase before computing times, so
     * WorkoutStateManager sees a fresh workout. The full duration is stored as both total and
     * remaining time, then the first exercise's instruction audio is loaded with fromPrevious set
     * to true, because the demo flag is already true here.
     */
    public void startWorkout(JSONArray currentWorkout, Handler workoutUIImageHandler, int workoutLevel){
        this.currentWorkout = currentWorkout;
        currentExerciseIndex = 0;
        this.workoutUIImageHandler = workoutUIImageHandler;
        this.workoutLevel = workoutLevel;
        Exercise firstExercise = extractExercise(currentExerciseIndex);
        WorkoutStateManager.getInstance().setDemo(true);

        ExerciseManager.getInstance().startExerciseDemo(firstExercise, workoutUIImageHandler, workoutLevel);

        int totalWorkoutTimeInMillis = determineTotalWorkoutMillis();
        WorkoutStateManager.getInstance().setTotalWorkoutMillis(totalWorkoutTimeInMillis);
        WorkoutStateManager.getInstance().setWorkoutMillisRemaining(totalWorkoutTimeInMillis);
        StopCurrentlyPlayingAudioAndResetSource();
        PlayAudioFileBasedonExercise(true);
    }

    private Exercise extractExercise(int index){
        try {
            JSONObject exerciseAndCount = currentWorkout.getJSONObject(index);
            int count = exerciseAndCount.getInt("count");
            // interval may be given as a decimal
            int interval = (int)exerciseAndCount.getDouble("interval");
            String exerciseName = getExerciseName(exerciseAndCount);
            JSONObject exerciseJson = getExerciseJson(exerciseName);
            return ExerciseBuilder.getInstance().buildExercise(exerciseName, exerciseJson, count, interval);
        }catch(Exception e){
            // An extra alert is posted only when this application-specific flag is set; the log
            // line below is always written.
            if(ApplicationSpecificConstants.ARSHADS_VERSION) {
                DebugUtil.postAlertError("Error parsing exercise json of index:" + index + " in a workout file");
            }
            Log.e(this.getClass().getName()+"#extractExercise", "Error parsing exercise in workout file", e);
            return null;
        }
    }

    /**
     * Sums the full duration of every entry by building each Exercise; three entries of 30000,
     * 45000 and 30000 ms give 105000.
     */
    private int determineTotalWorkoutMillis(){
        int currentTotalTime = 0;
        for(int i = 0; i < currentWorkout.length(); i++) {
            Exercise nextExercise = extractExercise(i);
            currentTotalTime+=nextExercise.getTotalExerciseTimeMillis();
        }
        return currentTotalTime;
    }

    /**
     * Same sum but starting at the current index, inclusive, so the exercise about to be demoed is
     * counted as still to come.
     */
    private int determineRemainingWorkoutMillis(){
        int currentTotalTime = 0;
        for(int i = currentExerciseIndex; i < currentWorkout.length(); i++) {
            Exercise nextExercise = extractExercise(i);
            currentTotalTime += nextExercise.getTotalExerciseTimeMillis();
        }
        return currentTotalTime;
    }

    /**
     * Prefers the "exercise" key and falls back to "exercises"; if neither exists, getString
     * throws JSONException to the caller.
     */
    private String getExerciseName(JSONObject exerciseAndCount) throws JSONException{
        if(exerciseAndCount.has("exercise")){
            return exerciseAndCount.getString("exercise");
        }
        return exerciseAndCount.getString("exercises");
    }

    /**
     * Get next exercise
     */
    public String getNextExerciseName(){
        int nextIndex = currentExerciseIndex + 1;
        // Returned when the current entry is the last one, so the UI shows a result prompt instead
        // of another exercise.
        String exerciseName = "See Your Result";
        try {
            /*next exercise can only be obtained if there are any in the array*/
            if(nextIndex < currentWorkout.length()) {
                JSONObject nextExerciseJson = currentWorkout.getJSONObject(nextIndex);
                String nextExercise = getExerciseName(nextExerciseJson);
                // Title lookup returns null when the name has no entry in the titles file.
                exerciseName = extractExerciseTitle(nextExercise);
            }else{
                exerciseName = "See Your Result";
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return exerciseName;
    }

    /**
     * Get previous exercise
     */
    public String getPreviousExerciseName(){
        // At index 0 there is no earlier entry, so an empty string is returned without touching
        // the array.
        int previousIndex = currentExerciseIndex - 1;
        if(previousIndex < 0){
            return "";
        }
        String exerciseName = "";
        try {
            JSONObject previousExerciseJson = currentWorkout.getJSONObject(previousIndex);
            String previousExercise = getExerciseName(previousExerciseJson);
            exerciseName = extractExerciseTitle(previousExercise);

        }catch (JSONException e){
        }
        return exerciseName;
    }

    /*get title of exercise*/
    private String extractExerciseTitle(String exercise_name){
        // The titles file is read and parsed again on every call rather than cached.
        String FileContents = FileAccess.ReadFileOnInternalStorage(ContextUtil.getApplicationContext(), "exercise_titles.json");
        JSONObject exerciseTitles = null;
        try {
            exerciseTitles = new JSONObject(FileContents);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try{
            // If parsing failed above, exerciseTitles is null and the resulting exception is
            // caught below, so both a missing title and an unreadable file give null.
            return exerciseTitles.getString(exercise_name);
        }catch(Exception e){
            if(ApplicationSpecificConstants.ARSHADS_VERSION) {
            }
            Log.e(this.getClass().getName()+"#extractExerciseTitle", "Error extracting exercise title", e);
            return null;
        }
    }

    private JSONObject getExerciseJson(String exerciseName) throws JSONException{
        // Throws JSONException when the name is not a key of the loaded definitions.
        return possibleExercises.getJSONObject(exerciseName);
    }

    /**
     * Advances a two-phase cycle: from a demo it flips to the active phase of the same index, and
     * from an active phase it increments the index and flips to the next demo. For example, at
     * index 2 in the active phase the call moves to index 3 and starts its demo. isPreviousMove
     * suppresses the begin and end sounds, which otherwise play only when voice is disabled.
     */
    public void nextExercise(boolean isPreviousMove) {
        ExerciseManager.getInstance().cancelExercise();
        if(WorkoutStateManager.getInstance().isDemo()) {
            //play end a sound only if current exercise is completed,in case of next or previous press,audio will not be played
            if(!isPreviousMove && !new Preferences(ContextUtil.getApplicationContext()).isVoice())
                SoundPoolPlayer.getInstance().playEndSound();
            //end a (current exercise) demo, need to start exercise
            if (new Preferences(ContextUtil.getApplicationContext()).isVoice()) {
            }
        }else{
            //play begin a exercise sound
            if(!isPreviousMove && !new Preferences(ContextUtil.getApplicationContext()).isVoice()) {
                SoundPoolPlayer.getInstance().playBeginSound();
            }
            if (new Preferences(ContextUtil.getApplicationContext()).isVoice()) {
            }
            currentExerciseIndex++;
        }
        // Reaching past the last entry ends the workout here, before the demo flag is flipped or
        // another exercise is built.
        if(currentExerciseIndex >= currentWorkout.length()) {
            /*Notify the UI that the workout is complete*/
            sendCompletedWorkoutMessage();
            return;
        }
        // The flag still holds the old phase here, so false means a new demo is about to begin,
        // and its instruction clip is loaded first.
        if(!WorkoutStateManager.getInstance().isDemo()){
            StopCurrentlyPlayingAudioAndResetSource();
            PlayAudioFileBasedonExercise(false);
        }
        WorkoutStateManager.getInstance().setDemo(!WorkoutStateManager.getInstance().isDemo());
        Log.i("current index", currentExerciseIndex+"");
        Exercise nextExercise = extractExercise(currentExerciseIndex);

        if(WorkoutStateManager.getInstance().isDemo()) {
            // Remaining time is recomputed only when a demo begins, counting from this exercise
            // onward.
            WorkoutStateManager.getInstance().setWorkoutMillisRemaining(determineRemainingWorkoutMillis());
            ExerciseManager.getInstance().startExerciseDemo(nextExercise, workoutUIImageHandler, workoutLevel);
        }else{
            ExerciseManager.getInstance().startExercise(nextExercise, workoutUIImageHandler);
        }
    }

    /**
     * Leaves the player idle so setDataSource can be called: a playing player is stopped and
     * reset, and otherwise it is released and replaced with a new one.
     */
    private void StopCurrentlyPlayingAudioAndResetSource(){
        try{
            if(mp!=null && mp.isPlaying()){
                mp.stop();
                mp.reset();
            }else{
                if(mp!=null){
                    mp.release();
                }
                mp = new MediaPlayer();
            }
        }catch(Exception ex){
              ex.printStackTrace();
        }
    }

    /**
     * Pauses only while playing, so a later PlayInstruction resumes from the same position.
     */
    public void PauseInstruction(){
        if(mp!=null && mp.isPlaying()){
            mp.pause();
        }
    }

    /**
     * Resumes playback only if the instruction preference is on; errors from an unprepared player
     * are caught and printed.
     */
    public void PlayInstruction(){
       try{
           if(mp !=null && new Preferences(ContextUtil.getApplicationContext()).isInstructionEnabled()){
               mp.start();
           }

       }
       catch(Exception ex){
           ex.printStackTrace();
       }
    }

    /**
     * Does nothing unless instructions are enabled. A clip is loaded only when moving into a demo
     * (the flag still false) or when fromPrevious is true.
     */
    private void PlayAudioFileBasedonExercise(boolean fromPrevious){

        boolean isInstructionEnabled = new Preferences(ContextUtil.getApplicationContext()).isInstructionEnabled();
        if(isInstructionEnabled) {
            try{
                JSONObject nextExerciseJson = currentWorkout.getJSONObject(currentExerciseIndex);
                String nextExercise = getExerciseName(nextExerciseJson);
                // Removes every "_m" in the name, so "squat_m" maps to the file "squat_en.mp3" in
                // the audios folder.
                String exerciseNameForAudioFile = nextExercise.replace("_m","");
                String path = "file://"+ ContextUtil.getApplicationContext().getFilesDir()+"/Power20Prenatal/Main/audios/"+exerciseNameForAudioFile + "_en.mp3";

                String exerciseConfigFilePath = ContextUtil.getApplicationContext().getFilesDir()+"/Power20Prenatal/Main/audios/"+exerciseNameForAudioFile + "_en.mp3";
                File file = new File(exerciseConfigFilePath);
                if(file.exists()){
                    if(!WorkoutStateManager.getInstance().isDemo() || fromPrevious == true){
                        // prepare() runs synchronously, and the listener registered afterwards
                        // starts playback through the shared field.
                        mp.setDataSource(ContextUtil.getApplicationContext(), Uri.parse(path));
                        mp.prepare();
                        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer player) {
                                WorkoutManager.this.mp.start();
                            }
                        });
                    }else{
                        mp.setOnPreparedListener(null);
                    }
                }else{
                    // With no clip on disk, only admin users hear the bundled no-instructions
                    // sound, on a newly created player.
                    if((!WorkoutStateManager.getInstance().isDemo() || fromPrevious == true) && new Preferences(ContextUtil.getApplicationContext()).isAdminUser()){
                        mp.release();
                        mp = MediaPlayer.create(ContextUtil.getApplicationContext(), R.raw.no_instructions);
                        mp.start();
                    }
                }
            }catch (JSONException  | IOException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the raw name key of the current entry, not its display title, or null if the entry
     * cannot be read.
     */
    public String  getCurrentExerciseName(){
        try {
            JSONObject exerciseAndCount = currentWorkout.getJSONObject(currentExerciseIndex);
            return getExerciseName(exerciseAndCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true only when the instructions file loaded and has no entry for the current
     * exercise; it returns false when an entry exists or on any error.
     */
    public boolean getCurrentInstruction(){
        if(instructionJsonObject != null) {
            try {
                JSONObject exerciseAndCount = currentWorkout.getJSONObject(currentExerciseIndex);

                String exerciseName = getExerciseName(exerciseAndCount);
                if (!instructionJsonObject.has(exerciseName)){
                    return true;
                }else{
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns the current exercise's instructions as an array, or null when the file did not load,
     * the entry is absent or it is not an array.
     */
    public JSONArray  getCurrentInstructionArray(){
        if(instructionJsonObject != null) {
            try {
                JSONObject exerciseAndCount = currentWorkout.getJSONObject(currentExerciseIndex);

                String exerciseName = getExerciseName(exerciseAndCount);
                if (instructionJsonObject.has(exerciseName)){
                    return instructionJsonObject.getJSONArray(exerciseName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * String form of the same lookup; getString can also return a non-string entry in its text
     * form.
     */
    public String  getCurrentInstructionString(){
        if(instructionJsonObject != null) {
            try {
                JSONObject exerciseAndCount = currentWorkout.getJSONObject(currentExerciseIndex);

                String exerciseName = getExerciseName(exerciseAndCount);
                if (instructionJsonObject.has(exerciseName)){
                    return instructionJsonObject.getString(exerciseName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void previousExercise(){
        //find out how much time elapsed
        //if less than a second has elapsed go to the previous one, otherwise restart the current one
        int totalExerciseTime = WorkoutStateManager.getInstance().getTotalExerciseMillis();
        int exeTimeRemaining = WorkoutStateManager.getInstance().getExerciseMillisRemaining();
        // Elapsed time of the running phase, e.g. total 30000 minus remaining 29500 gives 500 ms.
        int elapsedTime = totalExerciseTime - exeTimeRemaining;
        Log.i("time elasped", elapsedTime+"");

        boolean isDemoRunning = WorkoutStateManager.getInstance().isDemo();
        ExerciseManager.getInstance().cancelExercise();

        // Under one second elapsed, the index is stepped back and nextExercise replays the step
        // forward. From the active phase at index 3, the index drops to 2, then nextExercise
        // raises it to 3 and starts its demo. From the demo at index 3, the index drops to 2 and
        // the active phase of exercise 2 starts. The first exercise's demo is excluded, so the
        // index never goes below 0.
        if(elapsedTime < 1000 && (currentExerciseIndex != 0 || !isDemoRunning)){
                StopCurrentlyPlayingAudioAndResetSource();
                currentExerciseIndex--;
                nextExercise(true);
        }else{
            //replay the exercise
            Exercise currentExercise = extractExercise(currentExerciseIndex);
            // Restarting a demo reloads its instruction clip with fromPrevious set to true, since
            // the demo flag alone would skip loading; restarting an active phase plays no clip.
            if(isDemoRunning){
                StopCurrentlyPlayingAudioAndResetSource();
                PlayAudioFileBasedonExercise(true);
                ExerciseManager.getInstance().startExerciseDemo(currentExercise, workoutUIImageHandler,workoutLevel);
            }else {
                ExerciseManager.getInstance().startExercise(currentExercise,workoutUIImageHandler);
            }
        }


    }

    /**
     * Requires workoutUIImageHandler to be set, since the completion message is sent through it.
     */
    private void sendCompletedWorkoutMessage(){
        workoutUIImageHandler.sendEmptyMessage(IntentConstants.WORKOUT_COMPLETE_MESSAGE);
    }

    /**
     * Replaces the entry array without resetting the index or timing, unlike startWorkout.
     */
    public void setCurrentWorkout(JSONArray workoutCounts){
        currentWorkout = workoutCounts;
    }

    public void setWorkoutUIImageHandler(Handler imageHandler){
        workoutUIImageHandler = imageHandler;
    }

    /**
     * Sets US English and a speech rate of 0.8, slower than the normal 1.0; language or init
     * failures are only shown as short toasts.
     */
    @Override
    public void onInit(int i) {
        if (i == TextToSpeech.SUCCESS) {
            int result = tts.setLanguage(Locale.US);
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Toast.makeText(ContextUtil.getApplicationContext(), "Language not supported", Toast.LENGTH_SHORT).show();
            }
            tts.setSpeechRate(0.8f);

        } else {
            Toast.makeText(ContextUtil.getApplicationContext(),"Init failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops any speech in progress but keeps the engine, so it can still be used afterwards.
     */
    public void stopTts(){
        if (tts!=null){
            tts.stop();
        }
    }
}
