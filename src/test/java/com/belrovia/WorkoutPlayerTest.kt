/*
 * Plays a downloaded workout in WorkoutActivity and checks the timing the player derives, its
 * controls and its cleanup. Each test reaches the player through WorkoutFixture's log-in and
 * download chain, then reads the downloaded JSON files in Main to compute what the player should
 * do. The WorkoutStateManager, WorkoutManager and ExerciseManager singletons are read directly to
 * see the position and timers. Main-looper time stands in for the workout clock, while waitStarted
 * also sleeps in real time for work on other threads.
 */
package com.belrovia

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.belrovia.WorkoutFixture.idle
import com.belrovia.WorkoutFixture.loginToDashboard
import com.belrovia.WorkoutFixture.startWorkout
import com.belrovia.WorkoutFixture.started
import com.belrovia.core.model.exercise.ExerciseBuilder
import com.belrovia.core.model.exercise.ExerciseManager
import com.belrovia.core.model.workout.WorkoutManager
import com.belrovia.core.model.workout.WorkoutStateManager
import com.belrovia.core.ui.activity.WorkoutActivity
import com.belrovia.start.AppDriver
import com.belrovia.ui.dashboard.DashboardActivity
import com.belrovia.ui.soundoption_landscape.InstructionActivity
import com.belrovia.ui.workout_success.WorkoutSuccessActivity
import com.belrovia.ui.workoutloading.DownloadWorkout
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WorkoutPlayerTest {

    /**
     * A getter, so every read fetches the singleton as it is at that moment.
     */
    private val state get() = WorkoutStateManager.getInstance()

    private fun main(a: WorkoutActivity, name: String) = JSONObject(File(a.filesDir, "Power20Prenatal/Main/$name").readText())

    private fun tap(a: android.app.Activity, id: Int) = a.findViewById<View>(id).performClick()

    /**
     * 300 ms of virtual time, enough for one frame step after a control tap.
     */
    private fun tick() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    /** Waits (real time, for the app's io threads) until the screen starts another. */
    private fun waitStarted(a: android.app.Activity): Intent {
        // Up to 250 rounds: about 5 s of real time and 75 s of looper time before giving up.
        repeat(250) {
            Thread.sleep(20)
            tick()
            started(a)?.let { return it }
        }
        throw AssertionError("nothing started")
    }

    @Test
    fun playsTheWholeWorkoutWithItsFrameTimingThenOpensSuccess() {
        val player = startWorkout(loginToDashboard())
        val today = main(player, "today_workout.json").getJSONArray("exercises")
        val master = main(player, "master-exercises.json")
        var total = 0
        for (i in 0 until today.length()) {
            val e = today.getJSONObject(i)
            val json = master.getJSONObject(e.getString("exercise"))
            val interval = e.getInt("interval")
            val ex = ExerciseBuilder.getInstance().buildExercise(e.getString("exercise"), json, e.getInt("count"), interval)
            val timed = json.getString("type") == "timed"
            fun list(k: String) = json.getJSONArray(k).let { a -> (0 until a.length()).map { a.getString(it) } }
            val demo = list("demonstrationImages")
            // Timed exercises fill interval*2 half-second slots, less the preparation and
            // completion frames; for example interval 30 with 2 of each gives 56 demo frames. Rep
            // exercises show each demo image count times.
            val frames = if (timed) interval * 2 - list("preparationImages").size - list("completionImages").size else demo.size * e.getInt("count")
            // Demo frames cycle through the demo images by index modulo their count, between the
            // preparation and completion frames.
            assertEquals(list("preparationImages") + (0 until frames).map { demo[it % demo.size] } + list("completionImages"), ex.imageSequence)
            // For reps the interval is spread across the demo frames with integer division; for
            // example interval 20 over 40 frames gives 500 ms.
            assertEquals(if (timed) 500 else interval * 1000 / frames, ex.imageInterval)
            // The total includes the preparation and completion frames at the same per-frame
            // interval.
            total += ex.imageInterval * ex.imageSequence.size
        }
        assertEquals(total, state.totalWorkoutMillis)
        assertEquals(today.getJSONObject(0).getString("exercise"), WorkoutManager.getInstance().currentExerciseName)
        val title = player.findViewById<TextView>(R.id.exercise_title).text.toString()
        assertEquals(main(player, "exercise_titles.json").getString(today.getJSONObject(0).getString("exercise")).uppercase(), title)
        var seconds = 0
        // peek leaves the intent in place, so started(player) below can still read it; the loop
        // gives up after 300 virtual seconds.
        while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null && seconds < 300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            seconds++
        }
        // The allowance is the frame time plus 12 s per exercise for the demo phase, rounded down
        // to seconds.
        assertTrue(seconds < (total + today.length() * 12000) / 1000)
        assertEquals(WorkoutSuccessActivity::class.java.name, started(player)!!.component!!.className)
    }

    @Test
    fun pauseNextPreviousInstructionsBackAndPendingWorkout() {
        val player = startWorkout(loginToDashboard())
        val today = main(player, "today_workout.json").getJSONArray("exercises")
        fun name(i: Int) = today.getJSONObject(i).getString("exercise")
        assertFalse(state.isDemo)
        assertEquals(name(0), WorkoutManager.getInstance().currentExerciseName)

        tap(player, R.id.toolbar_button_pause_play)
        assertTrue(ExerciseManager.getInstance().isPaused)
        val left = state.exerciseMillisRemaining
        idle(5)
        // While paused, five virtual seconds must leave the remaining time unchanged.
        assertEquals(left, state.exerciseMillisRemaining)
        tap(player, R.id.toolbar_button_pause_play)
        tick()
        assertTrue(state.exerciseMillisRemaining < left)

        tap(player, R.id.toolbar_button_fast_forward)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(state.isDemo)
        assertEquals(name(1), WorkoutManager.getInstance().currentExerciseName)
        // Skipping forward lands on the next exercise's 12 s demo phase, not the exercise itself.
        assertEquals(12000, state.totalExerciseMillis)

        tap(player, R.id.toolbar_button_rewind)
        tick()
        assertFalse(state.isDemo)
        assertEquals(name(0), WorkoutManager.getInstance().currentExerciseName)
        // Two seconds into the exercise, rewinding restarts it rather than going back, and resets
        // its timer to zero.
        idle(2)
        tap(player, R.id.toolbar_button_rewind)
        assertFalse(state.isDemo)
        assertEquals(name(0), WorkoutManager.getInstance().currentExerciseName)
        assertEquals(0L, ExerciseManager.getInstance().currentExerciseTimer.timePassed())

        tap(player, R.id.btn_sound_option)
        val ins = AppDriver.launch(started(player)!!) as InstructionActivity
        val text = main(player, "exercise_instructions.json").get(name(0))
        // Instructions may be stored as an array, joined line by line, or as a single string.
        val expected = if (text is JSONArray) (0 until text.length()).joinToString("\n") { text.getString(it) } else text.toString()
        assertEquals(expected, ins.findViewById<TextView>(R.id.tvInstruction).text.toString())

        tap(player, R.id.toolbar_button_pause_play)
        // Pausing first, then going back, should leave a pending workout and clear the task on the
        // way to the dashboard.
        tap(player, R.id.toolbar_button_back)
        val back = started(player)!!
        assertTrue(back.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        val home = AppDriver.launch(back) as DashboardActivity
        assertTrue(Power20Application.prefs!!.hasPendingWorkout)
        tap(home, R.id.start_workout)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_alert_positive).performClick()
        assertEquals(WorkoutActivity::class.java.name, started(home)!!.component!!.className)
        tap(home, R.id.start_workout)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_alert_negative).performClick()
        // Declining the resume starts a fresh download; that start happens after the app's io
        // threads finish, hence the real-time wait.
        assertEquals(DownloadWorkout::class.java.name, waitStarted(home).component!!.className)
    }

    @Test
    fun movingOnClosesFrameFilesAndReleasesOldInstructionPlayers() {
        val created = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, shadow -> created.add(shadow) }
        val player = startWorkout(loginToDashboard())
        repeat(2) { tap(player, R.id.toolbar_button_fast_forward); tick() }
        assertTrue(created.size >= 2)
        // Every instruction player except the newest must have reached END, that is, been
        // released.
        assertTrue(created.dropLast(1).all { it.state == ShadowMediaPlayer.State.END })
        val images = File(player.filesDir, "Power20Prenatal/Main/images").canonicalPath
        // Lists this process's open file descriptors on Linux, resolving each to its target and
        // skipping any that cannot be resolved.
        val open = File("/proc/self/fd").listFiles()!!.mapNotNull { runCatching { it.canonicalPath }.getOrNull() }
        assertEquals(0, open.count { it.startsWith(images) })
    }
}
