/*
 * Shows the buyer's orders for one order state as a paged list from the server, with buttons on
 * each row whose action depends on that row's own state. initView sets up the adapter, row taps,
 * button taps and the pull-to-refresh and load-more hooks. onResume calls initData, which resets
 * to page 1, empties the list and calls loadOrder. The shared page field ties these together:
 * load-more raises it, loadOrder uses it to replace or append rows, and finishRefresh uses it to
 * pick which spinner to stop. Confirm and cancel reload from page 1 on status code 1, while delete
 * removes only that row.
 */
package com.meldarel.youxuan.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.BuyerOrderAdapter
import com.meldarel.youxuan.base.BaseFragment
import com.meldarel.youxuan.bean.OrderBean
import com.meldarel.youxuan.dialog.KeyMapDailog
import com.meldarel.youxuan.dialog.MyDialogHelper
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.jumpAfterSales
import com.meldarel.youxuan.utils.jumpCashierDesk
import com.meldarel.youxuan.utils.jumpEvaluate
import com.meldarel.youxuan.utils.jumpGoodsInfo
import com.meldarel.youxuan.utils.jumpGoodsReview
import com.meldarel.youxuan.utils.jumpOrderInfo
import com.meldarel.youxuan.utils.jumpRefund
import com.meldarel.youxuan.utils.jumpSalesInfo
import com.meldarel.youxuan.utils.showToast

//订单
class OrderFragment : BaseFragment() {

    /**
     * Assigned in initView. initData, loadOrder and deleteOrder all read it, so they need initView
     * to have run first.
     */
    lateinit var adapter: BuyerOrderAdapter
    /**
     * This start value is replaced in initView. The same number goes to BuyerOrderAdapter and to
     * selOrder as the list filter.
     */
    var orderState: Int = 6

    //页码
    var page: Int = 1

    //搜索
    val keyword: String = ""
    /**
     * Read only in loadOrder, which sets it to false the first time selOrder returns a status
     * other than 1. Nothing shown here sets it back to true.
     */
    var hintMsg = true


    /**
     * The layout must contain the recyclerView and smartRefreshLayout ids that initView and
     * finishRefresh look up.
     */
    override fun getLayoutId(): Int {
        return R.layout.order_fragment
    }

    companion object {
        /**
         * Stores the state under the MSG key, which initView reads back into orderState.
         */
        @JvmStatic
        fun newInstance(state: Int) =
            OrderFragment().apply {
                arguments = Bundle().apply {
                    putInt(MSG, state)
                }
            }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // With no arguments bundle the state becomes 0, not the field's start value of 6. So an
        // instance built without newInstance lists state 0.
        orderState = arguments?.getInt(MSG) ?: 0
        requireView().findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = LinearLayoutManager(this@OrderFragment.context)
            // Inside run, a bare adapter means the RecyclerView's property. The qualified name is
            // needed to fill the fragment's field, which is then handed to the RecyclerView on the
            // next line.
            this@OrderFragment.adapter = BuyerOrderAdapter(orderState)
            adapter = this@OrderFragment.adapter
        }
        adapter.run {
            setOnItemClickListener { adapter, view, position ->
                (adapter.data[position] as OrderBean).run {
                    // A tap on the row itself, rather than on one of its buttons, opens the order
                    // detail for that bean whatever its state.
                    jumpOrderInfo(this@OrderFragment.context, this)
                }
            }
            // Buttons are dispatched by view id and then by order state. The same state means
            // different actions on different buttons. For example, state 0 cancels on tv1 and
            // opens the cashier desk on tv2.
            setOnItemChildClickListener { adapter, view, position ->
                (adapter.data[position] as OrderBean).run {
                    // Three button ids are handled: tv1, tv2 and tv. A state with no branch under
                    // a given button does nothing when that button is tapped.
                    when (view.id) {
                        R.id.tv1 -> {
                            // This is the row bean's own state, not the orderState filter of the
                            // whole list.
                            when (this.state) {
                                // States 3, 5 and 7 on tv1, and 9, 18 and 22 on tv2, all delete
                                // the order after the same confirmation.
                                3,
                                7 -> {
                                        activity?.let {
                                            // Only the second listener calls deleteOrder. The
                                            // first one only dismisses, so the order is kept.
                                            MyDialogHelper.showIOSDialog(it,
                                                "",
                                                "是否确定删除订单",
                                                "确定删除",
                                                "取消",
                                                DialogInterface.OnClickListener { dialog, _ ->
                                                    dialog.dismiss()
                                                },
                                                DialogInterface.OnClickListener { dialog, _ ->
                                                    dialog.dismiss()
                                                    deleteOrder(this,position)
                                                })
                                        }
                                    }
                                // Unpaid states 0 and 12 cancel here. The same states go to the
                                // cashier desk on tv2.
                                0, 12 -> {
                                    // No request is sent here. cancellationOrder only opens a
                                    // prompt, and the server call happens after a reason is
                                    // picked.
                                    cancellationOrder(this, position)
                                }
                                // On tv1, state 1 opens the refund screen. On the tv button, the
                                // same state sends a delivery reminder.
                                1 -> jumpRefund(this@OrderFragment.context, this)
                                4 -> {
                                    //确认收货
                                    activity?.let {
                                        MyDialogHelper.showIOSDialog(it,
                                            "",
                                            "是否已收到货",
                                            "收到",
                                            "取消",
                                            DialogInterface.OnClickListener { dialog, _ ->
                                                dialog.dismiss()
                                            },
                                            DialogInterface.OnClickListener { dialog, _ ->
                                                dialog.dismiss()
                                                // On success, confirmOrder reloads the whole list
                                                // from page 1 instead of editing this row, so the
                                                // row's new state comes from the server.
                                                confirmOrder(this, position)
                                            })
                                    }
                                }
                                5 -> {
                                    activity?.let {
                                        MyDialogHelper.showIOSDialog(it,
                                            "",
                                            "是否确定删除订单",
                                            "确定删除",
                                            "取消",
                                            DialogInterface.OnClickListener { dialog, _ ->
                                                dialog.dismiss()
                                            },
                                            DialogInterface.OnClickListener { dialog, _ ->
                                                dialog.dismiss()
                                                deleteOrder(this,position)
                                            })
                                    }
                                }
                                // These four states pass the returns_sales string as a third
                                // argument to jumpSalesInfo. States 15 to 27 below call it without
                                // one.
                                8,
                                9,
                                13,
                                14 -> {
                                        //售后信息
                                        jumpSalesInfo(activity,this,getString(R.string.returns_sales))
                                    }
                                // State 11 cancels on tv1, opens the cashier desk on tv2 and sends
                                // a shipping reminder on tv.
                                11 -> {
                                    cancellationOrder(this, position)
                                }
                                15,
                                16,
                                17,
                                18,
                                19,
                                20,
                                21,
                                22 -> jumpSalesInfo(activity,this)
                                23,
                                24,
                                25,
                                26,
                                27 -> jumpSalesInfo(activity,this)
                            }
                        }
                        R.id.tv2 -> {
                            when (this.state) {
                                0, 12 -> {
                                    //去支付
                                    jumpCashierDesk(this@OrderFragment.context, arrayListOf(this))
                                }
                                // Buy again opens the goods detail page for this order's goodsId.
                                3 -> {
                                    //再次购买
                                    jumpGoodsInfo(
                                        this@OrderFragment.context,
                                        this.goodsId.toInt()
                                    )
                                }
                                4 -> jumpAfterSales(activity, this)
                                // A comment value of 2 or 3 opens the goods review page, and 1
                                // opens the follow-up review. Any other value does nothing.
                                5 -> {
                                    //去评论
                                    if (this.comment == 2 || this.comment == 3) {
                                        jumpGoodsReview(
                                            activity,
                                            this.goodsId.toInt()
                                        )
                                    } else if (this.comment == 1) {
                                        //追评
                                        jumpEvaluate(this@OrderFragment.context, this)
                                    }
                                }
                                9,
                                18,
                                22 -> {
                                    activity?.let {
                                        MyDialogHelper.showIOSDialog(it,
                                            "",
                                            "是否确定删除订单",
                                            "确定删除",
                                            "取消",
                                            DialogInterface.OnClickListener { dialog, _ ->
                                                dialog.dismiss()
                                            },
                                            DialogInterface.OnClickListener { dialog, _ ->
                                                dialog.dismiss()
                                                deleteOrder(this,position)
                                            })
                                    }

                                }
                                11 -> {
                                    //确认支付
                                    jumpCashierDesk(this@OrderFragment.context, arrayListOf(this))
                                }
                                13 -> {
                                    jumpRefund(this@OrderFragment.context, this)
                                }
                                14,
                                15,
                                16  -> {
                                    //售后详情
                                    jumpAfterSales(activity, this)
                                }
                                17,
                                21-> jumpRefund(this@OrderFragment.context, this)

                                19,
                                20 -> {
                                    //售后详情
                                    jumpAfterSales(activity, this)
                                }
                            }
                        }
                        // Reminders only show the server's message. The list is not reloaded, so
                        // the row keeps its state.
                        R.id.tv -> {
                            when (this.state) {
                                1, 13 -> {
                                    // 催发货
                                    request({
                                        // Each request reads the current auth user when it runs,
                                        // so the user id and token are never kept in the fragment.
                                        val authUser = UserHelper.getAuthUser()
                                        val remindDeliver = httpApi.remindDeliver(
                                            authUser.userId,
                                            authUser.token,
                                            this.orderId
                                        )
                                        showToast(this@OrderFragment, remindDeliver.msg)
                                    })
                                }
                                // State 11 calls remindShipping, while states 1 and 13 above call
                                // remindDeliver.
                                11 ->  //催发货
                                    request({
                                        val authUser = UserHelper.getAuthUser()
                                        val remindShipping = httpApi.remindShipping(
                                            authUser.userId,
                                            authUser.token,
                                            this.orderId
                                        )
                                        showToast(this@OrderFragment, remindShipping.msg)
                                    })
                            }
                        }
                    }
                }
            }
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).run {
            // Pull-to-refresh goes through initData, so page returns to 1 and the list is
            // replaced.
            setOnRefreshListener {
                initData()
            }
            setOnLoadMoreListener {
                // page is raised before loadOrder, so the request asks for the next page and
                // loadOrder appends its rows. For example, page 1 becomes 2 and the new rows are
                // added with addData.
                page++
                loadOrder()
            }
        }
    }

    private fun confirmOrder(orderBean: OrderBean, position: Int) {
        // Status code 1 counts as success and starts a full reload. Any other code only shows the
        // server's message.
        request({
            val authUser = UserHelper.getAuthUser()
            val result =
                httpApi.receipt(authUser.userId, authUser.token, orderBean.orderId)
            showToast(this, result.msg)
            if (result.statusCode == 1) {
                initData()
            }
        })
    }

    /**
     * Deletes on the server and, on status code 1, removes this bean from the adapter. There is no
     * reload and page is left unchanged.
     */
    private fun deleteOrder(orderBean: OrderBean, position: Int) {
        request({
            val authUser = UserHelper.getAuthUser()
            val result =
                httpApi.deleteOrder(authUser.userId, authUser.token, orderBean.orderId)
            showToast(this, result.msg)
            if (result.statusCode==1){
                // Removes by the bean object rather than by the tapped position.
                adapter.remove(orderBean)
            }

        })
    }

    private fun cancellationOrder(orderBean: OrderBean, position: Int) {
        // Shows the keep-or-cancel prompt only and makes no network call. Choosing "考虑一下" leaves
        // the order as it is.
        MyDialogHelper.showCustomDialog(requireContext(),
            content = "老板，要不要再考虑一下？",
            confirm = "考虑一下",
            cancel = "取消下单",
            cancelListener = DialogInterface.OnClickListener { dialog, which ->
                dialog?.dismiss()
                // The reason sheet opens only from cancelListener (the "取消下单" button).
                // sureListener just closes the prompt and leaves the order untouched.
                showBottomDialog(orderBean, position)
            }, sureListener = DialogInterface.OnClickListener { dialog, which ->
                dialog?.dismiss()
            })
    }

    /**
     * Builds a fresh bottom sheet of cancel reasons on each call. Four reason views send their own
     * label as the reason. tv_qita opens free-text input instead, and tv_kaolu only closes the
     * sheet.
     */
    private fun showBottomDialog(orderBean: OrderBean, position: Int) {
        val bottomDialog = BottomSheetDialog(requireContext())
        // The view is inflated without a parent and then handed to the sheet through
        // setContentView further down.
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_cancel_order, null)
        val tvQueHuo = dialogView.findViewById<TextView>(R.id.tv_quehuo)
        tvQueHuo.setOnClickListener {
            bottomDialog.dismiss()
            // The reason string is the view's text read at the moment of the click, so it follows
            // whatever the layout shows.
            cancelOrder(orderBean, position, tvQueHuo.text.toString())
        }
        dialogView.findViewById<TextView>(R.id.tv_xianxia).setOnClickListener {
            cancelOrder(orderBean, position, (it as TextView).text.toString())
            bottomDialog.dismiss()

        }
        dialogView.findViewById<TextView>(R.id.tv_youwu).setOnClickListener {
            bottomDialog.dismiss()
            cancelOrder(orderBean, position, (it as TextView).text.toString())
        }
        dialogView.findViewById<TextView>(R.id.tv_wuhuo).setOnClickListener {
            bottomDialog.dismiss()
            cancelOrder(orderBean, position, (it as TextView).text.toString())
        }
        dialogView.findViewById<TextView>(R.id.tv_qita).setOnClickListener {
            bottomDialog.dismiss()
            showInputDialog(orderBean, position)
        }
        dialogView.findViewById<TextView>(R.id.tv_kaolu).setOnClickListener {
            bottomDialog.dismiss()
        }
        bottomDialog.setContentView(dialogView)
        // ADJUST_PAN makes the soft keyboard shift the window instead of resizing it.
        bottomDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        bottomDialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        bottomDialog.show()

    }

    /**
     * Sends the cancel request with the reason text. The toast is skipped when the fragment has no
     * context. The empty failure block leaves the list as it is, and on status code 1 the list
     * reloads from page 1.
     */
    private fun cancelOrder(orderBean: OrderBean, position: Int, content: String) {
        request({
            val authUser = UserHelper.getAuthUser()
            val cancellationOrder = httpApi.cancellationOrder(
                authUser.userId,
                authUser.token,
                orderBean.orderId,
                content
            )
            context?.run {
                showToast(this, cancellationOrder.msg)

            }
            if (cancellationOrder.statusCode == 1) {
                initData()
            }
        }, {
        })
    }

    private fun showInputDialog(orderBean: OrderBean, position: Int) {
        // A new input dialog is made on each call, so its listener always holds this order and no
        // earlier one.
        val inputDialog = KeyMapDailog()
        inputDialog.sendBackListener = object : KeyMapDailog.SendBackListener {
            // Receives the typed text, closes the dialog, then cancels with that text as the
            // reason.
            override fun sendBack(inputText: String) {
                inputDialog.dismiss()
                cancelOrder(orderBean, position, inputText)
            }
        }
        // Shown through childFragmentManager under the tag "inputDialog", so it is tied to this
        // fragment rather than to the activity.
        inputDialog.show(childFragmentManager, "inputDialog")
    }

    override fun onResume() {
        super.onResume()

        // The list reloads from page 1 each time the fragment resumes, so returning from the
        // detail, payment or after-sales screens shows each order's current state.
        initData()
    }

    fun initData() {
        //当前页重置第一页
        page = 1
        //清除数据
        adapter.data.clear()
        // Clearing and notifying empties the list on screen at once, before loadOrder's answer
        // arrives and fills page 1 through setList.
        adapter.notifyDataSetChanged()
        loadOrder()
    }

    /**
     * request takes a success block and a failure block. The success block stops the spinner, then
     * replaces rows on page 1 or appends them on later pages. The failure block stops the spinner
     * and steps page back.
     */
    fun loadOrder() {
        request({
            val authUser = UserHelper.getAuthUser()
            val selOrder = httpApi.selOrder(
                authUser.userId,
                authUser.token,
                page,
                orderState,
                keyword = keyword
            )
            // Called before the status check, so the spinner stops even when the server returns a
            // code other than 1.
            finishRefresh(true)
            if (selOrder.statusCode == 1) {
                // An unchecked cast. The adapter's item-click handlers later cast each entry back
                // to OrderBean.
                val data = selOrder.data as List<OrderBean>
                if (page == 1) {
                    adapter.setList(data)
                } else {
                    adapter.addData(data)
                }
            } else {
                if (hintMsg) {
                    hintMsg = false
                }
            }
        }, {
            // finishRefresh runs before page is stepped back, so it still sees the failed page.
            // For example, if page 2 fails, finishLoadMore runs and then page returns to 1.
            finishRefresh(false)
            // Step back so the next load-more asks for the same page again.
            if (page > 1) page--
        })
    }

    fun finishRefresh(success: Boolean) {
        // Page 1 means a pull-to-refresh or initData load, so the refresh header stops. Any higher
        // page stops the load-more footer.
        if (page == 1) {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                .finishRefresh()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                .finishLoadMore()
        }
    }
}
