/*
 * Cancel handler for the completed-order delete dialog; closing it leaves the order untouched.
 */
package com.meldarel.youxuan.activity

import android.content.DialogInterface

/**
 * Holds no state, so a single shared instance serves every dialog.
 */
internal object SellerCompletedOrderDeleteDismissListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
