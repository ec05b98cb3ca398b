/*
 * Shows the account balance and links to withdrawal, account details and a customer-service call.
 * The balance comes from one user-info request, made once in initView and again in loginChange,
 * each time with the auth user's id and token read at that moment.
 */
package com.meldarel.youxuan.activity

import android.content.DialogInterface
import android.os.Bundle
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.dialog.MyDialogHelper
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.addCommaPrice
import com.meldarel.youxuan.utils.callPhone
import com.meldarel.youxuan.utils.jumpAccountList
import com.meldarel.youxuan.utils.jumpWithdrawal
import com.meldarel.youxuan.utils.logd
import com.meldarel.youxuan.utils.showLight
import kotlinx.android.synthetic.main.activity_account_center.*

class AccountCenterActivity : BaseActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        showLight()

        toolbar.setNavigationOnClickListener { finish() }

        ll_contract_service.setOnClickListener {
            // Of the two listeners passed after the button labels, the first only dismisses the
            // dialog; the second dismisses it and then dials the same number shown in the dialog
            // body.
            MyDialogHelper.showIOSDialog(this,
                "联系客服",
                "13000000000",
                "联系", "取消", { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                }, { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                    callPhone(this, "13000000000")
                })
        }

        ll_withdrawal.setOnClickListener { jumpWithdrawal(this) }
        ll_detail.setOnClickListener { jumpAccountList(this) }

        initData()
    }

    fun initData() {
        request({
            val authUser = UserHelper.getAuthUser()
            httpApi.getUserInfo(authUser.userId, authUser.token).apiData().also {
                logd(TAG, "apiData.balance==${it.balance}")
                // The balance is shown through addCommaPrice rather than as the raw value.
                tv_account_price.text = addCommaPrice(it.balance)
            }
        })
    }

    override fun loginChange() {
        initData()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_account_center
    }
}
