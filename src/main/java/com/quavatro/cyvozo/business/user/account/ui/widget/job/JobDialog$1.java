/*
 * Click listener that dismisses the JobDialog held in its dialog field whenever the clicked view
 * fires.
 */
package com.quavatro.cyvozo.business.user.account.ui.widget.job;

import android.view.View;

class JobDialog$1 implements View.OnClickListener {
    JobDialog dialog;
    
    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
