/*
 * Exercises MainActivity's timer controls under Robolectric. The checks cover stored preferences,
 * the shadow AlarmManager, started and stopped services, toasts and the start button's icon. Each
 * test launches its own activity, whose state comes from the shared preferences TimerUtils writes.
 * Because of that, a test can change stored values such as the end time or the extend setting
 * between clicks to steer the next step. installLauncherApp is shared with SettingsTest to
 * register fake player apps.
 */
package com.qualedex.youtube.timer

import android.app.AlarmManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import app.billing.AppChooserDialog
import app.billing.adView
import app.timer.util.TimerUtils
import com.qualedex.youtube.timer.service.YService
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Shadow of the application's AlarmManager, used to read the next scheduled alarm.
     */
    private val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    /**
     * Builds a fresh MainActivity and takes it through create, start and resume on every call.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup()

    /**
     * Sets the picker and presses start, the same path a user takes.
     */
    private fun MainActivity.start(minutes: Int) {
        timer.minutes = minutes
        fab_start.performClick()
    }

    /**
     * The resource the start button's drawable came from, used to tell the play icon from the stop
     * icon.
     */
    private fun icon(activity: MainActivity) = shadowOf(activity.fab_start.drawable).createdFromResId

    @Test
    fun opensWithSavedDurationAndBannerForNonProUser() {
        // 15 is TimerUtils' default when no duration is saved.
        assertEquals(15, launch().get().timer.minutes)
        TimerUtils.saveDurationInMinutes(app, 42)
        val activity = launch().get()
        assertEquals(42, activity.timer.minutes)
        assertEquals("42", activity.findViewById<android.widget.TextView>(R.id.minutes_tv).text)
        // A non-pro user gets the banner visible inside the ad_view container.
        assertEquals(View.VISIBLE, adView.visibility)
        assertEquals(activity.findViewById<View>(R.id.ad_view), adView.parent)
    }

    @Test
    fun startSetsAlarmRunsServiceAndShowsInterstitial() {
        val activity = launch().get()
        activity.start(20)

        val end = TimerUtils.getTimeEnd(activity)
        // Exact equality holds only if the clock does not advance between start and this read. 20
        // minutes is 1,200,000 ms.
        assertEquals(TimeUnit.MINUTES.toMillis(20), TimerUtils.remainingMillis(end))
        // The alarm fires at the saved end, so start must pass the same value to scheduleAlarm and
        // saveTimeEnd.
        assertEquals(end, alarms.peekNextScheduledAlarm()!!.triggerAtTime)
        assertTrue(TimerUtils.isTimerRunning(activity))
        assertEquals(20, TimerUtils.getDurationInMinutes(activity))
        assertEquals(R.drawable.ic_stop, icon(activity))
        assertEquals(YService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // A non-pro user sees the "Ad" dialog after starting.
        assertEquals("Ad", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }

    @Test
    fun zeroMinutesOnlyAsksForATime() {
        val activity = launch().get()
        // Zero minutes only shows the set_timer toast: nothing runs and no alarm is set.
        activity.start(0)
        assertEquals(activity.getString(R.string.set_timer), ShadowToast.getTextOfLatestToast())
        assertFalse(TimerUtils.isTimerRunning(activity))
        assertNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    fun startWhileRunningStops() {
        val activity = launch().get()
        activity.start(20)
        // Forgets the earlier start so that only the stop is examined.
        shadowOf(app).clearStartedServices()
        // Pressing start while running acts as stop. The alarm is cancelled, the flag cleared, the
        // play icon shown again and the service stopped.
        activity.fab_start.performClick()

        assertNull(alarms.peekNextScheduledAlarm())
        assertFalse(TimerUtils.isTimerRunning(activity))
        assertEquals(R.drawable.ic_play, icon(activity))
        assertEquals(YService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun extendAddsTheSettingToWhatRemains() {
        val activity = launch().get()
        activity.start(20)
        // With 20 minutes left and the setting at "10", extending must leave 30 minutes (1,800,000
        // ms), with the alarm moved to the new end.
        TimerUtils.getPreferences(activity).edit().putString("EXTEND_DURATION", "10").apply()
        activity.fab_extend.performClick()

        val end = TimerUtils.getTimeEnd(activity)
        assertEquals(TimeUnit.MINUTES.toMillis(30), TimerUtils.remainingMillis(end))
        assertEquals(end, alarms.peekNextScheduledAlarm()!!.triggerAtTime)
    }

    @Test
    fun resumeShowsRunningStateOrResetsAfterExpiry() {
        val controller = launch()
        val activity = controller.get()
        activity.start(1)
        controller.pause().resume()
        // A resume while time remains keeps the stop icon.
        assertEquals(R.drawable.ic_stop, icon(activity))

        controller.pause()
        // Moving the end two minutes earlier puts a 1-minute timer one minute in the past. Resume
        // must then reset to idle and stop the service.
        TimerUtils.saveTimeEnd(activity, TimerUtils.getTimeEnd(activity) - TimeUnit.MINUTES.toMillis(2))
        controller.resume()
        assertEquals(R.drawable.ic_play, icon(activity))
        assertFalse(TimerUtils.isTimerRunning(activity))
        assertEquals(YService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun playerButtonOpensChooserOrChosenPlayerOrClearsAGoneOne() {
        val activity = launch().get()
        activity.fab_player.performClick()
        shadowOf(activity.mainLooper).idle()
        // With no default package saved, the button opens the chooser under the tag choosepckg.
        assertTrue(activity.supportFragmentManager.findFragmentByTag("choosepckg") is AppChooserDialog)

        // Once the default package is installed, the button launches that app.
        installLauncherApp("org.example.player")
        TimerUtils.saveDefaultPackage(activity, "org.example.player")
        activity.fab_player.performClick()
        assertEquals("org.example.player", shadowOf(activity).nextStartedActivity.component!!.packageName)

        // A saved package that is no longer installed shows app_not_found and resets both saved
        // values to empty strings.
        TimerUtils.saveDefaultPackage(activity, "org.example.gone")
        TimerUtils.saveDefaultPlayer(activity, "Gone")
        activity.fab_player.performClick()
        assertEquals(activity.getString(R.string.app_not_found), ShadowToast.getTextOfLatestToast())
        assertEquals("", TimerUtils.getDefaultPackage(activity))
        assertEquals("", TimerUtils.getDefaultPlayer(activity))
    }

    @Test
    fun settingsButtonOpensSettings() {
        val activity = launch().get()
        activity.fl_settings.performClick()
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    companion object {
        /**
         * Registers a launcher activity in Robolectric's package manager so the launch and chooser
         * code can find it. The label defaults to the package name.
         */
        fun installLauncherApp(packageName: String, label: String = packageName) {
            val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
            val component = ComponentName(packageName, "$packageName.Main")
            // Both the activity label and the application label are set, so either lookup returns
            // the label.
            pm.addActivityIfNotPresent(component).apply { nonLocalizedLabel = label; applicationInfo.nonLocalizedLabel = label }
            pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
    }
}
