/*
 * Confirm handler for the listing delete dialog: it asks the owning GoodsInfoActivity to update
 * the listing with state 3.
 */
package com.meldarel.youxuan.activity

import android.content.DialogInterface

class GoodsDeleteConfirmListener(
    private val owner: GoodsDeleteClickListener,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()

        // Throws if apiData is null, after the dialog is already dismissed.
        owner.activity.updProducts(owner.apiData!!, 3)
    }

}
