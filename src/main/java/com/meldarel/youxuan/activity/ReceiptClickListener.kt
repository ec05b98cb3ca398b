package com.meldarel.youxuan.activity

import android.view.View
import com.meldarel.youxuan.dialog.MyDialogHelper

/**
 * On a view click, shows a prompt asking whether the goods arrived. ReceiptConfirmListener
 * receives this listener so it can reach the activity.
 */
internal class ReceiptClickListener(val activity: OrderInfoActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        MyDialogHelper.showIOSDialog(
                activity,
                "",
                "是否已收到货", "收到", "取消",
                ReceiptDismissListener,
                ReceiptConfirmListener(this)
        )
    }
}
