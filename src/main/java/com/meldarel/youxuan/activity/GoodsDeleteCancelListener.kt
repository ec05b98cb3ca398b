/*
 * Cancel-button handler for the listing delete dialog opened by GoodsDeleteClickListener; it
 * ignores which button index arrives.
 */
package com.meldarel.youxuan.activity

import android.content.DialogInterface

/**
 * Cancel only dismisses the dialog. Nothing is sent to the activity.
 */
class GoodsDeleteCancelListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }

}
