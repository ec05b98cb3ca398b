// Stand-in for the unserved library YImagePicker (com.ypx.imagepicker): MimeType, only what the app calls.
package com.ypx.imagepicker.bean;

import java.util.Locale;

/**
 * Stand-in for the unserved library YImagePicker: the media types a picker may offer. toString()
 * gives the MIME string (e.g. "image/jpeg"), which is what ImageItem.getMimeType() holds.
 */
public enum MimeType {
    JPEG("image/jpeg", "jpg", "jpeg"),
    PNG("image/png", "png"),
    GIF("image/gif", "gif"),
    BMP("image/x-ms-bmp", "bmp"),
    WEBP("image/webp", "webp"),
    MPEG("video/mpeg", "mpeg", "mpg"),
    MP4("video/mp4", "mp4", "m4v"),
    QUICKTIME("video/quicktime", "mov"),
    THREEGPP("video/3gpp", "3gp", "3gpp"),
    MKV("video/x-matroska", "mkv"),
    WEBM("video/webm", "webm"),
    TS("video/mp2ts", "ts"),
    AVI("video/avi", "avi");

    private final String mMimeTypeName;
    private final String[] mExtensions;

    MimeType(String mimeTypeName, String... extensions) {
        mMimeTypeName = mimeTypeName;
        mExtensions = extensions;
    }

    public boolean isVideo() {
        return mMimeTypeName.startsWith("video/");
    }

    /** The type a file name's extension stands for, or null. */
    public static MimeType ofPath(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        if (dot < 0) return null;
        String ext = path.substring(dot + 1).toLowerCase(Locale.ROOT);
        for (MimeType type : values()) {
            for (String e : type.mExtensions) {
                if (e.equals(ext)) return type;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return mMimeTypeName;
    }
}
