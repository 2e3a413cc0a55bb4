/*
 * Turns a list of purchases into the stored pro flag and acknowledges new ones through the shared
 * client. PurchaseRefresher and PurchaseUpdateHandler both feed it.
 */
package app.billing

import android.app.Activity

import app.timer.util.TimerUtils

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.Purchase

class ProStatusChecker(private val activity: Activity) {

    /**
     * A purchased remove-ads product makes the user pro, and is acknowledged as the library asks.
     */
    fun check(purchases: List<Purchase>) {
        for (purchase in purchases) {
            // Other products and purchases not yet in the PURCHASED state are skipped. An empty
            // list changes nothing, and this code only ever sets the flag.
            if (BillingManager.PRODUCT_ID in purchase.skus &&
                purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                TimerUtils.setPro(activity)
                // Only unacknowledged purchases are sent, so a purchase that comes back again is
                // not acknowledged twice.
                if (!purchase.isAcknowledged) {
                    val params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                    BillingManager.billClient.acknowledgePurchase(params) {}
                }
            }
        }
    }
}
