package com.quavatro.cyvozo.business.room.ui.activity.channel;

import com.quavatro.cyvozo.business.room.RoomFlags;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;

/**
 * Factory for instantiating a {@link RoomPresenter} based on the current room state.
 * 工厂类：用于根据直播间状态实例化 RoomPresenter。
 */
public abstract class PresenterFactory {

    /**
     * Creates a RoomPresenter; if RoomFlags are enabled, instantiates ChannelPresenter, otherwise DefaultRoomPresenter.
     * 创建 RoomPresenter； 如果 RoomFlags 打开，实例化 ChannelPresenter, 否则 DefaultRoomPresenter。
     *
     * @param roomActivity RoomActivity instance
     *  @return RoomPresenter实例
     */
    public static RoomPresenter create(RoomActivity roomActivity) {

        // ChannelPresenter is used only when RoomFlags.isNotMuted() is true. Every other case gets
        // DefaultRoomPresenter, whose popup getter returns null.
        if (RoomFlags.isNotMuted()) {
            return new ChannelPresenter(roomActivity);
        } else {
            return new DefaultRoomPresenter(roomActivity);

        }
    }
}
