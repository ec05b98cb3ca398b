/*
 * Binds discounted goods in a paged list. LoadMoreModule lets the host attach load-more paging.
 * Each row shows the cover, the discount and original prices, the reduction text, stock and
 * shipping labels, and a sold-out overlay when no discounted stock is left.
 */
package com.meldarel.youxuan.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.GoodsBean
import com.meldarel.youxuan.utils.OFFICIAL_PHONE
import com.meldarel.youxuan.utils.officialLabel

class ChaozhiAdapter: BaseQuickAdapter<GoodsBean, BaseViewHolder>(R.layout.item_chaozhi),LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: GoodsBean) {
        holder.itemView.apply {
            // discountNum is compared as text, so only the exact string "0" shows the sold-out
            // overlay. Both branches keep iv_zhi visible, so only the overlay changes.
            if (item.discountNum=="0"){
                findViewById<RoundedImageView>(R.id.iv_qiangguangle).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_zhi).visibility = View.VISIBLE
            }else{
                findViewById<RoundedImageView>(R.id.iv_qiangguangle).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_zhi).visibility = View.VISIBLE
            }
            Glide.with(this).load(item.cover).into(findViewById<RoundedImageView>(R.id.iv_cover))
            findViewById<TextView>(R.id.tv_title).text = item.name
            findViewById<TextView>(R.id.tv_price).text = "￥" + item.discount
            findViewById<TextView>(R.id.tv_original_price).text = "￥" + item.price
            findViewById<TextView>(R.id.tv_discounts_p).text = "直降" + item.discountPercentage
            // The badge shows only when the seller's userId, read as a string, equals
            // OFFICIAL_PHONE. Its text still comes from officialLabel.
            findViewById<TextView>(R.id.tv_baoyou).visibility = if (item.userId.toString()== OFFICIAL_PHONE) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tv_baoyou).text = item.userId.officialLabel()
            // Only freightDetails 1 gives the nationwide free-shipping label; any other value,
            // null included, gives the partial one.
            findViewById<TextView>(R.id.tv_baoyou2).text = if (item.freightDetails==1) "全国包邮" else "部分包邮"
            findViewById<TextView>(R.id.tv_kucun).text = "库存："+ item.discountNum + "件"
        }
    }
}
