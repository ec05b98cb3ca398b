/*
 * Paging state is shared by every loader. initData resets page and hasMore and clears the list,
 * loadData fetches one page for the current tab and either replaces or appends it, and the scroll
 * listener advances page when the end is reached. Tab taps set state and restart from page 1, and
 * onResume restarts on every return. The take-down toggle goes through updPurchase, which posts
 * "caigou_changed" and reloads on success.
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
import com.meldarel.youxuan.adapter.MyProcurementAdapter
import com.meldarel.youxuan.adapter.TabAdapter
import com.meldarel.youxuan.base.BaseFragment
import com.meldarel.youxuan.bean.PurchaseBean
import com.meldarel.youxuan.dialog.MyDialogHelper
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.jumpPurchase
import com.meldarel.youxuan.utils.publishListBean
import com.meldarel.youxuan.utils.showToast

/**
 * 我发布的采购: the signed-in user's purchase posts, filtered by the 全部 / 发布中 / 已下架 tabs
 * like the other two pages of MyPublishFragment.
 */
class MyCaigouFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(state: Int) = MyCaigouFragment().apply {
            arguments = Bundle().apply {
                putInt(MSG, state)
            }
        }
    }

    /**
     * Pages count from 1. The scroll listener advances page before calling loadData, and a failed
     * load steps it back.
     */
    var page: Int = 1
    // The server sends 10 rows a page, so a shorter page is the last one.
    var hasMore = true
    // Tab position as the purchase state: 0 all, 1 published, 2 taken down.
    var state: Int = 0
    lateinit var adapter: MyProcurementAdapter
    lateinit var tabAdapter: TabAdapter

    override fun getLayoutId(): Int = R.layout.frgment_my_publish

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val swipeRefreshLayout =
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white)
        // A pull always restarts the current tab from page 1.
        swipeRefreshLayout.setOnRefreshListener { initData() }

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = MyProcurementAdapter()
        recyclerView.adapter = adapter
        // Reaching the bottom asks for the next page while the last one was full.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // canScrollVertically(1) being false means the list cannot move further down.
                // Example: page 1 brought 10 rows, so hasMore stays true and reaching the end
                // loads page 2; if that brings 4, hasMore turns false and further scrolls request
                // nothing.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && hasMore
                    && !recyclerView.canScrollVertically(1)) {
                    page++
                    loadData()
                }
            }
        })

        adapter.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.data[position] as PurchaseBean
            when (view.id) {
                // 快速下架 / 快速上架, after the same prompt the search page uses.
                R.id.tv1 -> MyDialogHelper.showIOSDialog(
                    requireContext(),
                    content = if (item.state == 1) "是否确定下架发布" else "是否确定上架发布",
                    cancelListener = { dialog, which -> dialog?.dismiss() },
                    sureListener = { dialog, which ->
                        dialog?.dismiss()
                        updPurchase(item)
                    })
                // Opens the purchase form to edit this post; onResume reloads on return.
                R.id.rl_detail -> jumpPurchase(activity, 1, item)
            }
        }

        initMoreTab()
    }

    private fun initMoreTab() {
        val rvTab = requireView().findViewById<RecyclerView>(R.id.rv_tab)
        // Three columns, one per tab in publishListBean.
        rvTab.layoutManager = GridLayoutManager(context, 3)
        tabAdapter = TabAdapter()
        rvTab.adapter = tabAdapter
        tabAdapter.setList(publishListBean)
        tabAdapter.setOnItemClickListener { adapter, view, position ->
            for (data in tabAdapter.data) {
                data.isSelect = false
            }
            tabAdapter.data[position].isSelect = true
            tabAdapter.notifyDataSetChanged()
            state = position
            initData()
        }
    }

    override fun onResume() {
        super.onResume()
        // This is also the first load, since initView never calls initData itself.
        initData()
    }

    /**
     * Reloads from page 1 with the current tab; MyPublishFragment calls it on "order_changed".
     */
    fun initData() {
        page = 1
        hasMore = true
        // The old rows are removed before the request, so another tab's rows don't linger while it
        // runs.
        adapter.data.clear()
        adapter.notifyDataSetChanged()
        loadData()
    }

    private fun loadData() {
        request({
            val user = UserHelper.getAuthUser()
            val result = httpApi.selMyPurchase(user.userId, page, state)
            // The refresh spinner stops on every answer, with or without rows.
            finishRefresh()
            // An empty page comes back with a status other than 1; it only ends the list.
            val list = if (result.statusCode == 1) result.data else emptyList()
            // A page of 10 rows keeps paging open. Fewer rows, or an error status that yields an
            // empty list, close it.
            hasMore = list.size >= 10
            // Page 1 replaces the list, so a reload never duplicates rows; later pages append.
            if (page == 1) {
                adapter.setList(list)
            } else {
                adapter.addData(list)
            }
        }, {
            finishRefresh()
            // Step back so the next scroll asks for the same page again.
            if (page > 1) page--
        })
    }

    // Toggles state: 1 becomes 2, any other value becomes 1.
    private fun updPurchase(item: PurchaseBean) {
        request({
            val user = UserHelper.getAuthUser()
            // Example: a post in state 1 is sent as 2 and leaves the 发布中 tab after the reload; a
            // post in state 2 or 0 is sent as 1.
            val result = httpApi.updPurchase(
                user.userId,
                user.token,
                item.purchaseId,
                if (item.state == 1) 2 else 1
            )
            showToast(result.msg)
            if (result.statusCode == 1) {
                LiveEventBus.get("caigou_changed", Boolean::class.java).post(true)
                // Reloading from page 1 lets the row move to the tab its new state belongs to.
                initData()
            }
        })
    }

    private fun finishRefresh() {
        // The view can be gone when a late answer arrives; in that case nothing is touched.
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
    }
}
