/*
 * Bottom sheet with an action text and a cancel text. Cancel dismisses the sheet, and the caller
 * supplies the action's click handling through setOnClickListener once initViews has found the
 * views.
 */
package com.quavatro.cyvozo.business.user.account.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.ui.dialog.InkeBaseBottomSheetDialog;

public class UserCancelDialog extends InkeBaseBottomSheetDialog implements View.OnClickListener {

    private TextView actionText;

    public UserCancelDialog(Context context) {
        super(context);
    }

    @Override
    protected void onContentCreated() {
        super.onContentCreated();

    }

    @Override
    protected void initViews() {
        // Kept as a field so that setOnClickListener can attach the caller's listener later.
        actionText = (TextView) this.findViewById(R.id.txt_action);
        final View cancelButton = this.findViewById(R.id.txt_cancel);
        cancelButton.setOnClickListener(this);
    }



    @Override
    protected int getLayoutId() {
        return R.layout.user_info_cancel;
    }

    /**
     * Relies on actionText, which only initViews assigns. A null listener changes nothing;
     * otherwise the listener is attached and the sheet is dismissed in the same call.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            actionText.setOnClickListener(listener);
            this.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_cancel:
                dismiss();
                break;
        }
    }

}
