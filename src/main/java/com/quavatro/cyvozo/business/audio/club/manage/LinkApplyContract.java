/*
 * Contract between the link-apply dialog and its presenter, plus a source for the room's user
 * list. The presenter builds the view through a supplier and binds itself to it. It then drives
 * the view with state calls (idle, accepted, linking) and list results. The view calls back for
 * apply, invite, mute, slot changes and reloads.
 */
package com.quavatro.cyvozo.business.audio.club.manage;

import android.app.Dialog;

import com.quavatro.cyvozo.base.utils.guava.Supplier2;
import com.quavatro.cyvozo.business.audio.club.AudioClubCallbacks;
import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyUserEntity;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.List;

import rx.Observable;

public interface LinkApplyContract {

    /**
     * Emits the user list for a live room as seen by the given uid; NetUserListSource fetches it
     * over the network.
     */
    interface UserListSource {
        Observable<List<UserModel>> loadUserList(String liveId, int uid);
    }

    interface LinkApplyView {
        void bindPresenter(LinkApplyPresenter presenter, boolean manageUnlinkedSeat);

        void showIdle();

        void showAccepted();

        void showLinking();

        void updateSeat(int mute, int uid);

        void showUsers(List<UserModel> users);

        void showApplyList(List<LinkApplyUserEntity> applyUsers, List<AudioLinkInfo> linkedUsers, List<UserModel> users, boolean manageUnlinkedSeat);

        void showApplyFailed();

        void showCancelFailed();
    }

    interface LinkApplyPresenter extends AudioClubCallbacks.SeatEventListener {
        void release();

        void setViewSupplier(Supplier2<LinkApplyView> supplier2);

        void applyToLink(int uid);

        void inviteUser(int uid);

        void setUserMute(int uid, int mute);

        void changeUserSlot(int uid, int newSlot);

        boolean canManage();

        void loadApplyList(boolean manageUnlinkedSeat);

        void loadUserList();

        void refresh();

        Dialog dismissDialog();

        Dialog showDialog(int seat, boolean refresh);
    }
}
