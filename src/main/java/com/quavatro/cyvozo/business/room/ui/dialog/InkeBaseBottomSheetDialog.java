package com.quavatro.cyvozo.business.room.ui.dialog;

import android.content.Context;

/**
 * The bottom sheet of the room's dialogs; the one in link.ui does the work, this name serves the
 * callers that import it from here.
 */
public abstract class InkeBaseBottomSheetDialog extends com.quavatro.cyvozo.business.room.link.ui.InkeBaseBottomSheetDialog {

    public InkeBaseBottomSheetDialog(Context context) {
        super(context);
    }
}
