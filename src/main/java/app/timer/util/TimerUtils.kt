/*
 * Holds the timer's persistent state and Android plumbing in one stateless object. Every value
 * lives in the default shared preferences, so activity, service and receivers all read the same
 * keys. A countdown starts with scheduleAlarm plus saveTimeEnd, and cancelAlarm undoes the alarm
 * and the running flag. The end alarm's PendingIntent is rebuilt the same way each time so that
 * cancel and reschedule match it. The notification's actions broadcast an action code for
 * whichever receiver listens on NOTIFICATION_ACT.
 */
package app.timer.util

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Build
import android.view.View
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.preference.PreferenceManager
import com.qualedex.youtube.timer.R
import com.qualedex.youtube.timer.receiver.TimerEndReceiver
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

object TimerUtils {

    /**
     * Used both as the broadcast action and as the extra key that carries the action code.
     */
    private const val NOTIFICATION_ACT = "com.qualedex.youtube.timer.NOTIFICATION_ACT"
    /**
     * Shared by channel creation and the builder. The two must match, or the notification is not
     * shown on Android O and later.
     */
    private const val CHANNEL_ID = "timer"

    /**
     * The default shared preferences, which the settings screen writes too.
     */
    fun getPreferences(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    fun saveDefaultPlayer(context: Context, player: String) =
        getPreferences(context).edit().putString("DEFAULT_PLAYER", player).apply()

    /**
     * Returns "" when nothing was chosen. The non-null default lets the !! pass for values written
     * by saveDefaultPlayer, whose parameter is non-null.
     */
    fun getDefaultPlayer(context: Context): String =
        getPreferences(context).getString("DEFAULT_PLAYER", "")!!

    fun saveDefaultPackage(context: Context, packageName: String) =
        getPreferences(context).edit().putString("DEFAULT_PACKAGE", packageName).apply()

    fun getDefaultPackage(context: Context): String =
        getPreferences(context).getString("DEFAULT_PACKAGE", "")!!

    /**
     * Written by scheduleAlarm, cancelAlarm and TimerEndReceiver.
     */
    fun isTimerRunning(context: Context) = getPreferences(context).getBoolean("TIMER_RUNNING", false)

    fun setTimerRunning(context: Context, running: Boolean) =
        getPreferences(context).edit().putBoolean("TIMER_RUNNING", running).apply()

    /**
     * Sets the alarm that ends the timer the given milliseconds from now, replacing an earlier one,
     * marks the timer running and returns the end time.
     */
    fun scheduleAlarm(context: Context, millis: Long): Long {
        // This is a wall-clock end, which is why the alarm uses RTC_WAKEUP. For example, 20
        // minutes gives now + 1,200,000 ms.
        val end = System.currentTimeMillis() + millis
        // endIntent gives an equal PendingIntent on every call, so AlarmManager treats this as the
        // same alarm. Extending therefore moves the single alarm instead of adding a second one.
        alarmManager(context).setExact(AlarmManager.RTC_WAKEUP, end, endIntent(context))
        setTimerRunning(context, true)
        // The end is returned but not stored here. Callers persist it with saveTimeEnd for later
        // remainingMillis reads.
        return end
    }

    fun cancelAlarm(context: Context) {
        // Cancelling needs an intent equal to the scheduled one (same receiver, request code 0),
        // which endIntent rebuilds. With no alarm set, the call just clears the flag.
        alarmManager(context).cancel(endIntent(context))
        setTimerRunning(context, false)
    }

    private fun alarmManager(context: Context) =
        context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /**
     * FLAG_UPDATE_CURRENT keeps a single PendingIntent. FLAG_IMMUTABLE is required when targeting
     * Android 12 and later.
     */
    private fun endIntent(context: Context): PendingIntent = PendingIntent.getBroadcast(
        context, 0, Intent(context, TimerEndReceiver::class.java),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    fun saveTimeEnd(context: Context, end: Long) =
        getPreferences(context).edit().putLong("TIME_END", end).apply()

    /**
     * Returns 0 when no end was saved, which makes remainingMillis strongly negative.
     */
    fun getTimeEnd(context: Context) = getPreferences(context).getLong("TIME_END", 0)

    fun remainingMillis(end: Long) = end - System.currentTimeMillis()

    /**
     * Whole minutes, rounded down: 119,999 ms gives 1.
     */
    fun wholeMinutes(millis: Long) = TimeUnit.MILLISECONDS.toMinutes(millis).toInt()

    /**
     * toMinutes truncates toward zero, so an end passed by up to 59,999 ms still gives 0, and only
     * later ends give negative minutes.
     */
    fun remainingMinutes(end: Long) = wholeMinutes(remainingMillis(end))

    /**
     * Throws NumberFormatException for text that is not a whole number, such as an empty setting.
     * getExtendDuration's default "15" gives 900,000.
     */
    fun toMillisFromMinutes(minutes: String) = TimeUnit.MINUTES.toMillis(minutes.toLong())

    /**
     * The extend setting, in minutes.
     */
    fun getExtendDuration(context: Context): String =
        getPreferences(context).getString("EXTEND_DURATION", "15")!!

    /**
     * The fade setting, in seconds.
     */
    fun getFadeDuration(context: Context) =
        getPreferences(context).getString("FADE_DURATION", "30")!!.toInt()

    fun saveDurationInMinutes(context: Context, minutes: Int) =
        getPreferences(context).edit().putInt("DURATION_SP", minutes).apply()

    /**
     * Returns 15 until a length has been saved.
     */
    fun getDurationInMinutes(context: Context) = getPreferences(context).getInt("DURATION_SP", 15)

    fun isPro(context: Context) = getPreferences(context).getBoolean("IS_PRO", false)

    /**
     * Pro status goes one way: this sets it to true, and nothing here clears it.
     */
    fun setPro(context: Context) = getPreferences(context).edit().putBoolean("IS_PRO", true).apply()

    fun showToast(context: Context, text: String) =
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()

    /**
     * Uses the system display density. For example, 50 dp at density 2.75 is 137.5, which rounds
     * to 138.
     */
    fun dpToPx(dp: Int) = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

    fun hide(view: View) {
        view.visibility = View.GONE
    }

    /**
     * The countdown's notification, with Stop and Extend actions that go to the service's
     * ServiceReceiver as NOTIFICATION_ACT 2 and 3.
     */
    fun createTimerNotification(context: Context, manager: NotificationManager): NotificationCompat.Builder {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O. Recreating an existing one just updates its
            // name, so this can run on every build. Low importance posts the notification without
            // sound.
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
            )
        }
        // Returned unbuilt so callers can add content text before posting it.
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_play)
            .setContentTitle(context.getString(R.string.app_name))
            .setOngoing(true)
            .addAction(0, context.getString(R.string.stop), actionIntent(context, 2))
            .addAction(0, context.getString(R.string.extend), actionIntent(context, 3))
    }

    /**
     * The action code doubles as the request code, so Stop (2) and Extend (3) get separate
     * PendingIntents. With one shared code, FLAG_UPDATE_CURRENT would overwrite the first extra
     * with the second. setPackage limits delivery to this app.
     */
    private fun actionIntent(context: Context, action: Int): PendingIntent = PendingIntent.getBroadcast(
        context, action,
        Intent(NOTIFICATION_ACT).setPackage(context.packageName).putExtra(NOTIFICATION_ACT, action),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
}
