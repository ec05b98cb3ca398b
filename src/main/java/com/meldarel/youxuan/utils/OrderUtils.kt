/*
 * Builds tab lists for the order and publish screens, and maps numeric order status codes to buyer
 * and seller labels. Each order tab's first argument is a status code that the two mappers also
 * handle. The tabs are rebuilt on every call or read, so resource strings are fetched from
 * BaseApp.context each time.
 */
package com.meldarel.youxuan.utils

import com.meldarel.youxuan.BaseApp
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.TabBean

fun getOrderBean() = listOf(
    TabBean(6, BaseApp.context.getString(R.string.all), 0, true),
    // 所有待付款类型
    TabBean(0,"待付款" , 1),
    TabBean(1, BaseApp.context.getString(R.string.pending), 2),
    TabBean(4,BaseApp.context.getString(R.string.wait_for_receiving), 3),
    TabBean(7,BaseApp.context.getString(R.string.refund_or_after_sale), 4),
    TabBean(5, BaseApp.context.getString(R.string.deals_are_done), 5)
)

val sellerOrderBean get() = listOf(
    TabBean(6, BaseApp.context.getString(R.string.all), 0, true),
    TabBean(0,"待修改" , 1),
    TabBean(1, BaseApp.context.getString(R.string.pending), 2),
    TabBean(4,BaseApp.context.getString(R.string.wait_for_receiving), 3),
    TabBean(7,BaseApp.context.getString(R.string.refund_or_after_sale), 4),
    TabBean(5, BaseApp.context.getString(R.string.deals_are_done), 5)
)

fun getPublishBean() = listOf(
    TabBean(3, "优选商品", 3),
    TabBean(4, "供应", 4),
    TabBean(5, "采购", 5)
)

val publishListBean get() = listOf(
    TabBean(0, "全部", 0, true),
    TabBean(1, "发布中", 1),
    TabBean(2, "已下架", 2)
)

/**
 * Any code not listed here, such as 2, 10 or 18, falls through to the after-sale-complete label.
 */
fun getOrderType(type: Int) = when (type) {

    12, 0 -> "待付款"

    1 -> "待发货"

    4 -> "待收货"

    3 -> "订单已取消"

    7 -> "订单已拒绝"

    8 -> "退款中"

    13 -> "退款已取消"

    14 -> "退款已拒绝"

    9 -> "已退款"

    5 -> "交易成功"

    6 -> "全部"

    11 -> "待修改"

    15 -> "售后申请中"

    16 -> "待收货"

    17 -> "售后已拒绝"

    20 -> "取消售后"

    21 -> "拒绝售后"

    19 -> "售后申请中"

    23 -> "交易完成"

    24 -> "退货中"

    27 -> "将货品寄回"

    else -> "售后完成"
}

/**
 * This is the seller view of the same codes. Here 14, 20 and 21 show as awaiting shipment, and 17
 * reads awaiting receipt where buyers see after-sale rejected.
 */
fun getSellOrderType(type: Int) = when (type) {

    12, 0 -> "待付款"

    1, 14, 20, 21 -> "待发货"

    3, 7 -> "订单已取消"

    8 -> "退款中"

    13 -> "退款已取消"

    9 -> "已退款"

    5 -> "交易成功"

    6 -> "全部"

    11 -> "待修改"

    16 -> "售后已取消"

    17 -> "待收货"

    15 -> "售后申请中"

    23 -> "交易完成"

    24 -> "待货品寄回"

    27 -> "退货中"

    19 -> "售后申请中"

    else -> "售后完成"
}
