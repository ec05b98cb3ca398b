/*
 * Lets the user edit a username, prefilled from the MSG extra or empty if none was passed, and
 * returns it to the caller. On confirm, the text must weigh at least 4 by
 * getTextLengthContainsChinese and must also pass checkUsername. It is then returned under
 * USER_NAME with RESULT_OK, and the activity finishes.
 */
package com.meldarel.youxuan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils

import com.gyf.immersionbar.ImmersionBar
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.checkUsername
import com.meldarel.youxuan.utils.showToast
import kotlinx.android.synthetic.main.activity_update_name.*

class UpdateNameActivity : BaseActivity() {
    companion object {
        val USER_NAME = "username"
    }
    override fun initView(savedInstanceState: Bundle?) {
        val oldName = intent.getStringExtra(MSG) ?: ""
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarView(v_status)
            .autoStatusBarDarkModeEnable(true, 0.2f).init()

        toolbar.setNavigationOnClickListener { finish() }
        tv_title.text = getString(R.string.mine_info)
        tv_right.text = getString(R.string.confirm)
        et_content.setText(oldName)
        tv_right.setOnClickListener {
            val username = et_content.text.toString()
            // Under this weighting, "张三" counts 4 and passes, "ab张" counts 4 and passes, and "abc"
            // counts 3 and is rejected.
            if (getTextLengthContainsChinese(username) < 4) {
                showToast(this, "不能小于四个字符")
                return@setOnClickListener
            }
            if (!checkUsername(username)) {
                showToast(this, "输入用户名错误")
                return@setOnClickListener
            }
            val intent = Intent()
            intent.putExtra(USER_NAME, username)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        et_content.filters = arrayOf<InputFilter>(ChineseInputFilter(20))
    }

    private fun getTextLengthContainsChinese(str: String): Int {
        if (TextUtils.isEmpty(str)) {
            return 0
        }
        var length = 0
        //超出 Latin-1 范围的字符按两个计算
        str.forEachIndexed { _, c ->
            if (c > '\u00ff') {
                length += 2
            } else {
                length++
            }
        }
        return length
    }

    override fun getLayoutId() = R.layout.activity_update_name
}
