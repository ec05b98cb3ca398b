/*
 * Opens the receipt confirmation for the order on SellerOrderInfoActivity; the confirm listener
 * reads the activity back from this object when the confirm button is tapped.
 */
package com.meldarel.youxuan.activity

import android.view.View

import com.meldarel.youxuan.dialog.MyDialogHelper

class SellerReceiptClickListener(val activity: SellerOrderInfoActivity) : View.OnClickListener {
    /**
     * Asks whether the goods arrived; "收到" confirms receipt, "取消" only closes the dialog.
     */
    override fun onClick(view: View?) {
        MyDialogHelper.showIOSDialog(
            activity,
            "",
            "是否已收到货",
            "收到",
            "取消",
            SellerReceiptDismissListener,
            SellerReceiptConfirmListener(this)
        )
    }

}
