/*
 * Loading dialog with a tip text and no close control, otherwise set up like
 * SVDialogLoadingWithClose. The constructor stores the text and the listener, and onCreate sets
 * the layout, applies the listener's cancel settings and reports dismissal back to the listener.
 */
package com.quavatro.cyvozo.business.shortvideo.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;

public class SVDialogLoadingWithoutClose extends CommonDialog {

    private CharSequence tipText;
    private SVDialogListener listener;
    private TextView loadingText;

    public SVDialogLoadingWithoutClose(Context context, CharSequence tipText, SVDialogListener listener) {
        this(context, R.style.ShortVideoEditDialog);
        this.tipText = tipText;
        // Both values are read only in onCreate, so they take effect when the dialog is first
        // created.
        this.listener = listener;

    }

    private SVDialogLoadingWithoutClose(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_short_video_loading_without_close);
        loadingText = (TextView) findViewById(R.id.loading_text);
        if (!TextUtils.isEmpty(tipText)) {
            loadingText.setText(tipText);
        }
        // The cancel and outside-touch settings come from the listener; a null listener leaves
        // them as they are.
        if (listener != null) {
            setCancelable(listener.isCancelable());
            setCanceledOnTouchOutside(listener.isCanceledOnTouchOutside());
        }
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismissed(dialog);
                }
            }
        });
    }
}
