/*
 * Shows a searchable goods list in a two-column grid, with pull-to-refresh, paged load-more and
 * four sort tabs. The CategoryBean from the intent supplies the category filters and the first
 * keyword. initView wires every listener, then calls initData. initData resets page to 1 and calls
 * loadData, which requests a page using the shared page, sort, sortType and keyword fields.
 * setData then either replaces the list or appends to it, depending on page. When a keyword search
 * returns nothing on the first page, an empty hint is shown above an unfiltered product list.
 */
package com.meldarel.youxuan.activity

import android.animation.ObjectAnimator
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.GoodsAdapter
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.CategoryBean
import com.meldarel.youxuan.bean.GoodsBean
import com.meldarel.youxuan.store.SearchHistoryStore
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.dip2px
import com.meldarel.youxuan.utils.jumpGoodsInfo
import com.meldarel.youxuan.widget.GridItemDecoration
import com.meldarel.youxuan.widget.OnSearchListener
import kotlinx.android.synthetic.main.activity_goods_seach.*

class GoodsSearchActivity : BaseActivity(), View.OnClickListener {

    // The page number starts at 1. initData resets it to 1, and load-more increments it before
    // loading, so setData and the failure lambda use page == 1 to tell a refresh from an append.
    var page = 1
    // Set once in initView from the MSG extra and read on every request for type and childType, so
    // it must be assigned before loadData runs.
    lateinit var bean: CategoryBean
    // Null or empty means no keyword filter. The value comes from the bean, then from each search
    // submission.
    var keyword: String? = null
    lateinit var headView: View

    /**
     * 排序字段：1 综合，2 销量，3 价格，4 最新
     * sortType 为排序方向（2 或 1），再次点击同一标签时切换
     */
    var sort: Int? = 1
    // Null while sort is 1. A first tap on a sort tab sets it to 2, and a second tap on the same
    // tab sets it to 1.
    var sortType: Int? = null
    lateinit var adapter: GoodsAdapter
    lateinit var loadMoreModule: BaseLoadMoreModule

    override fun initView(savedInstanceState: Bundle?) {
        ib_back.setOnClickListener {
            finish()
        }
        // The cast fails if the MSG extra is absent or holds another type.
        bean = intent.getSerializableExtra(MSG) as CategoryBean
        keyword = bean.keyword
        keyword?.let {
            search_view.setSearchContent(it)
        }
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        recyclerView.addItemDecoration(GridItemDecoration(2, dip2px(12f).toInt(), true))
        adapter = GoodsAdapter()
        loadMoreModule = adapter.loadMoreModule
        // Each load-more advances page before requesting, so the next request fetches the
        // following page and setData appends it.
        loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                page++
                loadData()
            }
        })
        headView = LayoutInflater.from(this).inflate(R.layout.item_search_empty, null)
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener { adapter, view, position ->
            val bean = adapter.data[position] as GoodsBean
            jumpGoodsInfo(this, bean.productsId)
        }
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white)
        // Pull-to-refresh restarts from page 1 with the current keyword and sort kept.
        swipeRefreshLayout.setOnRefreshListener {
            initData()
        }
        search_view.setSearchListener(object : OnSearchListener {
            override fun onSearch(v: View, text: Editable) {
                val query = text.toString().trim()
                // A blank search drops the keyword and reloads the whole category, and the history
                // is left untouched.
                if (query.isEmpty()) {
                    keyword = null
                    initData()
                } else {
                    keyword = query
                    //保存搜索历史
                    SearchHistoryStore.saveSearchHistory(keyword!!)
                    // Old results are cleared at once, so they don't stay visible while the new
                    // search is loading.
                    adapter.data.clear()
                    adapter.notifyDataSetChanged()

                    initData()
                }
            }
        })
        ll_integrated.setOnClickListener(this)
        ll_sales_volume.setOnClickListener(this)
        ll_price.setOnClickListener(this)
        ll_newest.setOnClickListener(this)
        initData()
    }

    private fun initData() {
        page = 1
        loadData()
    }

    private fun loadData() {
        request({
            ll_empty.visibility = View.GONE
            val response = httpApi.selProducts(
                page,
                bean.type,
                bean.childType,
                null,
                sort,
                sortType,
                keyword
            )
            // Declared var because the empty-result fallback below reuses it for the unfiltered
            // list.
            var data: List<GoodsBean>? = response.data
            // Status 1 carries data. Any other status after page 1 marks load-more as ended.
            if (response.statusCode == 1) {
                setData(data)
            } else if (page > 1) {
                // No more pages (or a refused one): load-more ends instead of staying in its
                // loading state.
                loadMoreModule.loadMoreEnd(true)
            }

            // Example: searching "x" returns status 0 on page 1. The spinner stops, ll_empty
            // appears, and a second request with every filter null and an empty keyword fills the
            // grid through setData. Because page is still 1, that list replaces the old one.
            // Without a keyword, status 0 only stops the spinner.
            if (response.statusCode == 0 && page == 1) {
                // 搜索无结果时展示空提示并加载不带条件的商品列表
                swipeRefreshLayout.isRefreshing = false
                if (!keyword.isNullOrEmpty()) {
                    ll_empty.visibility = View.VISIBLE
                    val fallbackResponse = httpApi.selProducts(page, null, null, null, null, null, "")
                    if (fallbackResponse.statusCode == 1) {
                        data = fallbackResponse.data
                        setData(data)
                    }
                }
            }
        }, {
            // Undoes whichever loading state is active: the refresh spinner on page 1, otherwise
            // the load-more footer.
            if (page == 1) {
                swipeRefreshLayout.isRefreshing = false
            } else {
                loadMoreModule.loadMoreFail()
            }
        })
    }

    private fun setData(apiData: List<GoodsBean>?) {
        // A null list leaves the grid and the loading indicators unchanged.
        apiData?.let { data ->
            if (page == 1) {
                swipeRefreshLayout.isRefreshing = false
                adapter.setList(data)
            } else {
                loadMoreModule.loadMoreComplete()
                adapter.addData(data)
            }
        }
    }

    override fun onClick(v: View?) {
        // Resets the arrow of the currently active sort to 0° before the new state is chosen. As a
        // result, the animation in changeTabView always starts from 0°.
        changeTabView(sort, true)
        when (v!!.id) {
            R.id.ll_integrated -> {
                changeTab(0)
                // Integrated has no direction, so tapping it again while already active doesn't
                // reload.
                if (sort != 1) {
                    sort = 1
                    sortType = null
                    initData()
                }
            }

            R.id.ll_sales_volume -> {
                changeTab(1)
                // Example: the first tap on sales sets sort 2 and sortType 2. The second tap sees
                // 2/2, switches to sortType 1 and turns the arrow to 180°. A third tap finds
                // sortType 1, so it falls to else and goes back to 2. Every tap reloads from page
                // 1.
                if (sort == 2 && sortType == 2) {
                    changeTabView(2, false)
                    sort = 2
                    sortType = 1
                } else {
                    sort = 2
                    sortType = 2
                }
                initData()
            }

            R.id.ll_price -> {
                changeTab(2)
                if (sort == 3 && sortType == 2) {
                    sort = 3
                    sortType = 1
                    changeTabView(3, false)
                } else {
                    sort = 3
                    sortType = 2
                }
                initData()
            }

            R.id.ll_newest -> {
                changeTab(3)
                if (sort == 4 && sortType == 2) {
                    sort = 4
                    sortType = 1
                    changeTabView(4, false)
                } else {
                    sort = 4
                    sortType = 2
                }
                initData()
            }

            else -> {
            }
        }
    }

    /**
     * !reset 传入目前页面sort参数类型，直接渲染对应箭头UI
     * !!reset 传入上一页面sort参数类型，反向渲染对应箭头UI
     */
    private fun changeTabView(pos: Int?, reset: Boolean) {
        // Only sorts 2 to 4 have an arrow. Integrated (1) or null selects nothing, so the call
        // does nothing.
        val view = when (pos) {
            2 -> iv_sales_volume
            3 -> iv_price
            4 -> iv_newest
            else -> null
        }
        view?.let {
            if (reset) {
                it.rotation = 0f
            } else {
                Log.d("objecAnimator", "rotaion" + it.rotation)
                // Rotates from the current angle to 180° over 200 ms. After the reset in onClick,
                // this is always 0° to 180°.
                val animator = ObjectAnimator.ofFloat(it, "rotation", it.rotation, 180f)
                animator.duration = 200
                animator.start()
            }

        }

    }

    // Takes a tab index from 0 to 3, which equals sort minus 1. Every label and icon is first
    // painted color3, then only the chosen one is painted colorPrimary. Any other index leaves all
    // tabs unhighlighted.
    private fun changeTab(pos: Int) {
        tv_integrated.setTextColor(ContextCompat.getColor(this, R.color.color3))
        tv_sales_volume.setTextColor(ContextCompat.getColor(this, R.color.color3))
        tv_price.setTextColor(ContextCompat.getColor(this, R.color.color3))
        tv_newest.setTextColor(ContextCompat.getColor(this, R.color.color3))
        setImageTint(iv_integrated, R.color.color3)
        setImageTint(iv_sales_volume, R.color.color3)
        setImageTint(iv_price, R.color.color3)
        setImageTint(iv_newest, R.color.color3)
        when (pos) {
            0 -> {
                tv_integrated.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                setImageTint(iv_integrated, R.color.colorPrimary)
            }

            1 -> {
                tv_sales_volume.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                setImageTint(iv_sales_volume, R.color.colorPrimary)
            }

            2 -> {
                tv_price.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                setImageTint(iv_price, R.color.colorPrimary)
            }

            3 -> {
                tv_newest.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                setImageTint(iv_newest, R.color.colorPrimary)
            }
            else -> {
            }
        }
    }

    fun setImageTint(v: ImageView, @ColorRes color: Int) {
        // The tint is set only on API 21 and above. On older versions, the icons keep their
        // drawable colours, and only the text colour marks the active tab.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            v.imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(this, color))
        }
    }

    override fun getLayoutId() = R.layout.activity_goods_seach
}
