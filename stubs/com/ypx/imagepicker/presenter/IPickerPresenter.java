// Stand-in for the unserved library YImagePicker (com.ypx.imagepicker): IPickerPresenter, only what the app calls.
package com.ypx.imagepicker.presenter;

import java.io.Serializable;

/**
 * Stand-in for the unserved library YImagePicker (com.ypx.imagepicker): the app's hook into the
 * picker's UI (image loading, styling). The stand-in has no picker UI, so it asks nothing of it.
 */
public interface IPickerPresenter extends Serializable {
}
