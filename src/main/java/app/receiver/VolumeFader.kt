package app.receiver

import android.media.AudioManager

import app.event.StopEvent

import com.qualedex.youtube.timer.service.YService

import app.timer.util.h_2

import app.lambda.d_2

import java.util.concurrent.TimeUnit

import k.a.a.c

class VolumeFader(
    private val service: YService,
    private val state: d_2
) :
    Runnable {

    override fun run() {
        // While h_2.w(service) is false nothing is rescheduled, so the loop ends.
        if (h_2.w(service)) {
            state.b = h_2.y(h_2.r(service))

            val lastMinute = h_2.O(state.b)
            if (lastMinute < service.minutes) {
                service.minutes = h_2.z(h_2.r(service))
                service.sendBroadcast(YService.getStopIntent(service))
                service.updateNotification(service.minutes)
            }

            if (h_2.O(state.b) >= 1) {
                // Waits the remainder modulo one minute, e.g. 125,000 ms gives 5,000 ms, until
                // that value next reaches a whole minute.
                YService.getHandler(service).postDelayed(
                    this, h_2.y(h_2.r(service)) % TimeUnit.MINUTES.toMillis(
                        1
                    )
                )
            } else {
                // Last minute: remember the start volume, then lower it step by step
                if (service.unusedCount == 0) {
                    // unusedCount 0 means the fade has not started; the first step runs
                    // h_2.m(service) seconds plus 49 ms before the minute ends.
                    service.sHandler.postDelayed(
                        this,
                        h_2.y(h_2.r(service)) % TimeUnit.MINUTES.toMillis(1) - (h_2.m(service).toLong() * 1000) - 49
                    )

                    service.unusedCount = service.audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC)
                    h_2.n(service).edit().putInt("VOLUME_START_SP", service.unusedCount).apply()

                    // Spreads the fade over h_2.m seconds, e.g. 30 s at volume 15 gives 2,000 ms
                    // per one-step drop.
                    service.startTime = (h_2.m(service).toDouble() / service.unusedCount * 1000.0).toLong()
                } else {
                    service.audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, service.audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC) - 1, 0)
                    YService.getHandler(service).postDelayed(this, service.startTime)

                    if (state.b < 0) {
                        c.b().f(StopEvent())
                        service.stopSelf()
                    }
                }
            }
        }
    }
}
