/*
 * Shows the screen after an order review is submitted, with a two-column grid of products loaded
 * from httpApi.selProducts and buttons to go home or open the review page. initView must run
 * first, because it sets the lateinit adapter and orderBean that loadData and the click handlers
 * use.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager

import com.gyf.immersionbar.ImmersionBar
import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.GoodsAdapter
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.GoodsBean
import com.meldarel.youxuan.bean.OrderBean
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.dip2px
import com.meldarel.youxuan.utils.jumpGoodsInfo
import com.meldarel.youxuan.utils.jumpGoodsReview
import com.meldarel.youxuan.utils.jumpMain
import com.meldarel.youxuan.widget.GridItemDecoration
import kotlinx.android.synthetic.main.activity_evaluate_success.*

/**
 * 评价成功界面
 */
class EvaluateSuccessActivity : BaseActivity() {
    lateinit var adapter: GoodsAdapter
    lateinit var orderBean: OrderBean
    override fun getLayoutId(): Int {
        return R.layout.activity_evaluate_success
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The launching intent must carry an OrderBean under MSG, because the non-null cast throws
        // if the extra is missing or of another type.
        orderBean = intent.getSerializableExtra(MSG) as OrderBean
        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .autoStatusBarDarkModeEnable(true, 0.2f).init()
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        // The 12dp spacing is converted to pixels, and its column count of 2 matches the span
        // count of the GridLayoutManager above.
        recyclerView.addItemDecoration(GridItemDecoration(2, dip2px(12f).toInt(), true))
        adapter = GoodsAdapter()
        adapter.setOnItemClickListener { _adapter, _, position ->
            jumpGoodsInfo(this, (_adapter.data[position] as GoodsBean).productsId)
        }
        recyclerView.adapter = adapter
        initData()
        tv_back_home.setOnClickListener {
            jumpMain(this)
        }
        tv_look_order.setOnClickListener {
            // The order's goodsId is converted with toInt before it is passed to the review page.
            jumpGoodsReview(this, orderBean.goodsId.toInt())
        }
    }

    private fun initData() {
        loadData()
    }

    /**
     * 加载商品显示
     */
    private fun loadData() {
        // selProducts is called with 1 and every other argument null. The returned list replaces
        // the adapter contents only when apiData is non-null, and the error block is empty, so a
        // failed call leaves the grid unchanged.
        request({
            val baseBean = httpApi.selProducts(1, null, null, null, null, null, null)
            val list = baseBean.apiData()
            if (list != null) {
                adapter.setList(list)
            }
        }, {

        })
    }
}
