/*
 * On a view click, shows a confirm-or-cancel prompt for deleting an order. DeleteConfirmListener2
 * receives this listener so it can reach the same activity.
 */
package com.meldarel.youxuan.activity

import android.view.View
import com.meldarel.youxuan.dialog.MyDialogHelper

// 订单删除
internal class DeleteClickListener2(val activity: OrderInfoActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        MyDialogHelper.showIOSDialog(
                activity,
                "",
                "是否确定删除订单", "确定删除", "取消",
                DeleteDismissListener2,
                DeleteConfirmListener2(this)
        )
    }
}
