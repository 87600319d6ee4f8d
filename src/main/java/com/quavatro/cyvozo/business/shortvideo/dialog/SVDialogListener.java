/*
 * Callbacks a loading dialog reads for its cancel settings and uses to report dismissal and close
 * clicks.
 */
package com.quavatro.cyvozo.business.shortvideo.dialog;

import android.content.DialogInterface;

public interface SVDialogListener {
    boolean isCancelable();

    boolean isCanceledOnTouchOutside();

    void onDismissed(DialogInterface dialogInterface);

    void onCloseClicked();
}
