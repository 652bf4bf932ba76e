package com.belrovia.start

import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.belrovia.BeginnerWorkoutActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: the app from its launcher, against the backend stand-in, until a screen waits for the
 * user. Prints the screens it passed through and saves that screen as target/start-screen.png.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        println("Backend stand-in: " + AppDriver.server.baseUrl())
        val screen = AppDriver.run(Intent(RuntimeEnvironment.getApplication(), BeginnerWorkoutActivity::class.java))
        AppDriver.screens.forEach { println("Screen: " + it.javaClass.name) }
        val png = File(System.getProperty("user.dir"), "target/start-screen.png")
        AppDriver.savePng(screen, png)
        println("Waiting for the user: " + screen.javaClass.name + " (saved " + png + ")")
    }
}
