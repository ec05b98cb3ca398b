/*
 * Dialog button handler that dismisses the dialog, then confirms the order held by the activity of
 * the wrapped ReceiptClickListener.
 */
package com.meldarel.youxuan.activity

import android.content.DialogInterface

// 收到
internal class ReceiptConfirmListener(private val clickListener: ReceiptClickListener) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        clickListener.activity.confirmOrder(clickListener.activity.orderBean)
    }
}
