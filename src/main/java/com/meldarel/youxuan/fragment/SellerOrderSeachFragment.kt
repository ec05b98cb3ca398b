/*
 * Shows a seller's order list filtered by a search keyword and reacts to taps on each order.
 * `initView` must run first: it reads the order state from the arguments, builds the adapter and
 * wires the click and refresh listeners. `search` stores the keyword and calls `initData`, which
 * resets to page 1 and calls `loadOrder` to fetch and fill the list. Child-button taps are
 * dispatched by view id and then by the order's `state`. Each tap either opens another screen,
 * asks for confirmation first, or calls the server and then reloads the list or removes the row.
 * Cancelling runs through a chain: a confirm dialog, then a reason sheet, then an optional text
 * input, and finally `cancelOrder`.
 */
package com.meldarel.youxuan.fragment

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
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
import kotlinx.android.synthetic.main.order_fragment.view.*

class SellerOrderSeachFragment : BaseFragment() {

    // Declared `lateinit`, so `initData`, `loadOrder` and every action that touches the list need
    // `initView` to have run first.
    lateinit var adapter: SellerOrderAdapter
    // One-based page index shared by `loadOrder` and `finishRefresh`. It goes back to 1 on every
    // reload and up by one on each load-more.
    var page = 1
    // The initial 6 is always overwritten in `initView`. It becomes the `MSG` argument, or 0 when
    // no arguments were set.
    var orderState = 6
    // Kept between calls so that load-more pages use the same keyword as page 1.
    var keyword = ""

    override fun getLayoutId(): Int {
        return R.layout.order_fragment
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        //获取订单的类型
        orderState = arguments?.getInt(MSG) ?: 0
        // The synthetic `recyclerView` is looked up on `requireView()`, so this needs the
        // fragment's view to exist already.
        requireView().recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = SellerOrderAdapter(orderState)
        requireView().recyclerView.adapter = adapter
        // A tap on the row itself, rather than on a button, opens the order detail for that bean.
        adapter.setOnItemClickListener { adapter, view, position ->
            jumpSellerOrderInfo(context, adapter.data[position] as OrderBean)
        }

        //item子类的点击事件
        adapter.setOnItemChildClickListener { adapter, view, position ->
            val bean = adapter.data[position] as OrderBean
            // A tap is handled only when both the view id and the state match a branch below. For
            // example, a `tv2` tap on a state-8 order does nothing.
            when (view.id) {
                R.id.tv1 ->{
                    when (bean.state) {
                        // States 0 and 12 start the cancellation flow in `cancellationOrder`, not
                        // an immediate server call.
                        0,12 -> {
                            cancellationOrder(bean,position)
                        }
                        1 -> {
                            jumpConfirmDelivery(context, bean)
                        }
                        3 -> {
                            // `activity?.let` skips the dialog when the fragment is no longer
                            // attached. Deletion runs only from the confirm button's lambda, after
                            // the dialog is dismissed.
                            activity?.let {
                                MyDialogHelper.showIOSDialog(
                                    it, "",
                                    "是否确定删除订单",
                                    "确定删除", "取消", {d,p -> d.dismiss()}, {d,p-> d.dismiss(); deleteOrder(bean,position)}
                                )
                            }
                        }
                        //确认收货
                        4 -> {
                            activity?.let {
                                MyDialogHelper.showIOSDialog(
                                    it, "",
                                    "是否已收到货",
                                    "收到", "取消", {d,p -> d.dismiss()}, {d,p-> d.dismiss(); confirmOrder(bean,position)}
                                )
                            }
                        }
                        5 -> {
                            // With `comment == 3` this button opens the goods review. In any other
                            // case the same button asks to delete the order.
                            if (bean.comment == 3){
                                jumpGoodsReview(
                                    context as Activity?,
                                    bean.goodsId.toInt()
                                )
                            }else{
                                activity?.let {
                                    MyDialogHelper.showIOSDialog(
                                        it, "",
                                        "是否确定删除订单",
                                        "确定删除", "取消", {d,p -> d.dismiss()}, {d,p-> d.dismiss(); deleteOrder(bean,position)}
                                    )
                                }
                            }

                        }
                        8 -> {
                            jumpSellerSalesInfo(context, bean)
                        }
                        9 -> {
                            jumpSellerSalesInfo(context, bean)
                        }
                        11 -> {
                            jumpUploadOrder(activity, bean)
                        }

                        13 -> {
                            jumpSellerSalesInfo(context, bean)
                        }
                        // These states, like 8, 9 and 13 above, all open the same sales-info
                        // screen.
                        14,15,16,17,18,19,20,22->{
                            jumpSellerSalesInfo(context, bean)
                        }
                    }
                }
                R.id.tv2 -> {

                    when (bean.state) {
                        // For states 0 and 12, the second button goes to the upload screen, while
                        // the first button (`tv1`) starts cancellation.
                        0,12 -> {
                            jumpUploadOrder(activity, bean)
                        }
                        3 -> {
                            // Here state 3, like 7, deletes at once without a confirmation dialog,
                            // while tv1 for state 3 asks first.
                            deleteOrder(bean, position)
                        }
                        4 -> {
                            jumpAfterSales(activity,bean)
                        }
                        5 -> {
                            jumpSellerEvaluate(context,bean)
                        }
                        7 -> {
                            deleteOrder(bean, position)
                        }
                        13->{
                            jumpConfirmDelivery(context, bean)
                        }
                        14->{
                            jumpConfirmDelivery(context, bean)
                        }
                        // State 9 opens sales info from `tv1`, but here it asks for confirmation
                        // and then deletes.
                        9,16,17,18,19,20,22->{
                            activity?.let {
                                MyDialogHelper.showIOSDialog(
                                    it, "",
                                    "是否确定删除订单",
                                    "确定删除", "取消", {d,p -> d.dismiss()}, {d,p-> d.dismiss(); deleteOrder(bean,position)}
                                )
                            }
                        }

                        11->{

                            // The cashier desk takes a list, so the single order is wrapped in a
                            // one-item list.
                            jumpCashierDesk(context, arrayListOf(bean))
                        }
                    }
                }
            }
        }

        // Pull-to-refresh reloads from page 1, and load-more asks for the next page. Both gestures
        // are disabled just below, so these listeners fire only if the gestures are enabled again.
        requireView().smartRefreshLayout.setOnRefreshListener {
            initData()
        }
        requireView().smartRefreshLayout.setOnLoadMoreListener {
            page++
            loadOrder()
        }


        requireView().smartRefreshLayout.setEnableLoadMore(false)
        requireView().smartRefreshLayout.setEnableRefresh(false)
    }


    // On success the whole list is reloaded from page 1 rather than edited in place, so the row
    // shows its new state.
    private fun confirmOrder(orderBean: OrderBean, position: Int) {
        request({
            // Every server call in this class reads the user id and token from the same helper
            // call.
            val user = UserHelper.getAuthUser()
            val apiBean = httpApi.receipt(user.userId, user.token, orderBean.orderId)
            showToast(apiBean.msg)
            // The server's message is shown as a toast whatever the outcome. Only `statusCode ==
            // 1` counts as success.
            if (apiBean.statusCode == 1) {
                initData()
            }
        })
    }

    private fun deleteOrder(orderBean: OrderBean, position: Int) {
        request({
            val user = UserHelper.getAuthUser()
            val apiBean = httpApi.deleteOrder(user.userId, user.token, orderBean.orderId)
            showToast(apiBean.msg)
            if (apiBean.statusCode == 1) {
                // Deletion removes the bean from the adapter directly, with no reload, so the
                // other loaded pages stay as they are.
                adapter.remove(orderBean)
            }
        })
    }

    // Starts the cancel chain: confirm dialog, then the reason sheet (`showBottomDialog`), then
    // `cancelOrder` with the chosen reason text.
    private fun cancellationOrder(orderBean: OrderBean, position: Int) {
        // 确认取消弹窗
        MyDialogHelper.showCustomDialog(requireContext(), content = "老板，要不要再考虑一下？", confirm = "考虑一下", cancel = "取消下单",
            cancelListener = DialogInterface.OnClickListener { dialog, which ->
                dialog?.dismiss()
                // Only the "取消下单" button goes on to the reason sheet. The other button just
                // closes the dialog.
                showBottomDialog(orderBean , position)
            },
            sureListener = DialogInterface.OnClickListener { dialog, which ->
                dialog?.dismiss()
            }
        )
    }

    // Each fixed reason sends the text of the tapped label as the cancel reason. The label text is
    // read when the tap happens, not when the sheet is built.
    private fun showBottomDialog(order: OrderBean, position: Int) {
        val dialog = BottomSheetDialog(requireContext())
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_seller_cancel_order, null)
        view.apply {
            // 缺货
            findViewById<TextView>(R.id.tv_quehuo).setOnClickListener {
                dialog.dismiss()
                cancelOrder(order, position, findViewById<TextView>(R.id.tv_quehuo).text.toString())
            }
            // 线下
            findViewById<TextView>(R.id.tv_xianxia).setOnClickListener {
                // This option sends the request before dismissing the sheet, while the other
                // reasons dismiss first.
                cancelOrder(
                    order,
                    position,
                    findViewById<TextView>(R.id.tv_xianxia).text.toString()
                )
                dialog.dismiss()
            }
            // 有误
            findViewById<TextView>(R.id.tv_youwu).setOnClickListener {
                dialog.dismiss()
                cancelOrder(order, position, findViewById<TextView>(R.id.tv_youwu).text.toString())
            }
            // 无货
            findViewById<TextView>(R.id.tv_wuhuo).setOnClickListener {
                dialog.dismiss()
                cancelOrder(order, position, findViewById<TextView>(R.id.tv_wuhuo).text.toString())
            }
            // 其他
            findViewById<TextView>(R.id.tv_qita).setOnClickListener {
                dialog.dismiss()
                // "其他" opens a free-text input, and whatever the user sends back becomes the
                // reason.
                showInputDialog(order , position)
            }
            // 考虑一下
            findViewById<TextView>(R.id.tv_kaolu).setOnClickListener {
                // Closes the sheet with no server call, so the order is left unchanged.
                dialog.dismiss()
            }
        }
        dialog.setContentView(view)
        // `ADJUST_PAN` pans the window when the keyboard opens instead of resizing it.
        // `FLAG_DIM_BEHIND` dims the screen behind the sheet.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.show()
    }

    // 取消订单
    private fun cancelOrder(orderBean: OrderBean, position: Int, reason: String) {
        // `context?.showToast` shows nothing if the fragment has no context by the time the
        // response arrives. A success reloads from page 1.
        request({
            val user = UserHelper.getAuthUser()
            val apiBean =
                httpApi.cancellationOrder(user.userId, user.token, orderBean.orderId, reason)
            context?.showToast(apiBean.msg)
            if (apiBean.statusCode == 1) {
                initData()
            }
        }, { e -> })
    }

    private fun showInputDialog(order: OrderBean, position: Int){
        val inputDialog = KeyMapDailog()
        // The listener closes the input dialog before sending, so the typed text goes to
        // `cancelOrder` as the reason unchanged.
        inputDialog.sendBackListener = object : KeyMapDailog.SendBackListener{
            override fun sendBack(inputText: String) {
                inputDialog.dismiss()
                cancelOrder(order,position, inputText)
            }

        }

        // Shown through `childFragmentManager`, so the dialog is tied to this fragment and uses
        // the tag "inputDialog".
        inputDialog.show(childFragmentManager,"inputDialog")
    }
    // Clears the rows and notifies the adapter right away, so the old results vanish before the
    // new page-1 request finishes.
    fun initData() {
        page = 1
        adapter.data.clear()
        adapter.notifyDataSetChanged()
        loadOrder()
    }


    fun loadOrder() {
        request({
            val user = UserHelper.getAuthUser()
            // Sends the current page, the order state from the arguments, and the stored keyword.
            val apiBean = httpApi.selOrder(user.userId, user.token, page, orderState, 2,keyword)
            val orderList = apiBean.apiData()
            // This is called before the list is updated, while `page` still picks the right
            // animation to stop.
            finishRefresh(true)
            // Page 1 replaces the list and later pages append. For example, a search fills 10 rows
            // with `setList`, and the next load-more on page 2 adds its rows after them.
            if (page == 1) {
                adapter.setList(orderList)
            } else {
                adapter.addData(orderList)
            }
        }, {
            // This runs before the decrement. A failed page-3 load therefore stops the load-more
            // animation and then sets `page` back to 2.
            finishRefresh(false)
            // Step back so the next load-more asks for the same page again.
            if (page > 1) page--
        })
    }

    // The flag is not read: the choice between ending a refresh or a load-more depends only on
    // whether `page` is 1.
    fun finishRefresh(boolean: Boolean) {
        if (page == 1) {
            requireView().smartRefreshLayout.finishRefresh()
        } else {
            requireView().smartRefreshLayout.finishLoadMore()
        }
    }

    // A new keyword always starts again from page 1 and drops the rows already loaded.
    fun search(content: String){
        keyword = content
        initData()
    }

    companion object {
        /**
         * The state is stored in the arguments bundle under `MSG`, and `initView` reads it back
         * from there. Arguments are kept when the system recreates the fragment.
         */
        @JvmStatic
        fun newInstance(state: Int): SellerOrderSeachFragment {
            val fragment = SellerOrderSeachFragment()
            val bundle = Bundle()
            bundle.putInt(MSG, state)
            fragment.arguments = bundle
            return fragment
        }
    }


}
