// Stand-in for the unserved library YImagePicker (com.ypx.imagepicker): ImageItem, only what the app calls.
package com.ypx.imagepicker.bean;

import android.net.Uri;

import java.io.File;
import java.io.Serializable;

/**
 * Stand-in for the unserved library YImagePicker (bean.ImageItem, with the app's added imageUrl):
 * one picked picture or video: local path, MIME type, the cropped file if cropped, and the remote
 * URL once it has been uploaded.
 */
public class ImageItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String path;
    private String cropUrl;
    private String mimeType;
    private String imageUrl;

    public ImageItem() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCropUrl() {
        return cropUrl;
    }

    public void setCropUrl(String cropUrl) {
        this.cropUrl = cropUrl;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** A Uri for the path: file:// unless the path already has a scheme. */
    public Uri getUri() {
        if (path == null || path.length() == 0) return null;
        if (path.contains("://")) return Uri.parse(path);
        return Uri.fromFile(new File(path));
    }
}
