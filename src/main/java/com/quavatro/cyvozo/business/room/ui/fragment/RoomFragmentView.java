package com.quavatro.cyvozo.business.room.ui.fragment;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.quavatro.cyvozo.business.room.adsvideo.entity.LiveAdsListEntity;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

/**
 * 房间 Fragment 的视图接口
 */
public interface RoomFragmentView {
    /**
     * Fragment 页面回调
     */
    interface RoomFragmentViewCallback {
        /**
         * Lifecycle callbacks for the room page: shown, hidden and destroyed.
         */
        void onPageShow();

        void onPageHide();

        void onPageDestroy();
    }

    /**
     * 显示 toast 消息
     *
     * @param msg 需要显示的消息
     */
    void showToast(String msg);

    /**
     * 显示警告信息
     *
     * @param msg 需要显示的消息
     */
    void showWarning(String msg);

    /**
     * 显示错误信息
     *
     * @param msg 需要显示的消息
     */
    void showError(String msg);

    /**
     * 显示程序运行消息
     *
     * @param msg 需要显示的消息
     */
    void showInfo(String msg);

    /**
     * 显示提示信息
     *
     * @param msg 需要显示的消息
     */
    void showHint(String msg);

    /**
     * 显示消息
     *
     * @param msg 需要显示的消息
     */
    void showMessage(String msg);

    /**
     * 获取 Fragment 当前持有 LiveID
     */
    String getLiveId();

    /**
     * 退出房间处理
     */
    void onRoomExit();

    /**
     * The finish and record pages close the room through this.
     */
    default void exitRoom() {
        onRoomExit();
    }

    /**
     * 房间关闭处理
     */
    void onRoomClosed();

    /**
     * The host's finish page was shared: the page keeps its recording itself, so by default the
     * room's page has nothing more to do.
     */
    default void onShareDone() {
    }

    /**
     * 获取直播实体类
     */
    LiveModel getLiveModel();

    /**
     * 设置 Fragment 的状态
     *
     * @param status 状态值
     */
    void setStatus(int status);

    /**
     * 获取绑定的 rootView
     * <p>
     * 用于子模块内绑定 View
     */
    View getRootView();

    /**
     * 关闭当前持有的所有弹出框
     */
    void dismissDialog();

    /**
     * 刷新广告状态
     */
    void refreshAds();

    /**
     * 隐藏 banner
     */
    void hideBanner();

    /**
     * 用户是否静音
     */
    boolean isRoomMuted();

    /**
     * 显示 banner
     */
    void showBanner();

    /**
     * 显示任务入口
     *
     * @param bean 需要显示的任务实体类
     */
    void showTask(LiveAdsListEntity.TasksBean bean);

    void hideLoadingView();

    /**
     * 播放器数据已经准备完成
     */
    void onPlayerReady();

    void onRefresh();

    /**
     * 房间是否支持交互
     */
    boolean isInteractive();

    /**
     * 房间是否支持评论
     */
    boolean isCommentEnabled();

    /**
     * 获取当前持有的 activity
     */
    Activity getActivity2();

    /**
     * 获取用于发送消息的 handler
     */
    Handler getHandler();
}
