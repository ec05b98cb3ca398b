/*
 * Dismisses the dialog first, then calls deleteOrder on the activity, reached through the click
 * listener, with its orderBean and 0.
 */
package com.meldarel.youxuan.activity

import android.content.DialogInterface

// 确定
internal class DeleteConfirmListener(private val clickListener: DeleteClickListener) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        clickListener.activity.deleteOrder(clickListener.activity.orderBean, 0)
    }
}
