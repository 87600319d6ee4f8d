/*
 * Loading dialog with a tip text and a close icon that hands its behaviour to an SVDialogListener.
 * The public constructor applies the ShortVideoEditDialog theme and stores the text and the
 * listener. onCreate then sets the layout, applies the listener's cancel settings, and wires the
 * close click and the dismiss callback to that listener.
 */
package com.quavatro.cyvozo.business.shortvideo.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;

public class SVDialogLoadingWithClose extends CommonDialog {

    private CharSequence tipText;
    /**
     * Package-private so SVDialogLoadingWithClose$1 can call onCloseClicked on it; it may be null,
     * and every use checks for that.
     */
    SVDialogListener listener;
    private TextView loadingText;
    private ImageView closeButton;

    public SVDialogLoadingWithClose(Context context, CharSequence tipText, SVDialogListener listener) {
        this(context, R.style.ShortVideoEditDialog);
        this.tipText = tipText;
        this.listener = listener;
    }

    private SVDialogLoadingWithClose(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_short_video_loading_with_close);
        loadingText = (TextView) findViewById(R.id.loading_text);
        // A null or empty tip keeps whatever text the layout gives the loading view.
        if (!TextUtils.isEmpty(tipText)) {
            loadingText.setText(tipText);
        }
        // Without a listener, the dialog keeps its current cancel and outside-touch settings.
        if (listener != null) {
            setCancelable(listener.isCancelable());
            setCanceledOnTouchOutside(listener.isCanceledOnTouchOutside());
        }
        closeButton = (ImageView) findViewById(R.id.close);
        closeButton.setOnClickListener(new SVDialogLoadingWithClose$1(this));
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismissed(dialog);
                }
            }
        });
    }
}
