/*
 * Tears the countdown down in a fixed order when the alarm set by TimerUtils.scheduleAlarm fires.
 * First it takes audio focus and locks the screen if the app is a device admin. Then it restores
 * the volume saved before fading, clears the running flag, stops YService and posts StopEvent on
 * the default EventBus.
 */
package com.qualedex.youtube.timer.receiver

import android.app.admin.DevicePolicyManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import app.event.StopEvent
import app.timer.util.TimerUtils
import com.qualedex.youtube.timer.service.YService
import org.greenrobot.eventbus.EventBus

/**
 * The timer's alarm: pauses the player, locks the screen, puts the volume back and ends the
 * countdown.
 */
class TimerEndReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Needed both to take focus and, below, to restore the volume.
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Taking audio focus makes the playing app pause.
        @Suppress("DEPRECATION")
        audioManager.requestAudioFocus({}, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)

        val policyManager = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        // lockNow needs active device-admin rights, so without them the step is skipped instead of
        // throwing SecurityException.
        if (policyManager.isAdminActive(ComponentName(context, AdmReceiver::class.java))) {
            policyManager.lockNow()
        }

        // The volume that VolumeFader saved before lowering it
        val preferences = TimerUtils.getPreferences(context)
        // The contains check keeps the 0 default from muting the stream when no fade ever saved a
        // level.
        if (preferences.contains("VOLUME_START_SP")) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, preferences.getInt("VOLUME_START_SP", 0), 0)
            // Removed so that a later alarm does not restore an old level.
            preferences.edit().remove("VOLUME_START_SP").apply()
        }

        // apply updates the in-memory preferences at once, so anything reacting to the stop or to
        // StopEvent already reads the timer as stopped.
        TimerUtils.setTimerRunning(context, false)
        context.stopService(Intent(context, YService::class.java))
        EventBus.getDefault().post(StopEvent())
    }
}
