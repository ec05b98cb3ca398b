/*
 * Supplies purchase-order rows by inflating item_purchase_order for each GoodsBean in the list.
 */
package com.meldarel.youxuan.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.GoodsBean

/**
 * 采购单
 */
class PurchaseOrderAdapter :
    BaseQuickAdapter<GoodsBean, BaseViewHolder>(R.layout.item_purchase_order) {
    /**
     * Writes nothing into the row, so every item shows the layout as inflated.
     */
    override fun convert(helper: BaseViewHolder, item: GoodsBean) {


    }


}
