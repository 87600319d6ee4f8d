/*
 * Gets the saved crop path; isHandled returning true keeps the crop dialog open.
 */
package com.quavatro.cyvozo.common.widget.crop;

import android.app.Dialog;

/**
 * 注释: 裁切的回调
 */

public interface CropCallback {

    void onCropResult(Dialog dialog, String... imagePath);

    boolean isHandled();
}
