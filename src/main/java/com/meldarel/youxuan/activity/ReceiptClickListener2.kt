package com.meldarel.youxuan.activity

import android.view.View
import com.meldarel.youxuan.dialog.MyDialogHelper

/**
 * On a view click, shows a prompt asking whether the goods arrived. ReceiptConfirmListener2
 * receives this listener so it can reach the same activity.
 */
internal class ReceiptClickListener2(val activity: OrderInfoActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        MyDialogHelper.showIOSDialog(
                activity,
                "",
                "是否已收到货", "收到", "取消",
                ReceiptDismissListener2,
                ReceiptConfirmListener2(this)
        )
    }
}
