/*
 * Shows the buyer's orders, filtered by an order-state argument and a search keyword, as a paged
 * list, and turns taps on each row's two buttons into cancel, delete, confirm-receipt, refund,
 * after-sales, payment and review actions. search() stores the keyword and calls initData(), which
 * resets the page and list before loadOrder() fetches a page and either replaces or appends rows.
 * The page field is shared by loadOrder(), finishRefresh() and the load-more listener, so its
 * value decides both what is requested and which indicator is stopped. Successful cancel and
 * receipt calls reload from page 1, while a successful delete removes the row in place.
 */
package com.meldarel.youxuan.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.BuyerOrderAdapter
import com.meldarel.youxuan.base.BaseFragment
import com.meldarel.youxuan.bean.OrderBean
import com.meldarel.youxuan.dialog.KeyMapDailog
import com.meldarel.youxuan.dialog.MyDialogHelper
import com.meldarel.youxuan.utils.*
import kotlinx.android.synthetic.main.dialog_cancel_order.view.*
import kotlinx.android.synthetic.main.order_fragment.view.*

class OrderSearchFragment : BaseFragment() {
    lateinit var adapter: BuyerOrderAdapter
    var page = 1
    // Default 6 never survives, because initView overwrites it with the argument, or with 0 when
    // there are no arguments.
    var orderState = 6;
    var keyword = "";

    override fun getLayoutId(): Int = R.layout.order_fragment
    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Reads the state that newInstance put under MSG. A fragment built without arguments falls
        // back to 0, not to the field's 6.
        orderState = arguments?.getInt(MSG) ?: 0
        requireView().recyclerView.layoutManager = LinearLayoutManager(context)
        // The adapter gets the same state the requests use.
        adapter = BuyerOrderAdapter(orderState)
        requireView().recyclerView.adapter = adapter
        // A tap anywhere on a row opens that order's details, while the two buttons below are
        // handled separately.
        adapter.setOnItemClickListener { adapter, view, position ->
            jumpOrderInfo(context, adapter.data[position] as OrderBean)
        }
        adapter.setOnItemChildClickListener { adapter, view, position ->

            val orderBean = adapter.data[position] as OrderBean
            // tv1 and tv2 share one layout, and the order's own state decides what each does.
            // States not listed in a branch do nothing on that button.
            when (view.id) {
                // Action of this button depends on the order state
                R.id.tv1 -> {
                    // 0, 12 and 11 start cancellation, 1 opens a refund, and 3, 5 and 7 ask before
                    // deleting. 4 asks before confirming receipt, 8, 9, 13 and 14 open after-sales
                    // info with the returns title, and 15 to 22 open it without a title.
                    when (orderBean.state) {
                        0, 12 -> {
                            cancellationOrder(orderBean, position)
                        }
                        1 -> {
                            jumpRefund(context, orderBean);
                        }
                        3, 7 -> {
                            activity?.let {
                                // Of the two listeners, only the second deletes; the first just
                                // closes the dialog.
                                MyDialogHelper.showIOSDialog(
                                    it,
                                    "",
                                    "是否确定删除订单",
                                    "确定删除",
                                    "取消",
                                    { dialog, which ->
                                        dialog.dismiss()
                                    }, { dialog, which ->
                                        dialog.dismiss()
                                        deleteOrder(orderBean, position)
                                    })
                            }
                        }
                        4 -> {
                            activity?.let {
                                // The second listener confirms receipt; the first just closes the
                                // dialog.
                                MyDialogHelper.showIOSDialog(
                                    it,
                                    "",
                                    "是否已收到货",
                                    "收到",
                                    "取消",
                                    { dialog, which ->
                                        dialog.dismiss()
                                    }, { dialog, which ->
                                        dialog.dismiss()
                                        confirmOrder(orderBean, position)
                                    })
                            }
                        }
                        5 -> {
                            activity?.let {
                                MyDialogHelper.showIOSDialog(
                                    it,
                                    "",
                                    "是否确定删除订单",
                                    "确定删除",
                                    "取消",
                                    { dialog, which ->
                                        dialog.dismiss()
                                    }, { dialog, which ->
                                        dialog.dismiss()
                                        deleteOrder(orderBean, position)
                                    })
                            }
                        }
                        8, 9 -> {
                            jumpSalesInfo(
                                activity, orderBean, getString(R.string.returns_sales)
                            )
                        }
                        11 -> {
                            cancellationOrder(orderBean, position)
                        }
                        13, 14 -> {
                            jumpSalesInfo(
                                activity, orderBean, getString(R.string.returns_sales)
                            )
                        }
                        15, 16, 17, 18, 19, 20, 21, 22 -> {
                            jumpSalesInfo(activity, orderBean)
                        }
                    }
                }
                // Action of this button depends on the order state
                R.id.tv2 -> {
                    // tv2 pays again for 0, 11 and 12 by sending a one-item list to the cashier. 3
                    // opens the product, 4 and 14 to 16, 19 and 20 open after-sales, and 13, 17
                    // and 21 open a refund. 9, 18 and 22 ask before deleting.
                    when (orderBean.state) {
                        0, 12 -> {
                            jumpCashierDesk(context, ArrayList(listOf(orderBean)))
                        }
                        3 -> {
                            jumpGoodsInfo(context, orderBean.goodsId.toInt())

                        }
                        4 -> {
                            jumpAfterSales(activity, orderBean)
                        }
                        5 -> {

                            // comment 2 or 3 opens the product's reviews, and 1 opens the page to
                            // write one. Any other value leaves the tap without effect.
                            if (orderBean.comment == 2 || orderBean.comment == 3) {
                                jumpGoodsReview(activity, orderBean.goodsId.toInt())
                            } else if (orderBean.comment == 1) {
                                jumpEvaluate(context, orderBean)
                            }
                        }
                        9, 18, 22 -> {
                            activity?.let {
                                MyDialogHelper.showIOSDialog(
                                    it, "", "是否确定删除订单", "确定删除", "取消", { dialog, which ->
                                        dialog.dismiss()
                                    }, { dialog, which ->
                                        dialog.dismiss()
                                        deleteOrder(orderBean, position)
                                    })
                            }
                        }
                        11 -> {
                            jumpCashierDesk(context, ArrayList(listOf(orderBean)))
                        }
                        13 -> {
                            jumpRefund(context, orderBean)
                        }
                        14, 15, 16, 19, 20 -> {
                            jumpAfterSales(activity, orderBean)
                        }
                        17, 21 -> {
                            jumpRefund(context, orderBean);
                        }
                    }
                }
                else -> Unit
            }


        }

        // Refresh restarts from page 1. Load-more bumps page before the request, so the request
        // and finishRefresh both see the new page.
        requireView().smartRefreshLayout.apply {
            setOnRefreshListener {
                initData()
            }
            setOnLoadMoreListener {
                page++
                loadOrder()
            }
        }
        // Both gestures are switched off right after being wired, so these listeners stay idle
        // unless something enables them again.
        requireView().smartRefreshLayout.setEnableLoadMore(false)
        requireView().smartRefreshLayout.setEnableRefresh(false)

    }

    // The list is cleared before the request is sent, so old rows disappear even if the request
    // then fails.
    fun initData() {
        page = 1
        adapter.data.clear()
        adapter.notifyDataSetChanged()
        loadOrder()
    }

    companion object {
        @JvmStatic
        fun newInstance(state: Int) =
            OrderSearchFragment().apply {
                // Stores the state under the same MSG key that initView reads back.
                arguments = Bundle().apply {
                    putInt(MSG, state)
                }
            }
    }

    fun loadOrder() {
        // The second lambda handed to request only stops the indicator.
        request({
            val authUser = UserHelper.getAuthUser()
            val apiData = httpApi.selOrder(
                authUser.userId,
                authUser.token,
                page, orderState
                , keyword = keyword
            ).apiData()
            // The indicator is stopped before the rows change. isSuccess is passed but
            // finishRefresh does not read it.
            finishRefresh(true)

            // After search, page is 1 and setList replaces everything. A load-more with page 2
            // uses addData and appends to the rows already shown.
            if (page == 1) {
                adapter.setList(apiData)
            } else {
                adapter.addData(apiData)
            }
        }, {
            finishRefresh(false)
        })
    }

    // page picks the indicator. Because load-more increments page before loading, a page-2
    // response ends the load-more spinner, not the refresh one.
    fun finishRefresh(isSuccess: Boolean) {
        if (page == 1) {
            requireView().smartRefreshLayout.finishRefresh()
        } else {
            requireView().smartRefreshLayout.finishLoadMore()
        }

    }

    /**
     * 取消订单
     */
    fun cancellationOrder(orderBean: OrderBean, position: Int) {
        // cancelListener (the "取消下单" button) goes on to the cancel-reason sheet, and
        // sureListener only closes the dialog without cancelling.
        MyDialogHelper.showCustomDialog(
            requireContext(),
            content = "老板，要不要再考虑一下？",
            confirm = "考虑一下",
            cancel = "取消下单",
            cancelListener = { dialog, which ->
                dialog?.dismiss()
                showBottomDialog(orderBean, position)

            },
            sureListener = { dialog, which ->
                dialog?.dismiss()
            })
    }

    // A bottom sheet of cancel reasons. Four fixed options send their own label text as the
    // reason, tv_qita opens free-text entry instead, and tv_kaolu only closes the sheet.
    private fun showBottomDialog(orderBean: OrderBean, position: Int) {
        val dialog = BottomSheetDialog(requireContext())
        val dialogView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_cancel_order, null)

        // tv_quehuo is kept in a local so its text can be read inside its listener. The other
        // options read the text from the clicked view.
        val tvQueHuo = dialogView.tv_quehuo
        tvQueHuo.setOnClickListener {
            dialog.dismiss()
            cancelOrder(orderBean, position, tvQueHuo.text.toString())

        }
        dialogView.tv_xianxia.setOnClickListener {
            cancelOrder(orderBean, position, (it as TextView).text.toString())
            dialog.dismiss()

        }
        dialogView.tv_youwu.setOnClickListener {
            dialog.dismiss()
            cancelOrder(orderBean, position, (it as TextView).text.toString())


        }
        dialogView.tv_wuhuo.setOnClickListener {
            dialog.dismiss()
            cancelOrder(orderBean, position, (it as TextView).text.toString())

        }
        dialogView.tv_qita.setOnClickListener {
            dialog.dismiss()
            showInputDialog(orderBean, position)
        }
        dialogView.tv_kaolu.setOnClickListener {
            dialog.dismiss()
        }

        dialog.setContentView(dialogView)

        // Pans the window rather than resizing it when the keyboard opens, and dims the content
        // behind the sheet.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.show()
    }

    // The server message is toasted whatever the outcome. Only statusCode 1 triggers a reload from
    // page 1, so the cancelled order shows its new state.
    private fun cancelOrder(orderBean: OrderBean, position: Int, content: String) {
        request({
            val authUser = UserHelper.getAuthUser()
            val data =
                httpApi.cancellationOrder(
                    authUser.userId,
                    authUser.token,
                    orderBean.orderId,
                    content
                )
            // context?. skips the toast if the fragment is no longer attached.
            context?.showToast(data.msg)
            if (data.statusCode == 1) {
                initData()
            }
        }, {})
    }

    private fun showInputDialog(orderBean: OrderBean, position: Int) {
        // The text typed here becomes the cancel reason, sent through the same cancelOrder path as
        // the fixed options.
        val dialog = KeyMapDailog()
        dialog.sendBackListener = object : KeyMapDailog.SendBackListener {
            override fun sendBack(inputText: String) {
                dialog.dismiss()
                cancelOrder(orderBean, position, inputText)
            }
        }
        dialog.show(childFragmentManager, "inputDialog")
    }

    //删除订单
    fun deleteOrder(orderBean: OrderBean, position: Int) {
        // This request passes no failure block. On success the row is removed from the adapter
        // instead of reloading, so the current page and the other rows stay.
        request({
            val authUser = UserHelper.getAuthUser()
            val data =
                httpApi.deleteOrder(authUser.userId, authUser.token, orderBean.orderId)
            showToast(data.msg)
            if (data.statusCode == 1) {
                adapter.remove(orderBean)
            }
        })
    }

    fun confirmOrder(orderBean: OrderBean, position: Int) {
        // Confirms receipt and, on statusCode 1, reloads from page 1 so the order appears under
        // its changed state.
        request({
            val authUser = UserHelper.getAuthUser()
            val data =
                httpApi.receipt(authUser.userId, authUser.token, orderBean.orderId)
            showToast(data.msg)
            if (data.statusCode == 1) {
                initData()
            }
        })
    }

    fun search(content: String) {
        // The keyword is kept in a field, so every later page request, including load-more,
        // carries the same search.
        keyword = content;
        initData()
    }

}
