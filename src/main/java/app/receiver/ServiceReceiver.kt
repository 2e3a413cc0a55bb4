/*
 * Handles notification actions for YService, read from an integer extra. A value of 2 cancels the
 * alarm, broadcasts a stop and stops the service, while 3 lengthens the running timer. Any other
 * value, including a missing extra read as 0, is ignored.
 */
package app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.qualedex.youtube.timer.service.YService

import app.timer.util.TimerUtils

class ServiceReceiver(private val service: YService) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.getIntExtra("com.qualedex.youtube.timer.NOTIFICATION_ACT", 0)

        when (action) {
            2 -> {
                // Stop: notify listeners and stop the service
                TimerUtils.cancelAlarm(service)
                service.stopBC
                    .putExtra("com.qualedex.youtube.timer.SERVICE_BC", "com.qualedex.youtube.timer.STOP_BC")
                service.sendBroadcast(service.stopBC)

                service.stopSelf()
            }
            3 -> {
                // Extend the timer and refresh the notification
                service.run {
                    // The new span is the time left until the stored end plus the extend duration
                    // in millis. For example, 4 min left with a 10 min extend gives 14 min.
                    // scheduleAlarm's result is saved as the new end time.
                    TimerUtils.saveTimeEnd(this, TimerUtils.scheduleAlarm(this, TimerUtils.remainingMillis(TimerUtils.getTimeEnd(this)) + TimerUtils.toMillisFromMinutes(TimerUtils.getExtendDuration(this))))
                    updateNotification(TimerUtils.remainingMinutes(TimerUtils.getTimeEnd(this)))
                }
            }
        }
    }
}
