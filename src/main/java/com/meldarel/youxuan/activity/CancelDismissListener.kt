/*
 * A dialog button handler that ignores which button was pressed; a null dialog is skipped by the
 * safe call.
 */
package com.meldarel.youxuan.activity

import android.content.DialogInterface

// Only closes the dialog
internal class CancelDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
