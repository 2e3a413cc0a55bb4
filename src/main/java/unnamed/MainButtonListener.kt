/*
 * Handles clicks on the main screen, where the action code given at construction picks the branch
 * and every handled branch casts host to MainActivity. Code 0 starts or stops the timer, 1 extends
 * it, and 2 opens the chosen player app, all reading and writing stored state through TimerUtils.
 * Codes 3 and 4 open settings and the remove-ads dialog, and any other code throws.
 */
package unnamed

import android.content.Intent
import android.content.pm.PackageManager
import android.os.RemoteException
import android.view.View
import com.qualedex.youtube.timer.MainActivity
import com.qualedex.youtube.timer.R
import com.qualedex.youtube.timer.SettingsActivity
import com.qualedex.youtube.timer.service.YService
import kotlinx.android.synthetic.main.activity_main.timer
import app.billing.AdManager
import app.billing.AppChooserDialog
import modules.vendor.android.services.common.logging.LogUtil
import app.timer.util.TimerUtils

class MainButtonListener(val action: Int, val host: Any) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val activity = host as MainActivity
                // A running timer is stopped; otherwise the picker's minutes, if above zero,
                // become the duration and an alarm is scheduled; zero minutes only shows a toast.
                if (TimerUtils.isTimerRunning(activity)) {
                    MainActivity.stopTimer(activity)
                } else if (activity.timer.minutes > 0) {
                    activity.duration = activity.timer.minutes
                    // The value returned by scheduleAlarm is what gets saved as the end time,
                    // which the extend branch later reads back.
                    TimerUtils.saveTimeEnd(activity, TimerUtils.scheduleAlarm(activity, TimerUtils.toMillisFromMinutes(activity.duration.toString())))
                    activity.showRunningState()
                    activity.startService(Intent(activity, YService::class.java))
                    TimerUtils.saveDurationInMinutes(activity, activity.timer.minutes)
                } else {
                    TimerUtils.showToast(activity, activity.getString(R.string.set_timer))
                }
                // Show the interstitial to non-pro users once it has loaded
                val interstitialAd = AdManager.interstitialAd
                // The ad check runs after all three outcomes above, the toast included, but only
                // for non-pro users.
                if (!TimerUtils.isPro(activity)) {
                    val controller = interstitialAd.controller
                    var loaded = false
                    try {
                        // A null delegate leaves loaded false, and so does a RemoteException,
                        // which is only logged; in both cases no ad is shown.
                        if (controller.delegate != null) {
                            loaded = controller.delegate.isReady()
                        }
                    } catch (e: RemoteException) {
                        LogUtil.logError("#008 Must be called on the main UI thread.", e)
                    }
                    if (loaded) {
                        interstitialAd.show()
                    }
                }
            }
            1 -> {
                val activity = host as MainActivity
                // Extending adds the stored extend duration to the time still left before the
                // saved end, then saves the newly scheduled end.
                val remainingMilliseconds = TimerUtils.remainingMillis(TimerUtils.getTimeEnd(activity))
                TimerUtils.saveTimeEnd(activity, TimerUtils.scheduleAlarm(activity, remainingMilliseconds + TimerUtils.toMillisFromMinutes(TimerUtils.getExtendDuration(activity))))
                activity.startService(Intent(activity, YService::class.java))
            }
            2 -> {
                val activity = host as MainActivity
                // An empty stored package means no player has been chosen, so the chooser opens
                // instead of a launch.
                if (TimerUtils.getDefaultPackage(activity).isEmpty()) {
                    val chooser = AppChooserDialog()
                    chooser.show(activity.supportFragmentManager, "choosepckg")
                } else {
                    val intent = activity.packageManager.getLaunchIntentForPackage(TimerUtils.getDefaultPackage(activity))
                    if (intent != null) {
                        try {
                            activity.startActivity(intent)
                        } catch (e: Exception) {
                            TimerUtils.showToast(activity, activity.packageManager.getApplicationLabel(activity.packageManager.getApplicationInfo(TimerUtils.getDefaultPackage(activity), PackageManager.GET_META_DATA)) as String + activity.getString(R.string.cannot_open))
                        }
                    } else {
                        // Without a launch intent, the stored player and package are cleared, so
                        // the next click opens the chooser.
                        TimerUtils.showToast(activity, activity.getString(R.string.app_not_found))
                        TimerUtils.saveDefaultPlayer(activity, "")
                        TimerUtils.saveDefaultPackage(activity, "")
                    }
                }
            }
            3 -> (host as MainActivity).startActivity(Intent(host, SettingsActivity::class.java))
            4 -> MainActivity.showRemoveAdsDialog(host as MainActivity)
            else -> throw NullPointerException()
        }
    }
}
