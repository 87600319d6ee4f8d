/*
 * Inflates the check box layout and looks up its title, content, box and buttons once in the
 * constructor. The setters write straight to those views, so they work before or after the dialog
 * is shown. Both buttons route through the onClick inherited from CommonDialog, which reads the
 * box's state at click time.
 */
package com.quavatro.cyvozo.base.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quavatro.cyvozo.base.ui.R;

/**
 * A two-button dialog with a check box under its content. The buttons tell the listener, with the
 * box's state on confirm; neither closes the dialog by itself.
 */
public class InkeCheckBoxTwoBtnDialog extends CommonDialog {

    public interface OnBtnClickListener {
        void onCancel(InkeCheckBoxTwoBtnDialog dialog);

        void onConfirm(InkeCheckBoxTwoBtnDialog dialog, boolean isChecked);
    }

    private OnBtnClickListener onBtnClickListener;

    private TextView txtTitle;

    private TextView txtContent;

    private CheckBox checkBox;

    private Button btnCancel;

    private Button btnConfirm;

    public InkeCheckBoxTwoBtnDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_checkbox_two_button);
        txtTitle = (TextView) findViewById(R.id.tv_title);
        txtContent = (TextView) findViewById(R.id.txt_content);
        checkBox = (CheckBox) findViewById(R.id.cb_dialog);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        // Only the two buttons are wired to onClick; ticking the box reports nothing until confirm
        // is pressed.
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    public void setTitleText(String title) {
        txtTitle.setText(title);
    }

    public void setContentText(String content) {
        txtContent.setText(content);
    }

    public void setCheckBoxText(String text) {
        checkBox.setText(text);
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setOnBtnClickListener(OnBtnClickListener listener) {
        this.onBtnClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, both buttons do nothing.
        if (onBtnClickListener == null) {
            return;
        }
        // Clicks are told apart by view id, so any other view given this dialog as its click
        // listener matches neither branch and is ignored.
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            onBtnClickListener.onCancel(this);
        } else if (id == R.id.btn_confirm) {
            onBtnClickListener.onConfirm(this, checkBox.isChecked());
        }
    }
}
