/*
 * Shows a paged list of the user's published goods, filtered by a type taken from the fragment
 * argument and by a state picked from a three-column tab row. initView reads the argument, wires
 * the list click handlers and builds the tabs. onResume and pull-to-refresh call initData, which
 * resets to page 1, clears the list and runs loadOrder. loadOrder sends userId, page, type and
 * state to selProductsPublish and either replaces or appends the adapter data. Toggling an item's
 * listing state posts "goods_changed" on LiveEventBus and then reloads.
 */
package com.meldarel.youxuan.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.PublishAdapter
import com.meldarel.youxuan.adapter.TabAdapter
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.base.BaseFragment
import com.meldarel.youxuan.bean.GoodsBean
import com.meldarel.youxuan.bean.GoodsInfoBean
import com.meldarel.youxuan.bean.OrderBean
import com.meldarel.youxuan.dialog.KeyMapDailog
import com.meldarel.youxuan.dialog.MyDialogHelper
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.jumpGoodsInfo
import com.meldarel.youxuan.utils.jumpYouXuan
import com.meldarel.youxuan.utils.publishListBean
import com.meldarel.youxuan.utils.showToast
import com.meldarel.youxuan.utils.UserHelper

class PublishListFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.frgment_my_publish
    /**
     * The 6 is replaced in initView by the argument, or by 0 when no arguments are set.
     */
    var orderState = 6
    var page: Int = 1
    lateinit var adapter: PublishAdapter
    lateinit var tabAdapter: TabAdapter
    var state: Int? = 0
    /**
     * Evaluated while state is still 0, so type starts at 0; both are passed unchanged to
     * selProductsPublish.
     */
    var type: Int? = state
    /**
     * Becomes 1 only when the argument is 1; it decides the type that a tab click sets and is
     * passed on to jumpYouXuan.
     */
    var fragmentState:Int = 0


    override fun initView(view: View, savedInstanceState: Bundle?) {
        orderState = arguments?.getInt(MSG) ?: 0

        val swipeRefreshLayout =
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white)
        // A pull restarts the list from page 1 through initData.
        swipeRefreshLayout.setOnRefreshListener { initData() }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context)

        adapter = PublishAdapter(orderState)
        // For example, argument 1 gives fragmentState 1, type 2 and state 0; any value other than
        // 0 or 1 leaves type at 0 until a tab is clicked.
        when (orderState) {
            0 -> {
                fragmentState = 0
                type = 1
                state = 0
            }
            1 -> {
                fragmentState = 1
                type = 2
                state = 0
            }
        }


        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setOnItemClickListener { adapter, view, position ->
            val goodsBean: GoodsBean = adapter.data[position]  as GoodsBean
            jumpGoodsInfo(context, goodsBean.productsId, 1 ,goodsBean)
        }

        adapter.setOnItemChildClickListener { adapter, view, position ->
            val goodsBean: GoodsBean = adapter.data[position]  as GoodsBean
            when(view.id) {
                // Fetches the product detail before jumping, and hides the progress dialog on both
                // success and failure.
                R.id.tv2 -> {
                    val baseActivity = activity as BaseActivity
                    baseActivity.showProgressDialog(R.string.loading)
                    request({
                        var goodsInfoBean = httpApi.productsDetail(goodsBean.productsId).apiData()
                        jumpYouXuan(activity, fragmentState, goodsInfoBean)
                        baseActivity.hideProgressDialog()
                    },{
                        baseActivity.hideProgressDialog()
                    })
                }
                R.id.tv1 -> {
                    // The prompt depends on whether state is 1; only the confirm button calls
                    // updProducts.
                    MyDialogHelper.showIOSDialog(requireContext(),
                        content = if (goodsBean.state == 1) "是否确定下架发布" else "是否确定上架发布",
                        cancelListener = {dialog, which ->
                            dialog?.dismiss()

                        }, sureListener = { dialog, which ->
                            dialog?.dismiss()
                            updProducts(goodsBean)
                        })
                }
                else -> null
            }

        }

        initMoreTab()

    }

    /**
     * Fills a three-column grid with publishListBean; each click re-queries the list with the
     * tapped filter.
     */
    private fun initMoreTab() {
        requireView().findViewById<RecyclerView>(R.id.rv_tab).layoutManager =
            GridLayoutManager(context, 3)
        tabAdapter = TabAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_tab).adapter = tabAdapter

        val tabs = publishListBean
        tabAdapter.setList(tabs)

        tabAdapter.setOnItemClickListener { adapter, view, position ->
            for (data in tabAdapter.data) {
                data.isSelect = false
            }
            tabAdapter.data[position].isSelect = true
            tabAdapter.notifyDataSetChanged()
            // Recomputed from fragmentState so a tab click keeps the same type mapping as
            // initView.
            type = if (fragmentState == 0) 1 else 2

            // Tab positions 0, 1 and 2 set state to the same number; any other position leaves
            // state unchanged.
            when (position) {
                0 -> {
                    state = 0
                }
                1 -> {
                    state = 1
                }
                2 -> {
                    state = 2
                }
            }

            initData()
        }
    }

    /**
     * Sends the opposite listing state, so 1 becomes 2 and any other value becomes 1; on
     * statusCode 1 it notifies listeners and reloads from page 1.
     */
    fun updProducts(goodsBean: GoodsBean) {
        request({
            val authUser = UserHelper.getAuthUser()
            val result = httpApi.updProducts(
                authUser.userId,
                authUser.token,
                goodsBean.productsId.toString(),
                // toggle between state 1 and state 2
                if ((goodsBean.state == 1)) 2 else 1,
                )
            showToast(this, result.msg)
            if (result.statusCode == 1) {
                LiveEventBus.get("goods_changed", Boolean::class.javaObjectType).post(true)
                initData()
            }
        },{

        }, )
    }

    /**
     * Marks the order received through httpApi.receipt and reloads the list when statusCode is 1.
     */
    private fun confirmOrder(orderBean: OrderBean, position: Int) {
        request({
            val authUser = UserHelper.getAuthUser()
            var result = httpApi.receipt(
                authUser.userId, authUser.token, orderBean.orderId
            )
            showToast(this, result.msg)
            if (result.statusCode == 1) {
                initData()
            }
        })
    }

    /**
     * Passes the entered text with the order id; the toast is shown only while a context is
     * attached.
     */
    private fun cancelOrder(orderBean: OrderBean, position: Int, content: String) {
        request({
            val authUser = UserHelper.getAuthUser()
            var result = httpApi.cancellationOrder(
                authUser.userId, authUser.token, orderBean.orderId, content
            )
            context?.let {
                showToast(it, result.msg)
            }
            if (result.statusCode == 1) {
                initData()
            }
        },{
        })
    }

    /**
     * Dismisses the dialog before the cancel request so it cannot be sent twice from the same
     * dialog.
     */
    private fun showInputDialog(orderBean: OrderBean, position: Int) {
        val dialog = KeyMapDailog()
        dialog.sendBackListener = object :KeyMapDailog.SendBackListener{
            override fun sendBack(inputText: String) {
                dialog.dismiss()
                cancelOrder(orderBean, position, inputText)

            }

        }
        dialog.show(childFragmentManager, "inputDialog")
    }

    companion object {
        @JvmStatic
        fun newInstance(state: Int) = PublishListFragment().apply {
            arguments = Bundle().apply {
                putInt(MSG, state)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so changes made on other screens appear on return.
        initData()
    }

    fun initData() {
        page = 1
        // Empties the list before the request, so it stays blank until loadOrder returns.
        adapter.data.clear()
        adapter.notifyDataSetChanged()
        loadOrder()
    }

    fun loadOrder() {
        request({
            val authUser = UserHelper.getAuthUser()

            var list = httpApi.selProductsPublish( authUser.userId, page,type,state,
                ).apiData()
            // Stops the spinner before the adapter is updated.
            finishRefresh(true)
            // Page 1 replaces the data; any other page appends to it.
            if (page == 1) {
                adapter.setList(list)
            } else {
                adapter.addData(list)
            }
        },{
            finishRefresh(false)
        })
    }

    fun finishRefresh(success: Boolean) {
        // The spinner is stopped only for page 1, whether the load succeeded or failed.
        if (page==1) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                ?.setRefreshing(false)
        }
    }
}
