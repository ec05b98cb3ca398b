/*
 * Shows the details of one bill entry, taken as a serialized AccountDetailsBean from the intent
 * extra keyed MSG, with a display mode int from MSG1. In initView, the mode and the bean's type
 * pick a branch, and that branch sets the heading, status, price sign and colours. Fields shared
 * by every branch are filled afterwards, and row visibility is settled at the end. Nothing is
 * reloaded after initView; the screen only reflects the bean it was started with.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle
import android.view.View
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.AccountDetailsBean
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.MSG1
import com.meldarel.youxuan.utils.showDark
import kotlinx.android.synthetic.main.activity_account_details.*

/**
 * 账单详情页面
 */
class AccountDetailsActivity : BaseActivity() {

    // Assigned in initView before any view reads it, so reading it before initView runs would
    // throw.
    lateinit var bean: AccountDetailsBean
    // Display mode read from MSG1. It is 0 when the extra is absent, and any non-zero value takes
    // the else branch of the when below.
    var type = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_account_details
    }

    override fun initView(savedInstanceState: Bundle?) {
        toolbar.setNavigationOnClickListener {
            finish()
        }
        // A missing extra makes this cast throw, because null cannot be cast to the non-null bean
        // type.
        bean = intent.getSerializableExtra(MSG) as AccountDetailsBean
        type = intent.getIntExtra(MSG1, 0)

        showDark(this, toolbar.statusView)

        if (bean.type == 1) {
            tv_goods.text = bean.goods
        }

        // Mode 0 and the other modes use different wording and signs for the same bean. For
        // example, a withdrawal in state 3 reads as in progress in mode 0 but as complete in the
        // other modes.
        when (type) {
            0 -> {
                // refundSale picks the sub-case: 0 is a plain sale, 2 is a refund that still reads
                // as income, and any other value is shown as a refund with a minus sign.
                if (bean.type == 1) {
                    var state = ""
                    if (bean.refundSale == 0) {
                        tv_type.text = "收入"
                        tv_type2.text = "收入"
                        // Only states 1 and 3 count as unconfirmed. State 2 or any other value
                        // shows the confirmed wording.
                        tv_daozhaoshijian.text = when (bean.state) {
                            1, 3 -> "未确认收货未到账"
                            else -> "已确认收货未到账"
                        }
                        // With arrivalPrice 12.5 this shows "+12.5".
                        tv_price.text = "+${bean.arrivalPrice}"
                    } else if (bean.refundSale == 2) {
                        tv_type.text = "收入"
                        tv_type2.text = "收入"
                        // A refundSaleState outside 1 to 4 leaves state as the empty string, so
                        // the status text is cleared.
                        when (bean.refundSaleState) {
                            1 -> {
                                state = if (bean.state == 1 || bean.state == 3) "已申请未确认" else "已确定退款原路退回已到账"
                            }
                            2 -> state = "买家已取消"
                            3 -> {
                                state = "卖家已拒绝"
                                tv_price.text = "+${bean.arrivalPrice}"
                            }
                            4 -> {
                                state = if (bean.state == 1 || bean.state == 3) "退款中" else "已确定退款原路退回已到账"
                            }
                        }
                        tv_daozhaoshijian.text = state
                        // This runs after the when, so in this sub-case the price always ends with
                        // a plus sign.
                        tv_price.text = "+${bean.arrivalPrice}"
                    } else {
                        tv_type.text = "退款"
                        tv_type2.text = "退款"
                        tv_price.text = "-${bean.arrivalPrice}"

                        when (bean.refundSaleState) {
                            1 -> {
                                state = if (bean.state == 1 || bean.state == 3) "已申请未确认" else "已确定退款原路退回已到账"
                            }
                            2 -> state = "买家已取消"
                            3 -> {
                                state = "卖家已拒绝"
                                tv_price.text = "+${bean.arrivalPrice}"
                            }
                            4 -> {
                                state = if (bean.state == 1 || bean.state == 3) "退款中" else "已确定退款原路退回已到账"
                            }
                        }

                        val stateUpdater: () -> Unit = {
                            state = if (bean.state == 1 || bean.state == 3) "已申请未确认" else "已确定退款原路退回已到账"
                        }
                        tv_daozhaoshijian.text = state
                    }
                    // This replaces tv_type's earlier text with the order label, so the income or
                    // refund wording stays only in tv_type2.
                    tv_type.text = "订单-${bean.goods}"
                } else {
                    // Every bean whose type is not 1 lands here and is shown as a withdrawal.
                    // States 1 and 3 count as in progress.
                    if (bean.state == 1 || bean.state == 3) {
                        tv_type.setTextColor(resources.getColor(R.color.color6))
                        tv_type2.text = "提现中"
                        tv_daozhaoshijian.text = "提现中"
                    } else {
                        tv_type.setTextColor(resources.getColor(R.color.colorState))
                        tv_type2.text = "提现完成"
                        tv_daozhaoshijian.text = "提现完成"
                    }
                    // As in the second layout: the status heads the page over the amount paid out.
                    tv_type.text = tv_type2.text
                    tv_price.text = "-${bean.arrivalPrice}"
                }
            }
            else -> {
                // A bean.type other than 1 or 2 matches neither arm, so this block sets no text at
                // all.
                when (bean.type) {
                    1 -> {
                        // In the non-zero modes, the balance row is hidden for orders.
                        ll_balance.visibility = View.GONE
                        if (bean.state == 1) {
                            tv_price.setTextColor(resources.getColor(R.color.color6))
                        } else {
                            tv_price.setTextColor(resources.getColor(R.color.colorState))
                        }
                        val state: String
                        if (bean.refundSale == 0) {
                            tv_price.text = "-${bean.arrivalPrice}"
                            tv_state.text = "支出"
                            tv_type.text = "支出"
                            tv_type2.text = "支出"
                            // Only state 1 means unshipped and only state 2 means complete. Every
                            // other state reads as not yet received.
                            state = if (bean.state == 1) "未发货" else if (bean.state == 2) "交易完成" else "未收货"
                            tv_daozhaoshijian.text = state
                        } else {
                            tv_price.text = "+${bean.arrivalPrice}"
                            tv_state.text = "退款"
                            tv_type.text = "退款"
                            tv_type2.text = "退款"
                            // Cancelled and rejected refunds flip the price back to a minus sign.
                            // For example, state 3 with refundSaleState 2 shows "已取消退款" and
                            // "-12.5".
                            state = when (bean.state) {
                                1, 3 -> when (bean.refundSaleState) {
                                    1 -> "已申请退款，未确认"
                                    2 -> {
                                        tv_price.text = "-${bean.arrivalPrice}"
                                        "已取消退款"
                                    }
                                    3 -> {
                                        tv_price.text = "-${bean.arrivalPrice}"
                                        "已拒绝退款"
                                    }
                                    4 -> "已同意退款原路退回"
                                    else -> ""
                                }
                                // When state is 2, refundSaleState 1 and 4 both show the refund as
                                // received.
                                2 -> when (bean.refundSaleState) {
                                    1, 4 -> "已确定退款原路退回已到账"
                                    2 -> "已取消退款"
                                    3 -> {
                                        tv_price.text = "-${bean.arrivalPrice}"
                                        "已拒绝退款"
                                    }
                                    else -> ""
                                }
                                else -> ""
                            }
                        }
                        tv_daozhaoshijian.text = state
                        tv_type.text = "订单-${bean.goods}"
                    }
                    2 -> {
                        // Here only state 1 counts as in progress, whereas mode 0 also treats
                        // state 3 that way.
                        if (bean.state == 1) {
                            tv_price.setTextColor(resources.getColor(R.color.color6))
                            tv_type2.text = "提现中"
                            tv_type.text = "提现中"
                            tv_daozhaoshijian.text = "提现中"
                        } else {
                            tv_price.setTextColor(resources.getColor(R.color.colorState))
                            tv_type2.text = "提现完成"
                            tv_type.text = "提现完成"
                            tv_daozhaoshijian.text = "提现完成"
                        }
                        tv_price.text = "-${bean.arrivalPrice}"

                        // tv_state is set only in the non-zero modes, for both orders and
                        // withdrawals.
                        tv_state.text = "提现"
                    }
                }
            }
        }


        // These fields are copied straight from the bean whatever the mode or type, so they follow
        // whatever strings the bean carries.
        tv_time.text = bean.createTime

        tv_id.text = bean.orderId
        tv_balance.text = bean.balance

        tv_bank_id.text = bean.bankCard

        tv_original_price.text = bean.price

        // The withdrawal-state row shows only for type 2. The bank and goods rows are hidden in
        // every case, which overrides any visibility the branches above left on them.
        ll_withdrawal_state.visibility = if (bean.type == 2) View.VISIBLE else View.GONE
        ll_bank.visibility = View.GONE
        ll_goods.visibility = View.GONE
    }
}
