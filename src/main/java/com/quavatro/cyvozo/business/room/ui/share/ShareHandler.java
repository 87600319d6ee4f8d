package com.quavatro.cyvozo.business.room.ui.share;

import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragmentView;
import com.quavatro.cyvozo.mechanism.event.MessageListener;

/**
 * Base for platform share callbacks; role starts empty and goes into every share report.
 */
public abstract class ShareHandler implements MessageListener {
    protected RoomFragmentView dialog;
    public String role = "";

    ShareHandler(RoomFragmentView dialog) {
        this.dialog = dialog;
    }

    /**
     * Empty here; subclasses may override it to observe share outcomes.
     */
    protected void onShareResult(String platform, String objectid, String statu) {

    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * Does nothing when no dialog was given.
     */
    public void dismissDialog() {
        if (dialog != null)
            dialog.hideLoadingView();
    }
}
