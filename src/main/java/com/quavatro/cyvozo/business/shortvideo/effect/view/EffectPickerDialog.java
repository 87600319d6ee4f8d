/*
 * Hosts an EffectPickerView in a dialog styled with ShortVideoEffectDialog, sized to full width
 * and anchored to the bottom of the window. Each onStart asks the picker to load categories, and
 * clearSelection is passed through to it.
 */
package com.quavatro.cyvozo.business.shortvideo.effect.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.quavatro.cyvozo.R;

public class EffectPickerDialog extends Dialog {
    private EffectPickerView pickerView;

    /**
     * Instances come only from create; the picker view is built here, before onCreate sets it as
     * the content.
     */
    private EffectPickerDialog(Context context, EffectSelectListener callBack) {
        super(context, R.style.ShortVideoEffectDialog);
        pickerView = new EffectPickerView(context, callBack);
    }

    public static final EffectPickerDialog create(Context context, EffectSelectListener callBack) {
        return new EffectPickerDialog(context, callBack);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(pickerView);

        // Makes the window wrap its content in height, fill the width and sit at the bottom.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every show, so categories are requested again each time; the presenter uses the
        // held list when it is non-empty.
        pickerView.loadCategories();
    }

    public void clearSelection() {
        pickerView.clearSelection();
    }
}
