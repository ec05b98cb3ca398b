/*
 * Binds one refund or after-sales status entry (SalesInfoBean) to a recycled row of the
 * item_sales_info layout. convert first puts every optional section back to a default. It then
 * picks a branch by item.type (2, 3 or 4) and by item.state, filling the avatar, name, time and
 * headline and turning on only the detail rows that state needs. For type 3 it rewrites reason and
 * sellerNotes on the bean itself before any branch reads them. Last, it fills a nested
 * three-column image grid with SalesImageAdapter from whichever voucher field is chosen.
 */
package com.meldarel.youxuan.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.SalesInfoBean
import com.meldarel.youxuan.utils.GsonUtil

/**
 * BaseQuickAdapter inflates R.layout.item_sales_info for each row and calls convert with the bean
 * at that position. The class keeps no fields of its own, so everything a row shows comes from the
 * bean passed in and from the view being reused.
 */
class SalesInfoAdapter : BaseQuickAdapter<SalesInfoBean, BaseViewHolder>(R.layout.item_sales_info) {
    /**
     * Every view is looked up through holder.itemView inside apply, so the bare visibility and
     * context below belong to the item view. The steps run in a fixed order: reset, then the type
     * and state branch, then the voucher grid. For any type other than 2, 3 or 4, or any state the
     * matching when does not list, no branch runs and only the reset and the voucher grid apply.
     */
    override fun convert(holder: BaseViewHolder, item: SalesInfoBean) {
        holder.itemView.apply {
            // Rows are recycled and each branch only turns sections on, never off. Without this
            // reset, a detail row shown for an earlier bean would stay visible on a row whose
            // state does not use it. fl_content starts visible because the short states hide it
            // again themselves.
            findViewById<FrameLayout>(R.id.fl_content).visibility= View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_sales).visibility= View.GONE
            findViewById<LinearLayout>(R.id.ll_sales_type).visibility= View.GONE
            findViewById<LinearLayout>(R.id.ll_sales_price).visibility= View.GONE
            findViewById<LinearLayout>(R.id.ll_reason).visibility= View.GONE
            findViewById<LinearLayout>(R.id.ll_notes).visibility= View.GONE
            // Type 2 handles four states and uses the refund wording. States 1 and 2 show the
            // buyer's headImage and nickName, while states 3 and 4 show the seller's image and
            // name.
            if (item.type == 2) {
                when (item.state) {
                    // The full form: ll_sales carries cancelId under the number label, and the
                    // price, reason and notes rows are switched on. Unlike type 3, item.reason
                    // here is shown exactly as received.
                    1 -> {
                        // 已申请退款
                        Glide.with(this)
                            .load(item.headImage)
                            .into(findViewById<RoundedImageView>(R.id.iv_avatar))
                        findViewById<TextView>(R.id.tv_name).text = item.nickName
                        findViewById<TextView>(R.id.tv_time).text = item.createTime
                        findViewById<TextView>(R.id.tv_content).text = "已申请退款"
                        // takes the item view's own visibility
                        findViewById<LinearLayout>(R.id.ll_sales).visibility= visibility
                        findViewById<TextView>(R.id.tv_sales).text = "退款编号"
                        findViewById<TextView>(R.id.tv_sales_number).text = item.cancelId
                        findViewById<LinearLayout>(R.id.ll_sales_price).visibility= View.VISIBLE
                        // The price row is the currency sign joined to item.price by string
                        // concatenation, so whatever text item.price turns into follows the sign
                        // with no formatting.
                        findViewById<TextView>(R.id.tv_sales_price).text = "￥" +item.price
                        findViewById<LinearLayout>(R.id.ll_reason).visibility= View.VISIBLE
                        findViewById<TextView>(R.id.tv_reason_title).text = "退款原因"
                        findViewById<TextView>(R.id.tv_reason).text = item.reason
                        findViewById<LinearLayout>(R.id.ll_notes).visibility= View.VISIBLE
                        findViewById<TextView>(R.id.tv_notes_title).text = "补充说明"
                        findViewById<TextView>(R.id.tv_notes).text = item.notes
                    }
                    // Short form: fl_content is hidden, so only the avatar, name and time sections
                    // stay on screen. tv_content is still given its text.
                    2 -> {
                        // 已取消退款
                        Glide.with(this)
                            .load(item.headImage)
                            .into(findViewById<RoundedImageView>(R.id.iv_avatar))
                        findViewById<TextView>(R.id.tv_name).text = item.nickName
                        findViewById<TextView>(R.id.tv_time).text = item.createTime
                        // This undoes the VISIBLE set by the reset above. It is the only thing
                        // that tells the short states apart from the full ones in layout.
                        findViewById<FrameLayout>(R.id.fl_content).visibility= View.GONE
                        findViewById<TextView>(R.id.tv_content).text = "已取消退款"
                    }
                    // A rejection reuses the same rows with new labels. ll_sales shows
                    // sellerReason instead of a number, and ll_sales_type shows sellerNotes. The
                    // price, reason and notes rows stay hidden from the reset.
                    3 -> {
                        // 已拒绝退款
                        Glide.with(this)
                            .load(item.sellerHeadImage)
                            .into(findViewById<RoundedImageView>(R.id.iv_avatar))
                        findViewById<TextView>(R.id.tv_name).text = item.sellerNickName
                        findViewById<TextView>(R.id.tv_time).text = item.createTime
                        findViewById<TextView>(R.id.tv_content).text = "已拒绝退款"
                        // ll_sales is set VISIBLE outright here, not copied from the item view as
                        // in state 1.
                        findViewById<LinearLayout>(R.id.ll_sales).visibility= View.VISIBLE
                        findViewById<TextView>(R.id.tv_sales).text = "拒绝原因"
                        findViewById<TextView>(R.id.tv_sales_number).text = item.sellerReason
                        findViewById<LinearLayout>(R.id.ll_sales_type).visibility= View.VISIBLE
                        findViewById<TextView>(R.id.tv_sales_title).text = "补充说明"
                        findViewById<TextView>(R.id.tv_sales_type).text = item.sellerNotes
                    }
                    // Same short form as state 2, but the avatar and name come from the seller
                    // fields.
                    4 -> {
                        // 已同意退款
                        Glide.with(this)
                            .load(item.sellerHeadImage)
                            .into(findViewById<RoundedImageView>(R.id.iv_avatar))
                        findViewById<TextView>(R.id.tv_name).text = item.sellerNickName
                        findViewById<TextView>(R.id.tv_time).text = item.createTime
                        findViewById<FrameLayout>(R.id.fl_content).visibility= View.GONE
                        findViewById<TextView>(R.id.tv_content).text = "已同意退款"
                    }
                }
            } else if (item.type == 3) {
                // a seller reason replaces the reason; missing seller notes fall back to the sale reason
                if (!item.sellerReason.isNullOrEmpty()) {
                    // Writes into the bean, not just the view. The tv_reason lines in states 1 and
                    // 7 below read item.reason and so show the seller's reason whenever one
                    // exists. The change also stays on the list item after this call.
                    item.reason = item.sellerReason
                }
                if (item.sellerNotes.isNullOrEmpty()) {
                    // Example: with sellerNotes null and saleReason "a", sellerNotes becomes "a".
                    // With both null it becomes "无". Because the value is stored back, a later
                    // rebind finds sellerNotes non-empty and leaves it as is, so repeated binds
                    // give the same text.
                    item.sellerNotes = item.saleReason ?: "无"
                }
                // Type 3 covers ten states with the after-sales wording. States 1 and 7 use the
                // full form, states 3, 9 and 10 the seller-reason form, and states 2, 4, 5, 6 and
                // 8 the short form.
                when (item.state) {
                    // Same rows as the refund state 1, but tv_reason may now hold sellerReason
                    // because of the rewrite above.
                    1 -> {
                        // 已申请售后
                        Glide.with(this)
                            .load(item.headImage)
                            .into(findViewById<RoundedImageView>(R.id.iv_avatar))
                        findViewById<TextView>(R.id.tv_name).text = item.nickName
                        findViewById<TextView>(R.id.tv_time).text = item.createTime
                        findViewById<TextView>(R.id.tv_content).text = "已申请售后"
                        findViewById<LinearLayout>(R.id.ll_sales).visibility= visibility
                        findViewById<TextView>(R.id.tv_sales).text = "售后编号"
                        findViewById<TextView>(R.id.tv_sales_number).text = item.cancelId
                        findViewById<LinearLayout>(R.id.ll_sales_price).visibility= View.VISIBLE
                        findViewById<TextView>(R.id.tv_sales_price).text = "￥" +item.price
                        findViewById<LinearLayout>(R.id.ll_reason).visibility= View.VISIBLE
                        findViewById<TextView>(R.id.tv_reason_title).text = "售后原因"
                        findViewById<TextView>(R.id.tv_reason).text = item.reason
                        findViewById<LinearLayout>(R.id.ll_notes).visibility= View.VISIBLE
                        findViewById<TextView>(R.id.tv_notes_title).text = "补充说明"
                        findViewById<TextView>(R.id.tv_notes).text = item.notes
                    }
                    // Short form with the buyer's image and name.
                    2 -> {
                        // 已取消售后
                        Glide.with(this)
                            .load(item.headImage)
                            .into(findViewById<RoundedImageView>(R.id.iv_avatar))
                        findViewById<TextView>(R.id.tv_name).text = item.nickName
                        findViewById<TextView>(R.id.tv_time).text = item.createTime
                        findViewById<FrameLayout>(R.id.fl_content).visibility= View.GONE
                        findViewById<TextView>(R.id.tv_content).text = "已取消售后"
                    }
                    // sellerNotes shown here may be the saleReason or "无" filled in above, not the
                    // seller's own text.
                    3 -> {
                        // 已拒绝售后
                        Glide.with(this)
                            .load(item.sellerHeadImage)
                            .into(findViewById<RoundedImageView>(R.id.iv_avatar))
                        findViewById<TextView>(R.id.tv_name).text = item.sellerNickName
                        findViewById<TextView>(R.id.tv_time).text = item.createTime
                        findViewById<TextView>(R.id.tv_content).text = "已拒绝售后"
                        findViewById<LinearLayout>(R.id.ll_sales).visibility= View.VISIBLE
                        findViewById<TextView>(R.id.tv_sales).text = "拒绝原因"
                        findViewById<TextView>(R.id.tv_sales_number).text = item.sellerReason
                        findViewById<LinearLayout>(R.id.ll_sales_type).visibility= View.VISIBLE
                        findViewById<TextView>(R.id.tv_sales_title).text = "补充说明"
                        findViewById<TextView>(R.id.tv_sales_type).text = item.sellerNotes
                    }
                    // Short form with the seller's image and name.
                    4 -> {
                        // 已同意售后
                        Glide.with(this)
                            .load(item.sellerHeadImage)
                            .into(findViewById<RoundedImageView>(R.id.iv_avatar))
                        findViewById<TextView>(R.id.tv_name).text = item.sellerNickName
                        findViewById<TextView>(R.id.tv_time).text = item.createTime
                        findViewById<FrameLayout>(R.id.fl_content).visibility= View.GONE
                        findViewById<TextView>(R.id.tv_content).text = "已同意售后"
                    }
                    // States 5 and 6 take the avatar from sellerHeadImage but the name from
                    // nickName. The avatar and the name shown can therefore come from different
                    // fields.
                    5 -> {
                        // 订单取消
                        Glide.with(this)
                            .load(item.sellerHeadImage)
                            .into(findViewById<RoundedImageView>(R.id.iv_avatar))
                        findViewById<TextView>(R.id.tv_name).text = item.nickName
                        findViewById<TextView>(R.id.tv_time).text = item.createTime
                        findViewById<FrameLayout>(R.id.fl_content).visibility= View.GONE
                        findViewById<TextView>(R.id.tv_content).text = "订单取消"
                    }
                    6 -> {
                        // 无法寄回
                        Glide.with(this)
                            .load(item.sellerHeadImage)
                            .into(findViewById<RoundedImageView>(R.id.iv_avatar))
                        findViewById<TextView>(R.id.tv_name).text = item.nickName
                        findViewById<TextView>(R.id.tv_time).text = item.createTime
                        findViewById<FrameLayout>(R.id.fl_content).visibility= View.GONE
                        findViewById<TextView>(R.id.tv_content).text = "无法寄回"
                    }
                    // Identical rows and labels to state 1; only the headline text differs.
                    7 -> {
                        // 等待验货
                        Glide.with(this)
                            .load(item.headImage)
                            .into(findViewById<RoundedImageView>(R.id.iv_avatar))
                        findViewById<TextView>(R.id.tv_name).text = item.nickName
                        findViewById<TextView>(R.id.tv_time).text = item.createTime
                        findViewById<TextView>(R.id.tv_content).text = "等待验货"
                        findViewById<LinearLayout>(R.id.ll_sales).visibility= visibility
                        findViewById<TextView>(R.id.tv_sales).text = "售后编号"
                        findViewById<TextView>(R.id.tv_sales_number).text = item.cancelId
                        findViewById<LinearLayout>(R.id.ll_sales_price).visibility= View.VISIBLE
                        findViewById<TextView>(R.id.tv_sales_price).text = "￥" +item.price
                        findViewById<LinearLayout>(R.id.ll_reason).visibility= View.VISIBLE
                        findViewById<TextView>(R.id.tv_reason_title).text = "售后原因"
                        findViewById<TextView>(R.id.tv_reason).text = item.reason
                        findViewById<LinearLayout>(R.id.ll_notes).visibility= View.VISIBLE
                        findViewById<TextView>(R.id.tv_notes_title).text = "补充说明"
                        findViewById<TextView>(R.id.tv_notes).text = item.notes
                    }
                    // Binds exactly as state 4 does.
                    8 -> {
                        // 已同意售后
                        Glide.with(this)
                            .load(item.sellerHeadImage)
                            .into(findViewById<RoundedImageView>(R.id.iv_avatar))
                        findViewById<TextView>(R.id.tv_name).text = item.sellerNickName
                        findViewById<TextView>(R.id.tv_time).text = item.createTime
                        findViewById<FrameLayout>(R.id.fl_content).visibility= View.GONE
                        findViewById<TextView>(R.id.tv_content).text = "已同意售后"
                    }
                    // States 9 and 10 combine the seller-reason form with the price row. ll_sales
                    // holds sellerReason under the 处理原因 label, and ll_sales_type holds
                    // sellerNotes. The reason and notes rows stay hidden.
                    9 -> {
                        // 同意售后
                        Glide.with(this)
                            .load(item.sellerHeadImage)
                            .into(findViewById<RoundedImageView>(R.id.iv_avatar))
                        findViewById<TextView>(R.id.tv_name).text = item.sellerNickName
                        findViewById<TextView>(R.id.tv_time).text = item.createTime
                        findViewById<TextView>(R.id.tv_content).text = "同意售后"
                        findViewById<LinearLayout>(R.id.ll_sales).visibility= View.VISIBLE
                        findViewById<TextView>(R.id.tv_sales).text = "处理原因"
                        findViewById<LinearLayout>(R.id.ll_sales_price).visibility= View.VISIBLE
                        findViewById<TextView>(R.id.tv_sales_price).text = "￥" +item.price
                        findViewById<TextView>(R.id.tv_sales_number).text = item.sellerReason
                        findViewById<LinearLayout>(R.id.ll_sales_type).visibility= View.VISIBLE
                        findViewById<TextView>(R.id.tv_sales_title).text = "补充说明"
                        findViewById<TextView>(R.id.tv_sales_type).text = item.sellerNotes
                    }
                    // Binds as state 9 does, except that the last line adds an elvis fallback to
                    // "无" on sellerNotes.
                    10 -> {
                        // 同意售后
                        Glide.with(this)
                            .load(item.sellerHeadImage)
                            .into(findViewById<RoundedImageView>(R.id.iv_avatar))
                        findViewById<TextView>(R.id.tv_name).text = item.sellerNickName
                        findViewById<TextView>(R.id.tv_time).text = item.createTime
                        findViewById<TextView>(R.id.tv_content).text = "同意售后"
                        findViewById<LinearLayout>(R.id.ll_sales).visibility= View.VISIBLE
                        findViewById<TextView>(R.id.tv_sales).text = "处理原因"
                        findViewById<LinearLayout>(R.id.ll_sales_price).visibility= View.VISIBLE
                        findViewById<TextView>(R.id.tv_sales_price).text = "￥" +item.price
                        findViewById<TextView>(R.id.tv_sales_number).text = item.sellerReason
                        findViewById<LinearLayout>(R.id.ll_sales_type).visibility= View.VISIBLE
                        findViewById<TextView>(R.id.tv_sales_title).text = "补充说明"
                        findViewById<TextView>(R.id.tv_sales_type).text = item.sellerNotes ?: "无"
                    }
                }
            }else if (item.type == 4){
                // Type 4 repeats type 3's states 1 to 9 with the same bindings, but with two
                // differences. It skips the reason and sellerNotes rewrite, so item.reason and
                // item.sellerNotes appear as received. It also has no state 10.
                when (item.state) {
                    1 -> {
                        // 已申请售后
                        Glide.with(this)
                            .load(item.headImage)
                            .into(findViewById<RoundedImageView>(R.id.iv_avatar))
                        findViewById<TextView>(R.id.tv_name).text = item.nickName
                        findViewById<TextView>(R.id.tv_time).text = item.createTime
                        findViewById<TextView>(R.id.tv_content).text = "已申请售后"
                        findViewById<LinearLayout>(R.id.ll_sales).visibility= visibility
                        findViewById<TextView>(R.id.tv_sales).text = "售后编号"
                        findViewById<TextView>(R.id.tv_sales_number).text = item.cancelId
                        findViewById<LinearLayout>(R.id.ll_sales_price).visibility= View.VISIBLE
                        findViewById<TextView>(R.id.tv_sales_price).text = "￥" +item.price
                        findViewById<LinearLayout>(R.id.ll_reason).visibility= View.VISIBLE
                        findViewById<TextView>(R.id.tv_reason_title).text = "售后原因"
                        // No rewrite runs for type 4, so this is the bean's own reason even when
                        // sellerReason is set.
                        findViewById<TextView>(R.id.tv_reason).text = item.reason
                        findViewById<LinearLayout>(R.id.ll_notes).visibility= View.VISIBLE
                        findViewById<TextView>(R.id.tv_notes_title).text = "补充说明"
                        findViewById<TextView>(R.id.tv_notes).text = item.notes
                    }
                    2 -> {
                        // 已取消售后
                        Glide.with(this)
                            .load(item.headImage)
                            .into(findViewById<RoundedImageView>(R.id.iv_avatar))
                        findViewById<TextView>(R.id.tv_name).text = item.nickName
                        findViewById<TextView>(R.id.tv_time).text = item.createTime
                        findViewById<FrameLayout>(R.id.fl_content).visibility= View.GONE
                        findViewById<TextView>(R.id.tv_content).text = "已取消售后"
                    }
                    3 -> {
                        // 已拒绝售后
                        Glide.with(this)
                            .load(item.sellerHeadImage)
                            .into(findViewById<RoundedImageView>(R.id.iv_avatar))
                        findViewById<TextView>(R.id.tv_name).text = item.sellerNickName
                        findViewById<TextView>(R.id.tv_time).text = item.createTime
                        findViewById<TextView>(R.id.tv_content).text = "已拒绝售后"
                        findViewById<LinearLayout>(R.id.ll_sales).visibility= View.VISIBLE
                        findViewById<TextView>(R.id.tv_sales).text = "拒绝原因"
                        findViewById<TextView>(R.id.tv_sales_number).text = item.sellerReason
                        findViewById<LinearLayout>(R.id.ll_sales_type).visibility= View.VISIBLE
                        findViewById<TextView>(R.id.tv_sales_title).text = "补充说明"
                        // sellerNotes is used unchanged here; if it is null or empty, nothing is
                        // substituted.
                        findViewById<TextView>(R.id.tv_sales_type).text = item.sellerNotes
                    }
                    4 -> {
                        // 已同意售后
                        Glide.with(this)
                            .load(item.sellerHeadImage)
                            .into(findViewById<RoundedImageView>(R.id.iv_avatar))
                        findViewById<TextView>(R.id.tv_name).text = item.sellerNickName
                        findViewById<TextView>(R.id.tv_time).text = item.createTime
                        findViewById<FrameLayout>(R.id.fl_content).visibility= View.GONE
                        findViewById<TextView>(R.id.tv_content).text = "已同意售后"
                    }
                    // As in type 3, the avatar comes from sellerHeadImage and the name from
                    // nickName.
                    5 -> {
                        // 订单取消
                        Glide.with(this)
                            .load(item.sellerHeadImage)
                            .into(findViewById<RoundedImageView>(R.id.iv_avatar))
                        findViewById<TextView>(R.id.tv_name).text = item.nickName
                        findViewById<TextView>(R.id.tv_time).text = item.createTime
                        findViewById<FrameLayout>(R.id.fl_content).visibility= View.GONE
                        findViewById<TextView>(R.id.tv_content).text = "订单取消"
                    }
                    6 -> {
                        // 无法寄回
                        Glide.with(this)
                            .load(item.sellerHeadImage)
                            .into(findViewById<RoundedImageView>(R.id.iv_avatar))
                        findViewById<TextView>(R.id.tv_name).text = item.nickName
                        findViewById<TextView>(R.id.tv_time).text = item.createTime
                        findViewById<FrameLayout>(R.id.fl_content).visibility= View.GONE
                        findViewById<TextView>(R.id.tv_content).text = "无法寄回"
                    }
                    7 -> {
                        // 等待验货
                        Glide.with(this)
                            .load(item.headImage)
                            .into(findViewById<RoundedImageView>(R.id.iv_avatar))
                        findViewById<TextView>(R.id.tv_name).text = item.nickName
                        findViewById<TextView>(R.id.tv_time).text = item.createTime
                        findViewById<TextView>(R.id.tv_content).text = "等待验货"
                        findViewById<LinearLayout>(R.id.ll_sales).visibility= visibility
                        findViewById<TextView>(R.id.tv_sales).text = "售后编号"
                        findViewById<TextView>(R.id.tv_sales_number).text = item.cancelId
                        findViewById<LinearLayout>(R.id.ll_sales_price).visibility= View.VISIBLE
                        findViewById<TextView>(R.id.tv_sales_price).text = "￥" +item.price
                        findViewById<LinearLayout>(R.id.ll_reason).visibility= View.VISIBLE
                        findViewById<TextView>(R.id.tv_reason_title).text = "售后原因"
                        findViewById<TextView>(R.id.tv_reason).text = item.reason
                        findViewById<LinearLayout>(R.id.ll_notes).visibility= View.VISIBLE
                        findViewById<TextView>(R.id.tv_notes_title).text = "补充说明"
                        findViewById<TextView>(R.id.tv_notes).text = item.notes
                    }
                    8 -> {
                        // 已同意售后
                        Glide.with(this)
                            .load(item.sellerHeadImage)
                            .into(findViewById<RoundedImageView>(R.id.iv_avatar))
                        findViewById<TextView>(R.id.tv_name).text = item.sellerNickName
                        findViewById<TextView>(R.id.tv_time).text = item.createTime
                        findViewById<FrameLayout>(R.id.fl_content).visibility= View.GONE
                        findViewById<TextView>(R.id.tv_content).text = "已同意售后"
                    }
                    // Same rows as type 3 state 9. The extra ll_sales_price line first makes the
                    // price row visible before the avatar loads; the later line repeats it.
                    9 -> {
                        // 同意售后
                        findViewById<LinearLayout>(R.id.ll_sales_price).visibility= View.VISIBLE
                        Glide.with(this)
                            .load(item.sellerHeadImage)
                            .into(findViewById<RoundedImageView>(R.id.iv_avatar))
                        findViewById<TextView>(R.id.tv_name).text = item.sellerNickName
                        findViewById<TextView>(R.id.tv_time).text = item.createTime
                        findViewById<TextView>(R.id.tv_content).text = "同意售后"
                        findViewById<LinearLayout>(R.id.ll_sales).visibility= View.VISIBLE
                        findViewById<TextView>(R.id.tv_sales).text = "处理原因"
                        findViewById<LinearLayout>(R.id.ll_sales_price).visibility= View.VISIBLE
                        findViewById<TextView>(R.id.tv_sales_price).text = "￥" +item.price
                        findViewById<TextView>(R.id.tv_sales_number).text = item.sellerReason
                        findViewById<LinearLayout>(R.id.ll_sales_type).visibility= View.VISIBLE
                        findViewById<TextView>(R.id.tv_sales_title).text = "补充说明"
                        // Unlike type 3, sellerNotes has no fallback on this path.
                        findViewById<TextView>(R.id.tv_sales_type).text = item.sellerNotes

                    }
                }
            }



            // The three voucher lists share one RecyclerView and are checked in this order. Each
            // non-empty list replaces the adapter set before it, so sellerVoucher wins over
            // saleVoucher, which wins over voucher, and only one list is on screen at a time. A row
            // with none shows no images, whatever the recycled view showed before.
            findViewById<RecyclerView>(R.id.recyclerView).adapter = null
            // This list is applied first, so it only stays on screen when saleVoucher and
            // sellerVoucher are both null or empty.
            if (!item.voucher.isNullOrEmpty()) {
                // GsonUtil.jsonToList receives the raw string and String::class.java. Its result
                // goes straight to setList, so each element becomes one image cell.
                val voucher =
                    GsonUtil.jsonToList(item.voucher, String::class.java)
                // A new GridLayoutManager with a span count of 3 lays the images out three per
                // row. For example, five entries give two rows, the second holding two cells.
                findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                    GridLayoutManager(context, 3)
                // A fresh SalesImageAdapter is made on every bind, so no image list carries over
                // from the bean the recycled row showed before.
                val salesImageAdapter = SalesImageAdapter()
                findViewById<RecyclerView>(R.id.recyclerView).adapter =
                    salesImageAdapter
                // setList is called after the adapter is attached, so the grid fills from this
                // list at once.
                salesImageAdapter.setList(voucher)
            }
            // saleVoucher replaces the adapter and layout manager set for voucher, when both are
            // present.
            if (!item.saleVoucher.isNullOrEmpty()) {
                val voucher =
                    GsonUtil.jsonToList(item.saleVoucher, String::class.java)
                findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                    GridLayoutManager(context, 3)
                val salesImageAdapter = SalesImageAdapter()
                findViewById<RecyclerView>(R.id.recyclerView).adapter =
                    salesImageAdapter
                salesImageAdapter.setList(voucher)
            }
            // Checked last, so a non-empty sellerVoucher always decides what the grid shows.
            if (!item.sellerVoucher.isNullOrEmpty()) {
                val voucher = GsonUtil.jsonToList(item.sellerVoucher, String::class.java)
                findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                    GridLayoutManager(context, 3)
                val salesImageAdapter = SalesImageAdapter()
                findViewById<RecyclerView>(R.id.recyclerView).adapter =
                    salesImageAdapter
                // Whichever branch ran last leaves its adapter on the RecyclerView until the next
                // bind resets it to null.
                salesImageAdapter.setList(voucher)
            }
        }
    }

}
