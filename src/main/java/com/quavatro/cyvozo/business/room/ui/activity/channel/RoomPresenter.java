package com.quavatro.cyvozo.business.room.ui.activity.channel;

import com.quavatro.cyvozo.business.room.ui.activity.module.ActivityLifecycleListener;
import com.quavatro.cyvozo.business.room.ui.view.ChannelPopupWindow;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

// RoomPresenter: contract between RoomActivity and presentation logic
// RoomPresenter 接口：RoomActivity 与展示逻辑间的契约
public interface RoomPresenter extends ActivityLifecycleListener {

    /**
     * Returns the tab key.
     * 获取tabKey
     *
     * @return the tab key string
     */
    String getTabKey();

    /**
     * Sets the tab key.
     * 设置tabKey
     *
     * @param tabKey the new tab key
     */
    void setTabKey(String tabKey);

    /**
     * Shows the channel popup.
     * 展示频道Popup
     */
    void showChannelPopup();

    /**
     * Handles live model changes.
     * 处理对应LiveModel的变更
     *
     * @param liveModel the current live model
     */
    void onLiveModelChanged(LiveModel liveModel);

    /**
     * Dismisses the channel popup.
     * 关闭频道Popup
     */
    void dismissChannelPopup();

    /**
     * Called after the room is loaded.
     */
    void onRoomLoaded();

    /**
     * Returns the ChannelPopupWindow instance.
     * DefaultRoomPresenter 返回 null
     *
     * @return the ChannelPopupWindow instance, or null
     */
    ChannelPopupWindow getChannelPopupWindow();

    /**
     * Initializes the UI views.
     * 界面初始化
     */
    void initViews();

    /**
     * Releases resources.
     * 释放资源
     */
    void releaseResources();
}
