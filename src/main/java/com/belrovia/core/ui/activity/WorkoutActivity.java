/*
 * Runs a workout on screen. It reads the exercise list from the internal-storage file
 * today_workout.json and passes it to WorkoutManager together with workoutImageHandler. Through
 * that handler it receives messages to show the next exercise frame, to show the completion
 * screen, or to flash demo text. The toolbar buttons and the exercise title/prompt are shown one
 * set at a time. The activity lifecycle holds a wake lock while resumed and pauses exercise,
 * instruction and TTS on pause. onDestroy recycles bitmaps and resets the WorkoutManager
 * singleton. Admin users leave and finish the workout through admin screens that use the preview
 * object passed in the launching intent.
 */
package com.belrovia.core.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrovia.R;
import com.belrovia.common.IntentConstants;
import com.belrovia.core.model.exercise.ExerciseManager;
import com.belrovia.core.model.workout.WorkoutManager;
import com.belrovia.core.model.workout.WorkoutStateManager;
import com.belrovia.core.store.WhiteLabelDirectory;
import com.belrovia.core.thread.ToolbarFadeTimer;
import com.belrovia.core.ui.FlashAnimation;
import com.belrovia.core.ui.view.CroppedSidesImageView;
import com.belrovia.core.util.ContextUtil;
import com.belrovia.core.util.ImageResolutionUtil;
import com.belrovia.core.util.SoundPoolPlayer;
import com.belrovia.core.util.StringUtil;
import com.belrovia.network.response.workout.Workouts;
import com.belrovia.preference.Preferences;
import com.belrovia.ui.admin.publishpopup.ReadytoPublishFragment;
import com.belrovia.ui.admin.workoutlist.AdminWorkoutListActivity;
import com.belrovia.ui.dashboard.DashboardActivity;
import com.belrovia.ui.soundoption_landscape.InstructionActivity;
import com.belrovia.ui.soundoptions.SoundOptionsActivity;
import com.belrovia.ui.workout_success.WorkoutSuccessActivity;
import com.belrovia.utils.FileAccess;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.belrovia.core.constant.IntentConstants.CHANGE_IMAGE_MESSAGE;
import static com.belrovia.core.constant.IntentConstants.FLASH_DEMO_MESSAGE;
import static com.belrovia.core.constant.IntentConstants.WORKOUT_COMPLETE_MESSAGE;

public class WorkoutActivity extends CustomActivity {

    /**
     * Static, so the hidden/shown state is shared by every instance and is reachable through the
     * static accessors at the end of the class; it starts as true after addToolbarControls runs.
     */
    private static boolean toolbarsHidden;
    private String workoutFileName;
    /**
     * Options and bitmap used to decode each exercise frame; frameBitmapOptions stays null until
     * the first CHANGE_IMAGE_MESSAGE arrives, which triggers setupBitmapFactoryOptions.
     */
    private BitmapFactory.Options backgroundBitmapOptions;
    private Bitmap workoutBackgroundImageBitmap;
    private BitmapFactory.Options frameBitmapOptions;
    private Bitmap workoutImageBitmap;
    private int workoutCapacity;
    private int workoutLevel;
    private PowerManager.WakeLock wakeLock;
    /**
     * Set true in onResume and false in onPause, so it reflects whether the activity is between
     * those two callbacks.
     */
    private boolean workoutSessionResumed = true;
    /**
     * Guards showWorkoutDoneScreen so the success screen or publish dialog is opened only once,
     * even if several completion messages arrive.
     */
    private boolean activityFinished;
    private static final int WORKOUT_REG_INTERVAL = 300000;
    private CroppedSidesImageView workoutImage;
    private CroppedSidesImageView workoutBackgroundImage;
    private TextView exercisePrompt;
    public TextView exerciseTitle;
    private RelativeLayout mWorkoutParent;
    private RelativeLayout mWorkoutParentView;
    private ImageView rewindButton, pausePlayButton, fastForwardButton, backButton, questionButton,
            btnSoundOption, btnSoundOptionOne;
    private TextView tvImageNotAvailable;
    private boolean isLoggedIn=false;
    private RelativeLayout mOverlayView;
    private TextView exerciseInstruction;


    /**
     * list containing references to the on-screen toolbar views; the first entry is the hidden
     * toolbar container
     */
    private ArrayList<View> toolbarViews;
    /** class for flashing workout demo text */
    private FlashAnimation flashingDemoText;
    /**
     * Filled in onCreate only for admin users; onBackPressed and showWorkoutDoneScreen read it on
     * their admin branches.
     */
    private Workouts workoutpreviewObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workout_screen);
        workoutImage = findViewById(R.id.workout_image);
        workoutBackgroundImage = findViewById(R.id.workout_background);
        exercisePrompt = findViewById(R.id.exercise_prompt);
        exerciseTitle = findViewById(R.id.exercise_title);
        mWorkoutParent = findViewById(R.id.workout_parent_view);

        rewindButton = findViewById(R.id.toolbar_button_rewind);
        pausePlayButton = findViewById(R.id.toolbar_button_pause_play);
        fastForwardButton = findViewById(R.id.toolbar_button_fast_forward);
        backButton = findViewById(R.id.toolbar_button_back);
        questionButton = findViewById(R.id.toolbar_button_question);
        mOverlayView = findViewById(R.id.overlay_demo);
        exerciseInstruction = findViewById(R.id.exercise_instruction);
        btnSoundOption=findViewById(R.id.btn_sound_option);
        btnSoundOptionOne=findViewById(R.id.btn_sound_option_one);
        tvImageNotAvailable=findViewById(R.id.tv_image_not_available);
        isLoggedIn = false;

        // Keep the screen on while the workout is displayed.
        workoutBackgroundImage.setKeepScreenOn(true);

        // initialize for toolbars
        toolbarViews = new ArrayList<View>();
        // Must follow the findViewById calls above, because addToolbarControls changes the
        // visibility of exerciseTitle and exercisePrompt.
        addToolbarControls();
        // The timer gets the buttons (entries 1 onward, as a subList view of the same list)
        // separately from the container at index 0, so the hidden toolbar must stay the first
        // entry added.
        ToolbarFadeTimer.getInstance().initializeToolbarFadeTimer(
                toolbarViews.subList(1, toolbarViews.size()), toolbarViews.get(0), exerciseTitle,exerciseInstruction, exercisePrompt  );

        // initilize view for flash demo animation
        flashingDemoText = new FlashAnimation(findViewById(R.id.workout_flashing_text));

        // reading exercise file

        try {
            // Any failure while reading or parsing the file is caught below and only logged, so
            // the workout never starts and no frame messages arrive.
            String workoutDescription = FileAccess.ReadFileOnInternalStorage(this,"today_workout.json");
            JSONObject workoutObject = new JSONObject(workoutDescription);

            JSONArray exerciseList = workoutObject.getJSONArray("exercises");

            // From here on, WorkoutManager drives this screen by posting messages to
            // workoutImageHandler on the main looper.
            WorkoutManager.getInstance().startWorkout(exerciseList, workoutImageHandler,0);
        } catch (final Exception e) {
            Log.e(getClass().getName() + "#WorkoutManager", "Error reading exercise file", e);
        }

        // Only admins get the preview object; for other users workoutpreviewObject stays null.
        if(new Preferences(ContextUtil.getApplicationContext()).isAdminUser()) {
            workoutpreviewObject = (Workouts) getIntent().getSerializableExtra(IntentConstants.Companion.getWORKOUT_PREVIEW_OBJECT());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Release SoundPool library resources held.
        SoundPoolPlayer.getInstance().release();

        // Recycling bitmaps.
        if (workoutBackgroundImageBitmap != null) {
            workoutBackgroundImageBitmap.recycle();
        }
        if (workoutImageBitmap != null) {
            workoutImageBitmap.recycle();
        }
        WorkoutManager.getInstance().ReleaseMediaPlayer();
        WorkoutManager.resetWorkoutManager();
    }

    /**
     * helper method to set up BitmapFactory.Options object for workout frame to take
     * advantage of inBitmap option for GC optimization (API11+)
     *
     * @param assetFilePath file path to the asset which will be decoded.
     */
    private void setupBitmapFactoryOptions(final String assetFilePath) {
        // First pass with inJustDecodeBounds reads only the PNG's width and height into
        // outWidth/outHeight without allocating pixels. The flag is then cleared so later decodes
        // produce real bitmaps.
        frameBitmapOptions = new BitmapFactory.Options();
        frameBitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(assetFilePath, frameBitmapOptions);
        frameBitmapOptions.inJustDecodeBounds = false;
        if (frameBitmapOptions.outWidth > 0
                || frameBitmapOptions.outHeight > 0) {
            // inScaled false keeps decoded frames at the file's own pixel size rather than
            // density-scaled, so they match the reusable bitmap. For example, an 800x600 frame
            // gives an 800x600 ARGB_8888 bitmap of 4 bytes per pixel, 1,920,000 bytes.
            frameBitmapOptions.inScaled = false;
            // Creating a bitmap with the same dimensions as of the input file. Storing this
            // bitmap object on to this object. Hence it can be re-used for any future
            // conversion of the input stream.
            workoutImageBitmap = Bitmap.createBitmap(frameBitmapOptions.outWidth,
                    frameBitmapOptions.outHeight, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * method to add on screen toolbar controls to list for there back gorund fading and hiding
     * features
     */
    private void addToolbarControls() {
        toolbarViews.add(findViewById(R.id.hidden_toolbar));
        toolbarViews.add(findViewById(R.id.toolbar_button_back));
        toolbarViews.add(findViewById(R.id.toolbar_button_pause_play));
        toolbarViews.add(findViewById(R.id.toolbar_button_fast_forward));
        toolbarViews.add(findViewById(R.id.toolbar_button_rewind));
        toolbarViews.add(findViewById(R.id.btn_sound_option));
        toolbarViews.add(findViewById(R.id.btn_sound_option_one));


        // Starting state: every toolbar view is invisible and the title and prompt are visible;
        // toggleToolbars swaps these two sets.
        final Iterator<View> toolbarIterator = toolbarViews.iterator();
        while (toolbarIterator.hasNext()) {
            toolbarIterator.next().setVisibility(View.INVISIBLE);
        }
        toolbarsHidden = true;
        exerciseTitle.setVisibility(View.VISIBLE);
        exercisePrompt.setVisibility(View.VISIBLE);

    }

    @Override
    public void onResume() {
        super.onResume();

            isLoggedIn = false;
        // acquire wake lock to prevent screen from dimming
        final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A new FULL_WAKE_LOCK is created and acquired on each resume with no timeout; onPause
        // releases it, so the two calls must stay paired.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Power20WakeLock");
        wakeLock.acquire();

        // Refreshes the play/pause icon so it matches ExerciseManager's paused state after
        // returning from another screen.
        changeControlButtonColor(WorkoutStateManager.getInstance().isDemo());
        workoutSessionResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        workoutSessionResumed = false;
        ExerciseManager.getInstance().pauseExercise();
        WorkoutManager.getInstance().PauseInstruction();
        ToolbarFadeTimer.getInstance().cancelTimer();
        // Exceptions from release are caught and logged so the rest of onPause, including stopping
        // TTS, still runs.
        try {
            wakeLock.release();
        } catch (final Exception e) {
            Log.e(getClass().getName() + "#onPause",
                    "Wakelock threw an exception upon release.", e);
        }

        WorkoutManager.getInstance().stopTts();
    }

    /**
     * handler for updating the workout image, showing the done screen and flashing demo text.
     */
    @SuppressLint("HandlerLeak")
    private Handler workoutImageHandler = new Handler(Looper.getMainLooper()) {
        // Dispatches on msg.what. CHANGE_IMAGE_MESSAGE loads and shows a frame and updates the
        // title and prompt. WORKOUT_COMPLETE_MESSAGE ends the workout. FLASH_DEMO_MESSAGE flashes
        // a string resource.
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == CHANGE_IMAGE_MESSAGE) {
                try {
                    String imageFileName =msg.getData().getString("IMAGE_FILE_NAME");

                    // The image name from the message bundle becomes a PNG path under the app
                    // files directory; for example, "squat_1" resolves to
                    // <filesDir>/Power20Prenatal/Main/images/squat_1.png.
                    String filePath=getFilesDir()+"/Power20Prenatal/Main/images/"+   imageFileName  + ".png";

                    Log.d("=====>path",filePath);
                    InputStream workoutFrameInputStream = null;
                    // Only the first frame sets up the options, so the reusable bitmap is sized
                    // from that first file.
                    if (frameBitmapOptions == null) {
                        setupBitmapFactoryOptions(filePath);
                    }
                    try {
                        // If opening the file fails, the stream stays null; a decode that fails or
                        // returns nothing leaves workoutImageBitmap null, which the display branch
                        // below handles.
                        workoutFrameInputStream = WhiteLabelDirectory.getInstance().getFile(filePath);
                    } catch (final Exception e) {
                        Log.e(getClass().getName() + "#handleMessage",
                                "Error getting workout frame asset input stream from" +
                                        " assets folder",
                                e);
                    }

                    // On API 11 and later, the previous bitmap is passed as inBitmap so the
                    // decoder can write into its memory instead of allocating a new one per frame.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        frameBitmapOptions.inBitmap = workoutImageBitmap;
                        try {
                            workoutImageBitmap = BitmapFactory.decodeStream(
                                    workoutFrameInputStream, null, frameBitmapOptions);

                        } catch (final Exception e) {
                            workoutImageBitmap = null;
                            Log.e(getClass().getName() + "#handleMessage",
                                    "Error while processing workout background and frame bitmaps",
                                    e);
                        }
                    } else {
                        try {
                            workoutImageBitmap = BitmapFactory.decodeStream(
                                    workoutFrameInputStream);

                        } catch (final Exception e) {
                            workoutImageBitmap = null;
                        }
                    }
                    // The stream is closed only after decoding, since decodeStream reads from it.
                    if (workoutFrameInputStream != null) {
                        workoutFrameInputStream.close();
                    }
                    // Demo mode tints the parent layout with a fixed color; otherwise any
                    // background is removed.
                    if(WorkoutStateManager.getInstance().isDemo()){
                        mWorkoutParent.
                                setBackgroundColor(Color.parseColor("#E69B9B9B"));

                    }
                    else {
                        mWorkoutParent.
                                setBackground(null);
                    }

                    // Three outcomes. A decoded frame is shown. With no frame, an admin sees
                    // "<name> not available" in place of the image. A non-admin keeps the image
                    // view visible with whatever it showed before.
                    if (workoutImageBitmap != null) {
                        workoutImage.setVisibility(View.VISIBLE);
                        tvImageNotAvailable.setVisibility(View.GONE);
                        workoutImage.setImageBitmap(workoutImageBitmap);
                        tvImageNotAvailable.setVisibility(View.GONE);
                    }
                    else if(new Preferences(ContextUtil.getApplicationContext()).isAdminUser()){
                            tvImageNotAvailable.setVisibility(View.VISIBLE);
                            workoutImage.setVisibility(View.GONE);
                            tvImageNotAvailable.setText(imageFileName+" not available");
                    }
                    else {
                        workoutImage.setVisibility(View.VISIBLE);
                        tvImageNotAvailable.setVisibility(View.GONE);
                    }

                    // The prompt is changed only when the message carries one; otherwise the
                    // previous prompt text stays.
                    if(msg.getData().containsKey("EXERCISE_PROMPT")) {
                        exercisePrompt.setText(msg.getData().getString("EXERCISE_PROMPT"));
                    }

                    WorkoutManager.getInstance().getCurrentInstruction();
                    new Preferences(ContextUtil.getApplicationContext()).isAdminUser();

                    // Places the frame image beneath its siblings so the other views in the same
                    // parent draw over it.
                    moveToBack(workoutImage);


                    // The placeholder title "Title Missing for this exercise" is shown upper-cased
                    // in red. Any other title is upper-cased and shown in the normal dark color.
                    if("Title Missing for this exercise".equalsIgnoreCase(ExerciseManager.getInstance().getCurrentExercise().getExerciseTitle()))
                    { exerciseTitle.setTextColor(Color.parseColor("#FF0000"));
                        exerciseTitle.setText(ExerciseManager.getInstance().getCurrentExercise().getExerciseTitle().toUpperCase());

                    }
                    else {

                        exerciseTitle.setText(ExerciseManager.getInstance().getCurrentExercise().getExerciseTitle().toUpperCase());
                        exerciseTitle.setTextColor(Color.parseColor("#37435f"));

                    }
                } catch (final OutOfMemoryError oome) {
                    Log.e(getClass().getName() + "#handleMessage",
                            "Out of memory, suggesting a garbage collect.", oome);
                    // On OutOfMemoryError both image views step down to the next lower density,
                    // and the message is posted again to retry. Message.obtain(msg) makes a copy
                    // because the looper recycles the original once handleMessage returns.
                    final int backgroundDensity = ImageResolutionUtil.getInstance()
                            .getNextLowestDensity(workoutBackgroundImage.getCurrentDensity());
                    final int foregroundDensity = ImageResolutionUtil.getInstance()
                            .getNextLowestDensity(workoutImage.getCurrentDensity());
                    workoutBackgroundImage.setCurrentDensity(backgroundDensity);
                    workoutImage.setCurrentDensity(foregroundDensity);
                    final Message newMessage = Message.obtain(msg);
                    workoutImageHandler.sendMessage(newMessage);
                } catch (final Exception e) {
                    Log.e(getClass().getName() + "#handleMessage",
                            "Error while processing workout background and frame bitmaps", e);
                }
            } else if (msg.what == WORKOUT_COMPLETE_MESSAGE) {
                showWorkoutDoneScreen();
            } else if (msg.what == FLASH_DEMO_MESSAGE) {
                // The string resource id comes from the bundle; in demo mode the prompt is also
                // rebuilt from the current exercise, if there is one.
                final int stringResId = msg.getData().getInt("STRING_RESOURCE_ID");
                flashingDemoText.flash(stringResId);
                if(WorkoutStateManager.getInstance().isDemo() && ExerciseManager.getInstance().getCurrentExercise()!=null) {
                    exercisePrompt.setText(StringUtil.getWorkoutPrompt(true,ExerciseManager.getInstance().getCurrentExercise(),ContextUtil.getApplicationContext()));
                }
            }
        }
    };
    /**
     * Each bringChildToFront moves the parent's first child to the end, and this is repeated as
     * many times as there are children before currentView, so it ends up at index 0 and is drawn
     * first. For example, [A,B,C,img,D] with index 3 becomes [img,D,A,B,C].
     */
    public void moveToBack(View currentView) {
        final ViewGroup parent = (ViewGroup) currentView.getParent();
        final int index = parent.indexOfChild(currentView);
        for (int i = 0; i < index; i++) {
            parent.bringChildToFront(parent.getChildAt(0));
        }
    }

    /**
     * Back button handler
     *
     * @param v
     */
    public void back(final View v) {
        // Toolbar back button shares the system back behavior.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Admins return to the workout list for the preview's stage, with CLEAR_TOP. Everyone else
        // goes to the dashboard in a new task that clears this one, with the completion-page flag
        // set.
        if(new Preferences(ContextUtil.getApplicationContext()).isAdminUser()){
            Intent iOptions = new Intent(this,
                    AdminWorkoutListActivity.class);
            iOptions.putExtra(IntentConstants.Companion.getWORKOUT_STAGE_ID(), workoutpreviewObject.getWorkout_stage_id());
            iOptions.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(iOptions);

        }else {
            final Intent backIntent = new Intent(this, DashboardActivity.class);
            backIntent.putExtra(IntentConstants.Companion.getISFROMCOMPELETIONPAGE(), true);
            backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(backIntent);

        }
    }

    /**
     * Handles hiding and unhiding the toolbars when clicked
     *
     * @param v view that hads click
     */
    public void toggleToolbars(final View v) {

        // Showing the toolbars restarts the fade timer and removes the title and prompt from
        // layout. Hiding them cancels the timer and brings the title and prompt back. The timer
        // call runs once per view inside each loop.
        if (toolbarsHidden) {
            final Iterator<View> toolbarIterator = toolbarViews.iterator();
            while (toolbarIterator.hasNext()) {
                toolbarIterator.next().setVisibility(View.VISIBLE);
                ToolbarFadeTimer.getInstance().resetTimer();
            }

            toolbarsHidden = false;
            exerciseTitle.setVisibility(View.GONE);
            exercisePrompt.setVisibility(View.GONE);

        } else {
            final Iterator<View> toolbarIterator = toolbarViews.iterator();
            while (toolbarIterator.hasNext()) {
                toolbarIterator.next().setVisibility(View.INVISIBLE);
                ToolbarFadeTimer.getInstance().cancelTimer();
            }
            toolbarsHidden = true;
            exerciseTitle.setVisibility(View.VISIBLE);
            exercisePrompt.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Admins get the publish dialog with the preview object under the "workout" key. Other users
     * go to the success screen.
     */
    private void showWorkoutDoneScreen() {
        if (activityFinished) {
            return;
        }
        activityFinished = true;
        if(new Preferences(ContextUtil.getApplicationContext()).isAdminUser()) {
            Bundle args = new Bundle();
            args.putSerializable("workout", workoutpreviewObject);
            ReadytoPublishFragment readytoPublishFragment = new ReadytoPublishFragment();
            readytoPublishFragment.setArguments(args);
            readytoPublishFragment.show(getSupportFragmentManager(), "readytoPublishFragment");
        }else{
            Intent intent= new Intent();
            intent.setClass(this, WorkoutSuccessActivity.class );
            startActivity(intent);
        }
    }
    /**
     * Opens the instruction screen from the first sound-option button.
     */
    public void showSoundOption(View view){
        Intent intent= new Intent();
        intent.setClass(this, InstructionActivity.class);
        startActivity(intent);
    }
    /**
     * Opens the sound options screen from the second sound-option button.
     */
    public void showSoundOptionOne(View view){
        Intent intent= new Intent();
        intent.setClass(this, SoundOptionsActivity.class);
        startActivity(intent);
    }
    public void showInstruction(View view){

    }

    /**
     * Plays the click sound and stops TTS, then toggles on ExerciseManager's current state.
     * Resuming restarts the toolbar fade timer and the instruction. Pausing cancels the timer, so
     * the toolbars stay up, and pauses the instruction.
     */
    public void pausePlayWorkout(final View v) {
        SoundPoolPlayer.getInstance().playClickSound();
        WorkoutManager.getInstance().stopTts();
        if (ExerciseManager.getInstance().isPaused()) {
            ExerciseManager.getInstance().resumeExercise();
            ToolbarFadeTimer.getInstance().resetTimer();
            WorkoutManager.getInstance().PlayInstruction();
        } else {
            ExerciseManager.getInstance().pauseExercise();
            ToolbarFadeTimer.getInstance().cancelTimer();
            WorkoutManager.getInstance().PauseInstruction();
        }

        changeControlButtonColor(WorkoutStateManager.getInstance().isDemo());
    }

    /**
     * Skips to the next exercise and keeps the toolbars visible by restarting their fade timer.
     */
    public void fastForwardWorkout(final View v) {
        SoundPoolPlayer.getInstance().playClickSound();
        ToolbarFadeTimer.getInstance().resetTimer();
        WorkoutManager.getInstance().nextExercise(true);
        changeControlButtonColor(WorkoutStateManager.getInstance().isDemo());
    }

    /**
     * Steps back to the previous exercise, restarting the toolbar fade timer as fast-forward does.
     */
    public void rewindWorkout(final View v) {
        SoundPoolPlayer.getInstance().playClickSound();
        ToolbarFadeTimer.getInstance().resetTimer();
        WorkoutManager.getInstance().previousExercise();
        changeControlButtonColor(WorkoutStateManager.getInstance().isDemo());
    }

    /**
     * Resets every toolbar icon. Only the play/pause button depends on state: paused shows the
     * play icon, running shows the pause icon.
     */
    private void changeControlButtonColor(final boolean isDemo) {
        rewindButton.setImageResource(R.drawable.ic_previous);
        if (ExerciseManager.getInstance().isPaused()) {
            pausePlayButton.setImageResource(R.drawable.ic_play);
        } else {
            pausePlayButton.setImageResource(R.drawable.ic_pause);
        }
        fastForwardButton.setImageResource(R.drawable.ic_next);
        backButton.setImageResource(R.drawable.ic_btnback_workout);
        questionButton.setImageResource(R.mipmap.ic_launcher);
    }


    /**
     * Static accessors for the shared toolbarsHidden flag, readable and writable without an
     * activity instance.
     */
    public static boolean isToolbarsHidden() {
        return toolbarsHidden;
    }

    public static void setToolbarsHidden(boolean toolbarsHidden) {
        WorkoutActivity.toolbarsHidden = toolbarsHidden;
    }

}
