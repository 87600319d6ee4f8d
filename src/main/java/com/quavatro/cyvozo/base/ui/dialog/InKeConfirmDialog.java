package com.quavatro.cyvozo.base.ui.dialog;

import android.content.Context;

/**
 * A confirm dialog with one button: the content and the button of {@link InkeDialogOneButton}, with
 * no title.
 */
public class InKeConfirmDialog extends InkeDialogOneButton {

    public InKeConfirmDialog(Context context) {
        super(context);
        hideTitle();
    }
}
