/*
 * Callback through which the input sheet delivers itself and trimmed text.
 */
package com.meldarel.youxuan.dialog

import android.content.DialogInterface

interface OnClickListener {
    fun onClickMessage(dialog: DialogInterface, message: String)
}
