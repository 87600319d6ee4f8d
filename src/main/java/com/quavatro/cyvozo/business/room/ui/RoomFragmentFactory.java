/*
 * Builds the live room view as a RoomFragment for a live model and video controller.
 */
package com.quavatro.cyvozo.business.room.ui;

import com.quavatro.cyvozo.business.room.ui.activity.VideoController;
import com.quavatro.cyvozo.business.room.ui.fragment.LiveRoomView;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

/**
 * 直播间类创建工厂
 */
public class RoomFragmentFactory {

    /**
     * The declared type is LiveRoomView, so callers stay independent of the RoomFragment class.
     */
    public static LiveRoomView createRoomFragment(LiveModel liveModel, VideoController container) {
        return new RoomFragment(liveModel,container);
    }

}
