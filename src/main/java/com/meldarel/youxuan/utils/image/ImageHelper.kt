/*
 * Configures the ImagePicker library for the app's media flows: a single avatar pick with a
 * circular crop, a capped multi-pick that can reopen with an earlier selection, camera photo
 * (optionally cropped) and video capture, and the MIME sets that decide which files the album
 * lists. Every call builds a new WeChatPresenter and hands the caller's listener straight to the
 * library, so results arrive only through that listener. showVoucherSheet puts these together
 * behind a bottom sheet and routes each result into a NineImageAdapter.
 */
package com.meldarel.youxuan.utils.image

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.NineImageAdapter

import com.ypx.imagepicker.ImagePicker
import com.ypx.imagepicker.bean.ImageItem
import com.ypx.imagepicker.bean.MimeType
import com.ypx.imagepicker.bean.PickerError
import com.ypx.imagepicker.bean.selectconfig.CropConfig
import com.ypx.imagepicker.data.OnImagePickCompleteListener
import com.ypx.imagepicker.data.OnImagePickCompleteListener2

/**
 * Opens the picker in single-select mode for JPEG, WEBP and PNG images only, then crops the chosen
 * image square and circular before the result reaches listener.
 */
fun pickAvatarSingle(context: Activity, listener: OnImagePickCompleteListener2) {
    val builder = ImagePicker.withMulti(WeChatPresenter())
            .mimeTypes(getImageTypes()) //设置需要加载的图片类型
            //设置选择模式，单选
            .setSelectMode(0)
            .setDefaultOriginal(false)
            .showCamera(false)
            .showCameraOnlyInAllMediaSet(true) //相机只在全部图片可以显示
            .setPreview(true)
            .setVideoSinglePick(true)
            .setSinglePickWithAutoComplete(false)
            //设置单选类型下，是否可以选择视频或者图片点击后直接回调onImagePickComplete方法
            .setSinglePickImageOrVideoType(true)
            //设置裁剪类型
            .cropStyle(1)
            //设置裁剪空白处背景颜色
            .cropGapBackgroundColor(Color.TRANSPARENT)
            //设置裁剪框外边最小距离，建议给裁剪框增加20dp的额外间隔，防止裁剪框虚化边界显示不全的问题
            .cropRectMinMargin(100)
            //设置裁剪宽高比
            .setCropRatio(1, 1)
    //圆形裁剪
    builder.cropAsCircle()
    builder.crop(context, listener)
}

/**
 * Multi-select album pick capped at count items. imageList goes to setLastImageList, so the picker
 * opens with those items already selected, and mimeTypes decides which files are listed.
 * showVoucherSheet calls it with 6, the adapter's current items, and images plus MP4.
 */
fun pickMulti(context: Activity, count: Int, imageList: ArrayList<ImageItem>?, mimeTypes: Set<MimeType>, listener: OnImagePickCompleteListener2) {

    ImagePicker.withMulti(WeChatPresenter())
            .setMaxCount(count)
            .mimeTypes(mimeTypes) //设置需要加载的图片类型
            //设置选择模式，多选
            .setSelectMode(1)
            .setDefaultOriginal(false)
            .showCameraOnlyInAllMediaSet(false)
            .setPreview(true)
            .setVideoSinglePick(false)
            .setSinglePickWithAutoComplete(false)
            //设置单选类型下，是否可以选择视频或者图片点击后直接回调onImagePickComplete方法
            .setSinglePickImageOrVideoType(false)
            //设置裁剪类型
            .cropStyle(1)
            //设置裁剪空白处背景颜色
            .cropGapBackgroundColor(Color.TRANSPARENT)
            .setLastImageList(imageList)
            //设置裁剪框外边最小距离，建议给裁剪框增加20dp的额外间隔，防止裁剪框虚化边界显示不全的问题
            .cropRectMinMargin(100)
            //设置裁剪宽高比
            .setCropRatio(1, 1)
            .pick(context, listener)
}

// Property form of getImageTypes, for the callers that read it that way.
val imageTypes: Set<MimeType>
    /**
     * Without the JVM name, this getter would compile to getImageTypes(), which has the same
     * signature as the function below, and the file would not compile.
     */
    @JvmName("imageTypes") get() = getImageTypes()

//如果要单独选中图片则使用
fun getImageTypes(): Set<MimeType> {
    // A new set is built on every call, so each read of imageTypes also gets its own set; HashSet
    // keeps no insertion order.
    val mimeTypes: MutableSet<MimeType> = HashSet()
    mimeTypes.add(MimeType.JPEG)
    mimeTypes.add(MimeType.WEBP)
    mimeTypes.add(MimeType.PNG)
    return mimeTypes
}

//图片和视频都选择
fun getImageAndVideoTypes(): Set<MimeType> {
    // The same three image types plus MP4, so the voucher album can also return videos.
    val mimeTypes: MutableSet<MimeType> = HashSet()
    mimeTypes.add(MimeType.JPEG)
    mimeTypes.add(MimeType.WEBP)
    mimeTypes.add(MimeType.PNG)
    mimeTypes.add(MimeType.MP4)
    return mimeTypes
}

/**
 * When isCrop is true, the shot goes through takePhotoAndCrop with a 1:1 circular crop and a
 * margin of 100, the same ratio as pickAvatarSingle. When it is false, a plain photo is taken,
 * named by the current millisecond timestamp.
 */
fun takePhoto(context: Activity, listener: OnImagePickCompleteListener, isCrop: Boolean = false) {
    val tempFile = "" + System.currentTimeMillis()
    if (isCrop) {
        val config = CropConfig()
        config.setCropRatio(1, 1)
        //设置裁剪圈大小（外边界距离）
        config.setCropRectMargin(100)
        config.setCircle(true)
        config.setCropStyle(2)
        //设置裁剪空白处背景颜色
        config.setCropGapBackgroundColor(Color.TRANSPARENT)
        ImagePicker.takePhotoAndCrop(context, WeChatPresenter(), config, listener)
    } else {
        ImagePicker.takePhoto(context, tempFile, true, listener)
    }
}

fun takeVideo(context: Activity, listener: OnImagePickCompleteListener) {
    ImagePicker.takeVideo(context, null, 0, true, listener)
}

fun getMimeTypes(): Set<MimeType> {
    val mimeTypes: MutableSet<MimeType> = HashSet()
    mimeTypes.add(MimeType.JPEG)
    mimeTypes.add(MimeType.PNG)
    mimeTypes.add(MimeType.GIF)
    mimeTypes.add(MimeType.BMP)
    mimeTypes.add(MimeType.WEBP)
    mimeTypes.add(MimeType.MPEG)
    mimeTypes.add(MimeType.MP4)
    mimeTypes.add(MimeType.AVI)
    mimeTypes.add(MimeType.MKV)
    mimeTypes.add(MimeType.WEBM)
    mimeTypes.add(MimeType.TS)
    mimeTypes.add(MimeType.QUICKTIME)
    mimeTypes.add(MimeType.THREEGPP)
    return mimeTypes
}

/**
 * The voucher sheet of the refund and after-sales screens: a photo or a video from the camera is
 * appended to [adapter]'s attachments; the album picker starts with the current attachments
 * selected, allows at most 6, and replaces the whole list with the result (a failed pick is ignored).
 */
fun showVoucherSheet(context: Activity, adapter: NineImageAdapter) {
    val dialog = BottomSheetDialog(context)
    val view = LayoutInflater.from(context).inflate(R.layout.item_refund_photo, null)
    // Shared by the photo and video buttons: each result is appended to the attachments already
    // shown, and a null result changes nothing.
    val append = object : OnImagePickCompleteListener {
        override fun onImagePickComplete(items: ArrayList<ImageItem>?) {
            items?.let { adapter.addData(it) }
        }
    }
    view.findViewById<TextView>(R.id.tv_photo).setOnClickListener {
        // Each of the three launch handlers closes the sheet before the camera or picker starts.
        dialog.dismiss()
        takePhoto(context, append)
    }
    // This button records a video through takeVideo rather than opening an album.
    view.findViewById<TextView>(R.id.tv_mine_photo_album).setOnClickListener {
        dialog.dismiss()
        takeVideo(context, append)
    }
    // Passing adapter.itemData preselects the current attachments, so the returned list is the
    // whole new selection and setList replaces the list rather than appending to it.
    view.findViewById<TextView>(R.id.tv_selete_photo_album).setOnClickListener {
        dialog.dismiss()
        pickMulti(context, 6, adapter.itemData, getImageAndVideoTypes(), object : OnImagePickCompleteListener2 {
            override fun onImagePickComplete(items: ArrayList<ImageItem>?) {
                adapter.setList(items)
            }

            override fun onPickFailed(error: PickerError?) {
            }
        })
    }
    view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
    dialog.setContentView(view)
    dialog.show()
}
