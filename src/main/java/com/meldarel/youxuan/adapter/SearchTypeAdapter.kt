/*
 * Lists product types by name and colours the first occurrence of the current search keyword in
 * each name with colorPrimary.
 */
package com.meldarel.youxuan.adapter

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.ProductsTypeBean

class SearchTypeAdapter :
    BaseQuickAdapter<ProductsTypeBean, BaseViewHolder>(R.layout.item_search_type) {

    private var keywords: String = ""

    /**
     * Only stores the keyword. Rows already bound keep their old highlight until the adapter
     * rebinds them.
     */
    fun setKeywords(keywords: String) {
        this.keywords = keywords
    }

    override fun convert(holder: BaseViewHolder, item: ProductsTypeBean) {
        val itemView = holder.itemView
        val style = SpannableStringBuilder(item.name)
        if (keywords.isNotEmpty()) {
            // indexOf is case-sensitive and finds only the first match. For the name green tea tea
            // and the keyword tea, startIndex is 6 and the span covers 6 to 9.
            val startIndex = item.name.indexOf(keywords)
            // A keyword that is not in the name leaves the text plain.
            if (startIndex >= 0)
                style.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.colorPrimary
                        )
                    ),
                    startIndex,
                    startIndex + keywords.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
        }
        val tv_content = itemView.findViewById<TextView>(R.id.tv_content)
        tv_content.text = style
    }

}
