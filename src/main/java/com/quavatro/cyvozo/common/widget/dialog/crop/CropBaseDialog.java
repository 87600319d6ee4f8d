/*
 * Base for the crop dialogs: applies the shared Dialog style and, only when built from an
 * Activity, records it as owner activity.
 */
package com.quavatro.cyvozo.common.widget.dialog.crop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.quavatro.cyvozo.R;

public abstract class CropBaseDialog extends Dialog {

    public CropBaseDialog(Context context) {
        super(context, R.style.Dialog);
        if (context instanceof Activity) {
            this.setOwnerActivity((Activity) context);
        }
    }

}
