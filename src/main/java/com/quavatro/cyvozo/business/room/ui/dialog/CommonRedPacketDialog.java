/*
 * A SignWebDialog subtype that only passes its context to the SignWebDialog constructor.
 */
package com.quavatro.cyvozo.business.room.ui.dialog;

import android.content.Context;

import com.quavatro.cyvozo.business.user.sign.SignWebDialog;

public class CommonRedPacketDialog extends SignWebDialog {

    public CommonRedPacketDialog(Context context) {
        super(context);
    }
}
