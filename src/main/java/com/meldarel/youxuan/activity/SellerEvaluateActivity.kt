/*
 * Shows one order's goods, star rating and any earlier comment, then posts a text comment with the
 * current star value. initView reads the order from the MSG intent extra and fills the header
 * views. It maps the first rating to a label and, when the order already carries commentContent,
 * shows that comment's author, time, text and image list in a four-column grid. A text watcher
 * keeps a character counter in step with the input box. The toolbar's right-hand text sends the
 * comment through request; on status code 1 it broadcasts an order change, opens the success
 * screen and closes.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jeremyliao.liveeventbus.LiveEventBus
import com.makeramen.roundedimageview.RoundedImageView
import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.NineImageAdapter
import com.meldarel.youxuan.adapter.StringNineImageAdapter
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.OrderBean
import com.meldarel.youxuan.utils.GsonUtil
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.jumpEvaluateSuccess
import com.meldarel.youxuan.utils.logd
import com.meldarel.youxuan.utils.showDark
import com.meldarel.youxuan.utils.showToast
import com.meldarel.youxuan.utils.image.takePhoto
import com.ypx.imagepicker.bean.ImageItem
import com.ypx.imagepicker.data.OnImagePickCompleteListener

//卖家评论
class SellerEvaluateActivity : BaseActivity() {
    /**
     * Assigned in initView from the intent; any read before that throws because the property is
     * lateinit.
     */
    lateinit var orderBean: OrderBean
    override fun initView(savedInstanceState: Bundle?) {
        showDark(this)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text = "发布评论"
        // The cast throws if the extra is missing or is not an OrderBean, so callers must always
        // put the order under MSG.
        orderBean = intent.getSerializableExtra(MSG) as OrderBean
        //图片
        Glide.with(this).load(orderBean.cover).into(findViewById<RoundedImageView>(R.id.cover))
        findViewById<TextView>(R.id.tv_name).text = orderBean.body
        findViewById<TextView>(R.id.tv_price).text = "¥" + orderBean.goodsPrice.toString() + "/" + orderBean.goodsUnit
        findViewById<TextView>(R.id.tv_num).text = "x" + orderBean.quantity.toString() + orderBean.goodsUnit

        findViewById<TextView>(R.id.tv_unit).text = orderBean.goodsNorms
        val item = orderBean.commentContent
        // With no earlier comment the bar starts full at 5 stars; otherwise it takes the stored
        // star count.
        val rating = if (item == null) 5f else item.star.toFloat()
        findViewById<RatingBar>(R.id.material_rating_bar).rating = rating
        // Branches are tried in order, so each one covers the half-open range above the previous
        // bound: for example 3.5 fails the 3 check and lands on the 4 label. A value above 5
        // matches nothing and leaves tv_state as the layout set it.
        if (rating == 0.toFloat()) {
            findViewById<TextView>(R.id.tv_state).text = "请选择星级"
        } else if (rating <= 1) {
            findViewById<TextView>(R.id.tv_state).text = "非常差"
        } else if (rating <= 2) {
            findViewById<TextView>(R.id.tv_state).text = "很差，不满意"
        } else if (rating <= 3) {
            findViewById<TextView>(R.id.tv_state).text = "中等，一般般"
        } else if (rating <= 4) {
            findViewById<TextView>(R.id.tv_state).text = "好评，满意"
        } else if (rating <= 5) {
            findViewById<TextView>(R.id.tv_state).text = "非常好，很满意"
        }

        if (item != null) {
            Glide.with(this).load(item.headImage).into(findViewById<RoundedImageView>(R.id.iv_avatar))
            findViewById<TextView>(R.id.tv_username).text = item.nickName
            findViewById<TextView>(R.id.tv_time).text = item.createTime
            findViewById<TextView>(R.id.tv_content).text = item.content
            // Starts empty, so a null, empty or unparsable images string gives an empty grid
            // instead of a crash.
            var imgs = ArrayList<String>()
            try {
                if (!item.images.isNullOrEmpty()) {
                    val parsed = GsonUtil.gsonToList(item.images, String::class.java)
                    imgs.addAll(parsed)
                    logd("GoodsReviews==", "images==" + parsed.size)
                }
            } catch (e: Exception) {
                // malformed image json leaves the list empty
            }
            findViewById<RecyclerView>(R.id.rv_image).layoutManager = GridLayoutManager(this, 4)
            val viewAdapter = StringNineImageAdapter()
            viewAdapter.setMaxCount(0)
            findViewById<RecyclerView>(R.id.rv_image).adapter = viewAdapter
            viewAdapter.setList(imgs)
        }

        findViewById<EditText>(R.id.et_content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                // The counter is rebuilt from the full text after every edit, for example "abc"
                // shows "3/200".
                findViewById<TextView>(R.id.tv_content_num).text = editable.toString().length.toString() + "/200"
            }
        })

        findViewById<TextView>(R.id.tv_right).text = "发布"
        findViewById<TextView>(R.id.tv_right).setOnClickListener {
            // The bar is read at tap time, so any change the user made after the screen opened is
            // what gets sent.
            val rating = findViewById<RatingBar>(R.id.material_rating_bar).rating
            val content = findViewById<EditText>(R.id.et_content).text.toString()
            // Only a zero-length text is rejected; whitespace alone passes this check.
            if (content.isEmpty()) {
                showToast(this, "请输入内容")
                return@setOnClickListener
            }
            // The second block passed to request hides this dialog.
            showProgressDialog(R.string.uploading)
            request({
                var userBean = UserHelper.getAuthUser()
                val result = httpApi.comment(
                        userId = userBean.userId,
                        token = userBean.token,
                        productsId = orderBean.goodsId,
                        orderId = orderBean.orderId,
                        normsId = orderBean.normsId,
                        partId = orderBean.commentContent?.commentId.toString(),
                        content = content,
                        images = null,
                        star = rating,
                        type = 2
                )
                showToast(this, result.msg)
                // Any other status only shows the returned message and keeps the screen open so
                // the user can retry.
                if (result.statusCode == 1) {
                    // Observers of the "order_info_changed" key receive true and can reload order
                    // data.
                    LiveEventBus.get("order_info_changed", Boolean::class.javaObjectType).post(true)
                    jumpEvaluateSuccess(this, orderBean)
                    finish()
                }
            }, {
                hideProgressDialog()
            })
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_seller_evaluate
    }

    lateinit var adapter: NineImageAdapter

    /**
     * Builds a bottom sheet offering a camera option; taken photos are appended to adapter.
     */
    private fun showPhoto() {
        val dialog = BottomSheetDialog(this)
        val view = LayoutInflater.from(this).inflate(R.layout.item_refund_photo, null)
        view.findViewById<TextView>(R.id.tv_photo).setOnClickListener {
            dialog.dismiss()
            takePhoto(this, object : OnImagePickCompleteListener {
                override fun onImagePickComplete(items: ArrayList<ImageItem>?) {
                    if (items != null) {
                        // adapter is lateinit, so it must be assigned before a photo result
                        // arrives or this line throws.
                        adapter.addData(items)
                    }
                }
            })
        }
        // One album option is hidden; the other only closes the sheet.
        view.findViewById<View>(R.id.tv_mine_photo_album).visibility = View.GONE
        view.findViewById<TextView>(R.id.tv_selete_photo_album).text = "从相册中选择照片"
        view.findViewById<TextView>(R.id.tv_selete_photo_album).setOnClickListener {
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dialog.dismiss()
        }
        dialog.setContentView(view)
        dialog.show()
    }
}
