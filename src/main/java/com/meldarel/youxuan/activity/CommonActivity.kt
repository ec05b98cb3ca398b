/*
 * Shows the general settings screen with a status bar styled to the white toolbar, a back arrow
 * that closes the screen, and a clear-cache row that asks for confirmation before calling
 * clearCache inside request and then showing a success toast.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle
import com.gyf.immersionbar.ImmersionBar
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.dialog.MyDialogHelper
import com.meldarel.youxuan.utils.clearCache
import com.meldarel.youxuan.utils.showToast
import kotlinx.android.synthetic.main.activity_commen.*

class CommonActivity : BaseActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarView(v_status)
            .autoStatusBarDarkModeEnable(true, 0.2f).init()
        toolbar.setNavigationOnClickListener { finish() }
        tv_title.text = getString(R.string.common)
        ll_clear.setOnClickListener {
            // Only the confirm button triggers clearing; the cancel button just dismisses, so
            // nothing is touched unless the user agrees.
            MyDialogHelper.showIOSDialog(
                context = this,
                content = getString(R.string.want_clear_cache),
                cancelListener = { dialog, which ->
                    dialog?.dismiss()
                },
                sureListener = { dialog, which ->
                    clearCaches()
                    dialog?.dismiss()
                }
            )
        }
    }

    fun clearCaches() {
        request({
            // The toast comes after clearCache in the same block, so it is reached only if
            // clearCache returns without throwing.
            clearCache(this)
            showToast(this, R.string.operate_success)
        })
    }

    override fun getLayoutId(): Int = R.layout.activity_commen
}
