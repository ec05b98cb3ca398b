/*
 * Inflates item_coupon rows for each CouponBean, but convert binds no data to any view.
 */
package com.meldarel.youxuan.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.CouponBean

class CouponAdapter: BaseQuickAdapter<CouponBean,BaseViewHolder>(R.layout.item_coupon) {
    override fun convert(holder: BaseViewHolder, item: CouponBean) {
    }
}
