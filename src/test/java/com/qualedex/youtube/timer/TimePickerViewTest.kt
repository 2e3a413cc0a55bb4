/*
 * Drives the main screen's dial with synthetic touches and checks how its minutes follow the
 * handle's angle. Each drag sends a DOWN at its first angle, then a MOVE through each of the rest.
 * All points lie on a 300 px circle around the centre of the 800 px square that the dial is laid
 * out to. The tests show that crossing the top clockwise carries an hour, and that crossing it
 * back at zero hours clamps at zero.
 */
package com.qualedex.youtube.timer

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.qualedex.youtube.timer.view.TimePickerView
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TimePickerViewTest {

    private val size = 800f
    /**
     * Measured and laid out by hand at an exact size, so the touch points below map onto a known
     * centre at (400, 400).
     */
    private val dial: TimePickerView = Robolectric.buildActivity(MainActivity::class.java).setup().get().timer.apply {
        val spec = View.MeasureSpec.makeMeasureSpec(size.toInt(), View.MeasureSpec.EXACTLY)
        measure(spec, spec)
        layout(0, 0, size.toInt(), size.toInt())
    }

    /** Drags the handle through the points given as clock angles in degrees, 0 at the top. */
    private fun drag(vararg degrees: Double) {
        degrees.forEachIndexed { i, degree ->
            val rad = Math.toRadians(degree)
            // Clock angle to screen point, with y growing downwards: 90° gives (700, 400) and 180°
            // gives (400, 700).
            val x = size / 2 + 300 * Math.sin(rad).toFloat()
            val y = size / 2 - 300 * Math.cos(rad).toFloat()
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            dial.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0))
        }
    }

    @Test
    fun minutesFollowTheHandleAndAFullTurnAddsAnHour() {
        drag(90.0, 180.0, 270.0, 354.0)
        assertEquals(59, dial.minutes)
        drag(354.0, 12.0)
        // One minute per 6°: 354° reads 59, and 12° just past the top then reads one hour plus two
        // minutes.
        assertEquals(62, dial.minutes)
        drag(12.0, 354.0)
        assertEquals(59, dial.minutes)
    }

    @Test
    fun draggingBackPastTheTopAtZeroHoursStopsAtZero() {
        dial.minutes = 2
        drag(12.0, 348.0)
        assertEquals(0, dial.minutes)
    }
}
