/*
 * Shows a two-button confirmation dialog built from a layout. It forwards each button click,
 * together with the dialog itself, to an OnBtnClickListener. The dialog never closes itself;
 * closing is left to the listener.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;

public class ShortVideoVerifyRemoveCommentDialog extends CommonDialog {
    private final static String TAG = ShortVideoVerifyRemoveCommentDialog.class.getSimpleName() ;

    protected OnBtnClickListener onBtnClickListener;
    private Button okButton;
    private Button cancelButton;
    private TextView contentText;

    public ShortVideoVerifyRemoveCommentDialog(Context context) {
        super(context);
        setContentView(R.layout.shortvideo_verify_delete);

        contentText = (TextView) findViewById(R.id.tv_dialog_content);
        okButton = (Button) findViewById(R.id.btn_dialog_ok);
        cancelButton = (Button) findViewById(R.id.btn_dialog_cancle);

        // Passing this compiles only because CommonDialog implements View.OnClickListener; the
        // overridden onClick below handles both buttons.
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void setOnBtnClickListener(OnBtnClickListener onClickListener) {
        this.onBtnClickListener = onClickListener;
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while no listener is set, and any other view id is ignored.
        if (v.getId() == R.id.btn_dialog_ok) {
            if (this.onBtnClickListener != null) {
                this.onBtnClickListener.onOkClick(this);
            }

        } else if (v.getId() == R.id.btn_dialog_cancle) {
            if (this.onBtnClickListener != null) {
                this.onBtnClickListener.onCancelClick(this);
            }
        }
    }


    /**
     * Both callbacks receive the dialog so the listener can dismiss it.
     */
    public interface OnBtnClickListener {
        void onOkClick(ShortVideoVerifyRemoveCommentDialog dialog);
        void onCancelClick(ShortVideoVerifyRemoveCommentDialog dialog);
    }
}
