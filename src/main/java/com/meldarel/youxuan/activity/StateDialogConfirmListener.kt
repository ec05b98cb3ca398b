package com.meldarel.youxuan.activity

import android.content.DialogInterface

class StateDialogConfirmListener(
    private val owner: StateClickListener,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()

        // Uses the default second argument. Throws if apiData is null.
        owner.activity.updProducts(owner.apiData!!)
    }

}
