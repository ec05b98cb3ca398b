/*
 * Confirm handler for the receipt dialog; it ends in SellerOrderInfoActivity.confirmOrder for the
 * order currently on screen.
 */
package com.meldarel.youxuan.activity

import android.content.DialogInterface

class SellerReceiptConfirmListener(private val clickListener: SellerReceiptClickListener) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Closes the dialog, then confirms receipt for the activity's orderBean as read at click
        // time.
        dialog!!.dismiss()
        clickListener.activity.confirmOrder(clickListener.activity.orderBean)
    }
}
