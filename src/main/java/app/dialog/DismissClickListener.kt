/*
 * Closes the dialog it was built with, whichever button was pressed and whichever dialog reported
 * the click.
 */
package app.dialog

import android.app.Dialog
import android.content.DialogInterface

class DismissClickListener(private val dialog: Dialog) : DialogInterface.OnClickListener {

    override fun onClick(clicked: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
