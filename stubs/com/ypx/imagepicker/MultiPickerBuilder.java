// Stand-in for the unserved library YImagePicker (com.ypx.imagepicker): MultiPickerBuilder, only what the app calls.
package com.ypx.imagepicker;

import android.app.Activity;

import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.MimeType;
import com.ypx.imagepicker.data.OnImagePickCompleteListener;
import com.ypx.imagepicker.presenter.IPickerPresenter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the unserved library YImagePicker (MultiPickerBuilder): collects the gallery pick
 * settings. Of them the media types, the select mode (0 = single), the maximum count and the
 * earlier selection shape the result (see ImagePicker for where the media come from); the display
 * and crop-frame settings only matter to a picker UI, which the stand-in does not have.
 */
public class MultiPickerBuilder {
    private final IPickerPresenter presenter;
    private Set<MimeType> mimeTypes = new HashSet<MimeType>();
    private int selectMode = 1;
    private int maxCount = 9;
    private ArrayList<ImageItem> lastImageList;

    MultiPickerBuilder(IPickerPresenter presenter) {
        this.presenter = presenter;
    }

    public MultiPickerBuilder mimeTypes(Set<MimeType> mimeTypes) {
        this.mimeTypes = mimeTypes == null ? new HashSet<MimeType>() : mimeTypes;
        return this;
    }

    public MultiPickerBuilder setSelectMode(int selectMode) {
        this.selectMode = selectMode;
        return this;
    }

    public MultiPickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public MultiPickerBuilder setLastImageList(ArrayList<ImageItem> lastImageList) {
        this.lastImageList = lastImageList;
        return this;
    }

    public MultiPickerBuilder setDefaultOriginal(boolean defaultOriginal) {
        return this;
    }

    public MultiPickerBuilder showCamera(boolean showCamera) {
        return this;
    }

    public MultiPickerBuilder showCameraOnlyInAllMediaSet(boolean onlyInAllMediaSet) {
        return this;
    }

    public MultiPickerBuilder setPreview(boolean preview) {
        return this;
    }

    public MultiPickerBuilder setVideoSinglePick(boolean videoSinglePick) {
        return this;
    }

    public MultiPickerBuilder setSinglePickWithAutoComplete(boolean autoComplete) {
        return this;
    }

    public MultiPickerBuilder setSinglePickImageOrVideoType(boolean imageOrVideoType) {
        return this;
    }

    public MultiPickerBuilder cropStyle(int cropStyle) {
        return this;
    }

    public MultiPickerBuilder cropGapBackgroundColor(int color) {
        return this;
    }

    public MultiPickerBuilder cropRectMinMargin(int margin) {
        return this;
    }

    /**
     * The ratio is dropped, so a crop result is the whole picked file, unlike the library, which
     * crops the image to this ratio.
     */
    public MultiPickerBuilder setCropRatio(int x, int y) {
        return this;
    }

    public MultiPickerBuilder cropAsCircle() {
        return this;
    }

    /** Picks one image and crops it; the picked file stands for the crop (cropUrl). */
    public void crop(Activity activity, OnImagePickCompleteListener listener) {
        ImagePicker.deliver(mimeTypes, 1, null, true, listener);
    }

    public void pick(Activity activity, OnImagePickCompleteListener listener) {
        int max = selectMode == 0 ? 1 : maxCount;
        ImagePicker.deliver(mimeTypes, max, selectMode == 0 ? null : lastImageList, false, listener);
    }
}
