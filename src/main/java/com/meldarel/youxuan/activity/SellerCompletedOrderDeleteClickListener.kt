/*
 * Shows the delete confirmation for a completed order, with an empty title and 确定删除/取消 buttons;
 * the cancel handler only dismisses.
 */
package com.meldarel.youxuan.activity

import android.view.View

import com.meldarel.youxuan.dialog.MyDialogHelper

/**
 * Asks before deleting the order; the confirm handler gets the activity.
 */
class SellerCompletedOrderDeleteClickListener(val activity: SellerOrderInfoActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        MyDialogHelper.showIOSDialog(
            activity,
            "",
            "是否确定删除订单",
            "确定删除",
            "取消",
            SellerCompletedOrderDeleteDismissListener,
            SellerCompletedOrderDeleteConfirmListener(activity)
        )
    }

}
