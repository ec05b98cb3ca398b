/*
 * Asks the user to confirm before an order is deleted by showing a two-button dialog when the view
 * is tapped.
 */
package com.meldarel.youxuan.activity

import android.view.View
import com.meldarel.youxuan.dialog.MyDialogHelper

// 订单删除 (the first of OrderInfoActivity's order-delete listeners; DeleteClickListener2/3 follow)
internal class DeleteClickListener(val activity: OrderInfoActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The dialog title is left empty; confirming hands this listener to DeleteConfirmListener,
        // and cancelling goes to DeleteDismissListener.
        MyDialogHelper.showIOSDialog(
                activity,
                "",
                "是否确定删除订单", "确定删除", "取消",
                DeleteDismissListener,
                DeleteConfirmListener(this)
        )
    }
}
