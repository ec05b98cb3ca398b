/*
 * onCreateDialog builds the sheet through MyDialogHelper and routes its confirm callback to
 * whatever sendBackListener holds at that moment.
 */
package com.meldarel.youxuan.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * The text-input sheet of MyDialogHelper.showInputDialog as a DialogFragment: confirm with a
 * non-empty text hands it to sendBackListener (which dismisses), cancel closes the sheet.
 */
class KeyMapDailog : DialogFragment() {

    /**
     * The listener is read at confirm time; while it is null, the confirmed text is dropped.
     */
    var sendBackListener: SendBackListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        MyDialogHelper.createInputDialog(requireContext(), sureListener = object : OnClickListener {
            override fun onClickMessage(dialog: DialogInterface, message: String) {
                sendBackListener?.sendBack(message)
            }
        })

    interface SendBackListener {
        fun sendBack(inputText: String)
    }
}
