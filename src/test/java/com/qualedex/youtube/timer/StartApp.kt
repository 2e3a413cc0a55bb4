/*
 * Builds an activity through Robolectric's full lifecycle on a fixed 411 by 891 dp xxhdpi screen.
 * It then lets the main looper run for a second of simulated time, draws the window's decor view
 * into a bitmap and writes it as a PNG. The class and the file come from system properties, with
 * MainActivity and target/start.png as defaults.
 */
package com.qualedex.youtube.timer

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app as the launcher does, under Robolectric, and saves a picture of its window: not
 * part of the test run. -Dactivity names another activity, -Dscreenshot another file.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {

    @Test
    fun start() {
        val name = System.getProperty("activity", MainActivity::class.java.name)
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>).setup().get()
        // Gives work posted during setup a simulated second to run, so the picture shows the
        // screen after it has settled.
        shadowOf(RuntimeEnvironment.getApplication().mainLooper).idleFor(Duration.ofSeconds(1))
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // A relative path resolves against the working directory; absoluteFile makes the printed
        // path complete.
        val file = File(System.getProperty("screenshot", "target/start.png")).absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("$name: window saved to $file")
    }
}
