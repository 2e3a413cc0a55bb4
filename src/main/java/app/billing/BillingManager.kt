/*
 * Shares one BillingClient among the billing classes and defers work until it is connected.
 * billClient must be assigned before connectThenRun, or the lateinit read throws.
 */
package app.billing

import com.android.billingclient.api.BillingClient

object BillingManager {

    /**
     * The one in-app product: removing the ads.
     */
    const val PRODUCT_ID = "remove_ads"

    lateinit var billClient: BillingClient

    /**
     * Runs the runnable at once on a ready client, else after the connection is set up.
     */
    fun connectThenRun(runnable: Runnable) {
        if (billClient.isReady) {
            runnable.run()
        } else {
            billClient.startConnection(SetupFinishedListener(runnable))
        }
    }
}
