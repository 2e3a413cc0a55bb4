/*
 * Queries the single remove-ads product as an in-app item and reports the answer asynchronously.
 * With buy set, it starts the purchase from the first result. Run it through connectThenRun so the
 * query meets a connected client.
 */
package app.billing

import android.app.Activity

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

/**
 * Loads the product's SkuDetails for the callback; with buy, the buy flow then starts with them.
 */
class SkuDetailsLoader(
    private val callback: (List<SkuDetails>) -> Unit,
    private val buy: Boolean,
    private val activity: Activity
) : Runnable {

    override fun run() {
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(listOf(BillingManager.PRODUCT_ID))
            .setType(BillingClient.SkuType.INAPP)
            .build()
        BillingManager.billClient.querySkuDetailsAsync(params) { result, skuDetails ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK && skuDetails != null) {
                callback(skuDetails)
                // An empty list still reaches the callback but starts no purchase, since there is
                // no index 0 to read.
                if (buy && skuDetails.isNotEmpty()) {
                    BuyFlowLauncher(activity, skuDetails[0]).run()
                }
            }
        }
    }
}
