/*
 * Handles login by phone number and SMS verification code. Text watchers keep the login button
 * enabled only while both fields hold text, and the get-code button requests an SMS, then runs a
 * countdown on the shared handler that keeps it disabled until the count ends. A login tap checks
 * the host's agreement state, the phone format and the code before calling the login API. On
 * success it sets the push alias to the user id, stores the user, posts a login event and calls
 * loginRongyun. onDestroy clears the handler's pending countdown ticks.
 */
package com.meldarel.youxuan.fragment

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldarel.youxuan.R
import com.meldarel.youxuan.activity.LoginActivity
import com.meldarel.youxuan.base.BaseFragment
import com.meldarel.youxuan.bean.UserBean
import com.meldarel.youxuan.room.RoomHelper
import com.meldarel.youxuan.utils.LOGIN
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.hideSoftInput
import com.meldarel.youxuan.utils.isChinaPhone
import com.meldarel.youxuan.utils.showToast
import com.meldarel.youxuan.widget.jpush.TagAliasOperatorHelper
import kotlinx.android.synthetic.main.fragment_login_code.*

class LoginCodeFragment : BaseFragment() {
    companion object{
        /**
         * The getter builds a new fragment on every access, so two reads never return the same
         * instance.
         */
        val instance: LoginCodeFragment
            get() = LoginCodeFragment()
    }

    // This is created on first use, either by startCount or by onDestroy's cleanup.
    val handler by lazy {
        Handler()
    }

    // Both the get-code tap and the login tap overwrite this with the trimmed input, and the login
    // success path copies it into the stored user.
    var phone = ""

    override fun initView(view: View, savedInstanceState: Bundle?) {
        ib_clear.setOnClickListener {
            et_phone.setText("")
        }

        et_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The clear button shows only while the phone field has text.
                ib_clear.visibility = if (s == null || s.isEmpty()) View.GONE else View.VISIBLE
                changeEnabled()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        et_password.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                changeEnabled()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        // The keyboard's send action goes through the same click path as a tap, so all of its
        // validation still applies.
        et_password.setOnEditorActionListener { _, actionId, _ ->
            if(actionId == EditorInfo.IME_ACTION_SEND) {
                bt_login.performClick()
                true
            } else
                false
        }

        // The fragment switches only when the host is a LoginActivity; otherwise the tap does
        // nothing.
        tv_change.setOnClickListener {
            activity.run {
                if (this is LoginActivity) {
                    changeFragment(1)
                }
            }
        }

        bt_login.setOnClickListener {
            (activity as? LoginActivity)?.run {
                // The agreement check runs before the input checks, and it is skipped when the
                // host is not a LoginActivity.
                if (!isCheck()) {
                    context?.run {
                        showToast("请阅读并同意服务协议和隐私政策")
                    }
                    return@setOnClickListener
                }
            }

            bt_login.hideSoftInput()

            phone = et_phone.text.toString().trim()
            // The referral phone is passed on without a format check and may be empty.
            val tuijian = et_tuijian_phone.text.toString().trim()
            if (!phone.isChinaPhone()) {
                context?.run {
                    showToast(getString(R.string.invalid_username))
                }
                return@setOnClickListener
            }

            val code = et_password.text.toString()
            if (code.isEmpty()) {
                context?.run {
                    showToast(R.string.please_enter_code)
                }
                return@setOnClickListener
            }

            request({
                val response = httpApi.login(type = LoginActivity.CODE, username = phone, code = code, referencesPhone = tuijian)
                // Only statusCode 1 counts as success; any other value shows the server message
                // and leaves the user logged out.
                if (response.statusCode != 1) {
                    context?.run {
                        showToast(response.msg)
                    }
                    return@request
                }

                (response.data as UserBean).run {
                    val tagBean = TagAliasOperatorHelper.TagAliasBean()
                    tagBean.action = TagAliasOperatorHelper.ACTION_SET
                    tagBean.alias = userId.toString()
                    tagBean.isAliasAction = true
                    TagAliasOperatorHelper.getInstance().handleAction(requireContext().applicationContext, 0, tagBean)
                    // Inside this run block, a bare `phone` would mean the bean's own property, so
                    // the qualified receiver copies the fragment's number into the bean.
                    phone = this@LoginCodeFragment.phone
                    UserHelper.putUserId(userId)

                    // Clearing before inserting replaces any previously stored user instead of
                    // adding alongside it.
                    RoomHelper.clearUser()
                    RoomHelper.insertUser(this)
                }

                (activity as? LoginActivity)?.run {
                    LiveEventBus.get("user_login_state_changed", Boolean::class.javaObjectType).post(true)
                    loginRongyun(response.data as UserBean)
                }
            }, {
            })
        }

        tv_get_code.setOnClickListener {
            phone = et_phone.text.toString().trim()
            if (!phone.isChinaPhone()) {
                context?.run {
                    showToast(getString(R.string.invalid_username))
                }
                return@setOnClickListener
            }
            request({
                // The button is disabled before the call. It is re-enabled on a failure status or
                // in the error callback, and after success it stays off until the countdown
                // finishes.
                tv_get_code.isEnabled = false
                val response = httpApi.code(LOGIN, phone, phone)

                context?.run {
                    showToast(response.msg)
                }

                if (response.statusCode == 1) {
                    startCount()
                } else {
                    tv_get_code.isEnabled = true
                }
            }, {
                tv_get_code.isEnabled = true
            })
        }
    }

    private fun changeEnabled() {
        // This enables the button only when both fields are non-empty; the real validation happens
        // on click.
        bt_login.isEnabled = et_phone.text.isNotEmpty() && et_password.text.isNotEmpty()
    }

    private fun startCount() {
        // Trace of the count: the label starts at 60, the first tick one second later shows 59,
        // and the sixtieth tick shows 0. The next tick sees 0, restores the label and colour and
        // re-enables the button, about 61 seconds after the start.
        var time = 60

        tv_get_code.text = "重新发送(60)"
        context?.run {
            tv_get_code.setTextColor(ContextCompat.getColor(this, R.color.colorCA))
        }

        handler.postDelayed(object : Runnable {
            override fun run() {
                if (time == 0) {
                    tv_get_code.text = getString(R.string.get_code)
                    context?.run {
                        tv_get_code.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    }
                    tv_get_code.isEnabled = true
                } else {
                    time--
                    tv_get_code.text = "重新发送($time)"
                    context?.run {
                        tv_get_code.setTextColor(ContextCompat.getColor(this, R.color.colorCA))
                    }
                    handler.postDelayed(this, 1000)
                }
            }

        }, 1000)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Removing every pending callback stops the countdown runnable from touching views after
        // the fragment is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_login_code
    }

}
