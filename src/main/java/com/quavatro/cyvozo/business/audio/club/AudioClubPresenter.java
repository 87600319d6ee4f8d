/*
 * Holds the client-side mic-link state of one audio room. It keeps a list of AudioLinkInfo for the
 * users on the mic, a SparseArray of the same entries by slot, the seat list, the current user's
 * link state and mute flag, and a version counter. The link list is filled either by
 * loadLinkState, which fetches LiveLinkModel items and converts them, or by updateAudioInfoList,
 * which takes a pushed list. Each clears the list and the slot map, refills both and tells the
 * registered LinkInfoStateListeners. Changes to state, mute and permission also go out as EventBus
 * events, and the link state is copied into the ClubLinkStatus singleton. Lookups by user id scan
 * the list in order.
 */
package com.quavatro.cyvozo.business.audio.club;

import android.util.SparseArray;

import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.audio.club.AudioClubCallbacks.LinkInfoStateListener;
import com.quavatro.cyvozo.business.audio.club.AudioClubCallbacks.LinkStateLoadedListener;
import com.quavatro.cyvozo.business.audio.club.entity.LinkSeatModel;
import com.quavatro.cyvozo.business.audio.club.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.audio.club.event.LinkStateChangeEvent;
import com.quavatro.cyvozo.business.audio.club.event.PermissionUpdatedEvent;
import com.quavatro.cyvozo.business.audio.club.event.UserMuteEvent;
import com.quavatro.cyvozo.business.audio.club.model.AudioClubLinkStateModle;
import com.quavatro.cyvozo.business.audio.club.model.ClubPermissionModel;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.collect.Optional;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AudioClubPresenter {
    /**
     * The link state of a user who holds a seat (0 is none).
     */
    public static final int STATE_LINKED = 2;

    /**
     * isFull compares against the literal 8 rather than this field, so changing this value does
     * not change isFull.
     */
    public static int MAX_SEATS = 8;
    private LiveModel liveModel;
    private List<AudioLinkInfo> linkInfoList = new ArrayList();
    private int linkState;
    /**
     * Rebuilt together with linkInfoList from each entry's slt. If two entries share a slot, the
     * later one overwrites the earlier.
     */
    private SparseArray<AudioLinkInfo> linkInfoBySlot = new SparseArray();
    private int mute = 0;
    private List<LinkInfoStateListener> stateListeners = new ArrayList();
    private List<LinkSeatModel> seatList = new ArrayList();
    /**
     * Volatile, so a write from one thread is seen by acceptsVersion on another.
     */
    protected volatile long version = 0;

    public long getVersion() {
        return this.version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    /**
     * Accepts equal or newer versions without storing them; the caller must call setVersion.
     * Example: with the current version at 5, an incoming 5 or 6 returns true and an incoming 4 is
     * logged and returns false.
     */
    public boolean acceptsVersion(long version) {
        if (version >= this.version) {
            return true;
        }
        ClubLogger.log("AudioClubPresenter", "CurrentVersion = " + this.version + " > version = " + version + " DO NOT NEED PROCESS");
        return false;
    }

    public void setLinkState(int linkState) {
        // The event carries the old value, then the new one, and is posted before the field
        // changes, so subscribers delivered on the posting thread still read the old value from
        // getLinkState.
        EventBus.getDefault().post(new LinkStateChangeEvent(this.linkState, linkState));
        this.linkState = linkState;
        // Copied into the singleton so code without this presenter can read the status.
        ClubLinkStatus.getInstance().setStatus(this.linkState);
    }

    public int getLinkState() {
        return this.linkState;
    }

    public boolean isLinked() {
        return this.linkState == STATE_LINKED;
    }

    public void setMute(int mute) {
        this.mute = mute;
        // Copies the flag into the current user's entry only if that user is on the list;
        // otherwise only the field and the event change.
        setUserMute(UserManager.getInstance().getUid(), this.mute);
        EventBus.getDefault().post(new UserMuteEvent(UserManager.getInstance().getUid(), mute));
    }

    public int getMute() {
        return this.mute;
    }

    private long updateTime;

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Failures are only logged, and the listener is then never called. The listener runs only
     * after both the link list and the seats have been replaced.
     */
    public void loadLinkState(String liveId, LinkStateLoadedListener listener) {
        AudioClubNetManager.getLinkState(liveId, new HttpCallback<BeanResponse<AudioClubLinkStateModle>>() {
            @Override
            public void onSuccess(BeanResponse<AudioClubLinkStateModle> object) {
                onLinkState(object);
            }

            @Override
            public void onFail(int code, String msg) {
                ClubLogger.log("AudioClubPresenter", "getClubLinkInfo Fail");
            }

            public void onLinkState(BeanResponse<AudioClubLinkStateModle> rsp) {
                if (rsp != null && rsp.getData() != null) {
                    AudioClubLinkStateModle model = rsp.getData();
                    if (model != null) {
                        IKLog.debug("Link - AudioClubPresenter.getLinkStateInfo()" + model.mker.size());
                        // The link list is replaced before the seats, and both before onLoaded, so
                        // the listener sees both updated.
                        AudioClubPresenter.this.updateLinkModelList(model.mker);
                        AudioClubPresenter.this.updateSeats(model.seats);
                        if (listener != null) {
                            listener.onLoaded();
                        }
                    }
                }
            }
        }).subscribe(new DefaultSubscriber("getLinkStateInfo error."));
    }

    /**
     * Reads the id from the liveModel argument, not from the stored field. The permission is
     * stored through ClubPermissions for that model, and only then is PermissionUpdatedEvent
     * posted, so handlers can read the new value.
     */
    public void loadPermission(final int uid, final LiveModel liveModel) {
        AudioClubNetManager.getClubPermission(uid, liveModel.id, new HttpCallback<BeanResponse<ClubPermissionModel>>() {
            @Override
            public void onSuccess(BeanResponse<ClubPermissionModel> object) {
                onPermission(object);
            }

            @Override
            public void onFail(int code, String msg) {
                ClubLogger.log("AudioClubPresenter", "getPermissionInfo Fail");
            }

            public void onPermission(BeanResponse<ClubPermissionModel> rsp) {
                if (rsp != null && rsp.getData() != null) {
                    ClubPermissions.setPermission(liveModel, rsp.getData());
                    EventBus.getDefault().post(new PermissionUpdatedEvent());
                }
            }
        }).subscribe(new DefaultSubscriber("getPermissionInfo error."));
    }

    public void updateAudioInfoList(List<AudioLinkInfo> audioList) {
        IKLog.debug("Link - updateAudioInfoList()");
        this.linkInfoList.clear();
        this.linkInfoBySlot.clear();
        // On a null or empty input the listeners are still told, with the now empty list;
        // updateLinkModelList stays silent in that case.
        if (CollectionUtils.isEmpty(audioList)) {
            notifyListeners(this.linkInfoList);
            return;
        }
        // The same AudioLinkInfo objects are kept, so later changes such as setUserMute also show
        // through any other reference to them.
        this.linkInfoList.addAll(audioList);
        for (int i = 0; i < this.linkInfoList.size(); i++) {
            AudioLinkInfo audioLinkInfo = this.linkInfoList.get(i);
            this.linkInfoBySlot.put(audioLinkInfo.slt, audioLinkInfo);
        }
        notifyListeners(this.linkInfoList);
    }

    public List<AudioLinkInfo> getLinkInfos() {
        // Returns the internal list itself, which the next update clears and refills.
        return this.linkInfoList;
    }

    /**
     * Builds a new LiveLinkModel per entry each call, with pull_addr stored in addr; an empty list
     * gives an empty result, never null.
     */
    public List<LiveLinkModel> getLinkModels() {
        List<LiveLinkModel> linkModelList = new ArrayList();
        if (!CollectionUtils.isEmpty(this.linkInfoList)) {
            for (int i = 0; i < this.linkInfoList.size(); i++) {
                AudioLinkInfo linkInfo = this.linkInfoList.get(i);
                LiveLinkModel linkModel = new LiveLinkModel();
                linkModel.user = linkInfo.u;
                linkModel.slot = linkInfo.slt;
                linkModel.link_id = linkInfo.link_id;
                linkModel.addr = linkInfo.pull_addr;
                linkModel.location = linkInfo.location;
                linkModel.dis_slt = linkInfo.dis_slt;
                linkModel.mute = linkInfo.mute;
                linkModel.start_time = linkInfo.start_time;
                linkModelList.add(linkModel);
            }
        }
        return linkModelList;
    }

    /**
     * Converts each model field by field into a new AudioLinkInfo. With empty or null input the
     * list and map are left cleared but no listener is told.
     */
    public void updateLinkModelList(List<LiveLinkModel> modelList) {
        IKLog.debug("Link - updateLinkModelList()");
        this.linkInfoList.clear();
        this.linkInfoBySlot.clear();
        if (!CollectionUtils.isEmpty(modelList)) {
            for (int i = 0; i < modelList.size(); i++) {
                LiveLinkModel liveLinkModel = modelList.get(i);
                AudioLinkInfo info = new AudioLinkInfo();
                info.slt = liveLinkModel.slot;
                info.link_id = liveLinkModel.link_id;
                info.mute = liveLinkModel.mute;
                info.dis_slt = liveLinkModel.dis_slt;
                info.location = liveLinkModel.location;
                info.u = liveLinkModel.user;
                info.start_time = liveLinkModel.start_time;
                info.pull_addr = liveLinkModel.pull_addr;
                info.pull_cdn = liveLinkModel.pull_cdn;
                this.linkInfoList.add(info);
                this.linkInfoBySlot.put(info.slt, info);
            }
            notifyListeners(this.linkInfoList);
        }
    }

    public AudioLinkInfo getSelfLinkInfo() {
        // Null unless the link state is STATE_LINKED and the current user is on the list.
        if (CollectionUtils.isEmpty(this.linkInfoList) || !isLinked()) {
            return null;
        }
        return findLinkInfo(UserManager.getInstance().getUid());
    }

    public void setLiveModel(LiveModel liveModel) {
        this.liveModel = liveModel;
    }

    public LiveModel getLiveModel() {
        return this.liveModel;
    }

    public String getLiveId() {
        // Gives an empty string when no live model has been set.
        return Optional.ofNullable(this.liveModel).map(model -> model.id).orElse("");
    }

    /**
     * Returns the current user's slot, or -1 if absent, without checking the link state as
     * getSelfLinkInfo does.
     */
    public int getSelfSlot() {
        for (AudioLinkInfo audioLinkInfo : this.linkInfoList) {
            if (audioLinkInfo.u != null && audioLinkInfo.u.id == UserManager.getInstance().getUid()) {
                return audioLinkInfo.slt;
            }
        }
        return -1;
    }

    private void notifyListeners(List<AudioLinkInfo> linkInfoList) {
        // Listeners never receive null.
        if (linkInfoList == null) {
            linkInfoList = new ArrayList();
        }
        for (int i = 0; i < this.stateListeners.size(); i++) {
            LinkInfoStateListener linkInfoStateChangeLister = this.stateListeners.get(i);
            linkInfoStateChangeLister.onLinkInfoChanged(linkInfoList);
        }
    }

    public void addListener(LinkInfoStateListener linkInfoStateChangeLister) {
        // An already registered listener is removed and added again, so it appears once and moves
        // to the end of the notification order.
        if (this.stateListeners.contains(linkInfoStateChangeLister)) {
            this.stateListeners.remove(linkInfoStateChangeLister);
        }
        this.stateListeners.add(linkInfoStateChangeLister);
    }

    public void removeListener(LinkInfoStateListener linkInfoStateChangeLister) {
        this.stateListeners.remove(linkInfoStateChangeLister);
    }

    /**
     * Clears the listeners and both lists, but leaves linkState, mute, version, updateTime and
     * liveModel as they are.
     */
    public void reset() {
        this.stateListeners.clear();
        this.linkInfoList.clear();
        this.linkInfoBySlot.clear();
        this.seatList.clear();
    }

    public boolean isUserLinked(int userId) {
        return findLinkInfo(userId) != null;
    }

    public boolean isUserMuted(int userId) {
        AudioLinkInfo info = findLinkInfo(userId);
        // Users not on the list count as muted: an unknown id returns true.
        return info == null || info.mute == 1;
    }

    public void setUserMute(int userId, int mute) {
        AudioLinkInfo info = findLinkInfo(userId);
        if (info != null) {
            info.mute = mute;
        }
    }

    /**
     * Returns the first entry whose user id matches; entries without a user are skipped.
     */
    private AudioLinkInfo findLinkInfo(int userId) {
        if (CollectionUtils.isEmpty(this.linkInfoList)) {
            return null;
        }
        int size = this.linkInfoList.size();
        for (int i = 0; i < size; i++) {
            AudioLinkInfo info = this.linkInfoList.get(i);
            if (info.u != null && info.u.id == userId) {
                return info;
            }
        }
        return null;
    }

    public int getUserSlot(int userId) {
        if (CollectionUtils.isEmpty(this.linkInfoList)) {
            return -1;
        }
        int size = this.linkInfoList.size();
        for (int i = 0; i < size; i++) {
            AudioLinkInfo info = this.linkInfoList.get(i);
            if (info.u != null && info.u.id == userId) {
                return info.slt;
            }
        }
        return -1;
    }

    /**
     * Example: 7 entries give false, 9 entries give true without inspecting them, and 8 entries
     * give true unless one of them has dis_slt 0.
     */
    public boolean isFull() {
        if (CollectionUtils.isEmpty(this.linkInfoList) || this.linkInfoList.size() < 8) {
            return false;
        }
        int i = 0;
        if (this.linkInfoList.size() != 8) {
            return true;
        }
        // With exactly 8 entries, any entry on display slot 0 means not full
        while (i < this.linkInfoList.size()) {
            AudioLinkInfo info = this.linkInfoList.get(i);
            if (info.dis_slt != 0) {
                i++;
            } else {
                return false;
            }
        }
        return true;
    }

    public boolean isLinkListEmpty() {
        return CollectionUtils.isEmpty(this.linkInfoList);
    }

    /**
     * Replaces the whole seat list; null or empty input leaves it empty.
     */
    public void updateSeats(List<LinkSeatModel> seats) {
        this.seatList.clear();
        if (!CollectionUtils.isEmpty(seats)) {
            this.seatList.addAll(seats);
        }
    }

    public List<LinkSeatModel> getSeats() {
        return this.seatList;
    }

    /**
     * Returns self from the first seat whose dis_slt matches, or 0 when there are no seats or no
     * match.
     */
    public int getSelfIdByDisSlot(int dis_slt) {
        if (CollectionUtils.isEmpty(this.seatList)) {
            return 0;
        }
        int size = this.seatList.size();
        for (int i = 0; i < size; i++) {
            LinkSeatModel model = this.seatList.get(i);
            if (model != null && model.dis_slt == dis_slt) {
                return model.self;
            }
        }
        return 0;
    }
}
