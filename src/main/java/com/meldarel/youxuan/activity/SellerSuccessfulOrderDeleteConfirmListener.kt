/*
 * Confirm handler for the successful-order delete dialog; it calls deleteOrder on
 * SellerOrderInfoActivity with 0 as the second argument.
 */
package com.meldarel.youxuan.activity

import android.content.DialogInterface

class SellerSuccessfulOrderDeleteConfirmListener(private val clickListener: SellerSuccessfulOrderDeleteClickListener) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Closes the dialog, then deletes the activity's orderBean as read at click time.
        dialog!!.dismiss()
        clickListener.activity.deleteOrder(clickListener.activity.orderBean, 0)
    }
}
