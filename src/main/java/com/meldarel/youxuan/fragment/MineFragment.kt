/*
 * Builds the profile screen: initView binds each entry view to a navigation helper or a call
 * dialog, and initData loads the signed-in user's profile on every resume and after every activity
 * result. initData runs inside the base class's request block. It reads the cached user from
 * UserHelper, asks httpApi for fresh info, and either shows and stores the returned UserBean or
 * falls back to the cached one. setUserInfo then draws the avatar and nickname.
 */
package com.meldarel.youxuan.fragment

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.makeramen.roundedimageview.RoundedImageView
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseFragment
import com.meldarel.youxuan.bean.UserBean
import com.meldarel.youxuan.dialog.MyDialogHelper
import com.meldarel.youxuan.model.api.UserException
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.callPhone
import com.meldarel.youxuan.utils.jumpAccountCenter
import com.meldarel.youxuan.utils.jumpCoupon
import com.meldarel.youxuan.utils.jumpGuize
import com.meldarel.youxuan.utils.jumpMyPublish
import com.meldarel.youxuan.utils.jumpOrderList
import com.meldarel.youxuan.utils.jumpSetting
import com.meldarel.youxuan.utils.jumpShoppingCart

class MineFragment : BaseFragment() {

    /**
     * newInstance passes no arguments, so this fragment never carries a Bundle.
     */
    companion object {
        /**
         * 外部调用
         */
        @JvmStatic
        fun newInstance(): MineFragment = MineFragment()
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // ImmersionBar sizes the v_status view to the status bar, so the content below starts
        // under it.
        ImmersionBar.with(this).statusBarView(requireView().findViewById<View>(R.id.v_status)).init()
        requireView().findViewById<TextView>(R.id.tv_setting).setOnClickListener {
            jumpSetting(activity)
        }
        // The integer given to jumpOrderList selects the order-list state. The rows do not map in
        // sequence: all 6, obligation 0, pending 1, waiting for receipt 4, after-sale 7.
        requireView().findViewById<TextView>(R.id.tv_all).setOnClickListener {
            jumpOrderList(context, 6)
        }
        requireView().findViewById<TextView>(R.id.tv_obligation).setOnClickListener {
            jumpOrderList(context, 0)
        }
        requireView().findViewById<TextView>(R.id.tv_pending).setOnClickListener {
            jumpOrderList(context, 1)
        }
        requireView().findViewById<TextView>(R.id.tv_wait_for_receiving).setOnClickListener {
            jumpOrderList(context, 4)
        }
        requireView().findViewById<TextView>(R.id.tv_after_sale).setOnClickListener {
            jumpOrderList(context, 7)
        }
        requireView().findViewById<TextView>(R.id.tv_rule_description).setOnClickListener {
            jumpGuize(context)
        }
        requireView().findViewById<TextView>(R.id.tv_my_shopping).setOnClickListener {
            jumpShoppingCart(context)
        }
        requireView().findViewById<TextView>(R.id.tv_publish).setOnClickListener {
            jumpMyPublish(context)
        }
        requireView().findViewById<TextView>(R.id.tv_online_service).setOnClickListener {
            // context is null once the fragment is detached, so no dialog is shown then.
            context?.let { ctx ->
                MyDialogHelper.showIOSDialog(ctx, "在线客服", "12345678900", "确定", "取消", DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                }, DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    // The first listener only dismisses; this second one dismisses and then dials
                    // the same number, and only while an activity is still attached.
                    activity?.let { callPhone(it, "12345678900") }
                })
            }
        }
        requireView().findViewById<TextView>(R.id.tv_account_center).setOnClickListener {
            jumpAccountCenter(context)
        }
        requireView().findViewById<FrameLayout>(R.id.fl_message).setOnClickListener {
            jumpCoupon(context)
        }
    }

    /**
     * Reloading on every resume keeps the name and avatar current after returning from settings or
     * the account center.
     */
    override fun onResume() {
        super.onResume()
        initData()
    }

    private fun initData() {
        request({
            // With no cached user, the block stops here before any network call is made.
            val user = UserHelper.getUser() ?: throw UserException()
            val userResult = httpApi.getUserInfo(user.userId, user.token)
            // statusCode 1 both updates the screen and refreshes the stored user; any other code
            // just shows the cached user, so the screen is never left empty.
            if (userResult.statusCode == 1) {
                setUserInfo(userResult.data as UserBean)
                UserHelper.updateUser(userResult.data as UserBean)
            } else {
                setUserInfo(user)
            }
        }, {

        })
    }

    /**
     * Reloads for any request or result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        initData()
    }

    /**
     * 设置用户信息
     */
    private fun setUserInfo(data: UserBean) {
        // Uses requireView, so it must run while the fragment's view exists.
        Glide.with(this).load(data.headImage).into(requireView().findViewById<RoundedImageView>(R.id.avatar))
        val tv: TextView = requireView().findViewById(R.id.tv_username)
        tv.text = data.nickName
    }

    override fun getLayoutId() = R.layout.fragment_mine

}
