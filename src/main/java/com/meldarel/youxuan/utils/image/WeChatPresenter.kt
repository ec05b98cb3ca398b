/*
 * Glide-backed image loading for the picker's items.
 */
package com.meldarel.youxuan.utils.image

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.ypx.imagepicker.bean.ImageItem
import com.ypx.imagepicker.presenter.IPickerPresenter

/**
 * The picker's presenter: loads the picked images and their thumbnails with Glide.
 */
class WeChatPresenter : IPickerPresenter {

    fun displayImage(view: View, item: ImageItem, size: Int, isThumbnail: Boolean) {
        if (view !is ImageView) return
        // The uri is preferred; the path is used only when the item has no uri.
        val request = Glide.with(view.context).load(item.uri ?: item.path)
        // Thumbnails are resized to size × size; full images load at the view's own size.
        if (isThumbnail) request.override(size).into(view) else request.into(view)
    }
}
