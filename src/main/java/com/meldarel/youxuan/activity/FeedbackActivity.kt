/*
 * Collects feedback text and a phone number and submits them for the logged-in user. A TextWatcher
 * keeps the character counter and the confirm button's enabled state in step with the text. The
 * confirm handler then validates the input, and only when every check passes does it send the
 * feedback through request, closing the screen if the server reports success.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import com.gyf.immersionbar.ImmersionBar
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.hideSoftInput
import com.meldarel.youxuan.utils.isChinaPhone
import com.meldarel.youxuan.utils.showToast
import kotlinx.android.synthetic.main.activity_feedback.*

/**
 * 意见反馈
 */
class FeedbackActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun initView(savedInstanceState: Bundle?) {
        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .statusBarView(v_status)
            .autoStatusBarDarkModeEnable(true, 0.2f).init()
        toolbar.setNavigationOnClickListener {
            finish()
        }
        tv_title.text = getString(R.string.function_of_feedback)
        // The counter shows the raw length, so 12 characters show as "12/500". The button is
        // enabled for any non-empty text, including whitespace only, which the trimmed length
        // check below then rejects.
        et_feedback.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s == null) {
                    tv_num.text = "0/500"
                    bt_confirm.isEnabled = false
                } else {
                    tv_num.text = "${s.length}/500"
                    bt_confirm.isEnabled = s.isNotEmpty()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        bt_confirm.setOnClickListener {
            val content = et_feedback.text.toString().trim()
            val phone = et_phone.text.toString().trim()
            // The checks run in this order, so a missing phone is reported before short content,
            // and the phone format is checked last.
            if (phone.isEmpty()) {
                showToast(this, getString(R.string.please_enter_phone))
                return@setOnClickListener
            }
            // Content is trimmed first and needs at least 4 characters, so "good" passes and "ok!"
            // is rejected.
            if (content.length <= 3) {
                showToast(this, "反馈内容需大于3个字方可提交")
                return@setOnClickListener
            }
            if (!isChinaPhone(phone)) {
                showToast(this, getString(R.string.invalid_username))
                return@setOnClickListener
            }
            // The keyboard is hidden only after validation passes, so it stays open while the user
            // corrects the input.
            hideSoftInput(it)
            request({
                val user = UserHelper.getAuthUser()
                val feedback = httpApi.feedback(user.userId, phone, content)
                showToast(this, feedback.msg)
                // Only statusCode 1 closes the screen. Any other code just shows the server
                // message and keeps the input for another try.
                if (feedback.statusCode == 1) {
                    finish()
                }
            })
        }
    }
}
