/*
 * Cancel handler for the receipt dialog; choosing it leaves the order unconfirmed.
 */
package com.meldarel.youxuan.activity

import android.content.DialogInterface

/**
 * Stateless singleton for the cancel button, so all dialogs share one instance.
 */
object SellerReceiptDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }
}
