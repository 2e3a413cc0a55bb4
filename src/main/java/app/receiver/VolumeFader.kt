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
    private val state: Ref.LongRef
) :
    Runnable {

    override fun run() {
        // While TimerUtils.isTimerRunning(service) is false nothing is rescheduled, so the loop ends.
        if (TimerUtils.isTimerRunning(service)) {
            state.element = TimerUtils.remainingMillis(TimerUtils.getTimeEnd(service))

            val lastMinute = TimerUtils.wholeMinutes(state.element)
            if (lastMinute < service.minutes) {
                service.minutes = TimerUtils.remainingMinutes(TimerUtils.getTimeEnd(service))
                service.sendBroadcast(service.stopBC)
                service.updateNotification(service.minutes)
            }

            if (TimerUtils.wholeMinutes(state.element) >= 1) {
                // Waits the remainder modulo one minute, e.g. 125,000 ms gives 5,000 ms, until
                // that value next reaches a whole minute.
                service.sHandler.postDelayed(
                    this, TimerUtils.remainingMillis(TimerUtils.getTimeEnd(service)) % TimeUnit.MINUTES.toMillis(
                        1
                    )
                )
            } else {
                // Last minute: remember the start volume, then lower it step by step
                if (service.unusedCount == -1) {
                    // unusedCount -1 means the fade has not started; the first step runs
                    // TimerUtils.getFadeDuration(service) seconds plus 49 ms before the minute ends.
                    service.sHandler.postDelayed(
                        this,
                        TimerUtils.remainingMillis(TimerUtils.getTimeEnd(service)) % TimeUnit.MINUTES.toMillis(1) - (TimerUtils.getFadeDuration(service).toLong() * 1000) - 49
                    )

                    service.unusedCount = service.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    TimerUtils.getPreferences(service).edit().putInt("VOLUME_START_SP", service.unusedCount).apply()

                    // Spreads the fade over getFadeDuration seconds, e.g. 30 s at volume 15 gives 2,000 ms
                    // per one-step drop; volume 0 counts as one step.
                    service.startTime = (TimerUtils.getFadeDuration(service).toDouble() / service.unusedCount.coerceAtLeast(1) * 1000.0).toLong()
                } else {
                    service.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, service.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1, 0)
                    service.sHandler.postDelayed(this, service.startTime)

                    if (state.element < 0) {
                        EventBus.getDefault().post(StopEvent())
                        service.stopSelf()
                    }
                }
            }
        }
    }
}
