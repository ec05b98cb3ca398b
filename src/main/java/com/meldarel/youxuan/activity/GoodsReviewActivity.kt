/*
 * Shows a product's reviews in a pull-to-refresh list and the average star rating of the loaded
 * reviews. initView reads the product id from the MSG intent extra, sets up the list and the
 * refresh listener, then calls initData. initData resets page to 1 and runs loadComment.
 * loadComment fetches one page inside request, then replaces or appends the adapter's data
 * depending on page, and recomputes the rating header from the page just loaded.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.gyf.immersionbar.ImmersionBar
import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.GoodsReviewAdapter
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.utils.MSG
import kotlinx.android.synthetic.main.activity_goods_review.*
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class GoodsReviewActivity : BaseActivity(){
    lateinit var adapter: GoodsReviewAdapter
    var productsId:Int = 0
    /**
     * Page number sent to selComment; when it is 1 the adapter's list is replaced rather than
     * appended to.
     */
    var page:Int = 1
    override fun getLayoutId(): Int {
        return R.layout.activity_goods_review
    }

    override fun initView(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarView(v_status)
            .autoStatusBarDarkModeEnable(true, 0.2f).init()
        toolbar.setNavigationOnClickListener { finish() }
        tv_title.text = getString(R.string.review)
        productsId = intent.getIntExtra(MSG, 0)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = GoodsReviewAdapter()
        recyclerView.adapter = adapter
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white)
        swipeRefreshLayout.setOnRefreshListener {
            initData()
        }
        initData()
    }

    private fun initData(){
        page = 1
        loadComment()
    }
    fun loadComment(){
        request({
            val comments = httpApi.selComment(page, null, productsId, productsId, 1).apiData()
            finishRefresh(true)
            if (page == 1){
                adapter.setList(comments)
            }else{
                adapter.addData(comments)
            }
            comments?.let {
                // Skips the rating update on an empty page, so the division below never runs with
                // zero comments.
                if (comments.size >= 1){
                    // average star rating of the loaded comments
                    var star = 0f
                    it.forEach { comment ->
                        star += comment.star
                    }
                    val aveStar = star / comments.size
                    // Locale.ROOT fixes the decimal separator to a dot, so starStr.toFloat() below
                    // can parse it; e.g. stars 4, 5 and 5 average 4.666…, which is formatted as
                    // 4.7.
                    val format = DecimalFormat(".0", DecimalFormatSymbols(Locale.ROOT))
                    val starStr = format.format(aveStar)
                    tv_star.text = starStr
                    // material_rating_bar gets the unrounded average, while rating_bar gets the
                    // one-decimal value.
                    material_rating_bar.rating =aveStar
                    rating_bar.setStarRating(starStr.toFloat())
                }
            }

        }){
            finishRefresh(false)
        }
    }

    private fun finishRefresh(b: Boolean) {
        if (page == 1){
            swipeRefreshLayout.isRefreshing = false
        }
    }
}
