/*
 * Receives purchase results from the billing client and hands successful ones to a new
 * ProStatusChecker. Failed or cancelled results and null lists are dropped without touching the
 * pro flag.
 */
package app.billing

import android.app.Activity

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

class PurchaseUpdateHandler(private val activity: Activity) : PurchasesUpdatedListener {

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            ProStatusChecker(activity).check(purchases)
        }
    }
}
