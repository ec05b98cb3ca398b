// Stand-in for the unserved library YImagePicker (com.ypx.imagepicker): PickerError, only what the app calls.
package com.ypx.imagepicker.bean;

/**
 * Stand-in for the unserved library YImagePicker: why a pick returned nothing.
 */
public enum PickerError {
    /** The user left the picker without choosing. */
    CANCEL(-26883),
    /** Nothing of the asked media types was there to pick. */
    MEDIA_NOT_FOUND(-26884);

    private final int code;

    PickerError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
