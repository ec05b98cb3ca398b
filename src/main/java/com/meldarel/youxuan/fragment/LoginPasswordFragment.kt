/*
 * A fragment for logging in with a phone number and password. initView wires up a
 * show/hide-password checkbox and two text watchers that keep the login button in step with the
 * fields. It also wires a login handler that validates input, calls the login API and, on success,
 * binds a push alias, stores the user id and record, and notifies the host. Every view is looked
 * up again through requireView() at each use, so these handlers depend on the fragment's view
 * still existing. Calls into the host activity only happen when it is a LoginActivity.
 */
package com.meldarel.youxuan.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldarel.youxuan.R
import com.meldarel.youxuan.activity.LoginActivity
import com.meldarel.youxuan.base.BaseFragment
import com.meldarel.youxuan.room.RoomHelper
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.isChinaPhone
import com.meldarel.youxuan.utils.showToast
import com.meldarel.youxuan.widget.jpush.TagAliasOperatorHelper

class LoginPasswordFragment : BaseFragment() {

    companion object {
        /**
         * Returns a new instance on every call, with no arguments bundle.
         */
        fun getInstance(): LoginPasswordFragment {
            return LoginPasswordFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_login_password
    }

    /**
     * Every listener is attached here. requireView() throws if the view is absent, so this must
     * run after the layout is inflated.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        //复选框事件
        requireView().findViewById<CheckBox>(R.id.checkbox).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {//显示密码
                // HideReturnsTransformationMethod shows the typed text in plain form, while
                // PasswordTransformationMethod masks it again.
                requireView().findViewById<EditText>(R.id.et_password).transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {//隐藏密码
                requireView().findViewById<EditText>(R.id.et_password).transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }

        //手机号监听
        requireView().findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            // Both watchers call changeEnabled, so the button reflects the latest state of either
            // field after any edit.
            override fun afterTextChanged(s: Editable) {
                changeEnabled()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        //密码输入监听
        requireView().findViewById<EditText>(R.id.et_password).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                changeEnabled()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        //登录按钮事件
        requireView().findViewById<Button>(R.id.bt_login).setOnClickListener {
            // The agreement check applies only under a LoginActivity host; with any other host it
            // is skipped entirely.
            if (activity is LoginActivity) {
                if (!(activity as LoginActivity).isCheck()) {
                    context?.showToast("请阅读并同意服务协议和隐私政策")
                    return@setOnClickListener
                }
            }
            val phone = requireView().findViewById<EditText>(R.id.et_phone).text.toString()
            val password = requireView().findViewById<EditText>(R.id.et_password).text.toString()

            if (!phone.isChinaPhone()) {//手机号格式不正确
                context?.showToast(R.string.incorrect_phone_number_format)
                return@setOnClickListener
            }

            // The length test already covers the empty case: "12345" is rejected, while "123456"
            // passes.
            if (password.isEmpty() || password.length < 6) {//密码为必填项且不能少于6位
                context?.showToast(R.string.invalid_password)
                return@setOnClickListener
            }

            //请求登录
            request({
                //网络请求登录
                val response = httpApi.login(LoginActivity.PHONE, phone, password = password)
                // Only statusCode 1 counts as success; any other code just shows the server's msg.
                if (response.statusCode == 1) {//登录成功
                    //极光绑定UserId
                    val aliasBean = TagAliasOperatorHelper.TagAliasBean()
                    aliasBean.action = TagAliasOperatorHelper.ACTION_SET
                    aliasBean.alias = response.data.userId.toString()
                    aliasBean.isAliasAction = true
                    // The push alias is the user id as a string, for example 42 becomes "42", and
                    // is sent with sequence 0 through the application context.
                    TagAliasOperatorHelper.getInstance().handleAction(requireContext().applicationContext, 0, aliasBean)

                    //保存UserId
                    UserHelper.putUserId(response.data.userId)

                    //保存用户信息到数据库
                    response.data.phone = phone
                    //清空之前的数据
                    RoomHelper.clearUser()
                    // The response record is stored with the phone as typed, after earlier user
                    // data is cleared.
                    RoomHelper.insertUser(response.data)

                    //Activity登录操作
                    if (activity is LoginActivity) {
                        // The login event is posted before the user is handed to loginRongyun, and
                        // only when hosted by LoginActivity.
                        LiveEventBus.get("user_login_state_changed", Boolean::class.java).post(true)
                        (activity as LoginActivity).loginRongyun(response.data)
                    }
                } else {
                    context?.showToast(response.msg)
                }
            }, {
            })
        }

        //切换登录方式
        requireView().findViewById<TextView>(R.id.tv_change).setOnClickListener {
            // With any host other than LoginActivity, a tap does nothing.
            if (activity is LoginActivity) {
                (activity as LoginActivity).changeFragment(0)
            }
        }
    }

    private fun changeEnabled() {
        // This checks only that both fields are non-empty. A phone of "1" with password "a"
        // enables the button, but the click handler still rejects it on format and length.
        requireView().findViewById<Button>(R.id.bt_login).isEnabled = requireView().findViewById<EditText>(R.id.et_phone).text.isNotEmpty() && requireView().findViewById<EditText>(R.id.et_password).text.isNotEmpty()
    }
}
