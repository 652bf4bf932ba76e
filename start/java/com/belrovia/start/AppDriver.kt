package com.belrovia.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.belrovia.stubs.server.BackendServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * Runs the app as it runs on a device: the backend stand-in on this machine, the app pointed at it
 * by its settings, each started screen created in turn until one waits for the user.
 */
object AppDriver {

    val server: BackendServer by lazy {
        BackendServer.start(0).also {
            System.setProperty("belrovia.api.url", it.baseUrl())
            System.setProperty("belrovia.instagram.url", it.instagramUrl())
        }
    }

    /** Screens created by [run], in order. */
    val screens = mutableListOf<Activity>()

    fun launch(intent: Intent): Activity {
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            .setup().get()
        screens.add(activity)
        return activity
    }

    /** Lets the app run (its timers, its calls to the server) until no screen starts for [quietMillis]. */
    fun run(first: Intent, quietMillis: Long = 3000): Activity {
        server
        screens.clear()
        return settle(launch(first), quietMillis)
    }

    fun settle(from: Activity, quietMillis: Long = 3000): Activity {
        var current = from
        var quiet = 0L
        while (quiet < quietMillis) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (next?.component != null && next.component!!.packageName == current.packageName) {
                current = launch(next)
                quiet = 0
            } else {
                quiet += 20
            }
        }
        return current
    }

    /** Lets the app run until [cond] holds (10 s at most), then asserts it. */
    fun until(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!cond() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        org.junit.Assert.assertTrue(cond())
    }

    fun savePng(activity: Activity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
