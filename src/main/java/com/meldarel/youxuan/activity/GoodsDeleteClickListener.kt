/*
 * Handles a listing's delete button on GoodsInfoActivity. Each click opens a confirmation dialog,
 * and the confirm listener reads activity and apiData back from this object, so both are fixed
 * when the listener is built.
 */
package com.meldarel.youxuan.activity

import android.view.View
import com.meldarel.youxuan.bean.GoodsBean
import com.meldarel.youxuan.dialog.MyDialogHelper

/**
 * Shows a confirmation dialog. Deletion happens only from its confirm button, through
 * GoodsDeleteConfirmListener.
 */
class GoodsDeleteClickListener(
    val activity: GoodsInfoActivity,
    val apiData: GoodsBean?,
) : View.OnClickListener {

    override fun onClick(view: View?) {

        MyDialogHelper.showIOSDialog(
            activity,
            content = "是否确定删除",
            cancelListener = GoodsDeleteCancelListener(),
            sureListener = GoodsDeleteConfirmListener(this)
        )

    }
}
