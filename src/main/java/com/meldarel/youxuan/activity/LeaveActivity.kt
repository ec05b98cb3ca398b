/*
 * Lets the user type a message and returns it to the calling activity. On confirm, the trimmed
 * text goes back as the MSG extra with RESULT_OK and the screen closes.
 */
package com.meldarel.youxuan.activity

import android.content.Intent
import android.os.Bundle
import com.gyf.immersionbar.ImmersionBar
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.showToast
import kotlinx.android.synthetic.main.activity_leave.*

class LeaveActivity : BaseActivity(){
    override fun getLayoutId(): Int {
        return R.layout.activity_leave
    }

    override fun initView(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).statusBarView(v_status).init()
        toolbar.setNavigationOnClickListener { finish() }
        tv_title.text = getString(R.string.leave_a_message)
        tv_right.text = getString(R.string.confirm)
        tv_right.setOnClickListener {
            val content = et_content.text.toString().trim()
            // Blank or whitespace-only input only shows a toast; the screen stays open and no
            // result is set.
            if (content.isEmpty()){
                showToast(R.string.not_null)
                return@setOnClickListener
            }
            val intent = Intent()
            intent.putExtra(MSG,content)
            setResult(RESULT_OK,intent)
            finish()
        }
    }
}
