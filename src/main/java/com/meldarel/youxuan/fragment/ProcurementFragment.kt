/*
 * Shows a paged list of purchase requests that can be narrowed by category, expected source city,
 * receipt city and sort order, each picked from a tab in a filter bar. Every filter change,
 * pull-to-refresh or bus event goes through initData, which empties the list, resets page to 1 and
 * calls loadProducts. Load-more only raises page and calls loadProducts, which then appends. The
 * filter fields are the shared state that every request reads. changeTab and the popups' dismiss
 * listeners keep the highlighted tab in step with whichever popup or screen is open, and the
 * category comes back from a separate screen through onActivityResult.
 */
package com.meldarel.youxuan.fragment

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.meldarel.youxuan.BaseApp
import com.meldarel.youxuan.R
import com.meldarel.youxuan.activity.SupplyClassifyActivity
import com.meldarel.youxuan.adapter.ProcurementAdapter
import com.meldarel.youxuan.base.BaseFragment
import com.meldarel.youxuan.bean.PopuListBean
import com.meldarel.youxuan.bean.ProductsTypeBean
import com.meldarel.youxuan.bean.PurchaseBean
import com.meldarel.youxuan.dialog.CityPopuWindow
import com.meldarel.youxuan.dialog.ListPopuWindow
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.jumpProcurementInfo
import com.meldarel.youxuan.utils.jumpProductsSearch
import com.meldarel.youxuan.widget.LinearItemDecoration

class ProcurementFragment : BaseFragment() {

    /**
     * Category ids taken from the ProductsTypeBean returned by the category screen; null means
     * that level is not filtered.
     */
    var typeFirst: Int? = null
    var typeSecond: Int? = null
    var typeThird: Int? = null
    /**
     * Id of the chosen option from integratedList (1 to 4), null until the user picks one; the
     * value 2 makes loadProducts send lat and lng.
     */
    var sort: Int? = null
    var province: String? = null
    var city: String? = null
    /**
     * City names picked in the source and receipt popups; only the city argument of the popup
     * callback is stored here.
     */
    var source: String? = null
    var delivery: String? = null
    lateinit var adapter: ProcurementAdapter
    /**
     * Copied from BaseApp once in initView; each request uses these copies, and only when sort is
     * 2.
     */
    var lng: String? = null
    var lat: String? = null
    var productsTypeBean: ProductsTypeBean? = null
    /**
     * Page being requested, starting at 1; load-more raises it before the request and the failure
     * path lowers it again.
     */
    var page = 1
    var isClear = true
    /**
     * Options shown by the sort popup; assigned in initView, so it exists before the sort tab can
     * be tapped.
     */
    lateinit var integratedList: List<PopuListBean>

    companion object {
        fun newInstance(): ProcurementFragment {
            return ProcurementFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_procurement
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Sizes the status-bar placeholder view so the filter bar sits below the system status
        // bar.
        ImmersionBar.with(this).statusBarView(requireView().findViewById<View>(R.id.v_status)).init()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .addItemDecoration(LinearItemDecoration(1))
        adapter = ProcurementAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Pull-to-refresh restarts from page 1 through initData, while load-more raises page first
        // so loadProducts appends the next page.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).apply {
            setOnRefreshListener {
                initData()
            }
            setOnLoadMoreListener {
                page++
                loadProducts()
            }
        }

        // Opens the detail screen for the PurchaseBean shown in the tapped row.
        adapter.setOnItemClickListener { adapter, view, position ->
            val purchaseBean = adapter.data[position] as PurchaseBean
            jumpProcurementInfo(context, purchaseBean)
        }
        // Any post on this key reloads from page 1, whatever its Boolean payload; passing the
        // fragment as owner ties the subscription to its lifecycle.
        LiveEventBus.get("goods_changed", Boolean::class.javaObjectType).observe(this, Observer<Boolean> {
            initData()
        })
        requireView().findViewById<FrameLayout>(R.id.fl_search).setOnClickListener {
            jumpProductsSearch(context)
        }
        // Request code 1 is the value onActivityResult checks to read the chosen category; the
        // category tab stays highlighted while that screen is open.
        requireView().findViewById<LinearLayout>(R.id.ll_variety).setOnClickListener {
            startActivityForResult(
                Intent(
                    context, SupplyClassifyActivity::class.java
                ).putExtra(MSG, 0), 1
            )
            changeTab(0)
        }
        // Picks the expected source city. changeTab(0) inside apply runs first, but changeTab(1)
        // after apply runs last, so tab 1 ends up highlighted; dismissing the popup greys this tab
        // again.
        requireView().findViewById<LinearLayout>(R.id.ll_source_of_supply).setOnClickListener {
            CityPopuWindow(requireContext(), object : CityPopuWindow.SelectAddressListener {
                // Only city is kept; province and the third argument are ignored. Picking a city
                // reloads the list from page 1.
                override fun select(province: String, city: String, die: String) {
                    source = city
                    requireView().findViewById<TextView>(R.id.tv_source_of_supply).text = city
                    initData()
                }
            }, true).apply {
                showAsDropDown(it)
                changeTab(0)
                setOnDismissListener {
                    requireView().findViewById<TextView>(R.id.tv_source_of_supply).setTextColor(
                        ContextCompat.getColor(requireContext(), R.color.color3)
                    )
                    requireView().findViewById<ImageView>(R.id.iv_source_of_supply)
                        .setImageTint(R.color.color3)
                    changeTabView(0, true)
                }
            }
            changeTab(1)
        }
        // Same flow as the source tab, but the city goes into delivery and tab 2 is highlighted.
        requireView().findViewById<LinearLayout>(R.id.ll_place_of_receipt).setOnClickListener {
            CityPopuWindow(requireContext(), object : CityPopuWindow.SelectAddressListener {
                override fun select(province: String, city: String, die: String) {
                    delivery = city
                    requireView().findViewById<TextView>(R.id.tv_place_of_receipt).text = city
                    initData()
                }
            }, true).apply {
                showAsDropDown(it)
                changeTab(2)
                setOnDismissListener {
                    requireView().findViewById<TextView>(R.id.tv_place_of_receipt)
                        .setTextColor(
                            ContextCompat.getColor(requireContext(), R.color.color3)
                        )
                    requireView().findViewById<ImageView>(R.id.iv_place_of_receipt)
                        .setImageTint(R.color.color3)
                    changeTabView(2, true)
                }
            }
            changeTab(2)
        }
        // Each option's id becomes sort when it is picked; id 2 is the value loadProducts checks
        // before sending coordinates.
        integratedList = listOf(
            PopuListBean("综合", 1, true), PopuListBean("距离", 2, false),
            PopuListBean("近期上新", 3, false),
            PopuListBean("最多浏览", 4, false)
        )

        // Unlike the city tabs, this popup gets its dismiss listener before it is shown.
        requireView().findViewById<LinearLayout>(R.id.ll_sort).setOnClickListener {
            ListPopuWindow(requireActivity(), integratedList, object :
                ListPopuWindow.PopuItemListener {
                override fun onItemClick(bean: PopuListBean) {
                    sort = bean.id
                    requireView().findViewById<TextView>(R.id.tv_sort).text = bean.name
                    initData()
                }
            }).apply {
                setOnDismissListener {
                    requireView().findViewById<TextView>(R.id.tv_sort)
                        .setTextColor(
                            ContextCompat.getColor(requireContext(), R.color.color3)
                        )
                    requireView().findViewById<ImageView>(R.id.iv_sort).setImageTint(R.color.color3)
                    changeTabView(3, true)
                }
                showAsDropDown(it)
            }
            changeTab(3)
        }
        // A second bus key with the same effect: a full reload from page 1.
        LiveEventBus.get("caigou_changed", Boolean::class.javaObjectType).observe(this, Observer<Boolean> {
            initData()
        })
        // Read before the first load, so a later distance sort has coordinates to send.
        lng = BaseApp.instance.lng
        lat = BaseApp.instance.lat
        // First load runs with every filter still null.
        initData()
    }

    /**
     * Adds nothing beyond the base class; loading is driven from initView and the listeners, not
     * from resume.
     */
    override fun onResume() {
        super.onResume()
    }

    /**
     * Resets every filter to null and every tab label to its default text. The reload happens only
     * when the view exists (MainActivity calls this right after adding the fragment).
     */
    fun clearSetting() {
        productsTypeBean = null
        typeFirst = null
        typeSecond = null
        typeThird = null
        province = null
        city = null
        source = null
        delivery = null
        sort = null
        // view is null before the layout exists or after it is destroyed; then only the fields are
        // reset. page and isClear are not touched here, but initData sets page back to 1 on the
        // reload.
        if (view?.findViewById<TextView>(R.id.tv_variety) != null) {
            requireView().findViewById<TextView>(R.id.tv_variety).apply {
                text = "品类"
            }
            requireView().findViewById<TextView>(R.id.tv_source_of_supply).apply {
                text = "期望货源地"
            }
            requireView().findViewById<TextView>(R.id.tv_place_of_receipt).apply {
                text = "收货地"
            }
            requireView().findViewById<TextView>(R.id.tv_sort).apply {
                text = "排序"
            }

            // Besides the default labels, all four tabs go back to the unselected colour.
            requireView().findViewById<TextView>(R.id.tv_variety)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.color3))
            requireView().findViewById<ImageView>(R.id.iv_variety)
                .setImageTint(R.color.color3)
            requireView().findViewById<TextView>(R.id.tv_source_of_supply)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.color3))
            requireView().findViewById<ImageView>(R.id.iv_source_of_supply)
                .setImageTint(R.color.color3)
            requireView().findViewById<TextView>(R.id.tv_place_of_receipt)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.color3))
            requireView().findViewById<ImageView>(R.id.iv_place_of_receipt)
                .setImageTint(R.color.color3)
            requireView().findViewById<TextView>(R.id.tv_sort)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.color3))
            requireView().findViewById<ImageView>(R.id.iv_sort)
                .setImageTint(R.color.color3)
            initData()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the category screen's result counts; a cancelled screen or missing data leaves
        // every filter as it was.
        if (Activity.RESULT_OK == resultCode && requestCode == 1 && data != null) {
            isClear = false
            productsTypeBean = data.getSerializableExtra(MSG) as ProductsTypeBean
            productsTypeBean?.let { it ->
                requireView().findViewById<TextView>(R.id.tv_variety).apply {
                    text = it.name
                }
                // Maps the levels: superior becomes the first-level id, typeId the second, and the
                // child's typeId the third, which is null when no child was picked.
                typeFirst = it.superior
                typeSecond = it.typeId
                typeThird = it.childBean?.typeId
                initData()
            }
        }
    }

    /**
     * Greys all four tabs, then colours the one for pos (0 category, 1 source, 2 receipt, 3 sort);
     * any other value leaves all four grey.
     */
    fun changeTab(pos: Int) {
        requireView().findViewById<TextView>(R.id.tv_variety)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.color3))
        requireView().findViewById<ImageView>(R.id.iv_variety)
            .setImageTint(R.color.color3)
        requireView().findViewById<TextView>(R.id.tv_source_of_supply)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.color3))
        requireView().findViewById<ImageView>(R.id.iv_source_of_supply)
            .setImageTint(R.color.color3)
        requireView().findViewById<TextView>(R.id.tv_place_of_receipt)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.color3))
        requireView().findViewById<ImageView>(R.id.iv_place_of_receipt)
            .setImageTint(R.color.color3)
        requireView().findViewById<TextView>(R.id.tv_sort)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.color3))
        requireView().findViewById<ImageView>(R.id.iv_sort)
            .setImageTint(R.color.color3)
        when (pos) {
            0 -> {
                requireView().findViewById<TextView>(R.id.tv_variety)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
                requireView().findViewById<ImageView>(R.id.iv_variety)
                    .setImageTint(R.color.colorPrimary)
                changeTabView(0, false)
            }
            1 -> {
                requireView().findViewById<TextView>(R.id.tv_source_of_supply).setTextColor(
                    ContextCompat.getColor(
                        requireContext(), R.color.colorPrimary
                    )
                )
                requireView().findViewById<ImageView>(R.id.iv_source_of_supply)
                    .setImageTint(R.color.colorPrimary)
                changeTabView(0, false)
            }
            2 -> {
                requireView().findViewById<TextView>(R.id.tv_place_of_receipt).setTextColor(
                    ContextCompat.getColor(
                        requireContext(), R.color.colorPrimary
                    )
                )
                requireView().findViewById<ImageView>(R.id.iv_place_of_receipt)
                    .setImageTint(R.color.colorPrimary)
                changeTabView(0, false)
            }
            3 -> {
                requireView().findViewById<TextView>(R.id.tv_sort)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
                requireView().findViewById<ImageView>(R.id.iv_sort).setImageTint(R.color.colorPrimary)
                changeTabView(0, false)
            }
        }
    }

    /**
     * Declared inside the fragment, so it resolves the colour with the fragment's context and
     * needs the fragment attached; below Lollipop it does nothing and the icon keeps its colour.
     */
    fun ImageView.setImageTint(@ColorRes color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), color))
        }
    }

    fun changeTabView(pos: Int?, reset: Boolean) {
    }

    /**
     * Clearing and notifying before the request empties the list at once, so rows from old filters
     * do not show while the new first page loads.
     */
    private fun initData() {
        adapter.data.clear()
        adapter.notifyDataSetChanged()
        page = 1
        loadProducts()
    }

    private fun loadProducts() {
        // The first block handles the response; the second is the error path.
        request({
            // Coordinates are only sent when sorting by distance (sort id 2)
            val result = httpApi.selPurchase(
                page, typeFirst, typeSecond,
                typeThird, sort, source, delivery, null,
                null, if (sort == 2) lat else null, if (sort == 2) lng else null
            ).apiData()
            // Which spinner stops depends on page: a first-page load ends pull-to-refresh, any
            // later page ends load-more.
            closeRefresh(result.size)
            // Example: after two load-mores page is 3, so the third page is appended below the
            // first two. Any filter change resets page to 1, and the whole list is replaced.
            if (page == 1) {
                adapter.setList(result)
            } else {
                adapter.addData(result)
            }
        }, {
            closeRefresh(0)
            // Step back so the next load-more asks for the same page again.
            if (page > 1) page--
        })
    }

    /**
     * Picks the finish call from page rather than from how the load started, so a page-1 load is
     * always finished as a refresh.
     */
    private fun closeRefresh(size: Int) {
        // Returns early when the layout holds no refresh view.
        if (requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout) == null) {
            return
        }
        if (page == 1) {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                .finishRefresh()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                .finishLoadMore()
        }
    }
}
