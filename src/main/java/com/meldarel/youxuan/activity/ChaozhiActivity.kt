/*
 * Shows a paged list of discounted goods from httpApi.discount in a RecyclerView, with
 * pull-to-refresh and load-more. initView wires the adapter and its listeners, then makes the
 * first load. Refresh and the first load both go through initData, which resets page to 1, while
 * load-more increments page before calling loadList. loadList replaces the list for page 1 and
 * appends for later pages. Tapping an item opens that goods' info by its productsId.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.gyf.immersionbar.ImmersionBar
import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.ChaozhiAdapter
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.GoodsBean
import com.meldarel.youxuan.utils.jumpGoodsInfo
import kotlinx.android.synthetic.main.activity_chaozhi.*

class ChaozhiActivity:BaseActivity() {
    // One-based page number sent to discount; initData, the load-more listener and loadList share
    // it, and loadList uses it to choose between replacing and appending.
    var page = 1
    lateinit var adapter: ChaozhiAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_chaozhi
    }

    override fun initView(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        iv_back.setOnClickListener { finish() }

        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = ChaozhiAdapter()
        recyclerView.adapter = adapter

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white)
        swipeRefreshLayout.setOnRefreshListener {
            initData()
        }

        // With this off, load-more is not triggered when the first page does not fill the screen.
        adapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        adapter.loadMoreModule.setOnLoadMoreListener {
            // The page is advanced before the request, so after page 1 the next load-more asks for
            // page 2.
            page++
            loadList()
        }

        adapter.setOnItemClickListener { adapter, _, position ->
            val goods = adapter.data[position] as GoodsBean
            jumpGoodsInfo(this, goods.productsId)
        }

        initData()
    }

    private fun initData() {
        page = 1
        loadList()
    }

    private fun loadList() {
        request({
            val list = httpApi.discount(page).apiData()
            // Only a page-1 load stops the refresh spinner; later pages are appended with addData.
            if (page == 1) {
                swipeRefreshLayout.isRefreshing = false
                adapter.setList(list)
            } else {
                adapter.addData(list)
            }
            // A page shorter than 10 items is taken as the last one, so load-more is ended instead
            // of asking for another page; a full page completes it, so the next one can load. This
            // comes after setList, which resets the load-more state.
            if (list.size < 10) {
                adapter.loadMoreModule.loadMoreEnd(true)
            } else {
                adapter.loadMoreModule.loadMoreComplete()
            }
        }, {
            // This block stops the refresh spinner and ends load-more, so neither is left running
            // when it is used.
            swipeRefreshLayout.isRefreshing = false
            adapter.loadMoreModule.loadMoreEnd(true)
        })
    }

}
