/*
 * Click handler that dismisses a BottomSheetDialog held in a Ref. Because it is held in a Ref, the
 * dialog can be assigned after the listener is created.
 */
package com.meldarel.youxuan.activity

import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.internal.Ref

class BottomDialogClickListener(val bottomDialog: Ref.ObjectRef<BottomSheetDialog>) : View.OnClickListener {
    /**
     * element must already hold a BottomSheetDialog when clicked.
     */
    override fun onClick(view: View?) {
        bottomDialog.element.dismiss()
        view as TextView
    }

}
