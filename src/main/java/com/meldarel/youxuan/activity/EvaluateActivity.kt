/*
 * Lets the user review one ordered item: the order arrives as a serialized intent extra, its
 * details fill the header, and the user picks a star rating, types text and attaches images
 * through the grid. Publishing checks the rating and the text, then, inside request, uploads each
 * attached image in grid order. It collects the uploaded object keys, turns them into a JSON
 * string and sends everything through httpApi.comment. The adapter and orderBean are set in
 * initView and read again by the publish handler.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.RatingBar
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.NineImageAdapter
import com.meldarel.youxuan.adapter.OnItemClickListener
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.BaseBean
import com.meldarel.youxuan.bean.OrderBean
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.showDark
import com.meldarel.youxuan.utils.showToast
import com.meldarel.youxuan.utils.hideSoftInput
import com.meldarel.youxuan.utils.jumpEvaluateSuccess
import com.meldarel.youxuan.utils.GsonUtil
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.image.pickMulti
import com.meldarel.youxuan.utils.image.takePhoto
import com.meldarel.youxuan.utils.image.imageTypes
import com.meldarel.youxuan.model.oss.UploadHelper
import com.jeremyliao.liveeventbus.LiveEventBus
import com.ypx.imagepicker.bean.ImageItem
import com.ypx.imagepicker.bean.PickerError
import com.ypx.imagepicker.data.OnImagePickCompleteListener
import com.ypx.imagepicker.data.OnImagePickCompleteListener2
import kotlinx.android.synthetic.main.activity_evaluate.*

/**
 * 评论
 */
class EvaluateActivity : BaseActivity() {

    // Holds the attached images. The picker reads its itemData and updates it, and publishing
    // reads it again to upload the images.
    lateinit var adapter: NineImageAdapter

    // The order being reviewed. Its ids go into the comment request, and it is passed on to the
    // success screen.
    lateinit var orderBean: OrderBean

    override fun initView(savedInstanceState: Bundle?) {
        showDark()
        toolbar.setNavigationOnClickListener {
            finish()
        }
        tv_title.text = "发布评论"

        // The cast throws if the extra is missing or is not an OrderBean, so any caller must put
        // an OrderBean under MSG.
        orderBean = intent.getSerializableExtra(MSG) as OrderBean

        Glide.with(this).load(orderBean.cover).into(cover)
        tv_name.text = orderBean.body
        tv_price.text = "¥${orderBean.goodsPrice}/${orderBean.goodsUnit}"
        tv_num.text = "x${orderBean.quantity}${orderBean.goodsUnit}"
        tv_unit.text = orderBean.goodsNorms

        // The branches are checked from low to high, and the first bound the rating fits picks the
        // label. For example, 2.5 fails the tests for 0, 1 and 2 and stops at the bound of 3.
        material_rating_bar.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { ratingBar, rating, _ ->
            if (rating == 0.0f) {
                tv_state.text = "请选择星级"
            } else if (rating <= 1f) {
                tv_state.text = "非常差"
            } else if (rating <= 2f) {
                tv_state.text = "很差，不满意"
            } else if (rating <= 3f) {
                tv_state.text = "中等，一般般"
            } else if (rating <= 4f) {
                tv_state.text = "好评，满意"
            } else if (rating <= 5f) {
                tv_state.text = "非常好，很满意"
            }
        }

        et_content.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // This only updates the counter text, for example 37 characters show as 37/200. No
                // length limit is enforced in this listener.
                tv_content_num.text = "${s.toString().length}/200"
            }
        })

        // Shows the images in three columns.
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        adapter = NineImageAdapter()
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(position: Int) {
                recyclerView.hideSoftInput()
                // Passes 6 and the current itemData to the picker. The result comes back through
                // the listener below, and a failed pick is ignored.
                pickMulti(
                    this@EvaluateActivity,
                    6,
                    adapter.itemData,
                    imageTypes,
                    object : OnImagePickCompleteListener2 {
                        override fun onPickFailed(error: PickerError?) {

                        }

                        override fun onImagePickComplete(items: ArrayList<ImageItem>) {

                            // Gives the picker's result to setList. showPhoto adds camera shots
                            // with addData instead.
                            adapter.setList(items)
                        }
                    })
            }
        })

        tv_right.text = "发布"
        tv_right.setOnClickListener {
            val rating = material_rating_bar.rating
            // A rating of zero means no star was chosen, so nothing is sent.
            if (rating <= 0) {
                showToast("请选择星级")
                return@setOnClickListener
            }

            val content = et_content.text.toString()
            if (content.isEmpty()) {
                showToast("请输入内容")
                return@setOnClickListener
            }

            // The dialog stays up while the uploads and the request run. The second block given to
            // request hides it.
            showProgressDialog(R.string.uploading)
            request({
                val userBean = UserHelper.getAuthUser()

                // If there are no images, urls stays null, so gsonStr also stays null and the
                // request carries no image list.
                var urls: ArrayList<String>? = null
                val data = adapter.itemData
                data?.let {
                    if (data.size > 0) {
                        urls = ArrayList()
                        data.forEach { image ->
                            val putObject = UploadHelper.upload(image.path, image.mimeType)
                            // Only the object key of each upload is kept, and the keys are stored
                            // in the order the images were uploaded.
                            urls?.add(putObject.putObjectRequest.objectKey)
                        }
                    }
                }

                var gsonStr: String? = null
                urls?.let {
                    if (urls!!.isNotEmpty()) {
                        gsonStr = GsonUtil.gsonString(urls!!)
                    }
                }

                // The order's goodsId fills two of the arguments, and the rating is sent as the
                // float taken from the bar.
                val baseBean: BaseBean<Any> =
                    httpApi.comment(
                        userBean.userId,
                        userBean.token,
                        orderBean.goodsId,
                        orderBean.orderId,
                        orderBean.normsId,
                        orderBean.goodsId,
                        content, gsonStr, rating
                    )
                // The server message is shown whatever the outcome. The screen only closes when
                // statusCode is 1.
                showToast(baseBean.msg)
                if (baseBean.statusCode == 1) {
                    // Posts true on the order_info_changed channel so that observers can refresh
                    // their order data before this screen closes.
                    LiveEventBus.get("order_info_changed", Boolean::class.java).post(true)
                    jumpEvaluateSuccess(this, orderBean)
                    finish()
                }
            }, {
                hideProgressDialog()
            })

        }

    }

    // Bottom sheet for adding a photo. Taking a picture adds the new items to the adapter, while
    // the album option only closes the sheet.
    private fun showPhoto() {
        val dialog = BottomSheetDialog(this)
        val view = LayoutInflater.from(this).inflate(R.layout.item_refund_photo, null)
        val tvPhoto = view.findViewById<TextView>(R.id.tv_photo)
        tvPhoto.setOnClickListener {
            dialog.dismiss()
            takePhoto(this, object : OnImagePickCompleteListener {
                override fun onImagePickComplete(items: java.util.ArrayList<ImageItem>?) {
                    if (items != null) {
                        adapter.addData(items)
                    }
                }
            })
        }
        // Hides the album entry of the shared layout, so only the camera, the album and cancel
        // entries are shown.
        view.findViewById<View>(R.id.tv_mine_photo_album).visibility = View.GONE
        val tvSeletePhotoAlbum: TextView = view.findViewById(R.id.tv_selete_photo_album)
        tvSeletePhotoAlbum.text = "从相册中选择照片"
        tvSeletePhotoAlbum.setOnClickListener {
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dialog.dismiss()
        }
        dialog.setContentView(view)
        dialog.show()
    }

    // Tells BaseActivity which layout to inflate for this screen.
    override fun getLayoutId(): Int {
        return R.layout.activity_evaluate
    }
}
