/*
 * Reads the owned in-app purchases synchronously and passes them to the checker. Run it through
 * connectThenRun so the client is ready.
 */
package app.billing

import com.android.billingclient.api.BillingClient

class PurchaseRefresher(private val checker: ProStatusChecker) : Runnable {

    override fun run() {
        @Suppress("DEPRECATION")
        val result = BillingManager.billClient.queryPurchases(BillingClient.SkuType.INAPP)
        // A non-OK response leaves the stored pro flag as it was.
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            checker.check(result.purchasesList ?: emptyList())
        }
    }
}
