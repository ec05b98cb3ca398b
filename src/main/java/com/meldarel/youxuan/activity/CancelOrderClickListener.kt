/*
 * Clicking opens a custom dialog asking whether to reconsider, offering "考虑一下" and "取消下单", with
 * ReconsiderListener receiving this listener.
 */
package com.meldarel.youxuan.activity

import android.view.View
import com.meldarel.youxuan.dialog.MyDialogHelper

internal class CancelOrderClickListener(val activity: OrderInfoActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        MyDialogHelper.showCustomDialog(activity,
                "", "老板，要不要再考虑一下？",
                "考虑一下", "取消下单",
                ReconsiderListener(this),
                CancelDismissListener()
        )
    }
}
