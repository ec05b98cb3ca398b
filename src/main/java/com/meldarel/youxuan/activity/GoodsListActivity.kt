/*
 * Shows a two-column grid of goods for the category passed in the intent, loading it page by page
 * from httpApi.selProducts. initView wires up pull-to-refresh, load-more, item clicks and the four
 * sort tabs, then starts the first load. The fields page, sort and sortType are shared state that
 * every request reads, so onClick sets sort and sortType before it calls initData. initData
 * restarts at page 1, and loadData either replaces the list or appends to it depending on the
 * page. changeTab recolours the tabs and changeTabView turns the direction arrows.
 */
package com.meldarel.youxuan.activity

import android.animation.ObjectAnimator
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.GoodsAdapter
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.CategoryBean
import com.meldarel.youxuan.bean.GoodsBean
import com.meldarel.youxuan.model.api.ApiException
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.dip2px
import com.meldarel.youxuan.utils.jumpGoodsInfo
import com.meldarel.youxuan.widget.GridItemDecoration
import kotlinx.android.synthetic.main.activity_goods_list.*

class GoodsListActivity: BaseActivity(), View.OnClickListener {

    // 1-based page number; load-more increments it before each request and initData resets it to
    // 1.
    var page = 1
    var sort: Int? = 1// 1.综合2.销量3.价格4.最新
    // Order within the chosen sort: null for the integrated tab; onClick sets 2 on the first tap
    // of a tab and 1 on a repeated tap.
    var sortType: Int? = null
    lateinit var adapter: GoodsAdapter
    lateinit var bean: CategoryBean

    override fun initView(savedInstanceState: Bundle?) {
        toolbar.setNavigationOnClickListener(View.OnClickListener { finish() })
        // The intent must carry a CategoryBean under MSG, and it must be assigned before initData
        // because loadData reads its type fields.
        bean = intent.getSerializableExtra(MSG) as CategoryBean
        tv_title.text = bean.name
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        recyclerView.addItemDecoration(GridItemDecoration(2, dip2px(12f).toInt(), true))
        adapter = GoodsAdapter()
        adapter.loadMoreModule.let {
            // Load-more is not triggered when the first page does not fill the screen.
            it.isEnableLoadMoreIfNotFullPage = false
            // The page is advanced before loadData, so the request asks for the next page.
            it.setOnLoadMoreListener { page ++
                loadData()
            }
        }
        recyclerView.adapter = adapter
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white)
        swipeRefreshLayout.setOnRefreshListener { initData() }
        // Each item is a GoodsBean; its productsId is passed to jumpGoodsInfo.
        adapter.setOnItemClickListener { adapter, view, position ->
            val goods = adapter.data[position] as GoodsBean
            jumpGoodsInfo(this, goods.productsId)
        }
        ll_integrated.setOnClickListener(this)
        ll_sales_volume.setOnClickListener(this)
        ll_price.setOnClickListener(this)
        ll_newest.setOnClickListener(this)
        initData()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_goods_list
    }

    private fun initData() {
        page = 1
        loadData()
    }

    private fun loadData() {
        request({
            // When the category has no child bean, a null typeId is sent.
            val response = httpApi.selProducts(page, bean.type, bean.childType, bean.childBean?.typeId, sort, sortType, null)
            val list = response.apiData()
            list?.let {
                // Page 1 replaces the whole list and stops the refresh spinner; later pages append
                // and mark that load-more step as complete.
                if (page == 1) {
                    swipeRefreshLayout.isRefreshing = false
                    adapter.setList(it)
                } else {
                    adapter.addData(it)
                    adapter.loadMoreModule.loadMoreComplete()
                }
            }
        },{
            // On failure, page 1 only stops the spinner; a later page ends load-more for this
            // list.
            if (page == 1) swipeRefreshLayout.isRefreshing = false
            else {
                if (it is ApiException) adapter.loadMoreModule.loadMoreEnd(true)
                adapter.loadMoreModule.loadMoreEnd(true)
            }
        })
    }

    override fun onClick(v: View?) {
        // This captures the previous sort before the branches overwrite it, so the old tab's arrow
        // is reset to 0 degrees.
        val type = sort
        changeTabView(type, true)
        // Tapping the already selected tab again switches the order and flips its arrow
        when (v!!.id) {
            R.id.ll_newest -> {
                changeTab(3)
                val cType = sortType
                // Example: from the integrated tab, the first tap here sets sort 4 and sortType 2
                // with the arrow at 0. A second tap sees 4 and 2, so it sets sortType 1 and
                // rotates the arrow to 180. A third tap sees sortType 1, so it returns to 2, and
                // the reset above sets the arrow back to 0.
                if (type != null && type == 4 && cType != null && cType == 2) {
                    sort = 4
                    sortType = 1
                    changeTabView(4, false)
                } else {
                    sort = 4
                    sortType = 2
                }
                initData()
            }
            R.id.ll_price -> {
                changeTab(2)
                val cType = sortType
                if (type != null && type == 3 && cType != null && cType == 2) {
                    sort = 3
                    sortType = 1
                    changeTabView(3, false)
                } else {
                    sort = 3
                    sortType = 2
                }
                initData()
            }
            R.id.ll_sales_volume -> {
                changeTab(1)
                val cType = sortType
                if (type != null && type == 2 && cType != null && cType == 2) {
                    changeTabView(2, false)
                    sort = 2
                    sortType = 1
                } else {
                    sort = 2
                    sortType = 2
                }
                initData()
            }
            R.id.ll_integrated -> {
                changeTab(0)
                // Re-tapping the integrated tab does nothing because it has no order to flip.
                if (type == null || type != 1) {
                    sort = 1
                    sortType = null
                    initData()
                }
            }

        }
    }

    // Sort codes 2, 3 and 4 map to their arrow images; code 1 or null has no arrow, so nothing
    // changes. When default is true the arrow snaps to 0; otherwise it animates from its current
    // rotation to 180 over 200 ms.
    private fun changeTabView(pos: Int?, default: Boolean) {
        var iv: ImageView? = null
        when(pos) {
            2 -> {
                iv = iv_sales_volume
            }
            3 -> {
                iv = iv_price
            }
            4 -> {
                iv = iv_newest
            }
        }
        iv?.let {
            if (default) {
                it.rotation = 0f
            } else {
                Log.d("objecAnimator","rotaion"+it.rotation)
                ObjectAnimator.ofFloat(it, "rotation",it.rotation, 180f).apply {
                    duration = 200
                    start()
                }
            }
        }
    }

    // Takes a tab index from 0 to 3, which is the sort code minus one. It greys every tab and then
    // highlights only the chosen one.
    private fun changeTab(pos: Int) {
        tv_integrated.setTextColor(ContextCompat.getColor(this, R.color.color3))
        tv_sales_volume.setTextColor(ContextCompat.getColor(this, R.color.color3))
        tv_price.setTextColor(ContextCompat.getColor(this, R.color.color3))
        tv_newest.setTextColor(ContextCompat.getColor(this, R.color.color3))
        setImageTint(iv_integrated, R.color.color3)
        setImageTint(iv_sales_volume, R.color.color3)
        setImageTint(iv_price, R.color.color3)
        setImageTint(iv_newest, R.color.color3)
        when(pos) {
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
        }
    }

    fun setImageTint(v: ImageView, @ColorRes color: Int) {
        // Below Lollipop the tint is skipped, so the icons keep their drawable colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            v.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this, color))
        }
    }
}
