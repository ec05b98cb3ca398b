/*
 * Draws the vertical list of category tabs, where each ProductsTypeBean's selected flag decides
 * how its row looks. setSelected is the only place here that changes those flags: it clears every
 * flag, marks one row and redraws the whole list, so convert always reflects the current flags.
 */
package com.meldarel.youxuan.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.ProductsTypeBean

class ClassifyTabAdapter : BaseQuickAdapter<ProductsTypeBean,BaseViewHolder>(R.layout.item_classify_tab){
    /**
     * A selected row gets a white background, a visible indicator, a 17sp title in color3. Any
     * other row gets colorF68, a 15sp title in color9, and an indicator set to INVISIBLE, so the
     * row keeps its layout space.
     */
    override fun convert(helper: BaseViewHolder, item: ProductsTypeBean) {
        if(item.selected){
            helper.itemView.findViewById<LinearLayout>(R.id.ll_content).setBackgroundResource(R.color.white)
            helper.itemView.findViewById<View>(R.id.v_select).visibility = View.VISIBLE
            helper.itemView.findViewById<TextView>(R.id.tv_title).textSize = 17f
            helper.itemView.findViewById<TextView>(R.id.tv_title).setTextColor(
                ContextCompat.getColor(helper.itemView.context,R.color.color3))
        }else{
            helper.itemView.findViewById<LinearLayout>(R.id.ll_content).setBackgroundResource(R.color.colorF68)
            helper.itemView.findViewById<View>(R.id.v_select).visibility = View.INVISIBLE
            helper.itemView.findViewById<TextView>(R.id.tv_title).textSize = 15f
            helper.itemView.findViewById<TextView>(R.id.tv_title).setTextColor(
                ContextCompat.getColor(helper.itemView.context,R.color.color9))
        }
        helper.itemView.findViewById<TextView>(R.id.tv_title).text = item.name
    }

    /**
     * Tapping the tab that is already selected does nothing. Otherwise, if tab 0 is selected and
     * tab 2 is tapped, every flag is cleared, tab 2 is set, and every row rebinds. After the call,
     * exactly one item is selected.
     */
    fun setSelected(position:Int){
        val item = data[position]
        if(!item.selected){
            clearAllSelected()
            item.selected = true
            // A full refresh is used because the row that loses its selection may be any row.
            notifyDataSetChanged()
        }
    }

    private fun clearAllSelected(){
        for (productsTypeBean in data) {
            productsTypeBean.selected = false
        }
    }
}
