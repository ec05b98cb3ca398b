/*
 * Lets the user edit two image lists, top and bottom, that arrive in the launching intent. Each
 * list is shown in a four-column grid capped at five images. Tapping any cell opens a multi-image
 * picker that starts from that grid's current items and replaces the whole list with the result.
 * Save requires both lists to be non-empty. Inside request it uploads every image that has no url
 * yet, stores the returned object key as its url, and hands both lists back to the caller with
 * RESULT_OK.
 */
package com.meldarel.youxuan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.NineImageAdapter
import com.meldarel.youxuan.adapter.OnItemClickListener
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.model.oss.UploadHelper
import com.meldarel.youxuan.utils.image.getImageTypes
import com.meldarel.youxuan.utils.image.pickMulti
import com.meldarel.youxuan.utils.showDark
import com.meldarel.youxuan.utils.showToast
import com.ypx.imagepicker.bean.ImageItem
import com.ypx.imagepicker.bean.PickerError
import com.ypx.imagepicker.data.OnImagePickCompleteListener2

class PublishImageActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_publish_image
    }

    /**
     * Both adapters are assigned in initView before any listener that reads them is registered, so
     * the click and pick callbacks always see initialized adapters.
     */
    lateinit var topAdapter: NineImageAdapter
    lateinit var bottomAdapter: NineImageAdapter

    override fun initView(savedInstanceState: Bundle?) {
        showDark(this)
        var toolbar = findViewById<Toolbar>(R.id.toolbar);
        toolbar.setNavigationOnClickListener {
            finish()
        }
        var tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "图片编辑"
        // The cast is to a nullable list, so a missing extra gives null instead of a cast failure.
        var topImageList = intent.getSerializableExtra("top_image_list") as ArrayList<ImageItem>?
        var bottomImageList =
            intent.getSerializableExtra("bottom_image_list") as ArrayList<ImageItem>?

        var rvTop = findViewById<RecyclerView>(R.id.rv_top)
        rvTop.layoutManager = GridLayoutManager(this, 4)
        var rvBottom = findViewById<RecyclerView>(R.id.rv_bottom)
        rvBottom.layoutManager = GridLayoutManager(this, 4)

        topAdapter = NineImageAdapter()
        topAdapter.setMaxCount(5)
        rvTop.adapter = topAdapter
        topAdapter.setList(topImageList)

        bottomAdapter = NineImageAdapter()
        bottomAdapter.setMaxCount(5)
        bottomAdapter.setList(bottomImageList)
        rvBottom.adapter = bottomAdapter

        topAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(position: Int) {
                // The tapped position is ignored, so every cell opens the same picker. The limit
                // of 5 matches setMaxCount. Passing the current itemData lets the picker start
                // from the images already in the grid.
                pickMulti(
                    this@PublishImageActivity,
                    5,
                    topAdapter.itemData,
                    getImageTypes(),
                    object : OnImagePickCompleteListener2 {
                        override fun onImagePickComplete(items: ArrayList<ImageItem>) {
                            // The picked items replace the list rather than being appended, so
                            // images deselected in the picker drop out of the grid.
                            topAdapter.setList(items)
                        }

                        // A failed pick does nothing, so the grid keeps its previous images.
                        override fun onPickFailed(error: PickerError) {

                        }
                    }
                )
            }
        })

        bottomAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(position: Int) {
                pickMulti(
                    this@PublishImageActivity,
                    5,
                    bottomAdapter.itemData,
                    getImageTypes(),
                    object : OnImagePickCompleteListener2 {
                        override fun onImagePickComplete(items: ArrayList<ImageItem>) {
                            bottomAdapter.setList(items)
                        }

                        override fun onPickFailed(error: PickerError) {

                        }
                    }
                )
            }
        })

        var btSave = findViewById<Button>(R.id.bt_save)
        btSave.setOnClickListener {
            // The lists are read when save is tapped, so they include every change made through
            // the picker.
            var topImageList = topAdapter.itemData
            var bottomImageList = bottomAdapter.itemData
            if (topImageList.isNullOrEmpty()) {
                showToast(this, "请选择顶部展示图")
                return@setOnClickListener
            }

            if (bottomImageList.isNullOrEmpty()) {
                showToast(this, "请选择底部展示图")
                return@setOnClickListener
            }
            showProgressDialog(R.string.uploading)

            request(
                {
                    var ossTopImages = ArrayList<ImageItem>()
                    var ossBottomImages = ArrayList<ImageItem>()
                    // Upload only images that have no remote url yet
                    for (imageItem in topImageList) {
                        // Items that already have a url are kept without uploading. Either way
                        // each item is added in its original order. For example, [a with url, b
                        // local] becomes [a, b], and only b is uploaded.
                        if (imageItem.imageUrl.isNullOrEmpty()) {
                            var uploadResult = UploadHelper.upload(imageItem.path, imageItem.mimeType)
                            // The object key is written onto the item object itself rather than
                            // onto a copy made here.
                            imageItem.imageUrl = uploadResult.putObjectRequest.objectKey
                            ossTopImages.add(imageItem)
                        } else {
                            ossTopImages.add(imageItem)
                        }
                    }

                    for (imageItem in bottomImageList) {
                        if (imageItem.imageUrl.isNullOrEmpty()) {
                            var uploadResult = UploadHelper.upload(imageItem.path, imageItem.mimeType)
                            imageItem.imageUrl = uploadResult.putObjectRequest.objectKey
                            ossBottomImages.add(imageItem)
                        } else {
                            ossBottomImages.add(imageItem)
                        }
                    }

                    hideProgressDialog()
                    var intent = Intent()
                    // The result uses the same extra keys the screen reads at start, so the caller
                    // can pass the returned lists straight back in for another edit.
                    intent.putExtra("top_image_list", ossTopImages)
                    intent.putExtra("bottom_image_list", ossBottomImages)
                    setResult(Activity.RESULT_OK, intent)
                    finish();
                },
                {
                    // This block only hides the dialog. The screen stays open, so save can be
                    // tapped again.
                    hideProgressDialog()
                }
            )


        }

    }
}
