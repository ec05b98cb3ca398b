/*
 * Renders one block per seller, with avatar, nickname, freight label, a nested goods list and an
 * order note. Quantity taps in the nested list update buyNum on the GoodsInfoBean. The nested row
 * is then redrawn, and the tap is forwarded to this adapter's own child-click listener. Each
 * holder keeps one TxtWatcher, which writes the note field back into ProductsBean.leave while the
 * field has focus.
 */
package com.meldarel.youxuan.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.GoodsInfoBean
import com.meldarel.youxuan.bean.ProductsBean

class ConfirmOrderAdapter: BaseQuickAdapter<ProductsBean,ConfirmOrderAdapter.MyViewHolder>(
    R.layout.item_confirm_order) {

    override fun convert(helper: MyViewHolder, item: ProductsBean) {
        Glide.with(helper.itemView).load(item.headImage).into(helper.itemView.findViewById<RoundedImageView>(R.id.iv_avatar))
        helper.itemView.findViewById<TextView>(R.id.tv_name).text = item.nickName
        // The freight label comes from the first goods entry in the block alone.
        val firstGoods = item.productsSimpleList[0]

        firstGoods.productsNorm?.let {
            // A freightDetails of 0 or 1 and a value of 3 each have their own label. Any other
            // value, such as 2, gets the fallback text.
            val freightTypeStr = when (it.freightDetails) {
                1, 0 -> "全国包邮"
                3 -> "除港澳台、新疆、西藏地区包邮"
                else -> "待卖家修改"
            }
            helper.itemView.findViewById<TextView>(R.id.tv_yunfei_type).text = freightTypeStr
        }

        // Each bind builds a fresh inner adapter and listener for this block's goods list.
        var commerceCommodityAdapter = ConfirmItemOrderAdapter()
        helper.itemView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(helper.itemView.context)
        helper.itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter = commerceCommodityAdapter
        commerceCommodityAdapter.setList(item.productsSimpleList)
        commerceCommodityAdapter.setOnItemChildClickListener { adapter, view, position ->
            val goodsInfo = adapter.data[position] as GoodsInfoBean
            when(view.id){
                R.id.iv_add->{
                    // A missing buyNum counts as 0, so the first add gives 1. If productsNorm is
                    // null, nothing is stored.
                    val count = (goodsInfo.productsNorm?.buyNum?:0)+1
                    goodsInfo.productsNorm?.buyNum = count
                    adapter.notifyItemChanged(position)
                }
                R.id.iv_subtract->{
                    val count = (goodsInfo.productsNorm?.buyNum?:0)
                    // The count never goes below 1. A count of 3 becomes 2, and a count of 1 or 0
                    // becomes 1.
                    val finalCount = if(count>1) count - 1 else 1
                    goodsInfo.productsNorm?.buyNum = finalCount
                    adapter.notifyItemChanged(position)
                }
            }
            // This runs after the count is changed, so the outer listener sees the new buyNum. The
            // position is the block's position, read when the tap happens.
            getOnItemChildClickListener()?.onItemChildClick(this,view,helper.adapterPosition)
        }
        helper.setContent(helper.adapterPosition,item)
    }


    /**
     * Each holder owns one EditText and one watcher that last for the holder's whole life. Only
     * the watcher's target item changes when the holder is rebound.
     */
    inner class MyViewHolder(view: View) : BaseViewHolder(view) {
        val etLeave: EditText = view.findViewById<EditText>(R.id.et_leave)
        val mTxtWatcher: TxtWatcher = TxtWatcher()

        fun setContent(position: Int, item: ProductsBean) {
            // The watcher is rebound first, so typed text (and this setText, while the field
            // keeps focus) goes to the item this recycled holder now shows.
            mTxtWatcher.buildWatcher(position, item)
            etLeave.setText(item.leave)
            // The watcher is only attached while this field has focus
            etLeave.onFocusChangeListener =
                View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
                    if (hasFocus) {
                        etLeave.addTextChangedListener(mTxtWatcher)
                    } else {
                        etLeave.removeTextChangedListener(mTxtWatcher)
                    }
                }
        }
    }

    /**
     * Holds the position and item it was last built with, and mirrors every text change into that
     * item's leave field.
     */
    class TxtWatcher : TextWatcher{
        private var mPosition = 0
        private lateinit var item:ProductsBean
        fun buildWatcher(position: Int,item: ProductsBean) {
            mPosition = position
            this.item = item
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // An empty field stores an empty string, so a cleared note is saved as "".
            if(s.isNotEmpty()){
                item.leave = s.toString()
            }else{
                item.leave = ""
            }
        }

        override fun afterTextChanged(s: Editable) {

        }

    }
}
