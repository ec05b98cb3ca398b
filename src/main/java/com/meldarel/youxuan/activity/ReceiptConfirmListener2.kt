/*
 * Dismisses the dialog first, then calls confirmOrder on the activity, reached through the click
 * listener, with its orderBean.
 */
package com.meldarel.youxuan.activity

import android.content.DialogInterface

// 收到
internal class ReceiptConfirmListener2(private val clickListener: ReceiptClickListener2) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        clickListener.activity.confirmOrder(clickListener.activity.orderBean)
    }
}
