// Stand-in for the unserved library YImagePicker (com.ypx.imagepicker): OnImagePickCompleteListener, only what the app calls.
package com.ypx.imagepicker.data;

import com.ypx.imagepicker.bean.ImageItem;

import java.util.ArrayList;

/**
 * Stand-in for the unserved library YImagePicker: told the picked (or taken) media.
 */
public interface OnImagePickCompleteListener {
    void onImagePickComplete(ArrayList<ImageItem> items);
}
