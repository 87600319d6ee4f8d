package com.cyvozo.gift.spine;

import com.cyvozo.gift.base.PresenterLifecycle;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.meelivevideo.VideoManager;

/**
 * Setters and enable* methods return the builder so they can be chained. start, show, hide and
 * setSpineSenderViewPosition return void and end a chain.
 */
public interface SpineGiftBuilder extends PresenterLifecycle {

    /**
     * Sets the layer up and lets it receive gift events; hosts call it once, before the setters.
     */
    void prepare();

    SpineGiftBuilder setGiftId(int giftId);

    SpineGiftBuilder setGestureId(int gestureId);

    SpineGiftBuilder setReceiverId(int receiverId);

    SpineGiftBuilder setGiftCount(int giftCount);

    SpineGiftBuilder setCallback(SpineCallback callback);

    SpineGiftBuilder setVideoManager(VideoManager videoManager);

    SpineGiftBuilder setLiveModel(LiveModel liveModel);

    SpineGiftBuilder setDelay(int delay);

    void start();

    void show();

    void hide();

    /**
     * 显示全屏
     *
     * @return 为了可以链式调用
     */
    SpineGiftBuilder enableFullScreen();

    SpineGiftBuilder setShowSenderName(boolean showSenderName);

    void setSpineSenderViewPosition(int margin);

    /**
     * 允许显示送礼人名字
     *
     * @return 为了可以链式调用
     */
    SpineGiftBuilder enableSenderName();

    /**
     * 允许多个接收人显示
     *
     * @return 为了可以链式调用
     */
    SpineGiftBuilder enableReceiver();

    /**
     * 允许开启手势动画
     *
     * @return 为了可以链式调用
     */
    SpineGiftBuilder enableGestureAnimation();


}
