/*
 * Confirm handler for the listing state dialog: after closing the dialog it passes the owner's
 * GoodsBean to GoodsInfoActivity.updProducts.
 */
package com.meldarel.youxuan.activity

import android.content.DialogInterface

class GoodsStateConfirmListener(
    private val owner: GoodsStateClickListener,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()

        // Calls the one-argument overload, which toggles the state. Throws if apiData is null.
        owner.activity.updProducts(owner.apiData!!)
    }

}
