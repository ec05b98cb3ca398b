/*
 * Shows the child categories of a ProductsTypeBean, passed under MSG, as items that wrap across
 * rows. It does this with a FlexboxLayoutManager and a ProductsTypeItemAdapter filled from the
 * bean's productsTypeList.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.ProductsTypeItemAdapter
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.ProductsTypeBean
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.showDark

/**
 * 三级分类品种
 */
class ProductThreeTypeActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_product_three_type

    override fun initView(savedInstanceState: Bundle?) {
        showDark()
        val productsType = intent.getSerializableExtra(MSG) as ProductsTypeBean
        if (productsType == null){
            finish()
        }
        // Flexbox wraps items of different widths onto new lines instead of placing them in a
        // fixed grid.
        val flexboxLayoutManager = FlexboxLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = flexboxLayoutManager
        val productsTypeAdapter = ProductsTypeItemAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = productsTypeAdapter
        // The list comes straight from the intent's bean, so no request is made.
        productsTypeAdapter.setList(productsType.productsTypeList)
    }
}
