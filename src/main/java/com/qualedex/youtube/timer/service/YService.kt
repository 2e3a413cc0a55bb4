/*
 * Runs as a started service that keeps an ongoing notification showing the time left on the timer
 * and posts the same minutes on the EventBus. onCreate builds the notification and registers
 * ServiceReceiver for the notification action broadcast. It then shows the minutes left until the
 * end time from TimerUtils and starts the VolumeFader runnable on the handler. onStartCommand
 * rebuilds the notification and refreshes it the same way, and every refresh goes through
 * updateNotification.
 */
package com.qualedex.youtube.timer.service

import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Handler
import android.os.IBinder
import androidx.core.app.NotificationCompat
import app.event.Payload
import app.receiver.ServiceReceiver
import app.receiver.VolumeFader
import app.timer.util.TimerUtils
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.EventBus

class YService : Service() {

  /**
  Broadcast intent of this service
   */
  lateinit var stopBC: Intent

  /**
  Receives the notification actions
   */
  private lateinit var actReceiver: BroadcastReceiver

  lateinit var audioManager: AudioManager
  lateinit var handler: Handler
  private lateinit var tickTask: Runnable
  private lateinit var notificationMgr: NotificationManager
  private lateinit var notificationBuilder: NotificationCompat.Builder
  var startVolume = -1
  var stepInterval = 0L

  var minutes = 0

  /**
   * Single refresh path: it stores the value, rewrites the text as hours and minutes, and reposts
   * under id 25 so the existing notification is replaced rather than added. It also sends a
   * Payload.
   */
  fun updateNotification(minutes: Int) {
    // VolumeFader counts down from the minutes shown last, also after an extend.
    this.minutes = minutes
    // Update notification time format
    val h = TimeUnit.MINUTES.toHours(minutes.toLong())
    // Minutes within the hour; for 125 minutes h is 2 and m is 5, shown as 02:05.
    val m =
        (minutes.toLong() % TimeUnit.HOURS.toMinutes(1))
    val timeFormat = String.format(Locale.US, "%02d:%02d", h, m)
    notificationBuilder.setContentText(timeFormat)
    // Update notification
    notificationMgr.notify(25, notificationBuilder.build())
    // Post the remaining minutes on the event bus
    EventBus.getDefault().post(Payload(minutes))
  }



  override fun onCreate() {
    super.onCreate()
    stopBC = Intent("com.qualedex.youtube.timer.SERVICE_BC")
    audioManager = (getSystemService(Context.AUDIO_SERVICE) as AudioManager)
    notificationMgr =
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    handler = Handler()
    actReceiver = ServiceReceiver(this)
    registerReceiver(
        actReceiver, IntentFilter("com.qualedex.youtube.timer.NOTIFICATION_ACT")
    )
    notificationBuilder =
        TimerUtils.createTimerNotification(
            this, notificationMgr
        )
    // Must run after the builder is created, because updateNotification uses it.
    minutes = TimerUtils.remainingMinutes(TimerUtils.getTimeEnd(this))
    updateNotification(minutes)
    // Created only after minutes is set; posting with no delay queues its first step on the
    // handler's thread, the thread onCreate runs on.
    tickTask = VolumeFader(this, Ref.LongRef())
    handler.post(tickTask)
  }

  override fun onDestroy() {
    super.onDestroy()
    // Any exception from unregistering is swallowed so the rest of onDestroy is not cut short.
    try {
      unregisterReceiver(actReceiver)
    } catch (ignored: Exception) {
    }
  }

  override fun onBind(intent: Intent?): IBinder? {
    return null
  }

  override fun onStartCommand(
    intent: Intent?,
    flags: Int,
    startId: Int
  ): Int {
    notificationMgr =
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    notificationBuilder =
        TimerUtils.createTimerNotification(this, notificationMgr)
    updateNotification(TimerUtils.remainingMinutes(TimerUtils.getTimeEnd(this)))
    // START_STICKY lets the system recreate the service with a null intent, which this method
    // never reads.
    return START_STICKY
  }

}
