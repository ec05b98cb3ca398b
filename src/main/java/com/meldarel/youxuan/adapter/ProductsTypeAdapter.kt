/*
 * Binds each ProductsTypeItemBean section to a row with its name as a heading and a three-column
 * grid of its productsTypeList, drawn by ProductsTypeItemAdapter. Taps on a grid cell are routed
 * by startType: zero goes to jumpProductsType with a final argument of 1. Otherwise, the "全部"
 * entry is wrapped in a CategoryBean for jumpGoodsList, and any other entry goes to
 * jumpProductsType with 0.
 */
package com.meldarel.youxuan.adapter

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.CategoryBean
import com.meldarel.youxuan.bean.ProductsTypeBean
import com.meldarel.youxuan.bean.ProductsTypeItemBean
import com.meldarel.youxuan.utils.jumpGoodsList
import com.meldarel.youxuan.utils.jumpProductsType

class ProductsTypeAdapter(activity: FragmentActivity, startType: Int) :
    BaseQuickAdapter<ProductsTypeItemBean, BaseViewHolder>(R.layout.item_products_type) {
    /**
     * Set from the constructor argument in init. It picks which navigation path a tap on a cell
     * takes.
     */
    var startType=0;

    var titleType="";


    /**
     * Kept for jumpProductsType, which takes the FragmentActivity rather than the item view's
     * context.
     */
    val activity:FragmentActivity

    init {
        this.startType=startType;
        this.activity=activity;
    }

    override fun convert(helper: BaseViewHolder, item: ProductsTypeItemBean) {
        with(helper.itemView) {
            findViewById<TextView>(R.id.tv_title).text = item.name
            // A null or empty name sets the heading to GONE, so it takes no space in the row.
            findViewById<TextView>(R.id.tv_title).visibility = if (item.name.isNullOrEmpty()) View.GONE else View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_item).layoutManager = GridLayoutManager(context, 3)
            // A fresh inner adapter and click listener are made on every bind, so a recycled row
            // never keeps the previous section's list or handler.
            val productsTypeItemAdapter = ProductsTypeItemAdapter()
            findViewById<RecyclerView>(R.id.rv_item).adapter = productsTypeItemAdapter
            productsTypeItemAdapter.setList(item.productsTypeList)
            productsTypeItemAdapter.setOnItemClickListener { adapter, view, position ->
                val bean = adapter.data[position] as ProductsTypeBean
                if(startType==0) {
                    jumpProductsType(activity, bean,startType,1)
                }
                else{
                     if(bean.name=="全部"){
                         // Carries the tapped entry's name, typeId, superior and childBean into a
                         // CategoryBean, with 0 and two nulls in the other slots.
                         val beanParent: CategoryBean = CategoryBean(
                             bean.name,
                             0,
                             bean.typeId, bean.superior,null,null,bean.childBean
                         )
                         jumpGoodsList(context, beanParent);
                     }
                    else {
                         jumpProductsType(activity, bean,startType,0)
                }
                }

            }

        }
    }

    /**
     * Clears selected on every child of every section before marking the given bean, so at most
     * one entry stays selected. notifyDataSetChanged then rebinds every row, and the new inner
     * adapters read the updated flags.
     */
    private  fun  changeSelectChange(bean:ProductsTypeBean){
        for (section in data) {
            for (childBean in section.productsTypeList) {
                childBean.selected=false
            }
        }
        bean.selected=true
        notifyDataSetChanged()

    }
}
