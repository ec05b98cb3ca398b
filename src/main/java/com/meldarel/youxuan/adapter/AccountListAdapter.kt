/*
 * Binds one account-record row per AccountDetailsBean, turning the type, state, refundSale and
 * refundSaleState codes into an amount sign, an amount colour, a headline and a status text.
 * Rendering first splits on parentType. Any non-zero value hides the balance line and shows orders
 * as spending ("支出"). Zero keeps the balance line and shows orders as income ("收入"). On both
 * sides, type 1 rows are orders whose refund fields can flip the sign, type 2 rows are withdrawals
 * drawn the same way, and time and balance text are written last for every row.
 */
package com.meldarel.youxuan.adapter

import android.annotation.SuppressLint
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.AccountDetailsBean
import kotlinx.android.synthetic.main.item_account_list.view.*

class AccountListAdapter(
        val parentType: Int  // 父列表类型
) : BaseQuickAdapter<AccountDetailsBean, BaseViewHolder>(R.layout.item_account_list) {


    // The texts are built by concatenating literals with bean fields straight into setText, which
    // this lint check flags.
    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: AccountDetailsBean) {

        // Running inside with(itemView) makes each synthetic view id resolve against this row's
        // own layout.
        with(holder.itemView) {
            // Example: parentType 1, type 1, refundSale 0, state 1 gives title "订单-goods", amount
            // "-price" in color6 and status "未发货".
            if (parentType != 0) {
                tv_title.text = "订单-${item.goods}"
                tv_balance.visibility = View.GONE
                // State 1 or 3 is treated as pending (color6) and anything else as settled
                // (colorState); the refund path below may override this colour.
                if (item.type == 1) {                                  //  交易内容
                    if (item.state == 1 || item.state == 3) {
                        tv_withdrawal.setTextColor(this.resources.getColor(R.color.color6))
                    } else {
                        tv_withdrawal.setTextColor(this.resources.getColor(R.color.colorState))
                    }
                    // Status starts empty, so any refund combination matched below that sets no
                    // text leaves the status line blank.
                    var msg = ""

                    if (item.refundSale == 0) {   //  refundSale交易关闭状态
                        tv_state.text = "支出"
                        tv_withdrawal.text = "-" + item.arrivalPrice                           //  arrivalPrice 金额
                        // Only 1 and 2 get their own text; every other state value, including 3,
                        // shows "未收货".
                        msg = when (item.state) {
                            1 -> "未发货"
                            2 -> "交易完成"
                            else -> "未收货"
                        }
                    } else {
                        tv_state.text = "退款"
                        // A refund shows a plus amount and forces color6 regardless of the colour
                        // chosen above.
                        tv_withdrawal.text = "+" + item.arrivalPrice                           //  arrivalPrice 金额
                        tv_withdrawal.setTextColor(this.resources.getColor(R.color.color6))
                        tv_title.text = "订单-${item.goods}"

                        // State values other than 1, 2 or 3 match no branch, so msg stays "" while
                        // the plus amount and color6 remain.
                        when (item.state) {
                            1, 3 -> if (item.refundSaleState == 1) {
                                msg = "已申请退款，未确认"
                            } else if (item.refundSaleState == 2) {
                                // Cancelled (2) and rejected (3) rewrite the amount back to minus,
                                // undoing the plus set a few lines above.
                                tv_withdrawal.text = "-" + item.arrivalPrice                           //  arrivalPrice 金额
                                msg = "已取消退款"
                            } else if (item.refundSaleState == 3) {
                                tv_withdrawal.text = "-" + item.arrivalPrice                           //  arrivalPrice 金额
                                msg = "已拒绝退款"
                            } else if (item.refundSaleState == 4) {
                                msg = "已同意退款原路退回"
                            } else {
                                msg = ""
                            }
                            2 -> {
                                // For state 2 the settled colour replaces the color6 forced above.
                                tv_withdrawal.setTextColor(this.resources.getColor(R.color.colorState))
                                if (item.refundSaleState == 1) {
                                    // With state 2, refundSaleState 1 and 4 produce the same text.
                                    msg = "已确定退款原路退回已到账"
                                } else if (item.refundSaleState == 2) {
                                    tv_withdrawal.text = "-" + item.arrivalPrice                           //  arrivalPrice 金额
                                    msg = "已取消退款"
                                } else if (item.refundSaleState == 3) {
                                    tv_withdrawal.text = "-" + item.arrivalPrice                           //  arrivalPrice 金额
                                    msg = "已拒绝退款"
                                } else if (item.refundSaleState == 4) {
                                    msg = "已确定退款原路退回已到账"
                                } else {
                                    msg = ""
                                }
                            }
                        }
                    }
                    tv_state_content.text = msg
                } else if (item.type == 2) {
                    // Withdrawals use the same pending test as orders: state 1 or 3 shows "提现中",
                    // any other value shows "提现完成".
                    if (item.state == 1 || item.state == 3) {
                        tv_withdrawal.setTextColor(this.resources.getColor(R.color.color6))
                        tv_state_content.text = "提现中"
                    } else {
                        tv_withdrawal.setTextColor(this.resources.getColor(R.color.colorState))
                        tv_state_content.text = "提现完成"
                    }

                    tv_withdrawal.text = "-" + item.arrivalPrice                           //  arrivalPrice 金额
                    tv_state.text = "提现"
                    tv_title.text = "提现"
                }
            } else {
                // With parentType 0 the balance line's visibility is not changed here.
                if (item.type == 1) {                                  //  交易内容
                    if (item.state == 1 || item.state == 3) {
                        tv_withdrawal.setTextColor(this.resources.getColor(R.color.color6))
                    } else {
                        tv_withdrawal.setTextColor(this.resources.getColor(R.color.colorState))
                    }

                    // Example: refundSale 1, refundSaleState 1, state 2 sets nothing below, so the
                    // row shows "-price" with this default text.
                    var msg = "已确定退款原路退回已到账"   // 未单独处理的状态沿用此文案

                    if (item.refundSale == 0) {   //  refundSale交易关闭状态
                        tv_state.text = "收入"
                        tv_withdrawal.text = "+" + item.arrivalPrice                           //  arrivalPrice 金额

                        msg = if (item.state == 1 || item.state == 3) {
                            "未确认收货未到账"
                        } else {
                            "已确认收货已到账"
                        }
                    } else if (item.refundSale == 2) {
                        // refundSale 2 is still shown as income with a plus amount; only the
                        // status text depends on refundSaleState.
                        tv_state.text = "收入"
                        tv_withdrawal.text = "+" + item.arrivalPrice                           //  arrivalPrice 金额

                        // In this branch, with refundSaleState 1, 4 or an unlisted value, a state
                        // other than 1 or 3 keeps the default text.
                        if (item.refundSaleState == 1) {  // refundSaleState 售后订单状态
                            if (item.state == 1 || item.state == 3) {
                                msg = "已申请未确认"
                            }
                        } else if (item.refundSaleState == 2) {
                            msg = "买家已取消"
                            tv_withdrawal.text = "+" + item.arrivalPrice
                        } else if (item.refundSaleState == 3) {
                            msg = "卖家已拒绝"
                            tv_withdrawal.text = "+" + item.arrivalPrice
                        } else if (item.refundSaleState == 4) {
                            if (item.state == 1 || item.state == 3) {
                                msg = "退款中"
                            }
                        } else {
                            if (item.state == 1 || item.state == 3) {
                                msg = "已申请未确认"
                            }
                        }
                    } else {
                        // Any refundSale value other than 0 or 2 is drawn as a refund with a minus
                        // amount.
                        tv_state.text = "退款"
                        tv_withdrawal.text = "-" + item.arrivalPrice                           //  arrivalPrice 金额
                        if (item.refundSaleState == 1) {  // refundSaleState 售后订单状态
                            if (item.state == 1 || item.state == 3) {
                                msg = "已申请未确认"
                            }
                        } else if (item.refundSaleState == 2) {
                            msg = "买家已取消"
                            // Cancelled and rejected refunds flip the amount back to plus.
                            tv_withdrawal.text = "+" + item.arrivalPrice
                        } else if (item.refundSaleState == 3) {
                            msg = "卖家已拒绝"
                            tv_withdrawal.text = "+" + item.arrivalPrice
                        } else {
                            if (item.state == 1 || item.state == 3) {
                                msg = "已申请未确认"
                            }
                        }
                    }
                    tv_state_content.text = msg
                    tv_title.text = "订单-${item.goods}"
                } else if (item.type == 2) {
                    // The test is written the other way round from the parentType branch above,
                    // but it maps states to the same colour and text.
                    if (item.state != 1 && item.state != 3) {
                        tv_withdrawal.setTextColor(this.resources.getColor(R.color.colorState))
                        tv_state_content.text = "提现完成"
                    } else {
                        tv_withdrawal.setTextColor(this.resources.getColor(R.color.color6))
                        tv_state_content.text = "提现中"
                    }
                    tv_withdrawal.text = "-" + item.arrivalPrice                           //  arrivalPrice 金额
                    tv_state.text = "提现"
                    tv_title.text = "提现"
                }
            }

            // Both arms write the same createTime, so every type, including values other than 1
            // and 2, gets a time.
            when (item.type) {                         //  type 1:交易 2:提现
                1 -> {
                    tv_time.text = item.createTime
                }
                else -> {
                    tv_time.text = item.createTime
                }
            }

            // The balance text is written even when the parentType branch has hidden the view.
            tv_balance.text = "账户余额：" + item.balance
        }
    }
}
