package com.meldarel.youxuan.activity

import android.content.DialogInterface

// Closes the dialog and opens the bottom sheet for choosing a cancel reason
internal class ReconsiderListener(private val cancelListener: CancelOrderClickListener) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // A null dialog is skipped, but the bottom sheet still opens.
        dialog?.dismiss()
        cancelListener.activity.showBottomDialog()
    }
}
