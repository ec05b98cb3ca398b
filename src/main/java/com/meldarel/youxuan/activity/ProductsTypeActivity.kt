/*
 * Lets the user pick a variety under a category passed in MSG. initData requests the child types
 * whose superior is that category's typeId, with junior set to 0, and shows each one by name in a
 * TagFlowLayout. Tapping a tag stores the chosen child in productsTypeBean.childBean. When type is
 * 0 the updated bean goes back to the caller as a RESULT_OK result and the screen closes. Any
 * other type opens the goods list and leaves this screen open. A statusCode other than 1 shows the
 * server message as a toast.
 */
package com.meldarel.youxuan.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.CategoryBean
import com.meldarel.youxuan.bean.ProductsTypeBean
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.MSG1
import com.meldarel.youxuan.utils.jumpGoodsList
import com.meldarel.youxuan.utils.showDark
import com.meldarel.youxuan.utils.showToast
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

/**
 * 选择品种
 */
class ProductsTypeActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_products_type

    lateinit var productsTypeBean : ProductsTypeBean
    /**
     * Read from MSG1, defaulting to 0 when the extra is absent. A value of 0 returns the choice to
     * the caller, and any other value opens the goods list.
     */
    var type = 0
    override fun initView(savedInstanceState: Bundle?) {
        productsTypeBean = intent.getSerializableExtra(MSG) as ProductsTypeBean
        type = intent.getIntExtra(MSG1,0)

        showDark()
        findViewById<Toolbar>(R.id.toolbar).apply {
            this.setNavigationOnClickListener {
                finish()
            }
        }
        findViewById<TextView>(R.id.tv_title).apply {
            this.text = "选择${productsTypeBean.name}品种"
        }
        initData()
    }

    private fun initData() {
        request({
            val bean =httpApi.selProductsTypeList(superior = productsTypeBean.typeId, junior = 0)
            if (bean.statusCode == 1){
                val tfl_hotSearch = findViewById<TagFlowLayout>(R.id.tflHotSearch)
                tfl_hotSearch.adapter = object : TagAdapter<ProductsTypeBean>(bean.data) {
                    override fun getView(parent: FlowLayout?, position: Int, productsType: ProductsTypeBean?
                    ): View {
                        // Passing false uses the parent only for layout params and leaves adding
                        // the view to the flow layout.
                        val view = LayoutInflater.from(parent?.context)
                            .inflate(R.layout.item_products_item3, parent, false)
                        view.findViewById<TextView>(R.id.tvTag).text = productsType?.name
                        return view
                    }
                }
                tfl_hotSearch.setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
                    override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
                        // Position indexes the same bean.data list that the adapter displays, so
                        // the tapped tag maps to its child type.
                        productsTypeBean.childBean = bean.data!![position]
                        if (type == 0){ //选择品种
                            Intent().apply {
                                this.putExtra(MSG,productsTypeBean)
                                // The result is set before finish so the caller receives this
                                // intent, carrying the updated bean, when the screen closes.
                                setResult(RESULT_OK,this)
                            }
                            finish()
                        }else{      //品种列表
                            // The tapped category's typeId becomes childType and its superior
                            // becomes type. For example, typeId 5 under superior 1 gives childType
                            // 5 and type 1.
                            val categoryBean = CategoryBean(productsTypeBean.name,
                                childType = productsTypeBean.typeId, type = productsTypeBean.superior,
                                childBean = productsTypeBean.childBean)
                            jumpGoodsList(tfl_hotSearch.context, categoryBean)
                        }
                        return false
                    }
                })
            }else{
                showToast(bean.msg)
            }

        })
    }
}
