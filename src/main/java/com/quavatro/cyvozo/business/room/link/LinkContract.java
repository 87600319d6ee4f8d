/*
 * Gathers the link-mic MVP contracts. LinkMainPresenter is the central presenter, with methods for
 * slots, linked users, the speak guessing game, and mic confirm and start messages. Each view
 * interface extends LinkViewBase and receives that presenter through setPresenter.
 * LinkDataProvider describes storage for users, slots, the current game and pending messages.
 * LinkBasePresenter relies on this calling order: init first, then bindEnterView, then game
 * callbacks on the main looper, and release at teardown.
 */
package com.quavatro.cyvozo.business.room.link;

import android.app.Activity;
import android.util.SparseArray;

import com.quavatro.cyvozo.business.room.link.callback.LinkSlotCallback;
import com.quavatro.cyvozo.business.room.link.callback.LinkUserCallback;
import com.quavatro.cyvozo.business.room.link.entity.LinkEnterNumEntity;
import com.quavatro.cyvozo.business.room.link.entity.LinkEntriesEntity;
import com.quavatro.cyvozo.business.room.link.entity.LinkSpeakGameEntity;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.link.entity.SpeakChangeWordEntity;
import com.quavatro.cyvozo.business.room.link.entity.SpeakGameEndEntity;
import com.quavatro.cyvozo.business.room.link.msg.ConfirmMicMessage;
import com.quavatro.cyvozo.business.room.link.msg.StartMicMessage;
import com.quavatro.cyvozo.business.room.link.presenter.LinkEnterPresenter;
import com.quavatro.cyvozo.business.room.link.ui.LinkReceivingView;
import com.quavatro.cyvozo.business.room.link.ui.LinkSendingView;
import com.quavatro.cyvozo.business.room.link.ui.LinkSpeakControllerView;
import com.quavatro.cyvozo.business.room.link.ui.LinkUserDetailView;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.List;

public interface LinkContract {


    /**
     * 连麦主交互类，用于View和交互类交互
     */
    interface LinkMainPresenter {

        /**
         * Binds the mic-game controller view; the LinkControlView, by contrast, is passed into
         * init.
         */
        void bindControlView(LinkSpeakControllerView controllerView);

        /**
         * 初始化交互类
         *
         * @param currentLiveModel 当前的直播
         * @param activity         页面对象
         * @param controlView      主控制窗口的视图对象
         */
        void init(LiveModel currentLiveModel, Activity activity, LinkControlView controlView, LinkMainPresenter mainPresenter);

        void start();

        void stop();


        List<LiveLinkModel> getLinkUsers();

        int getSlotCount();

        void onResume();

        void addLinkUser(LiveLinkModel linkUser);

        void removeLinkUser(LiveLinkModel linkUser);

        /**
         * Looks up one linked user by position, whereas getLinkUsers returns the whole list.
         */
        LiveLinkModel getLinkUser(int position);

        boolean isLinking();

        boolean isHost();

        /** Whether a speak controller (the mic game) is bound; RoomLinkMicManager asks it. */
        boolean isMicEnabled();

        void bindReceivingView(LiveLinkModel linkUser, LinkReceivingView receivingView);

        void bindSendingView(LiveLinkModel linkUser, LinkSendingView sendingView);

        void bindDetailView(LiveLinkModel linkUser, LinkUserDetailView detailView);

        void selectSlot(int position);

        void onSlotLocked(int position);

        void onSlotUnlocked(int position);

        boolean isSlotEmpty(int position);

        String getLinkId();

        int getSlotUid(int position);

        boolean isSlotOccupied(int position);

        boolean isSpeaking();

        /**
         * 挂断某个麦
         */
        void closeSlot(int position, boolean isJustNow);

        /**
         * from is a LinkConstants.SOURCE_* value; LinkBasePresenter.unbind calls this with
         * SOURCE_SELF for positions 0 and 1 before it calls release.
         */
        void closeSlotFrom(int position, boolean isJustNow, int from);

        void resetSlot(int uid);

        void onSlotOpened(int position);

        void clearSlot(int position);

        void onSlotClosed(int position);

        /**
         * 绑定连麦入口
         */
        void bindEnterView(LinkEnterView dataProvider);

        /**
         * Distinct from release, which is the method LinkBasePresenter.unbind calls at teardown.
         */
        void onDestroy();

        /**
         * 释放资源
         */
        void release();

        void onSlotTimeout(int linkId);


        /**
         * 连麦游戏相关回调
         */
        void onSpeakGameStart(LinkSpeakGameEntity game);

        /**
         * LinkBasePresenter calls this and the neighbouring game callbacks only on the main looper
         * and only with a non-null entity.
         */
        void onChangeWord(SpeakChangeWordEntity v);

        void onSpeakGameRefresh(LinkSpeakGameEntity g);

        void onSpeakGameEnd(SpeakGameEndEntity gameResult);

        /**
         * Reached through LinkBasePresenter.refreshLinkViews while the main presenter is bound.
         */
        void refreshViews();

        void onHostChanged();

        void setSlotOrder(int linkSlotOrder);

        /**
         * A link in slot ended; from says who ended it (LinkConstants.SOURCE_*), and only this
         * client's own end (SOURCE_SELF) sends the end-link message.
         */
        void updateSlot(int from, int slot);

        void onConfirmMic(ConfirmMicMessage message);

        /**
         * 绑定连麦管理回调
         */
        void bindManagerCallback(LinkSlotCallback listener);

        void onStartMic(int linkId, StartMicMessage startMicMessage);

        /**
         * 处理连麦流程
         */
        void handleConfirmMic(String from, ConfirmMicMessage message, int beforeAction, boolean confirmLinkCoins);

        LinkSpeakGameEntity getSpeakGame();

        void updateSpeakGame(LinkSpeakGameEntity game);


        void bindSpeakGameView(SpeakGameStateView speakGameView);


        void sendSlotAnswer(int action, int slot, String tips);

        ConfirmMicMessage getConfirmMic();

        /**
         * LinkBasePresenter.getCurrentLiveModel returns this value instead of its own liveModel
         * field.
         */
        LiveModel getLiveModel();

        void pause();

        void updateLinkUser(LiveLinkModel user);

    }

    /**
     * 基础视图接口
     */
    interface LinkViewBase {

        /**
         * Every view interface here extends LinkViewBase; bind hands the main presenter to the
         * entry view through this method.
         */
        void setPresenter(LinkMainPresenter presenter);
    }

    /**
     * 连麦主控制视图
     */
    interface LinkControlView extends LinkViewBase {

        /**
         * 显示连麦控制页面
         */
        void showControl();

        /**
         * Lets the control view hold the entry view; LinkMainPresenter has a bindEnterView of its
         * own.
         */
        void bindEnterView(LinkEnterView enterView);

        /**
         * 插槽是否已经打开
         */
        boolean isSlotOpen(int position);

        /**
         * Per-user display calls on the control view: mark, hide and show each take the user's
         * LiveLinkModel.
         */
        void markLinkUser(LiveLinkModel linkView);

        void setSlotState(int state);

        void hideLinkUser(LiveLinkModel linkView);

        void showLinkUser(LiveLinkModel linkView);

        void clearSlot(int linkId);

        void refreshControl();

        void resetControl();

        void enableControl();

        void disableControl();

        void setSlotCount(int linkSlotCount);

        void hideControl();
    }


    /**
     * 连麦插槽窗口的视图
     */
    interface LinkSlotView extends LinkViewBase {

        void showEmpty();

        void resetSlots();

        /**
         * 绑定连麦视图的数据
         */
        void showSlotUser(LiveLinkModel data);

        void updateSlot(int position, String userName);

        void hideSlots();

        void setSlotsEnabled(boolean b);

        boolean isSlotsEnabled();

    }

    /**
     * Detail view for one linked user: setData binds the user model, and show, hide, refresh and
     * dismiss control its display.
     */
    interface LinkDetailView extends LinkViewBase {

        void show();

        void hide();

        void refresh();

        void dismiss();

        /**
         * 绑定用户数据到视图上
         */
        void setData(LiveLinkModel data);
    }

    /**
     * 连麦进入视图
     */
    interface LinkEnterView extends LinkViewBase {

        /**
         * bind creates a SmallLinkEnterView as this type.
         */
        void showView();

        void hideView();

        void refreshView();

        /**
         * bind calls this with the entry presenter before setPresenter with the main presenter, so
         * the view receives both.
         */
        void setEnterPresenter(LinkEnterPresenter presenter);

        void showEnterNum(LinkEnterNumEntity enterNumEntity);

        /**
         * The two manager setters take different callback types: LinkUserCallback here, and
         * LinkSlotCallback in setManagerCallback.
         */
        void setHostManagerCallback(LinkUserCallback callback);

        void setManagerCallback(LinkSlotCallback callback);

        void showEntries(List<LinkEntriesEntity> entries);

        void release();
    }

    /**
     * 答题连麦游戏视图
     */
    interface LinkSpeakGameView extends LinkViewBase {

        /**
         * Mirrors the main presenter's game callbacks and adds isRunning.
         */
        void onSpeakGameStart(LinkSpeakGameEntity game);

        void onChangeWord(SpeakChangeWordEntity word);

        void onSpeakGameEnd(SpeakGameEndEntity gameResult);

        boolean isRunning();

        void onSpeakGameRefresh(LinkSpeakGameEntity game);
    }

    interface SpeakGameStateView extends LinkViewBase {  //游戏状态
        void showSpeakGameState(LinkSpeakGameEntity game, boolean isGameHost);  //显示连麦状态游戏
    }

    interface LinkSpeakControlView extends LinkViewBase {   //连麦计时
        void showCountdown(int duration);

        void hideCountdown(int state);

        void showMessage(String msg, boolean isShow);

        boolean isShowing();

        /**
         * The slot this viewer's own link takes: the camera preview for it starts.
         */
        void setSlot(int slot);

        /**
         * Starts sending this viewer's stream to the link's address (asynchronously on a fast
         * server).
         */
        void connect(String addr, boolean fastServer);
    }



    /**
     * Storage contract for link data with no view or presenter role. It covers lists and slots of
     * linked users, the current speak game, and the pending confirm and start messages.
     */
    interface LinkDataProvider {

        ConfirmMicMessage getConfirmMic();

        void setLinkUsers(List<LiveLinkModel> users);

        /**
         * initLinkUsers also takes the live model, whereas setLinkUsers takes only the list.
         */
        void initLinkUsers(LiveModel mLiveModel, List<LiveLinkModel> list);

        LinkSpeakGameEntity getSpeakGame();

        void setSpeakGame(LinkSpeakGameEntity game);

        /**
         * 将要连接的麦，先存储在本地
         */
        void setLinkUser(LiveLinkModel linkUser);

        SparseArray<LiveLinkModel> getLinkSlots();

        List<LiveLinkModel> getLinkUsers();

        /**
         * Three lookups with different keys: a list position here, then a long id, then a slot
         * number.
         */
        LiveLinkModel getLinkUserAt(int position);

        LiveLinkModel getLinkUserById(long id);

        LiveLinkModel getLinkUserBySlot(int slot);

        void setConfirmMic(ConfirmMicMessage confirmMic);

        void setStartMic(StartMicMessage startMic);

        LiveLinkModel getHostLinkUser();

        void clearLinkData();

        LiveModel getLiveModel();
    }
}
