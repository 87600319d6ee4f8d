/*
 * Phone login dialog view that keeps all the behaviour of PhoneLoginDialogView and only supplies a
 * different content layout through getContentViewId.
 */
package com.quavatro.cyvozo.business.login.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.quavatro.cyvozo.R;

public class PhoneRedELoginDialogView extends PhoneLoginDialogView {
    public PhoneRedELoginDialogView(Context context) {
        super(context);
    }

    public PhoneRedELoginDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getContentViewId() {
        return R.layout.phone_login_red_e_dialog;
    }
}
