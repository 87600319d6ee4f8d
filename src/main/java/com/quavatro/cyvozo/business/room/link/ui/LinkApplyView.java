/*
 * View contract for showing link applicants. The caller wires in a slot callback, invite info, the
 * list presenter and the main presenter. It then pushes applicant lists and apply success or
 * failure results to the view, and show displays it.
 */
package com.quavatro.cyvozo.business.room.link.ui;

import com.quavatro.cyvozo.business.room.link.LinkContract;
import com.quavatro.cyvozo.business.room.link.callback.LinkSlotCallback;
import com.quavatro.cyvozo.business.room.link.callback.LinkUserCallback;
import com.quavatro.cyvozo.business.room.link.entity.LinkApplyUserEntity;
import com.quavatro.cyvozo.business.room.link.presenter.LinkApplyListPresenter;

import java.util.List;

public interface LinkApplyView {
    void setLinkListener(LinkSlotCallback callback);

    void setInviteInfo(LinkUserCallback linkUserCallback);

    void setLinkPresenter(LinkApplyListPresenter linkApplyPresenter);

    void setMainPresenter(LinkContract.LinkMainPresenter linkMainPresenter);

    void showApplyUsers(List<LinkApplyUserEntity> linkApplyUserEntityList);

    void showApplySuccess();

    void showApplyFailed();

    void show();
}
