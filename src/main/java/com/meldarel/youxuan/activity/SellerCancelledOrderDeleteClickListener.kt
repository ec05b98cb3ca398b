/*
 * Wires the delete button of a cancelled order on SellerOrderInfoActivity to a confirmation dialog
 * with an empty title; the confirm listener reaches the activity back through this object.
 */
package com.meldarel.youxuan.activity

import android.view.View

import com.meldarel.youxuan.dialog.MyDialogHelper

class SellerCancelledOrderDeleteClickListener(val activity: SellerOrderInfoActivity) : View.OnClickListener {
    /**
     * Shows the delete confirmation; confirming runs SellerCancelledOrderDeleteConfirmListener,
     * cancelling only closes the dialog.
     */
    override fun onClick(view: View?) {
        MyDialogHelper.showIOSDialog(
            activity,
            "",
            "是否确定删除订单",
            "确定删除",
            "取消",
            SellerCancelledOrderDeleteDismissListener,
            SellerCancelledOrderDeleteConfirmListener(this)
        )
    }

}
