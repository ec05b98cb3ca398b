/*
 * Cancel-button handler for the listing state dialog shown by GoodsStateClickListener; it ignores
 * the which argument.
 */
package com.meldarel.youxuan.activity

import android.content.DialogInterface

/**
 * Cancel only dismisses the dialog. The listing's state stays unchanged.
 */
class GoodsStateCancelListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }

}
