/*
 * A Runnable that, when run, asks `BillingManager` to connect and refresh purchases through a
 * `ProStatusChecker`, then to connect and load SKU details with a callback that discards them.
 */
package app.billing

import android.app.Activity

import com.android.billingclient.api.SkuDetails

class BillingConnectTask(private val activity: Activity) : Runnable {

  override fun run() {
    val proStatusChecker = ProStatusChecker(activity)
    BillingManager.connectThenRun(PurchaseRefresher(proStatusChecker))
    BillingManager.connectThenRun(
      SkuDetailsLoader(SkuListCallback, false,
        activity))
  }

  object SkuListCallback : (List<SkuDetails>) -> Unit {
    override fun invoke(skuDetails: List<SkuDetails>) {
    }
  }
}
