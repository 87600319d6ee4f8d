/*
 * Shows a one-button dialog with an optional checkbox that the back key cannot close. The
 * constructor inflates the layout, caches the views and registers the dialog as click handler for
 * the confirm button. Setters change the texts and the checkbox row. A confirm click either
 * reports the checkbox state to the registered listener or, when none is set, dismisses the
 * dialog.
 */
package com.quavatro.cyvozo.business.tab.livepreview.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;

public class InkeCheckBoxDialog extends CommonDialog {

    protected TextView titleView;
    protected TextView contentView;
    protected Button confirmButton;
    protected ConfirmListener confirmListener;
    protected LinearLayout checkBoxLayout;
    protected CheckBox checkBox;
    protected TextView checkBoxText;
    protected View divider;

    public InkeCheckBoxDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_checkbox_onebutton);
        // With cancel disabled, the confirm click is the path through this class that closes the
        // dialog.
        setCancelable(false);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.txt_content);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        checkBoxLayout = (LinearLayout) findViewById(R.id.checkbox_layout);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        checkBoxText = (TextView) findViewById(R.id.tv_checkbox);
        divider = findViewById(R.id.line_first);

        confirmButton.setOnClickListener(this);
    }

    public void setOnConfirmListener(ConfirmListener onConfirmListener) {
        this.confirmListener = onConfirmListener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setConfirmButtonText(String btnText) {
        confirmButton.setText(btnText);
    }

    public void setCheckBoxText(String btnText) {
        checkBoxText.setText(btnText);
    }

    /**
     * The parameter works inverted: true hides the checkbox row and leaves the box as it is, while
     * false shows the row and pre-checks the box.
     */
    public void setCheckBoxVisible(boolean isChecked) {
        checkBoxLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        if(!isChecked)
        checkBox.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.btn_confirm) {
            if (confirmListener != null) {
                // With a listener set, the dialog stays open and the listener must dismiss it. The
                // second argument is the checkbox state at click time.
                confirmListener.onConfirm(this, checkBox.isChecked());
            } else dismiss();
        }
    }

    public interface ConfirmListener {
        void onConfirm(Dialog dialog, boolean isTip);
    }
}
