/*
 * Binds each ProductsNormsBean row of item_wu_liu. The title joins norms, the price with a yuan
 * sign, and the unit, and the description maps freightDetails to a shipping text.
 */
package com.meldarel.youxuan.activity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.ProductsNormsBean
import kotlinx.android.synthetic.main.item_wu_liu.view.*

class WuliuAdapter:BaseQuickAdapter<ProductsNormsBean,BaseViewHolder>(R.layout.item_wu_liu) {
    override fun convert(holder: BaseViewHolder, item: ProductsNormsBean) {
        holder.itemView.apply {
            tv_title.text="${item.norms} ￥${item.price}/${item.unit}"
            // Codes 1, 2 and 3 each pick their own text; any other value keeps the nationwide
            // free-shipping default.
            var str="全国包邮"
            if(item.freightDetails==1){
                str="全国包邮"
            }else if(item.freightDetails==3){
                str="除港澳台、新疆、西藏地区包邮"
            }else if(item.freightDetails==2){
                str="运费暂不确定，待双方协商"
            }
            tv_desc.text=str
        }
    }
}
