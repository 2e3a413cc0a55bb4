package app.receiver

import android.media.AudioManager

import app.event.StopEvent

import com.qualedex.youtube.timer.service.YService

import app.timer.util.TimerUtils

import kotlin.jvm.internal.Ref

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

class VolumeFader(
    private val service: YService,
    private val remaining: Ref.LongRef
) :
    Runnable {

    override fun run() {
        // While TimerUtils.isTimerRunning(service) is false nothing is rescheduled, so the loop ends.
        if (TimerUtils.isTimerRunning(service)) {
            remaining.element = TimerUtils.remainingMillis(TimerUtils.getTimeEnd(service))

            val lastMinute = TimerUtils.wholeMinutes(remaining.element)
            if (lastMinute < service.minutes) {
                service.minutes = TimerUtils.remainingMinutes(TimerUtils.getTimeEnd(service))
                service.sendBroadcast(service.stopBC)
                service.updateNotification(service.minutes)
            }

            if (TimerUtils.wholeMinutes(remaining.element) >= 1) {
                // Waits the remainder modulo one minute, e.g. 125,000 ms gives 5,000 ms, until
                // that value next reaches a whole minute.
                service.handler.postDelayed(
                    this, TimerUtils.remainingMillis(TimerUtils.getTimeEnd(service)) % TimeUnit.MINUTES.toMillis(
                        1
                    )
                )
            } else {
                // Last minute: remember the start volume, then lower it step by step
                if (service.startVolume == -1) {
                    // startVolume -1 means the fade has not started; the first step runs
                    // TimerUtils.getFadeDuration(service) seconds plus 49 ms before the minute ends.
                    service.handler.postDelayed(
                        this,
                        TimerUtils.remainingMillis(TimerUtils.getTimeEnd(service)) % TimeUnit.MINUTES.toMillis(1) - (TimerUtils.getFadeDuration(service).toLong() * 1000) - 49
                    )

                    service.startVolume = service.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    TimerUtils.getPreferences(service).edit().putInt("VOLUME_START_SP", service.startVolume).apply()

                    // Spreads the fade over getFadeDuration seconds, e.g. 30 s at volume 15 gives 2,000 ms
                    // per one-step drop; volume 0 counts as one step.
                    service.stepInterval = (TimerUtils.getFadeDuration(service).toDouble() / service.startVolume.coerceAtLeast(1) * 1000.0).toLong()
                } else {
                    service.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, service.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1, 0)
                    service.handler.postDelayed(this, service.stepInterval)

                    if (remaining.element < 0) {
                        EventBus.getDefault().post(StopEvent())
                        service.stopSelf()
                    }
                }
            }
        }
    }
}
