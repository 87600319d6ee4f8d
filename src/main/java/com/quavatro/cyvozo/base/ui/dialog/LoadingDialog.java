package com.quavatro.cyvozo.base.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavatro.cyvozo.base.ui.R;

/**
 * A small spinning progress in the middle of the screen, shown while a request runs, with an
 * optional message under it. Back closes
 * it; a touch outside does not.
 */
public class LoadingDialog extends CommonDialog {

    public LoadingDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_loading);
    }

    /**
     * Shows message under the progress; an empty one hides the text.
     */
    public void setMessage(CharSequence message) {
        TextView messageView = (TextView) findViewById(R.id.txt_loading_message);
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initDialogAttrs(Context context) {
        super.initDialogAttrs(context);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        if (getWindow() != null) {
            getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
