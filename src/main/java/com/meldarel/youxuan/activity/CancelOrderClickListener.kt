package com.meldarel.youxuan.activity

import android.content.DialogInterface
import android.view.View
import com.meldarel.youxuan.dialog.MyDialogHelper

internal class CancelOrderClickListener(private val activity: OrderInfoActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Only the first listener continues to showBottomDialog, after dismissing; the second just
        // dismisses.
        MyDialogHelper.showCustomDialog(activity, null,
            "老板，要不要再考虑一下？", "考虑一下", "取消下单",
            DialogInterface.OnClickListener { dialog, which ->
                dialog?.dismiss()
                activity.showBottomDialog()
            }, DialogInterface.OnClickListener { dialog, which ->
                dialog?.dismiss()
            })
    }
}
