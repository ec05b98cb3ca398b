/*
 * Shows one order state's list of seller orders, pages it in from the server, and turns taps on
 * each row's two buttons into dialogs, screen jumps or order calls. newInstance stores the state
 * in the arguments, and initView reads it back, builds the adapter and wires the click and refresh
 * listeners. onResume and pull-to-refresh call initData, which resets to the first page; load-more
 * bumps page before loadOrder. The list, the page counter and the state are shared by every
 * handler. Successful confirm and cancel calls reload the whole list, while a successful delete
 * only drops that row.
 */
package com.meldarel.youxuan.fragment

import android.app.Activity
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
import com.meldarel.youxuan.adapter.SellerOrderAdapter
import com.meldarel.youxuan.base.BaseFragment
import com.meldarel.youxuan.bean.OrderBean
import com.meldarel.youxuan.dialog.KeyMapDailog
import com.meldarel.youxuan.dialog.MyDialogHelper
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.jumpAfterSales
import com.meldarel.youxuan.utils.jumpCashierDesk
import com.meldarel.youxuan.utils.jumpConfirmDelivery
import com.meldarel.youxuan.utils.jumpGoodsReview
import com.meldarel.youxuan.utils.jumpSellerEvaluate
import com.meldarel.youxuan.utils.jumpSellerOrderInfo
import com.meldarel.youxuan.utils.jumpSellerSalesInfo
import com.meldarel.youxuan.utils.jumpUploadOrder
import com.meldarel.youxuan.utils.showToast

class SellerOrderItemFragment : BaseFragment() {
    /**
     * Set in initView; initData and the order calls touch it, so they work only after initView has
     * run.
     */
    lateinit var adapter: SellerOrderAdapter
    /**
     * One-based page counter read by loadOrder and finishRefresh; the load-more listener raises it
     * and a failed load lowers it again.
     */
    var page = 1
    var orderState = 6
    override fun getLayoutId(): Int = R.layout.order_fragment
    override fun initView(view: View, savedInstanceState: Bundle?) {
        // With no arguments the state becomes 0, not the field's starting value.
        orderState = arguments?.getInt(MSG) ?: 0
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context)
        adapter = SellerOrderAdapter(orderState)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // A tap on the row itself opens the order detail for that row's bean.
        adapter.setOnItemClickListener { adapter, view, position ->
            jumpSellerOrderInfo(context, (adapter.data[position] as OrderBean))
        }
        // The two row buttons are routed by the bean's state; a state not listed under a button
        // does nothing for that button.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            val bean = adapter.data[position] as OrderBean
            when (view.id) {
                R.id.tv1 -> when (bean.state) {
                    // Cancelling goes through a confirm dialog, then a reason sheet, then the
                    // server call.
                    0, 12 -> cancellationOrder(bean, position)
                    1-> jumpConfirmDelivery(context, bean)
                    3 -> {
                        activity?.let {
                            MyDialogHelper.showIOSDialog(it, "", "是否确定删除订单", "确定删除", "取消",
                                { dialog, _ -> dialog.dismiss() },
                                { dialog, _ ->
                                    dialog.dismiss()
                                    deleteOrder(bean, position)
                                })
                        }
                    }
                    4 -> {
                        activity?.let {
                            MyDialogHelper.showIOSDialog(it, "", "是否已收到货", "收到", "取消",
                                { dialog, _ -> dialog.dismiss() },
                                { dialog, _ ->
                                    dialog.dismiss()
                                    confirmOrder(bean, position)
                                })
                        }
                    }
                    5 -> {
                        // When comment is 3 the first button opens the goods review for the goods
                        // id, which is converted to Int; otherwise it asks before deleting.
                        if (bean.comment == 3) {
                            jumpGoodsReview(context as Activity?, bean.goodsId.toInt())
                        } else {
                            activity?.let {
                                MyDialogHelper.showIOSDialog(it, "", "是否确定删除订单", "确定删除", "取消",
                                    { dialog, _ -> dialog.dismiss() },
                                    { dialog, _ ->
                                        dialog.dismiss()
                                        deleteOrder(bean, position)
                                    })
                            }
                        }
                    }
                    // These states open the sales info screen with the refund title; the later
                    // groups open it without one.
                    8, 9, 13, 14 -> jumpSellerSalesInfo(
                        context,
                        bean,
                        getString(R.string.refund_info)
                    )
                    11 -> jumpUploadOrder(activity, bean)
                    15, 16, 17, 18, 19, 20, 21, 22 -> jumpSellerSalesInfo(context, bean)
                    23, 24, 25, 26, 27 -> {
                        jumpSellerSalesInfo(
                            context,
                            bean
                        )
                    }
                }
                R.id.tv2 -> when (bean.state) {
                    0, 12 -> jumpUploadOrder(activity, bean)
                    // Here the delete is sent at once, with no confirm dialog, unlike the other
                    // delete paths.
                    3, 7 -> {
                            deleteOrder(bean, position)
                    }
                    4 -> jumpAfterSales(activity, bean)
                    5 -> {
                        if (bean.comment == 3) {
                            jumpGoodsReview(activity, bean.goodsId.toInt())
                        } else {
                            jumpSellerEvaluate(context, bean)
                        }
                    }
                    9, 16, 17, 18, 19, 20, 22 -> {
                        activity?.let {
                            MyDialogHelper.showIOSDialog(
                                it,
                                "",
                                "是否确定删除订单",
                                "确定删除",
                                "取消",
                                { dialog, _ -> dialog.dismiss() },
                                { dialog, _ ->
                                    dialog.dismiss()
                                    deleteOrder(bean, position)

                                })
                        }
                    }
                    11 -> {
                        // The cashier desk takes a list, so the single order is wrapped in one.
                        jumpCashierDesk(context, arrayListOf(bean))
                    }
                    13, 14,21 -> jumpConfirmDelivery(context,bean)
                }
            }
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).apply {
            // A pull resets to page 1 through initData.
            setOnRefreshListener {
                initData()
            }
            setOnLoadMoreListener {
                // The page is raised before loadOrder, since loadOrder reads the field to choose
                // what to fetch.
                page++
                loadOrder()
            }
        }

    }

    /**
     * 确认收货
     */
    private fun confirmOrder(orderBean: OrderBean, position: Int) {
        // On success the whole list is fetched again from page 1, so the row's new state comes
        // from the server.
        request(block = {
            val userBean = UserHelper.getAuthUser()
            val baseBean =
                httpApi.receipt(userBean.userId, userBean.token, orderBean.orderId)
            showToast(baseBean.msg)
            if (baseBean.statusCode == 1) {
                initData()
            }
        })
    }

    /**
     * 删除订单
     */
    private fun deleteOrder(orderBean: OrderBean, position: Int) {
        request(block = {
            val userBean = UserHelper.getAuthUser()
            val baseBean =
                httpApi.deleteOrder(userBean.userId, userBean.token, orderBean.orderId)
            showToast(baseBean.msg)
            if (baseBean.statusCode == 1) {
                // The row is removed by its bean, not by position, and no reload follows.
                adapter.remove(orderBean)
            }
        })
    }

    /**
     * 取消订单
     */
    private fun cancellationOrder(orderBean: OrderBean, position: Int) {
        // The first listener closes this dialog and opens the reason sheet; the second only closes
        // it.
        MyDialogHelper.showCustomDialog(requireContext(),
            "",
            "老板，要不要再考虑一下？",
            "考虑一下",
            "取消下单",
            { dialog, _ ->
                dialog?.dismiss()
                showBottomDialog(orderBean, position)

            },
            { dialog, _ -> dialog?.dismiss() })
    }


    /**
     * Four entries send their own label as the cancel reason, one opens free-text input, and the
     * last only closes the sheet.
     */
    private fun showBottomDialog(orderBean: OrderBean, position: Int) {
        var bottomDialog = BottomSheetDialog(requireContext())
        var view =
            LayoutInflater.from(context).inflate(R.layout.dialog_seller_cancel_order, null)
        var tvQueHuo = view.findViewById<TextView>(R.id.tv_quehuo)
        tvQueHuo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                bottomDialog.dismiss()
                // Reads the label through the captured view, giving the same text as the other
                // entries read from the clicked view.
                cancelOrder(orderBean, position, tvQueHuo.text.toString())
            }
        })
        view.findViewById<TextView>(R.id.tv_xianxia).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                cancelOrder(orderBean, position, (v as TextView).text.toString())
                bottomDialog.dismiss()
            }
        })
        view.findViewById<TextView>(R.id.tv_youwu).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                bottomDialog.dismiss()
                cancelOrder(orderBean, position, (v as TextView).text.toString())
            }
        })
        view.findViewById<TextView>(R.id.tv_wuhuo).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                bottomDialog.dismiss()
                cancelOrder(orderBean, position, (v as TextView).text.toString())
            }
        })
        view.findViewById<TextView>(R.id.tv_qita).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                bottomDialog.dismiss()
                showInputDialog(orderBean, position)
            }
        })
        view.findViewById<TextView>(R.id.tv_kaolu).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                bottomDialog.dismiss()
            }
        })
        bottomDialog.setContentView(view)
        // Pan mode shifts the window, rather than resizing it, when the keyboard appears.
        bottomDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        bottomDialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        bottomDialog.show()
    }

    private fun cancelOrder(orderBean: OrderBean, position: Int, content: String) {
        // The failure lambda is empty, so a failed cancel shows nothing here.
        request({
            val userBean = UserHelper.getAuthUser()
            val baseBean =
                httpApi.cancellationOrder(userBean.userId, userBean.token, orderBean.orderId,content)
            // With no attached context the toast is skipped, but the reload still runs on success.
            context?.showToast(baseBean.msg)
            if (baseBean.statusCode == 1) {
                initData()
            }
        }, {

        })
    }

    private fun showInputDialog(orderBean: OrderBean, position: Int) {
        // The dialog hands back the typed text, which becomes the cancel reason in place of a
        // preset label.
        val dialog = KeyMapDailog()
        dialog.sendBackListener = object : KeyMapDailog.SendBackListener {
            override fun sendBack(inputText: String) {

                dialog.dismiss()
                cancelOrder(orderBean, position, inputText)
            }
        }
        // Shown with the child fragment manager, so it belongs to this fragment.
        dialog.show(childFragmentManager, "inputDialog")
    }


    override fun onResume() {
        super.onResume()
        // Reloads each time the fragment returns, so changes made on the screens opened from the
        // rows show up.
        initData()
    }

    fun initData() {
        page = 1
        // The backing list is cleared directly, so the adapter must be told by hand or the view
        // would still show the old rows.
        adapter.data.clear()
        adapter.notifyDataSetChanged()
        loadOrder()
    }

    fun loadOrder() {
        // Page 1 replaces the list and any later page is appended. The indicator is stopped before
        // the data is shown.
        request(block = {
            val userBean = UserHelper.getAuthUser()
            val baseBean =
                httpApi.selOrder(userBean.userId, userBean.token, page, orderState, 2)
            val data = baseBean.apiData()
            finishRefresh(true)
            if (page == 1) {
                adapter.setList(data)
            } else {
                adapter.addData(data)
            }
        }, {
            // A failed load still stops the indicator so it doesn't keep spinning, and steps back
            // so the next load-more asks for the same page again.
            finishRefresh(false)
            if (page > 1) page--
        })
    }

    /**
     * The page decides which indicator to stop: page 1 means a pull or a first load, so the
     * refresh stops, and any higher page stops the load-more. The flag is not read. In a failed
     * load of page 2 this runs before the step back, sees 2, and stops the load-more.
     */
    fun finishRefresh(success: Boolean) {
        if (page == 1)
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
        else
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
    }

    companion object {
        @JvmStatic
        fun newInstance(state: Int): SellerOrderItemFragment {
            val fragment = SellerOrderItemFragment()
            fragment.apply {
                val bundle = Bundle()
                bundle.putInt(MSG, state)
                arguments = bundle
            }
            return fragment
        }
    }

}
