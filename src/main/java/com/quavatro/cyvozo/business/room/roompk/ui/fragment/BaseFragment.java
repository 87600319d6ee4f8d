package com.quavatro.cyvozo.business.room.roompk.ui.fragment;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;

import com.quavatro.cyvozo.business.room.roompk.presenter.BasePresenter;

/**
 * A PK dialog fragment kept on PkDialogController's stack. pause hides its dialog and resume shows
 * it again; the top one is refreshed when it comes back.
 */
public class BaseFragment extends DialogFragment {

    private boolean removing;

    /**
     * Called by each fragment once its dialog is built.
     */
    public void onDialogCreated(Dialog dialog) {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
        }
    }

    public void resume() {
        Dialog dialog = getDialog();
        if (dialog != null && !removing) {
            dialog.show();
            onShow();
        }
    }

    /**
     * The newest fragment of several comes back showing fresh data.
     */
    public void resumeAsTop() {
        resume();
        if (!removing) {
            onRefresh();
        }
    }

    public void pause() {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.hide();
            onHide();
        }
    }

    public void pauseViews() {
        if (getView() != null) {
            getView().clearAnimation();
        }
    }

    /**
     * Marks the fragment as leaving the stack, so a later resumeAll does not show it again.
     */
    public void prepareRemove() {
        removing = true;
    }

    public void beforeRemove() {
        prepareRemove();
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onRefresh() {
    }

    protected void releasePresenter(BasePresenter presenter) {
        if (presenter != null) {
            presenter.clearSubscriptions(presenter.getSubscriptions());
        }
    }
}
