/*
 * Host-side link-mic controller. startLinkRoom binds the base presenter with a GuessLinkPresenter,
 * registers a HostLinkObserver on the room message hub and loads the link-enter count; unbind
 * undoes this and resets LinkStateManager. Each observer callback posts its work to the inherited
 * mainHandler instead of acting on the calling thread. Grab, end-mic, start-mic and user-list
 * messages are dropped when LinkPresenter.isNewerThan accepts their version; the rest update the
 * slot presenter and report start, stop or address changes to the create-room callback.
 * onCommonLinkUsers reconciles the local slot list with a server snapshot by ending and starting
 * slots.
 */
package com.quavatro.cyvozo.business.room.link;

import android.app.Activity;
import android.text.TextUtils;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.room.link.callback.LinkRefreshCallback;
import com.quavatro.cyvozo.business.room.link.callback.LinkStateCallback;
import com.quavatro.cyvozo.business.room.link.callback.LinkUserCallback;
import com.quavatro.cyvozo.business.room.link.entity.LinkEnterNumEntity;
import com.quavatro.cyvozo.business.room.link.entity.LinkUserModel;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.link.msg.CommonLinkUsersMessage;
import com.quavatro.cyvozo.business.room.link.msg.EndMicChangeMessage;
import com.quavatro.cyvozo.business.room.link.msg.GrabMicMessage;
import com.quavatro.cyvozo.business.room.link.msg.HostWaitLinkMicStatusResetMessage;
import com.quavatro.cyvozo.business.room.link.msg.StartMicMessage;
import com.quavatro.cyvozo.business.room.link.observer.HostLinkEventListener;
import com.quavatro.cyvozo.business.room.link.observer.HostLinkObserver;
import com.quavatro.cyvozo.business.room.link.presenter.GuessLinkPresenter;
import com.quavatro.cyvozo.business.room.link.presenter.LinkPresenter;
import com.quavatro.cyvozo.business.room.message.RoomMessageHub;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.List;

/**
 * Serves both as the slot user callback, tracking the current link user and reopening the list
 * when a link closes, and as the listener that HostLinkObserver calls for host link events.
 */
public class RoomHostLinkMicManager extends LinkBasePresenter implements LinkUserCallback, HostLinkEventListener {
    /**
     * 主播进入连麦房间创建房间时的回调接口
     */
    private LinkStateCallback createRoomCallBack;
    /**
     * 弹出连麦列表和邀请连麦的帮助类
     */
    private LinkListDialogController hostLinkHelper = new LinkListDialogController();
    /**
     * 连麦在线人数改变时的回调
     */
    private LinkRefreshCallback numChangeCallBack;
    /**
     * 连麦业务消息监听者
     */
    private HostLinkObserver linkListener;
    /**
     * 正在互动窗口用户的具体信息
     */
    private LinkUserModel currentLinkUser;

    /** The host's slots: his presenter speaks (isSpeaking), shows a grabbed user and cuts his link. */
    private LinkPresenter linkDataManager = new GuessLinkPresenter();

    // callback
    public void setCreateRoomCallBack(LinkStateCallback linkCreateRoomCallBack) {
        this.createRoomCallBack = linkCreateRoomCallBack;
    }

    public void setNumChangeCallBack(LinkRefreshCallback linkCreateRoomNumChangeCallBack) {
        this.numChangeCallBack = linkCreateRoomNumChangeCallBack;
    }

    // live room
    public void startLinkRoom(LiveModel currentLiveModel, Activity activity, LinkContract.LinkControlView linkControlView) {
        // The base bind receives the same slot presenter that is later handed to the enter
        // presenter, so both work on one set of slots.
        super.bind(currentLiveModel, activity, linkControlView, this.linkDataManager);
        this.linkListener = new HostLinkObserver();
        this.linkListener.setListener(this);
        // unbind reverses this registration and also clears the observer's listener, so the hub
        // stops calling into this manager.
        RoomMessageHub.getInstance().registerObserver(linkListener);
        //显示连麦人数
        if (enterPresenter != null && enterView != null) {
            enterPresenter.setLinkType(1);
            enterPresenter.setLinkPresenter(linkDataManager);
            enterPresenter.loadLinkEnter();
            enterView.setHostManagerCallback(this);
        }
    }

    @Override
    public void unbind() {
        super.unbind();
        if (linkListener != null) {
            RoomMessageHub.getInstance().unregisterObserver(linkListener);
            linkListener.setListener(null);
        }
        currentLinkUser = null;
        createRoomCallBack = null;
        numChangeCallBack = null;
        // Clears the shared singleton as well, so the next room starts from LinkStateManager
        // defaults, apart from the fields that reset keeps.
        LinkStateManager.getInstance().reset();
    }

    LinkUserModel getCurrentLinkUser() {
        return currentLinkUser;
    }

    void setCurrentLinkUser(LinkUserModel currentLinkUserModel) {
        this.currentLinkUser = currentLinkUserModel;
    }

    /**
     * 用户抢麦成功, 通知主播
     */
    @Override
    public void onGrabMic(final GrabMicMessage grabMicMessage) {
        // Only successful grabs are handled. The slot is read before posting, and the stored
        // current link user is read later, inside the runnable.
        if (grabMicMessage != null && grabMicMessage.isSuccess()) {
            final int slot = grabMicMessage.slt;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // If LinkPresenter.isNewerThan returns true for the remote version, the
                    // message is only logged and ignored.
                    if (LinkPresenter.isNewerThan(grabMicMessage.version)) {
                        Logger.infoRecord(true, "BaseLinkObserver_RoomHostLinkMicManager", new Object[]{"onGrabMicEvent_CheckVersion fail remoterVersion = " + grabMicMessage.version});
                        return;
                    }

                    // The slot must be free in both the base-class check and the slot presenter;
                    // if either reports it occupied, the grab is silently ignored and no toast
                    // appears.
                    if (!isSlotOccupied(slot) && linkDataManager != null && !linkDataManager.isSlotOccupied(slot)) {
                        linkDataManager.onGrabMic(grabMicMessage, getCurrentLinkUser());
                        Logger.infoRecord(true, "BaseLinkObserver_RoomHostLinkMicManager", new Object[]{"onGrabMicEvent  end"});
                        ToastUtils.show(ResourceUtils.getString(R.string.link_mic_tip));
                    }
                }
            });
        }
    }

    /**
     * HostWaitLinkMicStatusResetMessage, 结束对应坑位的连麦
     */
    @Override
    public void onHostWaitStatusReset(final HostWaitLinkMicStatusResetMessage message) {
        // Unlike the end-mic message, this message gets no version check, so the slot is ended as
        // soon as the runnable runs.
        if (message != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    int slot = message.slt;
                    endLinkSlot(slot);
                    Logger.infoRecord(true, "BaseLinkObserver_RoomHostLinkMicManager", new Object[]{"onHostWaitLinkMicStatusResetEvent  end"});
                }
            });
        }
    }

    /**
     * EndMicChangeMessage, 版本校验通过后结束对应坑位的连麦
     */
    @Override
    public void onEndMicChange(final EndMicChangeMessage endMicChangeMessage) {
        if (endMicChangeMessage != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    int slot = endMicChangeMessage.slt;
                    if (LinkPresenter.isNewerThan(endMicChangeMessage.version)) {
                        return;
                    }
                    endLinkSlot(slot);
                    Logger.infoRecord(true, "BaseLinkObserver_RoomHostLinkMicManager", new Object[]{"onEndMicChangeEvent  end"});
                }
            });
        }
    }

    /**
     * Shared by the reset, end-mic and reconciliation paths. It closes the slot through the base
     * class and then reports onLinkStop, once for each slot ended.
     */
    private void endLinkSlot(int slot) {
        notifySlotClosed(slot, false);
        if (createRoomCallBack != null) {
            createRoomCallBack.onLinkStop();
        }
    }

    /*
     收到改流信息
    */
    @Override
    public void onStreamAddressChanged(final String address) {
        // The new address reaches the host only through onLinkError; without a create-room
        // callback the change has no effect here.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (createRoomCallBack != null) {
                    createRoomCallBack.onLinkError(address);
                    Logger.infoRecord(true, "BaseLinkObserver_RoomHostLinkMicManager", new Object[]{"onHostChangeStream  end"});
                }
            }
        });
    }

    /**
     * 开始连麦, 通知主播
     */
    @Override
    public void onStartMic(final StartMicMessage message) {
        if (message != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (LinkPresenter.isNewerThan(message.version)) {
                        Logger.infoRecord(true, "BaseLinkObserver_RoomHostLinkMicManager", new Object[]{"onStartMicEvent_CheckVersion fail remoteVersion = " + message.version});
                        return;
                    }

                    if (linkDataManager != null) {
                        // The slot presenter records the started slot before the host callbacks
                        // fire.
                        linkDataManager.onStartMic(message.slt, message);
                    }

                    // onStreamAddressChanged posts its own runnable, so onLinkError(adr) is
                    // delivered after this block, and after onLinkStart below.
                    onStreamAddressChanged(message.adr);

                    if (createRoomCallBack != null) {
                        createRoomCallBack.onLinkStart();
                    }
                    Logger.infoRecord(true, "BaseLinkObserver_RoomHostLinkMicManager", new Object[]{"onStartMicEvent  end"});
                }
            });
        }
    }

    /**
     * 连麦人数更新
     */
    @Override
    public void onLinkEnterNumChanged(final LinkEnterNumEntity linkEnterNumEntity) {
        // There is no version check. Both the count update and the refresh callback run only when
        // the enter presenter exists.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (enterPresenter != null) {
                    enterPresenter.updateLinkNum(linkEnterNumEntity);
                    // numChangeCallBack may be unset, and unbind sets it to null.
                    if (numChangeCallBack != null) {
                        numChangeCallBack.onRefresh();
                    }
                    Logger.infoRecord(true, "BaseLinkObserver_RoomHostLinkMicManager", new Object[]{"receiveNumUpdate  end"});
                }
            }
        });
    }

    @Override
    public void onUserUpdated(LinkUserModel userModel) {
        // The stored user is passed to the slot presenter on the next successful grab.
        setCurrentLinkUser(userModel);
    }

    @Override
    public void onLinkClosed() {
        // When a link closes, the link list dialog is reopened for the host, with this manager as
        // the callback and the same slot presenter.
        if (hostLinkHelper != null) {
            hostLinkHelper.show(activity, liveModel, this, this.linkDataManager);
        }
    }

    /**
     * 判断当前uid是否在黑名单中
     * @param blk 黑名单id列表
     * @return true 在黑名单列表中; false 不在黑名单列表中
     */
    private boolean containsCurrentUid(int[] blk) {
        // A linear scan over the list; for example, blk {5, 9} with a current uid of 9 returns
        // true. A null or empty array returns false.
        int currentUid = UserManager.getInstance().getUid();
        if (blk != null && blk.length > 0) {
            for (int i = 0; i < blk.length; i++) {
                int value = blk[i];
                if (value == currentUid) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Turns a snapshot entry into a StartMicMessage so it takes the same slot-presenter path as a
     * live start message. Unlike onStartMic, it does not call onStreamAddressChanged, so no
     * onLinkError follows.
     */
    private void startMicForUser(CommonLinkUsersMessage.LinkedUser linkedUser) {
        if (linkedUser != null) {
            StartMicMessage startMicMessage = new StartMicMessage();
            startMicMessage.u = linkedUser.u;
            startMicMessage.slt = linkedUser.slt;
            startMicMessage.adr = linkedUser.pull_addr;
            startMicMessage.lk_id = linkedUser.link_id;
            if (linkDataManager != null) {
                linkDataManager.onStartMic(startMicMessage.slt, startMicMessage);
            }
            if (createRoomCallBack != null) {
                createRoomCallBack.onLinkStart();
            }
        }
    }

    @Override
    public void onCommonLinkUsers(final CommonLinkUsersMessage message) {
        if (message != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (LinkPresenter.isNewerThan(message.version)) {
                        Logger.infoRecord(true, "BaseLinkObserver_RoomHostLinkMicManager", new Object[]{"onUpdateLinkState_CheckVersion fail remoteVersion = " + message.version});
                        return;
                    }

                    // 检查黑名单列表中是否包含当前用户id
                    if (message.blk != null && containsCurrentUid(message.blk)) {
                        return;
                    }

                    // The next steps pick one of four cases by whether each list is empty: both
                    // empty does nothing; both non-empty compares slot by slot; only the local
                    // list ends every local slot; only the remote list starts every remote entry.
                    List<LiveLinkModel> localList = linkDataManager.getLinkUsers();
                    List<CommonLinkUsersMessage.LinkedUser> remoteList = message.link_users;

                    // 双方均无数据, 直接跳过
                    if (CollectionUtils.isEmpty(localList) && CollectionUtils.isEmpty(remoteList)) {
                        return;
                    }

                    // 双方均有数据, 需要进行比较
                    if (!CollectionUtils.isEmpty(localList) && !CollectionUtils.isEmpty(remoteList)) {
                        // Only remote entries are walked. A local slot missing from the remote
                        // list stays open; for example, with local slots 1 and 2 and remote slot 1
                        // only, slot 2 is not ended.
                        for (int i = 0; i < remoteList.size(); i++) {
                            CommonLinkUsersMessage.LinkedUser linkedUser = remoteList.get(i);
                            LiveLinkModel linkModel = linkDataManager.getLinkUser(linkedUser.slt);
                            // A remote slot that is empty locally is only logged here, not
                            // started, because starts happen only when the whole local list is
                            // empty.
                            if (linkModel == null) {
                                Logger.infoRecord(true, "BaseLinkObserver_RoomHostLinkMicManager", new Object[]{"onUpdateLinkState same slot local has no data slt = " + linkedUser.slt});
                                continue;
                            }
                            // A different uid on the same slot ends the old link and starts the
                            // remote user's. For example, slot 2 holding local uid 10 and remote
                            // uid 20 gives endLinkSlot(2), then startMicForUser for the remote
                            // entry.
                            if (linkModel.user.id != linkedUser.u.id) {
                                // 同一个坑位,对方和我方uid不一致,表现为上下麦
                                endLinkSlot(linkModel.slot);
                                Logger.infoRecord(true, "BaseLinkObserver_RoomHostLinkMicManager", new Object[]{"onUpdateLinkState_2_endLink"});
                                startMicForUser(linkedUser);
                                Logger.infoRecord(true, "BaseLinkObserver_RoomHostLinkMicManager", new Object[]{"onUpdateLinkState_2_startMicForLinkUser"});
                            } else {
                                // uid一致,表现为改流,但有可能没有改流地址
                                if (!TextUtils.isEmpty(linkModel.addr) && !TextUtils.isEmpty(linkedUser.pull_addr) && !linkModel.addr.equals(linkedUser.pull_addr)) {
                                    // 改流地址不同时暂不处理
                                }
                            }
                        }
                        return;
                    }

                    // 本地有数据, 服务器无数据, 需要结束本地的所有坑位
                    if (!CollectionUtils.isEmpty(localList) && CollectionUtils.isEmpty(remoteList)) {
                        // Each local slot is ended separately, so the host receives one onLinkStop
                        // for each slot.
                        for (LiveLinkModel linkModel : localList) {
                            endLinkSlot(linkModel.slot);
                            Logger.infoRecord(true, "BaseLinkObserver_RoomHostLinkMicManager", new Object[]{"onUpdateLinkState_3_endLink "});
                        }
                        return;
                    }

                    // 服务器有数据, 本地无数据, 需要上这些麦
                    if (CollectionUtils.isEmpty(localList) && !CollectionUtils.isEmpty(remoteList)) {
                        // Each remote entry is started separately, so the host receives one
                        // onLinkStart for each entry.
                        for (CommonLinkUsersMessage.LinkedUser linkedUser : remoteList) {
                            startMicForUser(linkedUser);
                            Logger.infoRecord(true, "BaseLinkObserver_RoomHostLinkMicManager", new Object[]{"onUpdateLinkState_4_startMicForLinkUser"});
                        }
                    }
                }
            });
        }
    }
}
