// Stand-in for the unserved library YImagePicker (com.ypx.imagepicker): CropConfig, only what the app calls.
package com.ypx.imagepicker.bean.selectconfig;

import java.io.Serializable;

/**
 * Stand-in for the unserved library YImagePicker: how a picked or taken image is to be cropped
 * (aspect ratio, margin, circle, style, gap colour).
 */
public class CropConfig implements Serializable {
    private int cropRatioX = 1;
    private int cropRatioY = 1;
    private int cropRectMargin;
    private boolean isCircle;
    private int cropStyle = 1;
    private int cropGapBackgroundColor;

    public void setCropRatio(int x, int y) {
        cropRatioX = x;
        cropRatioY = y;
    }

    public void setCropRectMargin(int cropRectMargin) {
        this.cropRectMargin = cropRectMargin;
    }

    public void setCircle(boolean circle) {
        isCircle = circle;
    }

    public void setCropStyle(int cropStyle) {
        this.cropStyle = cropStyle;
    }

    public void setCropGapBackgroundColor(int cropGapBackgroundColor) {
        this.cropGapBackgroundColor = cropGapBackgroundColor;
    }
}
