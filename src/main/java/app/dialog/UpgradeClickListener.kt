/*
 * Ties the dialog's positive button to billing: connect if needed, then query the product with buy
 * set, which launches the purchase once its details arrive.
 */
package app.dialog

import android.app.Activity
import android.content.DialogInterface

import app.billing.BillingConnectTask
import app.billing.BillingManager
import app.billing.SkuDetailsLoader

/**
 * The remove-ads dialog's yes: loads the product and starts its buy flow.
 */
class UpgradeClickListener(private val activity: Activity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        BillingManager.connectThenRun(SkuDetailsLoader(BillingConnectTask.SkuListCallback, true, activity))
    }
}
