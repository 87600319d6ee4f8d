package com.quavatro.cyvozo.room.msg.presenter.contract;

import android.app.Activity;
import android.view.View;

/**
 * The room page as the private message pop sees it.
 */
public interface RoomFragment {

    Activity getActivity();

    View getContentView();

    /**
     * Whether the room may show a private message pop now.
     */
    boolean canShowMsg();

    String getLiveId();

    String getShowId();
}
