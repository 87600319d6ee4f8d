/*
 * Holds the shared state of a voice link-mic session, namely the room model, the activity, the
 * link-user callback and an AudioLinkReceiver that keeps the slot table, plus helpers subclasses
 * use to merge, sort and filter AudioLinkInfo lists. init must run first; before init or after
 * release each method backed by the receiver does nothing or returns a default (false, 0, -1 or an
 * empty list). Clicks on views it listens to pass through RoomVisitorAspect, whose closure calls
 * handleClick.
 */
package com.quavatro.cyvozo.business.audio.link;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.audio.link.linklist.linkuser.LinkUsersListener;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.link.msg.AudioLinkUsersMsg;
import com.quavatro.cyvozo.business.room.link.entity.LinkInfo;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public abstract class AudioBaseLinkMicManager implements View.OnClickListener, AudioLinkListener {

    private static JoinPoint.StaticPart onClickStaticPart;

    /**
     * One main-looper handler shared by every instance, so release clears callbacks posted by any
     * of them.
     */
    protected static Handler mainHandler;

    protected Activity activity;
    //连麦用户回调
    protected LinkUsersListener linkUserCallback;
    protected LiveModel liveModel;

    //语音连麦 链表
    public AudioLinkReceiver linkListManager;


    protected int mute = 0;
    /**
     * Volatile so a version set on one thread is seen by others; release resets it to 0.
     */
    protected volatile long version = 0;

    static {
        initJoinPoints();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("AudioBaseLinkMicManager.java", AudioBaseLinkMicManager.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.audio.link.AudioBaseLinkMicManager",
                "android.view.View", "v", "", "void"), 85);
    }

    /**
     * Each call makes a fresh receiver and gives it the same callback that is stored here.
     */
    public void init(LiveModel liveModel, Activity activity, LinkUsersListener callback) {

        this.activity = activity;
        this.liveModel = liveModel;
        //链表
        linkListManager = new AudioLinkReceiver();

        this.linkUserCallback = callback;
        linkListManager.setLinkUserCallback(callback);

    }

    public String getLiveId() {
        // Null before init and after release.
        return liveModel == null ? null : liveModel.id;
    }


    public void release() {

        this.activity = null;
        this.liveModel = null;

        // Passing null removes every pending callback and message on the shared handler.
        mainHandler.removeCallbacksAndMessages(null);

        // A second release finds the receiver already null and skips this block.
        if (null != linkListManager) {
            linkListManager.reset();
            linkListManager = null;
        }
        linkUserCallback = null;
        version = 0;
    }

    protected void clearSlot(int slot, boolean isCallback) {
        if (null != linkListManager) {
            // Does nothing when there is no receiver.
            linkListManager.removeLink(slot);
        }
    }

    protected boolean containsLinkInfo(LinkInfo linkInfo) {
        if (null != linkListManager) {
            // Returns the receiver's addLink result, so the info is handed to the receiver as a
            // side effect; false when there is no receiver.
            return linkListManager.addLink(linkInfo);
        }
        return false;
    }

    // onClick 的实际处理，由 RoomVisitorAspect 通过闭包调用
    static final void handleClick(AudioBaseLinkMicManager manager, View view, JoinPoint point) {
    }

    @Override
    public void onClick(View v) {
        // The manager is both the executing object and the target, and v is the single argument.
        JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.aspectOf();
        Object[] args = {this, v, point};
        // handleClick runs only when the aspect runs this closure.
        aspect.aroundClick(new AudioBaseLinkMicManagerClickClosure(args).linkClosureAndJoinPoint(69648));
    }

    @Override
    public void onAudioLinkUsers(AudioLinkUsersMsg msg) {

    }

    public boolean isSlotOccupied(int slot) {
        if (null != linkListManager) {
            return linkListManager.hasSlot(slot);
        }
        return false;
    }

    public int getLinkCount() {
        // 0 when there is no receiver.
        return (linkListManager != null) ? linkListManager.getCount() : 0;
    }

    public LiveModel getLiveModel() {
        return liveModel;
    }

    public String getStreamAddr() {

        return liveModel != null ? liveModel.stream_addr : null;
    }

    /**
     * Returns -1, with a log record, when there is no receiver; otherwise whatever slot the
     * receiver finds for uid.
     */
    public int findSlotByUserId2(int uid) {
        int slot = -1;

        if (null == linkListManager) {
            Logger.infoRecord(true, "AudioBLMM::findSlotByUserId() AudioLRC is null, return slot -1", uid);
            return -1;
        }

        slot = linkListManager.findSlotByUserId(uid);

        return slot;
    }

    public void lockSlot(int sid) {
        if (null != linkListManager) {
            // The sid stored here is what getCurrentSlot returns; -1 is returned when there is no
            // receiver.
            linkListManager.setAudioSid(sid);
        }
    }

    public int getCurrentSlot() {
        return (linkListManager != null) ? linkListManager.getAudioSid() : -1;
    }

    @NonNull
    public List<AudioLinkInfo> getAudioLinkInfoList() {
        // Never returns null: with no receiver, or a null list from it, a new empty list is
        // returned.
        List<AudioLinkInfo> list = null;
        if (null != linkListManager) {
            list = linkListManager.getAudioLinkInfos();
        }
        if (null == list) {
            list = new ArrayList<>(1);
        }
        return list;
    }


    /**
     * 根据slot 刷表
     */
    protected void updateLinkInfos(List<AudioLinkInfo> remoteLinkInfoList, long version) {
        // A null remote list leaves the slot table as it is.
        if (null == remoteLinkInfoList) return;
        if (null != linkListManager) {
            linkListManager.updateDisSlt(remoteLinkInfoList, version);
        }
    }

    /**
     * For each server entry with a user and a slot of 0 or more, finds the equal entry in
     * disLinkInfoList by equals and, if the server start_time is positive, copies start_time and
     * mute onto it in place. Example: server {start_time 1000, mute 1} matching a local entry with
     * start_time 0 sets it to 1000 and mute 1; a server start_time of 0 copies nothing.
     */
    protected void collectStartTime2(List<AudioLinkInfo> serverAudioLinkInfoList, List<AudioLinkInfo> disLinkInfoList) {

        if (CollectionUtils.isEmpty(serverAudioLinkInfoList) || CollectionUtils.isEmpty(disLinkInfoList)) {
            return;
        }
        int size = serverAudioLinkInfoList.size();

        int i = 0, index = 0;

        AudioLinkInfo disLinkInfo = null;
        AudioLinkInfo serverAudioLinkInfo = null;

        for (i = 0; i < size; i++) {
            serverAudioLinkInfo = serverAudioLinkInfoList.get(i);
            if (null == serverAudioLinkInfo || serverAudioLinkInfo.slt < 0 || null == serverAudioLinkInfo.u) {
                // The log shows 0 for a missing user and an empty slot for a null entry.
                Logger.infoRecord(true, "AudioBLMM::collectStartTime() userId=%s, slot=%s, continue;", serverAudioLinkInfo != null && null != serverAudioLinkInfo.u ? serverAudioLinkInfo.u.id : 0, serverAudioLinkInfo != null ? serverAudioLinkInfo.slt : "");
                continue;
            }
            index = disLinkInfoList.indexOf(serverAudioLinkInfo);
            if (index >= 0) {
                disLinkInfo = disLinkInfoList.get(index);
                if (null != disLinkInfo && serverAudioLinkInfo.equals(disLinkInfo)) {
                    //  serverAudioLinkInfo.equals(disLinkInfo) 更新
                    if (serverAudioLinkInfo.start_time > 0) {
                        disLinkInfo.start_time = serverAudioLinkInfo.start_time;
                        disLinkInfo.mute = serverAudioLinkInfo.mute;
                    }
                }
            }
        }

    }

    /**
     * @param tmpDef     默认值
     */
    protected long findStartTime(List<AudioLinkInfo> link_users, int uid, int slot, long tmpDef) {
        // Returns the start_time of the first entry matching both uid and slot; tmpDef when the
        // list is empty or nothing matches.
        if (CollectionUtils.isEmpty(link_users)) return tmpDef;
        int size = link_users.size();
        AudioLinkInfo linkInfo;
        for (int i = 0; i < size; i++) {
            linkInfo = link_users.get(i);
            if (null == linkInfo || null == linkInfo.u) continue;
            if (linkInfo.u.id == uid && linkInfo.slt == slot) {
                return linkInfo.start_time;
            }
        }
        return tmpDef;
    }

    /**
     * 将 link info sort
     */
    protected void sortLinkInfos(List<AudioLinkInfo> linkInfos) {
        if (CollectionUtils.isEmpty(linkInfos)) return;
        try {
            // Orders by ascending start_time, then by ascending user id; when either user is null
            // on a tie the pair compares as 0. Example: start times 500 and 300 put 300 first;
            // equal 500 with user ids 9 and 4 put 4 first.
            Collections.sort(linkInfos, new Comparator() {
                @Override
                public int compare(Object l, Object r) {
                    return compareLinkInfos((AudioLinkInfo) l, (AudioLinkInfo) r);
                }

                // Bound in call order: the first argument to compare arrives as r, so r before l
                // gives -1.
                public int compareLinkInfos(AudioLinkInfo r, AudioLinkInfo l) {
                    if (r.start_time == l.start_time) {
                        if (r.u != null && l.u != null) {
                            if (r.u.id <= l.u.id) {
                                return -1;
                            } else {
                                return 1;
                            }
                        } else {
                            return 0;
                        }

                    } else if (r.start_time <= l.start_time) {
                        return -1;
                    } else {
                        return 1;
                    }

                }
            });
        } catch (Exception e) {
        }
    }

    public int getMute() {
        return mute;
    }

    public void setMute(int mute) {
        this.mute = mute;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    /**
     * 返回 linkInfos 的副本，并移除其中的 serverLinkInfos
     */
    protected List<AudioLinkInfo> excludeLinkInfos(List<AudioLinkInfo> linkInfos, List<AudioLinkInfo> serverLinkInfos) {
        // Always returns a new list, empty for empty input, with entries removed by equals against
        // serverLinkInfos; the input list is not changed.
        List<AudioLinkInfo> retList = null;
        if (CollectionUtils.isEmpty(linkInfos)) {
            retList = new ArrayList<>(0);
        } else {
            retList = new ArrayList<>(linkInfos.size());
            retList.addAll(linkInfos);
            if (!CollectionUtils.isEmpty(serverLinkInfos)) {
                retList.removeAll(serverLinkInfos);
            }
        }
        return retList;
    }

    protected boolean containsUid(int[] blockIds, int uid) {
        // Linear scan; a null or empty array gives false.
        if (blockIds == null || blockIds.length <= 0) return false;
        for (int id : blockIds) {
            if (id == uid) return true;
        }
        return false;
    }

    protected void logMessage(String methodName, Object object) {
        try {
            // Any exception from building or writing the record is caught and ignored.
            Logger.infoRecord(true, methodName + ":cur_uid:%s:live_id:%s:msg:%s", UserManager.getInstance().getUid(), this.getLiveId(), JsonUtils.toJson(object));
        } catch (Exception e) {
        }
    }

}
