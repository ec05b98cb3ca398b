/*
 * Clicking asks for confirmation before deleting the order. Both dialog callbacks dismiss the
 * dialog, and only the second one also calls deleteOrder.
 */
package com.meldarel.youxuan.activity

import android.content.DialogInterface
import android.view.View
import com.meldarel.youxuan.dialog.MyDialogHelper

internal class DeleteOrderListener(private val activity: OrderInfoActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        MyDialogHelper.showIOSDialog(activity, "",
            "是否确定删除订单", "确定删除", "取消"
            , DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
            }, DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                // The dialog is dismissed before deleteOrder runs, so it does not stay open during
                // the delete.
                activity.deleteOrder(activity.orderBean, 0)
            })
    }
}
