/*
 * Runs the wrapped Runnable only when billing setup reports OK. Any other response code, or a
 * later disconnect, does nothing, so that task is not run.
 */
package app.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

class SetupFinishedListener(private val runnable: Runnable) : BillingClientStateListener {

  override fun onBillingServiceDisconnected() {
  }

  override fun onBillingSetupFinished(billingResult: BillingResult) {
    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
      runnable.run()
    }
  }
}
