/*
 * Opens the confirmation for moving a listing on or off the shelf in GoodsInfoActivity. The prompt
 * depends on apiData's state, and the confirm listener reads activity and apiData back from this
 * object.
 */
package com.meldarel.youxuan.activity

import android.view.View
import com.meldarel.youxuan.bean.GoodsBean
import com.meldarel.youxuan.dialog.MyDialogHelper

class GoodsStateClickListener(
    val activity: GoodsInfoActivity,
    val apiData: GoodsBean?,
) : View.OnClickListener {

    override fun onClick(view: View?) {

        // Only state 1 gets the first prompt. A null apiData or any other state gets the second.
        MyDialogHelper.showIOSDialog(
            activity,
            content = if (apiData?.state == 1)
                "是否确定下架发布"
            else
                "是否确定上架发布",
            cancelListener = GoodsStateCancelListener(),
            sureListener = GoodsStateConfirmListener(this)
        )

    }
}
