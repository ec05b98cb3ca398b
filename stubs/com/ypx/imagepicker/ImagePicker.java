// Stand-in for the unserved library YImagePicker (com.ypx.imagepicker): ImagePicker, only what the app calls.
package com.ypx.imagepicker;

import android.app.Activity;

import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.MimeType;
import com.ypx.imagepicker.bean.PickerError;
import com.ypx.imagepicker.bean.selectconfig.CropConfig;
import com.ypx.imagepicker.data.OnImagePickCompleteListener;
import com.ypx.imagepicker.data.OnImagePickCompleteListener2;
import com.ypx.imagepicker.presenter.IPickerPresenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for the unserved library YImagePicker (com.ypx.imagepicker.ImagePicker). The gallery and
 * the camera are devices this build does not drive: the media "picked" or "taken" are the files
 * the system property youxuan.pick.images names (comma-separated paths; their extensions give
 * the MIME type, and files of types not asked for are passed over). The result is handed to the
 * listener at once. With the property unset the user is taken to have backed out: an
 * OnImagePickCompleteListener2 gets onPickFailed(CANCEL), a plain listener hears nothing; when no
 * named file fits, onPickFailed(MEDIA_NOT_FOUND).
 */
public class ImagePicker {
    public static final String PICK_PROPERTY = "youxuan.pick.images";

    public static MultiPickerBuilder withMulti(IPickerPresenter presenter) {
        return new MultiPickerBuilder(presenter);
    }

    /** Takes one photo; cropUrl is the taken file, which stands for the cropped result. */
    public static void takePhotoAndCrop(Activity activity, IPickerPresenter presenter, CropConfig cropConfig,
                                        OnImagePickCompleteListener listener) {
        // The activity, presenter and cropConfig are ignored, so no camera or crop screen opens,
        // unlike the library, which launches the camera and then its crop page; the crop flag here
        // only copies the path into cropUrl.
        deliver(EnumSet.of(MimeType.JPEG, MimeType.PNG, MimeType.WEBP, MimeType.BMP), 1, null, true, listener);
    }

    public static void takePhoto(Activity activity, String imageName, boolean isCopyInDCIM,
                                 OnImagePickCompleteListener listener) {
        deliver(EnumSet.of(MimeType.JPEG, MimeType.PNG, MimeType.WEBP, MimeType.BMP), 1, null, false, listener);
    }

    /**
     * The videoName, maxDuration and isCopyInDCIM arguments are ignored in this stub, whereas the
     * library hands them to the camera recording.
     */
    public static void takeVideo(Activity activity, String videoName, long maxDuration, boolean isCopyInDCIM,
                                 OnImagePickCompleteListener listener) {
        Set<MimeType> videos = EnumSet.noneOf(MimeType.class);
        for (MimeType type : MimeType.values()) {
            if (type.isVideo()) videos.add(type);
        }
        deliver(videos, 1, null, false, listener);
    }

    /**
     * Hands the listener the earlier selection (lastList) followed by the named files of the allowed
     * types, at most maxCount items in all.
     */
    static void deliver(Set<MimeType> allowed, int maxCount, Collection<ImageItem> lastList, boolean crop,
                        OnImagePickCompleteListener listener) {
        if (listener == null) return;
        String setting = System.getProperty(PICK_PROPERTY);
        if (setting == null || setting.trim().isEmpty()) {
            fail(listener, PickerError.CANCEL);
            return;
        }
        ArrayList<ImageItem> items = new ArrayList<ImageItem>();
        ArrayList<String> paths = new ArrayList<String>();
        if (lastList != null) {
            for (ImageItem item : lastList) {
                if (items.size() >= maxCount) break;
                items.add(item);
                paths.add(item.getPath());
            }
        }
        int added = 0;
        for (String raw : setting.split(",")) {
            String path = raw.trim();
            MimeType type = MimeType.ofPath(path);
            if (path.isEmpty() || type == null || (allowed != null && !allowed.isEmpty() && !allowed.contains(type))) {
                continue;
            }
            if (items.size() >= maxCount) break;
            if (paths.contains(path)) continue;
            ImageItem item = new ImageItem();
            item.setPath(path);
            item.setMimeType(type.toString());
            if (crop) item.setCropUrl(path);
            items.add(item);
            paths.add(path);
            added++;
        }
        if (added == 0 && items.isEmpty()) {
            fail(listener, PickerError.MEDIA_NOT_FOUND);
            return;
        }
        listener.onImagePickComplete(items);
    }

    private static void fail(OnImagePickCompleteListener listener, PickerError error) {
        if (listener instanceof OnImagePickCompleteListener2) {
            ((OnImagePickCompleteListener2) listener).onPickFailed(error);
        }
    }
}
