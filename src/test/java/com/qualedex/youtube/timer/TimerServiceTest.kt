/*
 * Runs the timer end to end under Robolectric. startTimer sets the minutes on the main screen's
 * dial, presses start, then builds and starts YService directly. pass moves the system clock one
 * second at a time and idles the main looper after each step, so the service's time-driven work
 * runs in order. The tests read the results from the notification with id 25, the alarm manager,
 * the music volume, saved preferences and the start button's icon.
 */
package com.qualedex.youtube.timer

import android.app.AlarmManager
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.media.AudioManager
import app.timer.util.TimerUtils
import com.qualedex.youtube.timer.receiver.AdmReceiver
import com.qualedex.youtube.timer.service.YService
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TimerServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    private val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    // Frames then wait for the clock instead of moving it; pass() moves the clock.
    @Before
    fun holdFrames() = ShadowChoreographer.setPaused(true)

    /** The main screen, a timer of the given minutes started there, and its service. */
    private fun startTimer(minutes: Int): Pair<MainActivity, YService> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.timer.minutes = minutes
        activity.fab_start.performClick()
        // Off the minute's edge, as a real clock is by the time the service starts
        ShadowSystemClock.advanceBy(Duration.ofMillis(1))
        // Robolectric only records services that the activity starts, so the service is built and
        // started here by hand.
        return activity to Robolectric.buildService(YService::class.java).create().startCommand(0, 1).get()
    }

    /**
     * EXTRA_TEXT of notification 25 holds the time left as hours:minutes, for example 00:17 for
     * seventeen minutes.
     */
    private fun shownText() = notifications.getNotification(25).extras.getString(Notification.EXTRA_TEXT)

    /**
     * Steps one second at a time and runs due work after each step, so a task that reposts itself
     * a second later fires once per step rather than once at the end.
     */
    private fun pass(seconds: Int) = repeat(seconds) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        shadowOf(app.mainLooper).idle()
    }

    private fun fireAlarm() {
        // The !! fails the test if nothing was scheduled; pass(1) then runs the work that the
        // fired alarm posted.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()!!)
        pass(1)
    }

    @Test
    fun countsDownEachMinuteThenFadesAndEnds() {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0)
        val (activity, service) = startTimer(3)
        // Three minutes less the 1 ms from startTimer leaves 2:59.999, shown as 00:02.
        shadowOf(app.mainLooper).idle()
        // Whole minutes, rounded down
        assertEquals("00:02", shownText())

        pass(60)
        assertEquals("00:01", shownText())
        assertEquals(1, activity.timer.minutes)

        pass(60)
        assertEquals("00:00", shownText())
        // At zero the starting volume of 10 has been saved, the same key that alarmEndsTheTimer
        // shows being restored.
        assertEquals(10, TimerUtils.getPreferences(app).getInt("VOLUME_START_SP", -1))

        // The default fade is 30 s: one step down every 3 s from then on.
        pass(40)
        // The fade starts with 30 s left, at 150 s, and steps at 0, 3, 6 and 9 s into it, so by
        // 160 s the volume is 10 less 4, which is 6.
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertFalse(shadowOf(service).isStoppedBySelf)

        // Twenty seconds more passes the end at 180 s, and the service has stopped itself.
        pass(20)
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertEquals(R.drawable.ic_play, shadowOf(activity.fab_start.drawable).createdFromResId)
    }

    @Test
    fun fadeFromVolumeZeroWaitsBetweenStepsAndEnds() {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
        val (_, service) = startTimer(1)
        // 1 ms plus 29 s leaves 30.999 s, just short of the fade.
        pass(29)
        // The fade's first step falls due now; the next one must wait, not repost at once.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        val looper = shadowOf(app.mainLooper)
        // Runs at most 100 tasks; a step that reposted itself with no delay would keep the looper
        // busy, and the next check would fail.
        repeat(100) { if (!looper.isIdle) looper.runOneTask() }
        assertTrue(looper.isIdle)

        // 30.001 s plus 31 s is past the 60 s end.
        pass(31)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun alarmEndsTheTimer() {
        val (activity, _) = startTimer(5)
        // A saved starting volume of 7 with the stream at 0, so a restore shows up as 7.
        TimerUtils.getPreferences(app).edit().putInt("VOLUME_START_SP", 7).apply()
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
        val policy = app.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        // Makes the app an active device admin; the next test leaves this out and the screen stays
        // unlocked.
        shadowOf(policy).setActiveAdmin(ComponentName(app, AdmReceiver::class.java))
        fireAlarm()

        assertNotNull(shadowOf(audio).lastAudioFocusRequest)
        assertTrue((app.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isKeyguardLocked)
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertFalse(TimerUtils.isTimerRunning(app))
        // Stopped from outside through stopService, unlike the notification's stop action, where
        // the service stops itself.
        assertEquals(YService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertEquals(R.drawable.ic_play, shadowOf(activity.fab_start.drawable).createdFromResId)
    }

    @Test
    fun alarmWithoutAdminOrFadeLeavesScreenAndVolume() {
        startTimer(5)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0)
        fireAlarm()
        assertFalse((app.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isKeyguardLocked)
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    }

    @Test
    fun notificationStopCancelsTheTimer() {
        val (_, service) = startTimer(5)
        // Action 0 is stop; send() delivers its PendingIntent, and pass(1) lets it be handled.
        notifications.getNotification(25).actions[0].actionIntent.send()
        pass(1)

        assertNull(alarms.peekNextScheduledAlarm())
        assertFalse(TimerUtils.isTimerRunning(app))
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun notificationExtendMovesTheEndAndTheCountdownGoesOnFromIt() {
        val (activity, _) = startTimer(5)
        // Five minutes less 120.001 s leaves 2:59.999, shown as 00:02.
        pass(120)
        assertEquals("00:02", shownText())
        val end = TimerUtils.getTimeEnd(app)
        // Action 1 moves the end 15 minutes later.
        notifications.getNotification(25).actions[1].actionIntent.send()
        pass(1)

        assertEquals(end + TimeUnit.MINUTES.toMillis(15), TimerUtils.getTimeEnd(app))
        assertEquals(TimerUtils.getTimeEnd(app), alarms.peekNextScheduledAlarm()!!.triggerAtTime)
        // After one more second, 2:58.999 plus 15 minutes is 17:58.999, shown as 00:17.
        assertEquals("00:17", shownText())

        pass(60)
        assertEquals("00:16", shownText())
        // Sixty seconds on, 16:58.999 shows as 00:16, and the dial follows.
        assertEquals(16, activity.timer.minutes)
    }
}
