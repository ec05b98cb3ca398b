// Stand-in for the unserved library YImagePicker (com.ypx.imagepicker): OnImagePickCompleteListener2, only what the app calls.
package com.ypx.imagepicker.data;

import com.ypx.imagepicker.bean.PickerError;

/**
 * Stand-in for the unserved library YImagePicker: a pick listener also told when nothing was
 * picked.
 */
public interface OnImagePickCompleteListener2 extends OnImagePickCompleteListener {
    void onPickFailed(PickerError error);
}
