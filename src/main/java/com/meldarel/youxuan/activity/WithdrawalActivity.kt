/*
 * Collects payee name, ID, bank, card number and an amount, then sends them as a withdrawal
 * request for the logged-in user. An inline watcher rewrites the amount text into a money-like
 * shape. The activity itself watches all five fields and enables the submit button only when none
 * of them is empty. initData shows the cached balance and then refreshes the user info, which
 * fills userBean for the withdraw-all link.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.UserBean
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.compareTo
import com.meldarel.youxuan.utils.showDark
import com.meldarel.youxuan.utils.showToast
import kotlinx.android.synthetic.main.activity_withdrawal.*

class WithdrawalActivity : BaseActivity(), TextWatcher {
    // Null until the getUserInfo refresh in initData returns. It is assigned the response data
    // whatever the status code, so it may stay null.
    var userBean: UserBean? = null
    override fun getLayoutId(): Int = R.layout.activity_withdrawal

    override fun initView(savedInstanceState: Bundle?) {
        showDark()
        toolbar.setNavigationOnClickListener {
            finish()
        }
        tv_title.text="提现"
        et_withdrawal_price.addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?,
                                           p1: Int, p2: Int, p3: Int) {
            }
            override fun afterTextChanged(p0: Editable?) {}
            override fun onTextChanged(s: CharSequence?,
                                       p1: Int, p2: Int, p3: Int) {
                if (s != null) {
                    // A lone "." becomes "0." with the cursor moved to the end. The setText call
                    // here re-enters this watcher with the new text.
                    if(("" + s!!).trim().substring(0).equals(".")){
                        val withLeadingZero = "0$s"
                        et_withdrawal_price.setText(withLeadingZero)
                        et_withdrawal_price.setSelection(withLeadingZero.length)
                    }

                    // Keeps at most two digits after the dot. For example, "12.345" gives 6 - 1 -
                    // 2 = 3 > 2, so it is cut to substring(0, 2 + 3) = "12.34".
                    if (s.toString().contains(".") && s.length - 1
                        - s.toString().indexOf(".") > 2
                    ) {
                        val twoDecimals = s.toString()
                            .subSequence(
                                0, s.toString()
                                    .indexOf(".") + 3
                            )
                        et_withdrawal_price.setText(twoDecimals)
                        et_withdrawal_price.setSelection(twoDecimals.length)
                    }
                    // A leading zero followed by anything other than a dot collapses the field to
                    // "0". For example, "05" becomes "0", while "0.5" is left alone.
                    if (s.toString().startsWith("0")
                    ) {
                        if (s.toString().trim().length > 1) {
                            if (!s.toString().substring(1, 2)
                                    .equals(".")
                            ) {
                                et_withdrawal_price
                                    .setText(
                                        s.subSequence(
                                            0, 1
                                        )
                                    )
                                et_withdrawal_price.setSelection(1);
                            }
                        }
                    }
                }
            }
        })
        // These registrations use the activity's own afterTextChanged, which recomputes whether
        // the submit button is enabled.
        et_name.addTextChangedListener(this)
        et_id.addTextChangedListener(this)
        et_bank.addTextChangedListener(this)
        et_bankCard.addTextChangedListener(this)
        et_withdrawal_price.addTextChangedListener(this)
        tv_all_withdrawal.setOnClickListener {
            // Does nothing until initData has stored userBean.
            userBean?.let { et_withdrawal_price.setText(it.balance) }
        }
        initData()
        bt_withdrawal.setOnClickListener {
            val name = et_name.text.toString()
            val id = et_id.text.toString()
            val bankCard = et_bankCard.text.toString()
            val bank = et_bank.text.toString()
            val withdrawalPrice = et_withdrawal_price.text.toString()
            // Stops amounts below 10 before any request is made, using the compareTo extension
            // from utils.
            if((withdrawalPrice as CharSequence).compareTo("10") < 0){
                showToast("提现金额不能小于10元")
                return@setOnClickListener
            }
            request({
                UserHelper.getAuthUser().apply {
                    httpApi.withdrawal(userId, token, name, id, bankCard, bank, withdrawalPrice).apply {
                        showToast(msg)
                        // The server message is shown either way; only statusCode 1 closes the
                        // screen.
                        if(statusCode == 1) finish()
                    }
                }
            })
        }
    }

    private fun initData() {
        request({
            UserHelper.getAuthUser().apply {
                // Shows the balance cached on the auth user first, so the label is filled before
                // the network refresh finishes.
                String.format(
                    getString(R.string.current_account_balance_is),
                    balance
                ).apply {
                    tv_account_balance.text = this
                }

                httpApi.getUserInfo(userId, token).apply {  //刷新用户信息
                    this@WithdrawalActivity.userBean = data

                    // Only a successful refresh overwrites the label, and data is then assumed
                    // non-null.
                    if (statusCode == 1) {
                        String.format(
                            getString(R.string.current_account_balance_is),
                            data!!.balance
                        ).apply {
                            tv_account_balance.text = this
                        }
                    }
                }
            }
        })
    }

    // Runs for every field it is registered on and enables the button only when all five have
    // text. The amount's value is not checked here.
    override fun afterTextChanged(s: Editable?) {
        bt_withdrawal.isEnabled = (et_name.text.toString().isNotEmpty() &&
                et_id.text.toString().isNotEmpty() &&
                et_bankCard.text.toString().isNotEmpty() &&
                et_bank.text.isNotEmpty() &&
                et_withdrawal_price.text.toString().isNotEmpty())
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
