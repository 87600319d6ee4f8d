/*
 * Dialog confirm handler that dismisses the dialog first and then finishes the verification-select
 * activity that owns it.
 */
package com.quavatro.cyvozo.business.user.account.ui.view.home

import android.app.Dialog
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton

internal class FinishOnConfirmListener(private val activity: UserVerifySelectActivity) : InkeDialogOneButton.OnConfirmListener {
    override fun onConfirm(dialog: Dialog) {
        dialog.dismiss()
        activity.finish()
    }
}
