/*
 * Deletes the order shown in SellerOrderInfoActivity once the user confirms, passing 0 as
 * deleteOrder's second argument.
 */
package com.meldarel.youxuan.activity

import android.content.DialogInterface

internal class SellerCompletedOrderDeleteConfirmListener(private val activity:SellerOrderInfoActivity) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        // Dismissed before deleting, so the dialog is gone before the request starts.
        di.dismiss()
        activity.deleteOrder(activity.orderBean,0)
    }
}
