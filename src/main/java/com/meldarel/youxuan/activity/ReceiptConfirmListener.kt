package com.meldarel.youxuan.activity

import android.content.DialogInterface
import android.view.View
import com.meldarel.youxuan.dialog.MyDialogHelper

internal class ReceiptConfirmListener(private val activity: OrderInfoActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Only the second listener confirms receipt, after dismissing; the first just dismisses.
        MyDialogHelper.showIOSDialog(
            activity, "",
            "是否已收到货", "收到", "取消",
            DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
            }, DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                activity.confirmOrder(activity.orderBean)
            })
    }
}
