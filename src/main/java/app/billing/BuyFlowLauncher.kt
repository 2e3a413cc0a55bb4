/*
 * A Runnable that opens the purchase flow for one SKU on the given activity, using
 * `BillingManager`'s shared billing client.
 */
package app.billing

import android.app.Activity

import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails

class BuyFlowLauncher(private val activity: Activity, private val skuDetails: SkuDetails)
  : Runnable {

  override fun run() {
    val billingClient = BillingManager.billClient

    val params = BillingFlowParams.newBuilder()
      .setSkuDetails(skuDetails)
      .build()

    billingClient.launchBillingFlow(activity, params)
  }
}
