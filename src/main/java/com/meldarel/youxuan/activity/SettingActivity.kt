/*
 * Settings screen that shows the stored user's avatar, nickname and id, opens the profile,
 * address, security, common, feedback and about screens, and handles logout and account
 * cancellation. The profile fields are filled from UserHelper on every onResume. Logout and
 * cancellation both delete the push alias keyed by the user id and clear the stored user.
 * Cancellation runs in two steps: cancellation fetches fresh user info and checks the balance,
 * then cancellationAccount calls the server. The network and storage work runs inside request
 * blocks from BaseActivity.
 */
package com.meldarel.youxuan.activity

import android.content.DialogInterface
import android.os.Bundle
import android.view.View

import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.meldarel.youxuan.BaseApp
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.UserBean
import com.meldarel.youxuan.dialog.MyDialogHelper
import com.meldarel.youxuan.model.api.UserException
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.compareTo
import com.meldarel.youxuan.utils.getVersionName
import com.meldarel.youxuan.utils.jumpAboutHe
import com.meldarel.youxuan.utils.jumpAccountSecurity
import com.meldarel.youxuan.utils.jumpAddressList
import com.meldarel.youxuan.utils.jumpCommon
import com.meldarel.youxuan.utils.jumpFeedback
import com.meldarel.youxuan.utils.jumpMain
import com.meldarel.youxuan.utils.jumpMineInfo
import com.meldarel.youxuan.utils.showToast
import com.meldarel.youxuan.widget.jpush.TagAliasOperatorHelper
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_setting

    override fun initView(savedInstanceState: Bundle?) {
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarView(findViewById<View>(R.id.v_status))
                .autoStatusBarDarkModeEnable(true, 0.2f)
                .init()

        toolbar.setNavigationOnClickListener {
            finish()
        }
        tv_title.text = getString(R.string.setting)
        ll_setting_info.setOnClickListener {
            jumpMineInfo(this)
        }
        ll_address_manager.setOnClickListener {
            jumpAddressList(this, 1, code = 1)
        }

        ll_account_security.setOnClickListener {
            jumpAccountSecurity(this)
        }

        logout.setOnClickListener {
            request({
                // The alias is built from the stored user's id, so it is read before
                // UserHelper.clear() wipes that user.
                val authUser = UserHelper.getAuthUser()
                val tagBean = TagAliasOperatorHelper.TagAliasBean()
                tagBean.action = TagAliasOperatorHelper.ACTION_DELETE
                tagBean.alias = authUser.userId.toString()
                tagBean.isAliasAction = true
                TagAliasOperatorHelper.getInstance().handleAction(this, 0, tagBean)
                UserHelper.clear()
                // Logout closes every activity instead of opening another screen.
                BaseApp.instance.finishAllActivity()
            })
        }

        ll_common.setOnClickListener {
            jumpCommon(this)
        }
        ll_feedback.setOnClickListener {
            jumpFeedback(this)
        }

        ll_about_app.setOnClickListener {
            jumpAboutHe(this)
        }

        //注销账号
        cancel.setOnClickListener {
            // Only the second listener goes on to cancellation; the first just closes the dialog.
            MyDialogHelper.showIOSDialog(this, "", "是否要注销该账号", "注销", "取消",
                    DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                    }, DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                        cancellation()
                    })
        }
        tv_version_name.text = "V${getVersionName(this)}"
    }

    fun cancellation() {
        request({
            val authUser = UserHelper.getAuthUser()
            // The user info is fetched from the server rather than taken from the stored user, so
            // the balance check sees the current value.
            val userInfo = httpApi.getUserInfo(authUser.userId, authUser.token)
            val userBean = userInfo.apiData()
            // If the compareTo extension returns 1 for the balance against "0", the user is warned
            // to withdraw first but may still confirm. Any other result cancels straight away.
            if ((userBean.balance!! as CharSequence).compareTo("0") == 1) {
                MyDialogHelper.showIOSDialog(this, content = "注销账户前，请将余额全部提现", confirm = "确认注销", cancel = "取消",
                        cancelListener = DialogInterface.OnClickListener { dialog, _ ->
                            dialog.dismiss()
                        }, sureListener = DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    cancellationAccount(userBean)
                })
            } else {
                cancellationAccount(userBean)
            }

        })

    }

    fun cancellationAccount(authUser: UserBean) {
        request({
            // The userId and token come from the freshly fetched UserBean, not from UserHelper.
            val result = httpApi.cancellation(authUser.userId, authUser.token)
            showToast(result.msg)
            // A refused cancellation keeps the user and the push alias.
            if (result.statusCode != 1) return@request
            // From here on the server accepted the cancellation, so the push alias for this id is
            // deleted.
            val tagBean = TagAliasOperatorHelper.TagAliasBean()
            tagBean.action = TagAliasOperatorHelper.ACTION_DELETE
            tagBean.alias = authUser.userId.toString()
            tagBean.isAliasAction = true
            TagAliasOperatorHelper.getInstance().handleAction(this, 0, tagBean)
            if (result.statusCode == 1) {
                UserHelper.clear()
                // After a successful cancellation the app goes to the main screen with no stored
                // user.
                jumpMain(this)
            }
        })

    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume shows profile edits made on other screens once the user
        // returns.
        initData()
    }

    private fun initData() {//获取个人信息
        request({
            // If there is no stored user, UserException is thrown inside the request block and the
            // fields are left as they were.
            val authUser = UserHelper.getUser() ?: throw UserException()

            setUserInfo(authUser)
        })
    }

    private fun setUserInfo(authUser: UserBean) {
        Glide.with(this).load(authUser.headImage).into(avatar)
        tv_username.text = authUser.nickName
        // The user_id string resource is a format string that takes the numeric id.
        tv_userId.text = String.format(getString(R.string.user_id), authUser.userId)
    }
}
