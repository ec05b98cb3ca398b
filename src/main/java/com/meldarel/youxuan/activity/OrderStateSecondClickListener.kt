/*
 * Same behaviour as OrderStateFirstClickListener: a click opens the confirmation dialog. One
 * lambda dismisses it and calls activity.showBottomDialog; the other only dismisses it, leaving
 * the order screen unchanged.
 */
package com.meldarel.youxuan.activity

import android.content.DialogInterface
import android.view.View
import com.meldarel.youxuan.dialog.MyDialogHelper

internal class OrderStateSecondClickListener(private val activity:SellerOrderInfoActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        MyDialogHelper.showCustomDialog(activity, "",
                "老板，要不要再考虑一下？", "考虑一下", "取消下单", { dia: DialogInterface?, which: Int ->
            dia?.dismiss()
            activity.showBottomDialog()
        }) { dia: DialogInterface?, which: Int -> dia?.dismiss() }
    }
}
