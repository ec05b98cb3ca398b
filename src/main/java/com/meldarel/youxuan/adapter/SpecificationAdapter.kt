/*
 * Renders a spec, batch and price table from mItems, which replaceData loads. The list stays
 * collapsed to the first four rows until open(true) shows all of them. Rows flagged isTitle become
 * a bold 12sp header with fixed column labels, and all others show 14sp batch and price text.
 */
package com.meldarel.youxuan.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.ProductsNormsBean
import kotlinx.android.synthetic.main.item_specification.view.*

class SpecificationAdapter : RecyclerView.Adapter<ViewHolder>(){

    // It starts false, so a freshly loaded table is shown collapsed.
    private var isOpen = false

    // This list is public, but direct edits to it do not appear until the adapter is notified.
    val mItems = ArrayList<ProductsNormsBean>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflate =
            LayoutInflater.from(parent.context).inflate(R.layout.item_specification, parent, false)
        return ViewHolder(inflate)
    }

    override fun getItemCount(): Int {
        // Six items show 4 rows when collapsed and 6 when open; three items show 3 either way; an
        // empty list shows none.
        return if (isOpen)
            mItems.size
        else
            if (mItems.size <= 4) mItems.size else 4
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.apply {
            val item = mItems[position]
            // Each branch resets the color, size and boldness of all three views, because a
            // recycled holder may previously have been a header row.
            if (item.isTitle){
                tv_norms.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv_norms.textSize = 12f
                tv_norms.paint.isFakeBoldText = true
                tv_batch.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv_batch.textSize = 12f
                tv_batch.paint.isFakeBoldText = true
                tv_price.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv_price.textSize = 12f
                tv_price.paint.isFakeBoldText = true

                tv_batch.text = "起批量"
                tv_price.text = "价格"
            }else{
                tv_norms.setTextColor(ContextCompat.getColor(context, R.color.color6))
                tv_norms.textSize = 14f
                tv_norms.paint.isFakeBoldText = false
                tv_batch.setTextColor(ContextCompat.getColor(context, R.color.color6))
                tv_batch.textSize = 14f
                tv_batch.paint.isFakeBoldText = false
                tv_price.setTextColor(ContextCompat.getColor(context, R.color.colorPrice))
                tv_price.textSize = 14f
                tv_price.paint.isFakeBoldText = false

                // With batch 10, price 8 and unit kg, this gives 10kg followed by the batch
                // suffix, and ￥8/kg.
                tv_batch.text = "${item.batch}${item.unit}起批"
                tv_price.text = "￥${item.price}/${item.unit}"
            }

            // Set in both cases, because header rows also show their norms text in the first
            // column.
            tv_norms.text = item.norms
        }
    }

    fun replaceData(productsNorms: List<ProductsNormsBean>) {
        mItems.clear()
        mItems.addAll(productsNorms)
        // This refresh also re-applies the four-row limit to the new data if the list is
        // collapsed.
        notifyDataSetChanged()
    }

    fun open(open: Boolean) {
        // Only the row count changes, so a full refresh either applies the four-row limit or lifts
        // it.
        this.isOpen = open
        notifyDataSetChanged()
    }
}
