/*
 * Drives MainActivity's remove-ads dialog and the billing classes under Robolectric. Most tests
 * swap a fake client into the global BillingManager.billClient before anything reaches
 * connectThenRun. The fake answers every call synchronously with OK and records queried ids,
 * launched flows and acknowledged tokens, so the assertions read those lists. Pro status is read
 * back from shared preferences, and ad state from the top-level adView and AdManager properties.
 * Some steps post work to the main looper, so those tests idle it before asserting.
 */
package com.qualedex.youtube.timer

import android.app.Activity
import android.app.Dialog
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.billing.AdManager
import app.billing.BillingConnectTask
import app.billing.BillingManager
import app.billing.PurchaseUpdateHandler
import app.billing.adView
import app.timer.util.TimerUtils
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.PriceChangeConfirmationListener
import com.android.billingclient.api.PriceChangeFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BillingTest {

    /** A store that answers OK and holds the given purchases. */
    private class TestBillingClient(private val purchases: List<Purchase> = emptyList()) : BillingClient() {
        /**
         * Product ids passed to querySkuDetailsAsync, in call order.
         */
        val queried = mutableListOf<String>()
        /**
         * Every BillingFlowParams given to launchBillingFlow; its size counts the buy flows
         * started.
         */
        val launched = mutableListOf<BillingFlowParams>()
        /**
         * Tokens of acknowledged purchases. The listener is not called.
         */
        val acknowledged = mutableListOf<String>()
        private val ok = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()

        /**
         * Always ready, so connectThenRun runs its runnable at once without connecting.
         */
        override fun isReady() = true
        /**
         * Reports setup success at once for code that connects directly.
         */
        override fun startConnection(listener: BillingClientStateListener) = listener.onBillingSetupFinished(ok)
        /**
         * Returns the constructor's purchases, empty by default, for PurchaseRefresher's
         * synchronous query.
         */
        override fun queryPurchases(skuType: String) = Purchase.PurchasesResult(ok, purchases)
        /**
         * Answers inside the call with one minimal SkuDetails per requested id. SkuDetailsLoader's
         * callback and buy flow therefore run before performClick returns.
         */
        override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
            queried += params.skusList
            listener.onSkuDetailsResponse(ok, params.skusList.map { SkuDetails("""{"productId":"$it","type":"inapp","price":"1 EUR"}""") })
        }
        override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
            launched += params
            return ok
        }
        override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
            acknowledged += params.purchaseToken
        }
        /**
         * The remaining abstract members are filled in with success or no-ops only to satisfy
         * BillingClient.
         */
        override fun getConnectionState() = ConnectionState.CONNECTED
        override fun isFeatureSupported(feature: String) = ok
        override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) = Unit
        override fun endConnection() = Unit
        override fun launchPriceChangeConfirmationFlow(activity: Activity, params: PriceChangeFlowParams, listener: PriceChangeConfirmationListener) = Unit
        override fun queryPurchaseHistoryAsync(skuType: String, listener: PurchaseHistoryResponseListener) = Unit
        override fun queryPurchasesAsync(skuType: String, listener: PurchasesResponseListener) = Unit
    }

    /**
     * A remove-ads purchase in the purchased state and not yet acknowledged, so the checker both
     * sets pro and acknowledges "token".
     */
    private val purchase = Purchase("""{"productId":"remove_ads","purchaseToken":"token","purchaseState":0,"acknowledged":false}""", "")

    /**
     * getLatestDialog returns the dialog the button just opened, provided no other dialog opened
     * after it.
     */
    private fun removeAdsDialog(activity: MainActivity): AlertDialog {
        activity.bt_remove_ads!!.performClick()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun yesLoadsTheProductAndLaunchesItsBuyFlow() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val store = TestBillingClient()
        BillingManager.billClient = store
        removeAdsDialog(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling runs any work posted to the main looper before the assertions.
        shadowOf(activity.mainLooper).idle()

        // One query for the remove-ads id, then one launched buy flow, produced by the fake's
        // immediate answer and the buy flag.
        assertEquals(listOf(BillingManager.PRODUCT_ID), store.queried)
        assertEquals(1, store.launched.size)
    }

    @Test
    fun noClosesTheDialog() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog: Dialog = removeAdsDialog(activity)
        // button2 is the framework id of an alert dialog's negative button.
        dialog.findViewById<View>(android.R.id.button2).performClick()
        shadowOf(activity.mainLooper).idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun withoutTheStoreTheUserStaysUnpaid() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With no fake assigned in this test, pressing yes must neither make the user pro nor
        // start any activity.
        removeAdsDialog(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(activity.mainLooper).idle()
        assertFalse(TimerUtils.isPro(activity))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aFinishedPurchaseMakesTheUserPro() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val store = TestBillingClient()
        BillingManager.billClient = store
        val result = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        // Calls the listener directly, as the client would after a finished purchase.
        PurchaseUpdateHandler(activity).onPurchasesUpdated(result, mutableListOf(purchase))

        assertTrue(TimerUtils.isPro(activity))
        // The acknowledgement goes through the shared client, so the fake records the token.
        assertEquals(listOf("token"), store.acknowledged)
    }

    @Test
    fun aPendingPurchaseLeavesTheUserUnpaid() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        BillingManager.billClient = TestBillingClient()
        // This state is not PURCHASED, so the checker skips it: no pro flag and no
        // acknowledgement.
        val pending = Purchase("""{"productId":"remove_ads","purchaseToken":"token","purchaseState":4}""", "")
        val result = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        PurchaseUpdateHandler(activity).onPurchasesUpdated(result, mutableListOf(pending))
        assertFalse(TimerUtils.isPro(activity))
    }

    @Test
    fun refreshAtStartFindsThePurchaseThenNoAdsShow() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        BillingManager.billClient = TestBillingClient(listOf(purchase))
        // Runs BillingConnectTask directly against a store that already holds the purchase; the
        // pro flag must follow.
        BillingConnectTask(controller.get()).run()
        assertTrue(TimerUtils.isPro(controller.get()))

        // After a pause-resume cycle the remove-ads button must be gone.
        controller.pause().resume()
        assertEquals(View.GONE, controller.get().bt_remove_ads!!.visibility)

        // A new activity creates new ad objects. With pro set, the banner must be hidden and the
        // interstitial must have no delegate.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(View.GONE, adView.visibility)
        assertNull(AdManager.interstitialAd.controller.delegate)
        // Starting a timer as a pro user must show no ad dialog.
        activity.timer.minutes = 20
        activity.fab_start.performClick()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
