/*
 * Binds each CommentBean to a review row and supports load-more paging. The reviewer's avatar,
 * name (passed through replaceName), time, norms and text are filled in. The images JSON string is
 * parsed into a list shown in a nested four-column grid. The star value drives two rating widgets,
 * and the first reply, if any, is shown below.
 */
package com.meldarel.youxuan.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.CommentBean
import com.meldarel.youxuan.utils.GsonUtil
import com.meldarel.youxuan.utils.logd
import com.meldarel.youxuan.utils.replaceName
import com.meldarel.youxuan.widget.StarBarView

class GoodsReviewAdapter : BaseQuickAdapter<CommentBean, BaseViewHolder>(R.layout.item_comment),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: CommentBean) {
        holder.itemView.apply {
            Glide.with(this).load(item.headImage).into(findViewById<RoundedImageView>(R.id.iv_avatar))
            findViewById<TextView>(R.id.tv_name).text = replaceName(item.nickName)
            // A null createTime shows as empty text.
            findViewById<TextView>(R.id.tv_time).text = "${item.createTime ?: ""}"
            findViewById<TextView>(R.id.tv_norms).text = "规格：${item.norms}"
            findViewById<TextView>(R.id.tv_content).text = item.content
            // The list starts empty, so a row with no images, or with images that fail to parse,
            // gets an empty grid. A recycled row therefore shows none of the previous pictures.
            var images: ArrayList<String> = arrayListOf()
            // Any parse failure is caught, and the list stays empty.
            try {
                if (!item.images.isNullOrEmpty()) {
                    // The field holds a JSON array of strings, so ["a.jpg","b.jpg"] yields two
                    // grid entries.
                    var parsedImages = GsonUtil.gsonToList(item.images, String::class.java)
                    images.addAll(parsedImages)
                    logd("GoodsReviews==", "images==" + parsedImages.size)
                }
            } catch (e: Exception) {

            }
            // The same star value feeds both the RatingBar and the StarBarView.
            findViewById<RatingBar>(R.id.material_rating_bar).rating = item.star
            findViewById<StarBarView>(R.id.rating_bar).setStarRating(item.star)
            // Every bind creates a new layout manager and image adapter for the nested grid.
            findViewById<RecyclerView>(R.id.rv_image).layoutManager = GridLayoutManager(context, 4)
            val imageAdapter = StringNineImageAdapter()
            imageAdapter.setMaxCount(0)
            findViewById<RecyclerView>(R.id.rv_image).adapter = imageAdapter
            imageAdapter.setList(images)
            // Only the first reply is shown. A null or empty list sets GONE, which a recycled row
            // needs if it was visible before.
            if (item.productsCommentList!=null && item.productsCommentList.size >= 1) {
                findViewById<LinearLayout>(R.id.ll_comment).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_comment_content).text =
                    item.productsCommentList[0].content

            } else {
                findViewById<LinearLayout>(R.id.ll_comment).visibility = View.GONE
            }
        }
    }

}
