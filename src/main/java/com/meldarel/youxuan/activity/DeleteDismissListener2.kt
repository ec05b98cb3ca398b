/*
 * Stateless singleton, so every dialog given it shares one instance that only dismisses.
 */
package com.meldarel.youxuan.activity

import android.content.DialogInterface

// 取消
internal object DeleteDismissListener2 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
