/*
 * Keeps the host side of audio co-hosting (mic linking) in sync and drives the host's
 * pending-request badge. A single shared instance is bound to a room and its badge views by
 * setupLinkDot, which registers it as the dispatcher's link listener, and is unbound by release.
 * Incoming link messages (start, end, cut, grab, mute, full user syncs) are mostly handed to
 * mainHandler, where they bind or clear slots, update the shared version number and push the
 * rebuilt link list to linkUserCallback or post an AudioRefreshLinkListEvent. Link-apply counts
 * and friend-rand requests together feed the badge number, its pulse animation and a one-second
 * timer.
 */
package com.quavatro.cyvozo.business.audio.link;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.text.TextHelper;
import com.quavatro.cyvozo.business.audio.link.linklist.linkdialog.AudioRefreshLinkListEvent;
import com.quavatro.cyvozo.business.audio.link.linklist.linkuser.LinkUsersListener;
import com.quavatro.cyvozo.business.audio.link.msg.AudioConfirmMicMessage;
import com.quavatro.cyvozo.business.audio.link.msg.AudioCutMicMessage;
import com.quavatro.cyvozo.business.audio.link.msg.AudioEndMicChangeMessage;
import com.quavatro.cyvozo.business.audio.link.msg.AudioEndMicMessage;
import com.quavatro.cyvozo.business.audio.link.msg.AudioGrabMicMessage;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.link.msg.AudioLinkKeepAliveMessage;
import com.quavatro.cyvozo.business.audio.link.msg.AudioLinkUsersMsg;
import com.quavatro.cyvozo.business.audio.link.msg.AudioStartMicChangeMessage;
import com.quavatro.cyvozo.business.audio.link.msg.AudioStartMicMessage;
import com.quavatro.cyvozo.business.audio.makefriend.cache.FriendRandCache;
import com.quavatro.cyvozo.business.audio.makefriend.model.AudioFriendClassesEvent;
import com.quavatro.cyvozo.business.room.entity.live.LiveStatModel;
import com.quavatro.cyvozo.business.room.link.entity.LinkInfo;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.link.msg.ClassInfoMessage;
import com.quavatro.cyvozo.business.room.link.msg.FriendRandRequestMessage;
import com.quavatro.cyvozo.business.room.link.msg.HostWaitLinkMicStatusResetMessage;
import com.quavatro.cyvozo.business.room.link.msg.InviteMicMessage;
import com.quavatro.cyvozo.business.room.link.msg.LinkApplyMessage;
import com.quavatro.cyvozo.business.room.link.msg.LinkApplyUserNumChangeMessage;
import com.quavatro.cyvozo.business.room.link.msg.LinkHostAutoConfirmMessage;
import com.quavatro.cyvozo.business.room.link.msg.MuteMessage;
import com.quavatro.cyvozo.business.room.link.msg.MuteResponseMessage;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.serenegiant.utils.UIThreadHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import de.greenrobot.event.EventBus;

public class AudioHostLink extends AudioBaseLinkMicManager implements View.OnClickListener,
        AudioLinkListener {
    private static final String TAG = AudioHostLink.class.getSimpleName();

    /**
     * Holder idiom: the instance is created when InstanceHolder is first touched, and getInstance
     * keeps it in the static field after the first call.
     */
    private static class InstanceHolder {
        private static final AudioHostLink INSTANCE = new AudioHostLink();
    }

    private static AudioHostLink instance;

    public static AudioHostLink getInstance() {
        if (instance == null) {
            instance = InstanceHolder.INSTANCE;
        }
        return instance;
    }

    private AudioHostLink() {
    }

    public Button redDotCopy;
    public View redDotBg;

    /**
     * Badge on the link button, plus redDotBg and redDotCopy, which are overlay copies laid out
     * over it for the pulse animation.
     */
    private Button linkBtnDot;
    private boolean redDot = false;

    /**
     * Once created, the timer and its task stay alive until release cancels them and sets both to
     * null; onFriendRandRequest only creates them when the task is null.
     */
    private Timer friendTimer;
    private TimerTask friendTimerTask;

    /**
     * Last apply count pushed by the server; added to the friend-rand request count whenever the
     * badge text or visibility is worked out.
     */
    private int linkApplyNum;

    /**
     * Rebuilt on every pulse cycle by startStarAnimation, so it always refers to the cycle that is
     * playing or last played.
     */
    public AnimatorSet starAnimatorSet;

    /**
     * Must run before any link message matters. It initialises the base manager with the room,
     * stores the badge views, hides the badge, and registers this object with
     * AudioLinkMessageDispatcher so the callbacks below start arriving.
     */
    public void setupLinkDot(final LiveModel model,
                             final Activity activity,
                             final Button linkBtnDot,
                             final View redotBg,
                             final Button redDotCopy,
                             final LinkUsersListener linkUsersListener) {
        super.init(model, activity, linkUsersListener);
        this.linkBtnDot = linkBtnDot;
        this.redDotBg = redotBg;
        this.redDotCopy = redDotCopy;
        this.linkBtnDot.setVisibility(View.INVISIBLE);
        this.linkListManager.setLinkMode(true);
        AudioLinkMessageDispatcher.getInstance().setLinkMicEventListener(this);
    }

    @Override
    public void release() {
        // Tears down in reverse of setup: base state, badge flag, timer, animation, view
        // references, and finally the dispatcher registration, so no later callback reaches a
        // released instance through the dispatcher.
        super.release();

        setRedDot(false);

        if (friendTimer != null) {
            friendTimer.cancel();
            friendTimer = null;
        }
        if (friendTimerTask != null) {
            friendTimerTask.cancel();
            friendTimerTask = null;
        }

        if (starAnimatorSet != null) {
            if (starAnimatorSet.isRunning() || starAnimatorSet.isStarted()) {
                // Listeners are removed before cancel because cancelling an AnimatorSet also fires
                // onAnimationEnd, whose listener would otherwise call startStarAnimation and begin
                // a new cycle.
                starAnimatorSet.removeAllListeners();
                starAnimatorSet.cancel();
            }
        }

        linkBtnDot = null;
        redDotBg = null;
        redDotCopy = null;

        AudioLinkMessageDispatcher.getInstance().clearLinkMicEventListener();
    }

    @Override
    public void onLinkApply(LinkApplyMessage linkApplyMessage) {

    }

    @Override
    public void onAudioGrabMic(AudioGrabMicMessage message) {
        if (message == null) {
            return;
        }
        // On success, the returned version becomes the local one and link-list screens are told to
        // reload. Error -7 shows the server's own text; every other failure shows a generic
        // string.
        if (message.isSuccess()) {
            setVersion(message.version);
            EventBus.getDefault().post(new AudioRefreshLinkListEvent());
        } else if (message.errorCode == -7) {
            ToastUtils.show(message.msg);
        } else {
            ToastUtils.show(ResourceUtils.getString(R.string.audio_link_agm_fail));
        }
        logMessage("AudioHostLink.onGrabMicEvent()", message);
    }

    @Override
    public void onAudioConfirmMic(AudioConfirmMicMessage message) {
    }

    @Override
    public void onAudioEndMic(AudioEndMicMessage message) {
    }

    @Override
    public void onAudioCutMic(AudioCutMicMessage message) {
        if (message == null) {
            return;
        }
        // Same outcome handling as onAudioGrabMic, without a server-text case.
        if (message.isSuccess()) {
            setVersion(message.version);
            EventBus.getDefault().post(new AudioRefreshLinkListEvent());
        } else {
            ToastUtils.show(ResourceUtils.getString(R.string.audio_link_acm_fail));
        }
        logMessage("AudioHostLink.onCutMicEvent()", message);
    }

    @Override
    public void onInviteMic(InviteMicMessage message) {
    }

    @Override
    public void onAudioStartMicChange(AudioStartMicChangeMessage message) {

    }

    @Override
    public void onHostWaitLinkMicStatusReset(final HostWaitLinkMicStatusResetMessage message) {
        if (null == message) {
            return;
        }
        // Clears the slot named by the message on mainHandler's thread; the message is logged at
        // once without waiting for that.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int slot = message.slt;
                clearSlot(slot, false);
            }
        });
        logMessage("AudioHostLink.onHostWaitLinkMicStatusResetEvent()", message);
    }

    @Override
    public void onAudioEndMicChange(final AudioEndMicChangeMessage message) {
        if (message == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The user is read while the slot is still bound so the toast can name them;
                // without a nick, no toast is shown.
                setVersion(message.version);
                int slot = message.slt;
                UserModel anchor = null;
                if (linkListManager != null) {
                    anchor = linkListManager.getLinkUser(message.slt);
                }
                if (anchor != null && !TextHelper.isEmpty(anchor.nick)) {
                    ToastUtils.show("已断开与" + anchor.nick + "的连麦");
                }
                clearSlot(slot, false);
                // After the slot is cleared, the list is rebuilt from the server's link_users at
                // the message's version.
                refreshLinkList(message.link_users, message.version);
            }
        });
        logMessage("AudioHostLink.onEndMicChangeEvent()", message);
    }

    @Override
    public void onLinkApplyUserNumChange(final LinkApplyUserNumChangeMessage message) {
        // The null check on message happens inside the posted task. A null message or a count of
        // zero or less therefore resets the badge exactly like an explicit zero.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (linkBtnDot == null) {
                    return;
                }
                if (message == null || message.n <= 0) {
                    linkApplyNum = 0;
                    hideRedDot();
                } else {
                    linkApplyNum = message.n;
                    showRedDot();
                    // A cycle that is already running is left alone. Otherwise the repeat counter
                    // is reset so the pulse plays its full run again, and the overlays are moved
                    // onto the button first.
                    if (starAnimatorSet != null && starAnimatorSet.isRunning()) {
                        //nothing
                    } else {
                        animRepeatCount = 0;
                        showLinkDot();
                        startStarAnimation();
                    }
                }
                // Posted on every count change, including zero, so open link lists reload the
                // apply queue.
                EventBus.getDefault().post(new AudioRefreshLinkListEvent());
            }
        });
        if (message != null) {
            logMessage("AudioHostLink.onLinkApplyUserNumChangeEvent()",
                    message);
        }
    }

    private void showLinkDot() {
        // The badge is made visible before it is measured, since getLocationOnScreen gives the
        // position of its current layout.
        linkBtnDot.setVisibility(View.VISIBLE);
        // 设置红点在连麦按钮的位置上面，还要减去StatusBar的高度
        int[] location = new int[2];
        linkBtnDot.getLocationOnScreen(location);
        int statusBar = ScreenUtils.getStatusBarHeight(activity);
        int titleBar = ScreenUtils.getTitleBarHeight(activity);
        // New FrameLayout params are copied from the current ones so width and height are kept and
        // only the margins change.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                redDotCopy.getLayoutParams());
        params.leftMargin = location[0];
        // Screen coordinates include the status and title bars, which the overlay's parent does
        // not. For example, a button at y=300 with a 60px status bar and no title bar gives
        // topMargin 240.
        params.topMargin = location[1] - statusBar - titleBar;
        redDotCopy.setLayoutParams(params);
        FrameLayout.LayoutParams paramsBg = new FrameLayout.LayoutParams(
                redDotBg.getLayoutParams());
        paramsBg.leftMargin = location[0];
        paramsBg.topMargin = location[1] - statusBar - titleBar;
        redDotBg.setLayoutParams(paramsBg);
    }

    /**
     * Counts the pulse cycles started since the last reset. With a reset to 0, cycles start at
     * counts 1 through 7 and the call made after the seventh ends returns, so one burst plays
     * seven times.
     */
    private int animRepeatCount = 0;

    private void startStarAnimation() {
        if (animRepeatCount > 6) {
            return;
        }
        // After release has nulled the overlays, the chain stops here instead of animating
        // detached views.
        if (redDotBg == null || redDotCopy == null) {
            return;
        }
        // star
        animRepeatCount++;
        // The overlay first grows to 1.5x over 380 ms, then shrinks back over 160 ms starting at
        // 380 ms, so one star beat ends at 540 ms.
        final ObjectAnimator star_scale_x1 = ObjectAnimator.ofFloat(redDotCopy, View.SCALE_X, 1f,
                1.5f).setDuration(380);
        final ObjectAnimator star_scale_y1 = ObjectAnimator.ofFloat(redDotCopy, View.SCALE_Y, 1f,
                1.5f).setDuration(380);
        final ObjectAnimator star_scale_x2 = ObjectAnimator.ofFloat(redDotCopy, View.SCALE_X, 1.5f,
                1f).setDuration(160);
        final ObjectAnimator star_scale_y2 = ObjectAnimator.ofFloat(redDotCopy, View.SCALE_Y, 1.5f,
                1f).setDuration(160);
        star_scale_x2.setStartDelay(380);
        star_scale_y2.setStartDelay(380);
        // scale
        final ObjectAnimator scale_scale_x = ObjectAnimator.ofFloat(redDotBg, View.SCALE_X, 1f,
                2.4f).setDuration(340);
        final ObjectAnimator scale_scale_y = ObjectAnimator.ofFloat(redDotBg, View.SCALE_Y, 1f,
                2.4f).setDuration(340);
        scale_scale_x.setStartDelay(120);
        scale_scale_y.setStartDelay(120);
        // alpha
        final ObjectAnimator alpha_alpha_1 = ObjectAnimator.ofFloat(redDotBg, View.ALPHA, 1f,
                0.2f).setDuration(300);
        alpha_alpha_1.setStartDelay(120);
        final ObjectAnimator alpha_alpha_2 = ObjectAnimator.ofFloat(redDotBg, View.ALPHA, 0.2f,
                0f).setDuration(40);
        alpha_alpha_2.setStartDelay(420);

        // 集合动画
        starAnimatorSet = new AnimatorSet();
        if (starAnimatorSet != null) {
            // All eight animators are started together; the staggering comes only from each one's
            // own start delay.
            starAnimatorSet.play(star_scale_x1).with(star_scale_y1).with(star_scale_x2).with
                    (star_scale_y2)
                    .with(scale_scale_x).with(scale_scale_y).with(alpha_alpha_1).with
                    (alpha_alpha_2);
            // 自动重放
            starAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(final Animator animation) {
                    startStarAnimation();
                }
            });

            if (redDotBg != null && redDotCopy != null) {
                starAnimatorSet.start();
            }
        }
    }

    @Override
    public void onAudioStartMic(final AudioStartMicMessage message) {
        if (message == null) {
            return;
        }
        // These fields are copied into locals before posting so the task reads fixed values.
        final int slot = message.slt;
        final int dis_slt = message.dis_slt;
        final String location = message.location;
        final String streamUrl = message.adr;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setVersion(message.version);

                LinkInfo linkInfo = new LinkInfo();
                linkInfo.isHost = true;
                linkInfo.linkUserModel = message.u;
                linkInfo.streamUrl = streamUrl;
                linkInfo.slot = slot;
                linkInfo.dis_slt = dis_slt;
                linkInfo.location = location;
                linkInfo.liveModel = liveModel;

                //Toast通知
                if (message.u != null) {
                    ToastUtils.show("你成功与 " + message.u.nick + " 连麦");
                }
                long now_time_second = System.currentTimeMillis() / 1000;
                // When the message names a user, findStartTime looks up that user and slot in
                // link_users, passing the current epoch second as the fallback; with no user, the
                // start time is simply now.
                linkInfo.start_time = message.u != null ? findStartTime(message.link_users,
                        message.u.id, slot, now_time_second) : now_time_second;
                // Binds the new link locally before the list is rebuilt from the server's copy, so
                // the rebuilt list includes it.
                containsLinkInfo(linkInfo);

                refreshLinkList(message.link_users, message.version);
            }
        });
        logMessage("AudioHostLink.onStartMicEvent()", message);
    }

    @Override
    public void onAudioLinkKeepAlive(AudioLinkKeepAliveMessage message) {
    }


    /**
     * The host's recorder has its audio session id (the engine's event 2): the players of the
     * linked users play with it while this side sends.
     */
    public void updateAudioRecordSid(int sid) {
        if (linkListManager != null) {
            linkListManager.setAudioSid(sid);
        }
    }
    @Override
    public void onMute(final MuteMessage info) {
        // Forwards the mute flag of op_uid to the callback, then has link lists reload.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (info == null) {
                    return;
                }
                notifyMute(info.op_uid, info.mute);
                EventBus.getDefault().post(new AudioRefreshLinkListEvent());
            }
        });
        if (info != null) {
            logMessage("AudioHostLink.onMutedEvent()", info);
        }
    }

    @Override
    public void onMuteResponse(final MuteResponseMessage response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only a response about the current user changes local mute state; responses for
                // other users are dropped.
                if (response == null || response.userid != UserManager.getInstance().getUid()) {
                    return;
                }
                getInstance().setMute(response.mute);
                if (linkUserCallback != null) {
                    linkUserCallback.onSelfMuteChanged(response.mute);
                }
            }
        });
        if (response != null) {
            logMessage("AudioHostLink.onMutedBroadcast()", response);
        }
    }

    @Override
    public void onText(final String msg) {
        // Only an empty text is logged, yet it is still posted and passed to showToast like any
        // other text.
        if (TextUtils.isEmpty(msg)) {
            logMessage("AudioHostLink.onMutFailed()", msg);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showMessage(msg);
            }
        });
    }

    public void showMessage(String msg) {
        if (linkUserCallback != null) {
            linkUserCallback.showToast(msg);
        }
    }

    /**
     * Unlike refreshLinkList, this only updates the display slot of entries already known locally
     * and adds nothing from the server. A server entry whose user id matches no local entry is
     * ignored, and users on both sides take the server's dis_slt.
     */
    private void updateLinkSlots(List<AudioLinkInfo> serverAudioLinkInfoList, long version) {
        if (linkUserCallback != null && serverAudioLinkInfoList != null) {
            updateLinkInfos(serverAudioLinkInfoList, version);
            List<AudioLinkInfo> audioLinkInfoList = getAudioLinkInfoList();
            // 按用户id同步服务端的展示位
            for (AudioLinkInfo audioLinkInfo : audioLinkInfoList) {
                for (AudioLinkInfo serverLinkInfo : serverAudioLinkInfoList) {
                    if (serverLinkInfo.u != null && audioLinkInfo.u != null
                            && audioLinkInfo.u.id == serverLinkInfo.u.id) {
                        audioLinkInfo.dis_slt = serverLinkInfo.dis_slt;
                    }
                }
            }
            linkUserCallback.setLinkInfos(audioLinkInfoList);
        }
    }

    private void refreshLinkList(List<AudioLinkInfo> serverAudioLinkInfoList, long version) {
        // Without a callback, nothing happens here, including the updateLinkInfos call with the
        // server list and version.
        if (linkUserCallback != null) {
            updateLinkInfos(serverAudioLinkInfoList, version);
            List<AudioLinkInfo> audioLinkInfoList = getAudioLinkInfoList();
            // Server entries not bound here yet join the list, which is then put in link order.
            audioLinkInfoList.addAll(excludeLinkInfos(serverAudioLinkInfoList, audioLinkInfoList));
            sortLinkInfos(audioLinkInfoList);
            linkUserCallback.setLinkInfos(audioLinkInfoList);
        }
    }

    private void notifyMute(final int uid, final int mute) {
        if (linkUserCallback != null) {
            linkUserCallback.onMuteChanged(uid, mute);
        }
    }

    /**
     * Only records the flag; showing and hiding the views is done by showRedDot and hideRedDot.
     */
    public void setRedDot(boolean redDot) {
        this.redDot = redDot;
    }

    /**
     * 连麦同步信息
     */
    @Override
    public void onAudioLinkUsers(final AudioLinkUsersMsg audioLinkUsersMsg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (audioLinkUsersMsg == null) {
                    return;
                }
                // Full syncs are ordered by version: a message at or below the current version is
                // stale and changes nothing. For example, local 12 drops syncs 11 and 12 and
                // applies 13.
                long serverVersion = audioLinkUsersMsg.version;
                if (serverVersion <= version) {
                    return;
                }
                // If the current user's uid is in the message's blk list, the whole sync is
                // ignored.
                if (containsUid(audioLinkUsersMsg.blk, UserManager.getInstance().getUid())) {
                    return;
                }
                List<AudioLinkInfo> serverList = audioLinkUsersMsg.link_users;
                List<AudioLinkInfo> appList = getAudioLinkInfoList();
                Logger.infoRecord(true,
                        "audioLinkSync==host serverList：%s，appList:%s", JsonUtils
                                .toJson(serverList), JsonUtils.toJson(appList));
                // startList holds server entries that excludeLinkInfos finds missing locally,
                // which are bound below; cutList holds local entries the server no longer lists,
                // whose slots are cleared.
                List<AudioLinkInfo> startList = excludeLinkInfos(serverList, appList);
                List<AudioLinkInfo> cutList = excludeLinkInfos(appList, serverList);
                if (!CollectionUtils.isEmpty(startList)) {
                    for (int i = 0, len = startList.size(); i < len; i += 1) {
                        AudioLinkInfo linkInfo = startList.get(i);
                        if (linkInfo == null || linkInfo.u == null) {
                            continue;
                        }
                        LinkInfo item = new LinkInfo();
                        item.isHost = true;
                        item.linkUserModel = linkInfo.u;
                        item.streamUrl = linkInfo.pull_addr;
                        item.slot = linkInfo.slt;
                        item.liveModel = liveModel;
                        // A zero start time from the server falls back to the current epoch
                        // second.
                        item.start_time = linkInfo.start_time != 0 ? linkInfo.start_time :
                                System.currentTimeMillis() / 1000;
                        containsLinkInfo(item);
                        Logger.infoRecord(true,
                                "audioLinkSync==host startLinkReceiver uid=%s, slt=%s, adr=%s,"
                                        + " lk_id=%s", linkInfo.u.id, linkInfo.slt, linkInfo
                                        .pull_addr, linkInfo.link_id);
                    }
                }
                if (!CollectionUtils.isEmpty(cutList)) {
                    for (int i = 0, len = cutList.size(); i < len; i += 1) {
                        AudioLinkInfo linkInfo = cutList.get(i);
                        if (linkInfo == null) {
                            continue;
                        }
                        clearSlot(linkInfo.slt, true);
                        Logger.infoRecord(true,
                                "audioLinkSync==host endReceiver uid=%s, slt=%s, adr=%s, lk_id=%s",
                                linkInfo.u.id, linkInfo.slt, linkInfo.pull_addr, linkInfo.link_id);
                    }
                }
                // The version is raised only after the list has been rebuilt with it, so the next
                // sync is measured against this one.
                refreshLinkList(serverList, audioLinkUsersMsg.version);
                setVersion(audioLinkUsersMsg.version);
            }
        });
    }

    @Override
    public void onMuteChanged(MuteMessage info) {

    }

    @Override
    public void onLinkUsersUpdated(final List<AudioLinkInfo> link_users, final long version) {
        // Unlike onAudioLinkUsers, there is no version or blk check here; the list only goes
        // through updateLinkSlots on mainHandler.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                updateLinkSlots(link_users, version);
            }
        });
    }

    @Override
    public void onClassInfo(final ClassInfoMessage info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Relays the class id and name as an AudioFriendClassesEvent for subscribers.
                EventBus.getDefault().post(new AudioFriendClassesEvent(info.class_info.class_id,
                        info.class_info.name));

            }
        });
    }

    @Override
    public void onFriendRandRequest(final FriendRandRequestMessage info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (info != null && info.user != null) {
                    // Each request is cached first, so the badge count worked out below already
                    // includes it.
                    FriendRandCache.getInstance().addRequest(info);
                    // 先开始定时
                    if (friendTimerTask == null) {
                        friendTimerTask = new TimerTask() {
                            @Override
                            public void run() {
                                // The TimerTask runs on the Timer's own thread, so cache and badge
                                // work are moved onto the UI thread.
                                UIThreadHelper.runOnUiThread(new Runnable
                                        () {
                                    @Override
                                    public void run() {
                                        FriendRandCache.getInstance().decrementTimeouts();
                                        EventBus.getDefault().post
                                                (new AudioRefreshLinkListEvent
                                                        ());
                                        // 重新计数
                                        int mTotalLinkNum = FriendRandCache.getInstance()
                                                .getRequests().size() +
                                                linkApplyNum;
                                        if (mTotalLinkNum == 0) {
                                            hideRedDot();
                                        } else {
                                            showRedDot();
                                        }
                                    }
                                });
                            }
                        };
                        friendTimer = new Timer();
                        // First tick after one second, then every second, until release cancels
                        // the timer.
                        friendTimer.schedule(friendTimerTask, 1000, 1000);
                    }
                    // 同时刷新
                    refreshFriendRandDot();
                }
            }
        });
    }

    /**
     * Does nothing when the cache is empty; it never hides the badge. Otherwise it shows the badge
     * and restarts the pulse only when none is running.
     */
    public void refreshFriendRandDot() {
        if (FriendRandCache.getInstance().getRequests().size() > 0) {
            showRedDot();
            if (starAnimatorSet != null && starAnimatorSet.isRunning()) {
                // nothing
            } else {
                animRepeatCount = 0;
                showLinkDot();
                startStarAnimation();
            }
        }
    }

    public void showRedDot() {
        // The flag is set even when the views are gone; the views themselves are only touched
        // while all three are bound.
        setRedDot(true);
        if ((linkBtnDot == null) || (redDotBg == null) || (redDotCopy == null)) {
            return;
        }
        linkBtnDot.setVisibility(View.VISIBLE);
        redDotBg.setVisibility(View.VISIBLE);
        redDotCopy.setVisibility(View.VISIBLE);
        // The button badge and the overlay copy show the same total of cached friend-rand requests
        // plus linkApplyNum.
        linkBtnDot.setText(String.valueOf(FriendRandCache.getInstance().getRequests().size() +
                linkApplyNum));
        redDotCopy.setText(String.valueOf(FriendRandCache.getInstance().getRequests().size() +
                linkApplyNum));
    }

    public void hideRedDot() {
        setRedDot(false);
        if ((linkBtnDot == null) || (redDotBg == null) || (redDotCopy == null)) {
            return;
        }
        // GONE rather than INVISIBLE: setupLinkDot's initial INVISIBLE keeps the button's space,
        // this does not.
        linkBtnDot.setVisibility(View.GONE);
        redDotBg.setVisibility(View.GONE);
        redDotCopy.setVisibility(View.GONE);
    }

    @Override
    public void onLinkHostAutoConfirm(final LinkHostAutoConfirmMessage info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Grabs a single user onto the mic, sending the room creator, the room id, the
                // current version and the request's friend_rand_id.
                int[] uid_m = {info.user.id};
                AudioLinkSender.getInstance().sendGrabMic(uid_m, liveModel.creator.id, liveModel
                        .id, getInstance().getVersion(), info
                        .friend_rand_id);
            }
        });
    }

    /**
     * Rebuilds host link state from a room status snapshot. It applies only when the snapshot's
     * room id equals the id of the room this instance is bound to; otherwise nothing changes.
     */
    public void restoreLinkState(LiveStatModel info, LiveModel live) {
        if (live == null) {
            return;
        }
        LiveModel currLiveModel = AudioHostLink.getInstance().getLiveModel();
        if (currLiveModel == null || StringUtils.isBlank(currLiveModel.id)) {
            return;
        }
        if (!currLiveModel.id.equals(live.id)) {
            return;
        }
        //禁言状态
        AudioHostLink.getInstance().setMute(info.mute);
        //主播信息
        List<LiveLinkModel> mker = info.mker;
        List<AudioLinkInfo> data = new ArrayList<AudioLinkInfo>();
        // Each valid mker entry is bound locally and also turned into an AudioLinkInfo, so
        // refreshLinkList gets the same shape a server sync delivers. A zero start time becomes
        // the current epoch second in both.
        if (!CollectionUtils.isEmpty(mker)) {
            for (int i = 0, len = mker.size(); i < len; i++) {
                LiveLinkModel audioLinkInfo = mker.get(i);
                if (audioLinkInfo == null || audioLinkInfo.user == null) {
                    continue;
                }
                LinkInfo linkInfo = new LinkInfo();
                linkInfo.isHost = true;
                linkInfo.linkUserModel = audioLinkInfo.user;
                linkInfo.streamUrl = audioLinkInfo.addr;
                linkInfo.slot = audioLinkInfo.slot;
                linkInfo.liveModel = liveModel;
                linkInfo.start_time = audioLinkInfo.start_time != 0 ? audioLinkInfo.start_time :
                        System.currentTimeMillis() / 1000;
                containsLinkInfo(linkInfo);

                AudioLinkInfo netInfo = new AudioLinkInfo();
                netInfo.u = audioLinkInfo.user;
                netInfo.mute = audioLinkInfo.mute;
                netInfo.link_id = audioLinkInfo.link_id;
                netInfo.slt = audioLinkInfo.slot;
                netInfo.pull_addr = audioLinkInfo.addr;
                netInfo.start_time = audioLinkInfo.start_time != 0 ? audioLinkInfo.start_time :
                        System.currentTimeMillis() / 1000;
                data.add(netInfo);
            }
            // The list and version are only touched when the snapshot has at least one link entry;
            // an empty mker leaves them as they were, though mute has already been applied.
            refreshLinkList(data, info.version);
            AudioHostLink.getInstance().setVersion(info.version);
        }
    }
}
