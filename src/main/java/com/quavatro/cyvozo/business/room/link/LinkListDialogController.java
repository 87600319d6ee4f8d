package com.quavatro.cyvozo.business.room.link;

import android.app.Activity;

import com.quavatro.cyvozo.business.room.link.callback.LinkUserCallback;
import com.quavatro.cyvozo.business.room.link.presenter.LinkApplyListPresenter;
import com.quavatro.cyvozo.business.room.link.ui.LinkApplyView;
import com.quavatro.cyvozo.business.room.link.ui.LinkListViewDialog;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

class LinkListDialogController {
    private LinkApplyListPresenter listPresenter;

    /**
     * Wires the dialog before show(): first the invite callback, then the list presenter, then the
     * main presenter. Each call builds a new dialog and replaces the stored list
     * presenter.
     */
    public void show(Activity activity, LiveModel liveModel, LinkUserCallback linkInvite, LinkContract.LinkMainPresenter mainPresenter) {
        final LinkApplyView mLinkListViewDialog = new LinkListViewDialog(activity, liveModel, 0);
        mLinkListViewDialog.setInviteInfo(linkInvite);
        listPresenter = new LinkApplyListPresenter(mLinkListViewDialog);
        mLinkListViewDialog.setLinkPresenter(listPresenter);
        mLinkListViewDialog.setMainPresenter(mainPresenter);
        mLinkListViewDialog.show();
    }
}
