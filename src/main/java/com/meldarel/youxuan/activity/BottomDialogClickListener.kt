package com.meldarel.youxuan.activity

import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.internal.Ref

internal class BottomDialogClickListener(
        private val bottomDialog: Ref.ObjectRef<*>) : View.OnClickListener {
    /**
     * element must already hold a BottomSheetDialog when clicked, or the cast throws.
     */
    override fun onClick(view: View?) {
        (bottomDialog.element as BottomSheetDialog).dismiss()
        view as TextView
    }

}
