/*
 * Centered dialog with content text, an underlined link and cancel and confirm buttons, whose text
 * and behaviour the caller supplies. The constructor registers the dialog as click listener for
 * those three views, and onClick dispatches by view id to a ButtonClickListener or a link
 * listener. onClick never closes the dialog, and touching outside, cancelling and the back key are
 * all blocked, so closing is left to a listener or an outside dismiss call. With force true the
 * cancel button is hidden, leaving confirm and the link as the only actions.
 */
package com.quavatro.cyvozo.user.safety.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;

public class TeenagerProtocolDialog extends CommonDialog {

    protected boolean isForced = false;
    protected ButtonClickListener btnListener;
    protected View.OnClickListener linkListener;

    protected TextView titleView;
    protected TextView contentView;
    protected TextView contentLinkView;
    protected Button cancelButton;
    protected Button confirmButton;

    public TeenagerProtocolDialog(Context context, boolean force) {
        super(context);

        setContentView(R.layout.dialog_tip_teenager_protocol);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.txt_content);
        contentLinkView = (TextView) findViewById(R.id.txt_content_link);

        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);

        contentLinkView.setClickable(true);
        contentLinkView.setOnClickListener(this);
        // Draws the link text underlined so it reads as clickable.
        contentLinkView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // consume the back key so the dialog cannot be closed with it
        setOnKeyListener((dialog, keyCode, event) -> event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK);


        // Hidden with GONE, not INVISIBLE, so the button takes up no layout space.
        if (force) {
            cancelButton.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initDialogAttrs(Context context) {
        getWindow().getAttributes().width = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().y = 0;
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setAttributes(getWindow().getAttributes());

        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    public void setContentText(String content) {
        contentView.setText(content);
    }

    public void setLinkText(String content) {
        contentLinkView.setText(content);
    }

    public void setCancelText(String leftBtnText) {
        this.cancelButton.setText(leftBtnText);
    }

    public void setConfirmText(String rightBtnText) {
        this.confirmButton.setText(rightBtnText);
    }

    public void setOnBtnClickListener(ButtonClickListener listener) {
        this.btnListener = listener;
    }

    public void setOnLinkClickListener(View.OnClickListener listener) {
        this.linkListener = listener;
    }


    /**
     * Both callbacks receive the dialog so a listener can read its context and dismiss it.
     */
    public interface ButtonClickListener {
        void onCancel(TeenagerProtocolDialog dialog);

        void onConfirm(TeenagerProtocolDialog dialog);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.btn_cancel) {
            if (btnListener != null) {
                btnListener.onCancel(TeenagerProtocolDialog.this);
            }
        } else if (vId == R.id.btn_confirm) {
            if (btnListener != null) {
                btnListener.onConfirm(TeenagerProtocolDialog.this);
            }
        } else if (vId == R.id.txt_content_link) {
            if (linkListener != null) {
                linkListener.onClick(v);
            }
        }
    }
}
