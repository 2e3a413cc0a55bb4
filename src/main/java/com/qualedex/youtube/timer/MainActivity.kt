/*
 * Drives the timer's main screen: it sets up ads and a billing client, restores the dial from the
 * state stored through TimerUtils, and routes every button to MainButtonListener with an index.
 * onResume checks that state against the view and stops YService if the stored end time has
 * passed, while onPause saves the chosen minutes only when idle. EventBus delivers duration
 * changes and completion, so the activity registers in onCreate and unregisters in onDestroy. The
 * companion functions let other code stop the timer or offer ad removal for a given activity.
 */
package com.qualedex.youtube.timer

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.BillingClient
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.qualedex.youtube.timer.service.YService
import app.billing.BillingConnectTask
import app.billing.BillingManager
import app.billing.PurchaseUpdateHandler
import app.billing.adView
import app.billing.getAdHeight
import app.billing.initAds
import app.billing.pauseAds
import app.billing.resumeAds
import app.dialog.DismissClickListener
import app.dialog.NoOpLogListener
import app.dialog.UpgradeClickListener
import app.event.Payload
import app.event.StopEvent
import app.timer.util.TimerUtils
import e.b.a.f_2
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.MainButtonListener

class MainActivity : AppCompatActivity() {

    /**
     * Minutes from the stored end time or the last Payload event; showRunningState draws the dial
     * with this value rather than recomputing it.
     */
    var duration = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initAds(this)
        setContentView(R.layout.activity_main)

        EventBus.getDefault().register(this)

        // The client is kept in BillingManager so onDestroy can end the same connection later.
        PurchaseUpdateHandler(this).also { handler ->
            val client = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(handler)
                .build()
            BillingManager.billClient = client
        }

        // Placed after billClient is assigned, so the connection work has a client to use.
        BillingManager.connectThenRun(BillingConnectTask(this))

        val adContainer = findViewById<RelativeLayout>(R.id.ad_view)
        adContainer.addView(adView)

        if (!TimerUtils.isPro(this)) {
            // Set margins on some views since ad is at the bottom
            val startFab = findViewById<FloatingActionButton>(R.id.fab_start)
            val startFabParams = startFab.layoutParams as ViewGroup.MarginLayoutParams
            // The bottom margin mixes raw pixels and converted dp: with an ad height of 50 dp it
            // is 24 px plus dpToPx(50), while the right margin is dpToPx(24).
            startFabParams.setMargins(0, 0, TimerUtils.dpToPx(24), 24 + TimerUtils.dpToPx(getAdHeight(this)))

            // Side insets of 36 dp, plus a bottom margin equal to the ad height, keep the dial
            // above the banner.
            val timerParams = timer.layoutParams as ViewGroup.MarginLayoutParams
            timerParams.setMargins(
                TimerUtils.dpToPx(36), 0,
                TimerUtils.dpToPx(36), TimerUtils.dpToPx(getAdHeight(this))
            )
        }

        if (TimerUtils.isTimerRunning(this)) {
            // Whole minutes left are rounded down, e.g. 14.7 remaining shows as 14.
            duration = TimerUtils.remainingMinutes(TimerUtils.getTimeEnd(this))
            timer.minutes = duration
            timer.setRunning(true, duration)
        } else {
            // When idle, the dial shows the duration onPause last saved.
            timer.minutes = TimerUtils.getDurationInMinutes(this)
        }

        // The integer selects the action inside MainButtonListener; bt_remove_ads may be absent
        // from the layout, hence the safe call.
        fab_start.setOnClickListener(MainButtonListener(0, this))
        fab_extend.setOnClickListener(MainButtonListener(1, this))
        fab_player.setOnClickListener(MainButtonListener(2, this))
        fl_settings.setOnClickListener(MainButtonListener(3, this))
        bt_remove_ads?.setOnClickListener(MainButtonListener(4, this))

        // Show rating dialog
        f_2.a(this).apply {
            s = 4f
            r = 4
            p = NoOpLogListener
        }.let { f_2(it.a, it) }.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)

        // The connection is ended only if the client reports ready.
        if (BillingManager.billClient.isReady) {
            BillingManager.billClient.endConnection()
        }
        adView.destroy()
    }

    override fun onPause() {
        super.onPause()
        pauseAds(this)

        // While running, the dial shows remaining minutes, which must not overwrite the chosen
        // duration, so it is saved only when idle.
        if (!TimerUtils.isTimerRunning(this)) {
            TimerUtils.saveDurationInMinutes(this, timer.minutes)
        }
    }

    override fun onResume() {
        super.onResume()
        resumeAds(this)

        if (TimerUtils.isTimerRunning(this)) {
            // Update if timer is still running
            val timeEnd = TimerUtils.getTimeEnd(this)
            val remaining = TimerUtils.remainingMillis(timeEnd)

            // Under one second counts as expired: with 800 ms left the view resets and YService
            // stops instead of showing a zero-minute run.
            if (remaining < 1000) {
                // Timer expired while app was away
                resetTimerView()
                stopService(Intent(this, YService::class.java))
            } else {
                // Uses the duration set in onCreate or by the last Payload, not a value recomputed
                // from timeEnd.
                showRunningState()
            }
        } else {
            // Ensure view state is correct
            resetTimerView()
        }

        // Hide the remove-ads button once ads are removed
        if (TimerUtils.isPro(this)) {
            bt_remove_ads?.let { TimerUtils.hide(it) }
        }
    }

    /**
     * Clearing the running flag here makes later onPause and onResume calls treat the timer as
     * idle.
     */
    private fun resetTimerView() {
        timer.setRunning(false, TimerUtils.getDurationInMinutes(this))
        fab_start.setImageResource(R.drawable.ic_play)
        fab_extend.animate().translationX(0f)
        fab_player.animate().translationX(0f)
        TimerUtils.setTimerRunning(this, false)
    }

    /**
     * Unlike resetTimerView, this leaves the running flag alone; the two extra buttons slide left
     * by fab2_slide and fab3_slide.
     */
    fun showRunningState() {
        timer.setRunning(true, duration)
        fab_start.setImageResource(R.drawable.ic_stop)
        fab_extend.animate().translationX(-resources.getDimension(R.dimen.fab2_slide))
        fab_player.animate().translationX(-resources.getDimension(R.dimen.fab3_slide))
    }

    /**
     * Runs on the main thread because it changes the dial; the new value also feeds later
     * showRunningState calls.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun gotDuration(event: Payload) {
        duration = event.value
        timer.minutes = duration
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun gotTimerCompleted(event: StopEvent) {
        resetTimerView()
    }

    companion object {
        /**
         * Cancels the alarm first, then resets the view and flag, then stops YService.
         */
        fun stopTimer(activity: MainActivity) {
            TimerUtils.cancelAlarm(activity)
            activity.resetTimerView()
            activity.stopService(Intent(activity, YService::class.java))
        }

        fun showRemoveAdsDialog(activity: MainActivity) {
            val iabDialog = AlertDialog.Builder(activity).create()

            iabDialog.setTitle(activity.getString(R.string.remove_ads_title))
            iabDialog.setMessage(activity.getString(R.string.remove_ads_description))
            iabDialog.setCanceledOnTouchOutside(true)
            iabDialog.setCancelable(false)
            iabDialog.setButton(
                    AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.yes), UpgradeClickListener(activity))
            // The listener is given the dialog itself so it can dismiss it.
            iabDialog.setButton(
                    AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.no), DismissClickListener(iabDialog))
            iabDialog.show()
        }
    }
}
