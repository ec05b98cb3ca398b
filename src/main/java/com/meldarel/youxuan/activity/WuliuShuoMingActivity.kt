/*
 * Shows the freight details of one product. It reads a GoodsInfoBean from the intent under MSG and
 * lists its productsNormsList in a vertical RecyclerView through WuliuAdapter.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.GoodsInfoBean
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.showDark
import kotlinx.android.synthetic.main.activity_wuliu_shuo_ming.*

class WuliuShuoMingActivity:BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_wuliu_shuo_ming

    override fun initView(savedInstanceState: Bundle?) {
        // The cast throws if the extra is missing or of another type, so callers must pass a
        // GoodsInfoBean under MSG.
        goodsInfoBean = intent.getSerializableExtra(MSG) as GoodsInfoBean
        showDark()
        toolbar.setNavigationOnClickListener {
            finish()
        }
        tv_title.text="运费详情"
        val adapter = WuliuAdapter()
        recyclerView.layoutManager= LinearLayoutManager(this)
        recyclerView.adapter=adapter
        adapter.setList(goodsInfoBean.productsNormsList)
    }

    lateinit var goodsInfoBean: GoodsInfoBean
}
