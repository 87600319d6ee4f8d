package com.quavatro.cyvozo.business.room.ui.fragment.giftwall.playlist;

import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoBaseDialog;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.IRoomSubModule;

/**
 * Interface to public live play list. Can be replaced with a no-op implementation.
 */
public interface PlayListView extends IRoomSubModule {
    /**
     * May be called before any list view exists. PlayListViewImpl holds the listener until it
     * inflates.
     */
    void setPrivateChatListener(RoomUserInfoBaseDialog.OnUserActionListener onUserActionListener);

    void resetPlayList();

    void updatePlayList();

    void hidePlayList();
}
