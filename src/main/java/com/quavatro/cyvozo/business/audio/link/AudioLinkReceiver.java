/*
 * Plays the audio streams of linked-mic users, one VideoPlayer per user, and reports each playing
 * stream's voice power to a listener. bindInfoList is the shared state: addLink appends a BindInfo
 * pairing a LinkInfo with a started player, while removeLink, reset and the two dis_slt updates
 * stop and release players and drop entries. While entries exist, a 500 ms interval on the main
 * thread polls voice power. updateLinkUsers turns a server list into addLink calls; updateDisSlt
 * and updateClubDisSlt copy dis_slt and mute from the server, then release the entries
 * LinkPeerMatcher returns, gated by lastVersion. setLinkMode and setAudioSid must be called before
 * addLink, because they decide how new players are built.
 */
package com.quavatro.cyvozo.business.audio.link;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.audio.link.linklist.linkuser.LinkUsersListener;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.room.link.entity.LinkInfo;
import com.quavatro.cyvozo.business.room.link.msg.Pladr;
import com.quavatro.cyvozo.common.functional.FluentIterable;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.meelivevideo.Log;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoPlayer;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 接收连麦用户流的播放器管理类
 */
public class AudioLinkReceiver implements VideoEvent.EventListener {

    /**
     * Handle to the voice-power polling; null or unsubscribed means none is running, which
     * startPolling checks so that only one interval exists.
     */
    private Subscription subscription;

    private LinkUsersListener linkUserCallback;
    /**
     * Chooses how addLink builds players; reset sets it back to false.
     */
    private boolean linkMode = false;
    /**
     * -1 after reset; given to players in link mode and used when switching streams as sender.
     */
    private int audioSid = -1;
    /**
     * Last version passed to updateDisSlt or updateClubDisSlt other than -99; releases there
     * happen only when the incoming version is not below it, or is -99.
     */
    private long lastVersion = 0;
    /**
     * 绑定关系的数据结构
     */
    private List<BindInfo> bindInfoList = new ArrayList<>(4);


    public void setLinkUserCallback(LinkUsersListener linkUserCallback) {
        this.linkUserCallback = linkUserCallback;
    }

    public void setLinkMode(boolean linkModel) {
        this.linkMode = linkModel;
    }

    public void setAudioSid(int sid) {
        this.audioSid = sid;
    }

    public int getAudioSid() {
        return audioSid;
    }


    private void unsubscribePolling() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // Cleared so the next startPolling creates a fresh interval.
        subscription = null;
    }

    /**
     * 开始音量计时
     */
    private void startPolling() {
        if (subscription == null || subscription.isUnsubscribed()) {
            // First tick fires immediately, then every 500 ms; onBackpressureDrop discards ticks
            // if the main thread falls behind, and observeOn runs notifyVoicePower on the Android
            // main thread.
            subscription = Observable.interval(0, 500, TimeUnit.MILLISECONDS).onBackpressureDrop().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Long>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    if (e.fillInStackTrace() != null) {
                        Log.e("wen呼吸灯", e.fillInStackTrace().getClass().getName());
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }

                @Override
                public void onNext(Long aLong) {
                    tick(aLong);
                }

                public void tick(Long aLong) {
                    notifyVoicePower();
                }
            });
        }
    }

    /**
     * 每一个可能存在的播放器, 判断是否播放, 然后更新音量, 通知UI更新状态
     */
    private void notifyVoicePower() {
        // Stopped players are skipped, so they report nothing rather than zero; each tick builds a
        // fresh AudioLinkInfo per playing player carrying only the user and slot.
        if (linkUserCallback != null && !bindInfoList.isEmpty()) {
            int N = bindInfoList.size();
            for (int i = 0; i < N; i++) {
                BindInfo info = bindInfoList.get(i);
                if (info != null && info.player != null && info.linkInfo != null) {
                    if (info.player.isPlaying()) {
                        int power = info.player.getVoicePower();
                        AudioLinkInfo audioLinkInfo = new AudioLinkInfo();
                        audioLinkInfo.u = info.linkInfo.linkUserModel;
                        audioLinkInfo.slt = info.linkInfo.slot;
                        linkUserCallback.onVolumeChanged(audioLinkInfo, power);
                    }
                }
            }
        }
    }

    /**
     * 添加一个连麦人，如果不存在，则创建新的播放器，开始播放流
     * <p>
     * 如果包括相同userId的播放器，则忽略此添加请求
     * <p>
     * return true if success
     */
    public boolean addLink(LinkInfo linkInfo) {
        boolean result = false;
        // Null info, user id 0 or a blank streamUrl are rejected; false is also returned when the
        // user already has a player.
        if (linkInfo != null && linkInfo.getLinkUserId() != 0 && !StringUtils.isBlank(linkInfo.streamUrl)) {
            int userId = linkInfo.getLinkUserId();
            BindInfo info = findByUserId(userId);
            if (info == null) {
                info = new BindInfo();
                info.linkInfo = linkInfo;
                // Slot URL built from slot, user id and streamUrl; in link mode it is used only
                // when pull_addr is null.
                String url = LinkUrlBuilder.getSlotPlayUrl(info.linkInfo.slot, info.linkInfo.getLinkUserId(), linkInfo.streamUrl);

                if (linkMode) {
                    // 优先使用pull_addr
                    info.player = new VideoPlayer(ResourceUtils.getAppContext());
                    // Link-mode players share this receiver's audio sid and are built without a
                    // slot index.
                    info.player.setAudioSID(audioSid);
                    info.player.setEventListener(this);

                    info.player.setStreamUrl((info.linkInfo.pull_addr != null) ? info.linkInfo.pull_addr : url, false);
                    info.player.start();
                } else {
                    // Other players get slot + 1 and 1 at construction, e.g. slot 2 gives 3 and 1;
                    // switchStream passes the same pair when not sending.
                    info.player = new VideoPlayer(ResourceUtils.getAppContext(), info.linkInfo.slot + 1, 1);

                    info.player.setStreamUrl(url, false);
                    info.player.setEventListener(this);
                    info.player.start();
                }
                bindInfoList.add(info);

                // No-op when polling is already running, so each added link reuses one interval.
                startPolling();
                result = true;
            }
        }
        return result;
    }

    /**
     * 将该位置上的结点删除，释放该播放器；列表为空时停止音量轮询
     */
    public void removeLink(int position) {
        // position is a slot, not a list index. Polling stops whenever the list ends up empty,
        // even if no entry matched.
        BindInfo info = findBySlot(position);
        if (info != null) {
            if (null != info.player) {
                // Stopped only if playing but always released, then nulled so polling and
                // switching skip it.
                if (info.player.isPlaying()) {
                    info.player.stop();
                }
                info.player.release();
                info.player = null;
            }
            info.linkInfo = null;
            bindInfoList.remove(info);
        }
        if (bindInfoList.isEmpty()) {
            unsubscribePolling();
        }
    }

    /**
     * 查找可能存在的slot位置
     */
    private BindInfo findBySlot(int position) {
        // Entries whose linkInfo is null are never matched.
        if (0 == bindInfoList.size()) {
            return null;
        } else {
            for (int i = 0; i < bindInfoList.size(); i++) {
                BindInfo info = bindInfoList.get(i);
                if (info.linkInfo != null && info.linkInfo.slot == position) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * 获取当前位置连麦用户信息
     *
     * @param slot: 连麦位移
     * @return 用户信息
     */
    public UserModel getLinkUser(int slot) {
        BindInfo info = findBySlot(slot);
        if (info != null && info.linkInfo != null && info.linkInfo.linkUserModel != null) {
            return info.linkInfo.linkUserModel;
        }

        return null;
    }

    /**
     * 通过uid查找
     */
    private BindInfo findByUserId(int userId) {
        if (0 == bindInfoList.size()) {
            Logger.infoRecord(true, "AudioLRC::findByUserId() bindInfoList empty, userId=%s", userId);
            return null;
        } else {
            for (int i = 0; i < bindInfoList.size(); i++) {
                BindInfo info = bindInfoList.get(i);
                if (info.linkInfo != null && info.linkInfo.getLinkUserId() == userId) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * 获取连麦用户数量
     */
    public int getCount() {
        return bindInfoList.size();
    }

    /**
     * 是否存在该slot
     */
    public boolean hasSlot(int slot) {
        return findBySlot(slot) != null;
    }

    /**
     * 恢复到初始状态
     */
    public void reset() {
        // Polling stops before players are released. The callback, mode and sid are also cleared,
        // so they must be set again before reuse.
        unsubscribePolling();
        if (bindInfoList.size() > 0) {
            for (int i = 0; i < bindInfoList.size(); i++) {
                BindInfo info = bindInfoList.get(i);
                info.linkInfo = null;
                if (null != info.player) {
                    if (info.player.isPlaying()) {
                        info.player.stop();
                    }
                    info.player.release();
                    info.player = null;
                }
            }
            bindInfoList.clear();
        }
        linkMode = false;
        audioSid = -1;
        linkUserCallback = null;
    }

    /**
     * @return 获取AudioLinkInfo列表
     */
    public List<AudioLinkInfo> getAudioLinkInfos() {
        // Returns null, not an empty list, when there are no links; logSlotMismatch checks for
        // this.
        List<AudioLinkInfo> audioLinkInfos = null;
        if (!bindInfoList.isEmpty()) {
            audioLinkInfos = new ArrayList<>(bindInfoList.size());
            for (int i = 0; i < bindInfoList.size(); i++) {
                BindInfo info = bindInfoList.get(i);
                if (info != null && info.linkInfo != null) {
                    AudioLinkInfo audioLinkInfo = new AudioLinkInfo();
                    audioLinkInfo.slt = info.linkInfo.slot;
                    audioLinkInfo.u = info.linkInfo.linkUserModel;
                    audioLinkInfo.start_time = info.linkInfo.start_time;
                    audioLinkInfo.dis_slt = info.linkInfo.dis_slt;
                    audioLinkInfo.location = info.linkInfo.location;
                    audioLinkInfo.mute = info.linkInfo.mute;
                    audioLinkInfos.add(audioLinkInfo);
                }
            }
        }
        return audioLinkInfos;
    }

    /**
     * 更新现有连麦的dis_slt,匹配更新位置
     *
     * @param serverArray 服务器返回的连麦结点位置
     * @param version     服务器传来的version
     */
    public void updateDisSlt(List<AudioLinkInfo> serverArray, long version) {

        LinkPeerMatcher linkPeerMatcher = new LinkPeerMatcher();
        Set<LinkPeerMatcher.LinkPeer> linkPeer = null;
        if (null != serverArray && null != bindInfoList) {
            // The entries in the returned peer set are the ones released below.
            linkPeer = linkPeerMatcher.resolvePeers(serverArray, bindInfoList);

            // 遍历本地的bindInfo, 更新dis_slt
            for (AudioLinkInfo audioLinkInfo : serverArray) {
                for (int i = 0; i < bindInfoList.size(); i++) {
                    BindInfo bindInfo = bindInfoList.get(i);
                    if (bindInfo.linkInfo.linkUserModel.id == audioLinkInfo.u.id) {
                        bindInfo.linkInfo.dis_slt = audioLinkInfo.dis_slt;
                        bindInfo.linkInfo.mute = audioLinkInfo.mute;
                    }
                }
            }
        }
        // Release needs a non-empty peer set and a version not older than lastVersion, or exactly
        // -99. Example: lastVersion 7 and version 8 releases and stores 8; version -99 releases
        // and leaves 7.
        if (linkPeer != null && linkPeer.size() > 0 && (lastVersion <= version || version == -99)) {

            // Runs before any release, so it compares the player count as it was before this
            // update.
            logSlotMismatch(serverArray);
            // 释放匹配结果中的播放器
            FluentIterable.from(linkPeer).forEach((rx.functions.Action1<LinkPeerMatcher.LinkPeer>) audioLinkPeer -> {
                                                      if (audioLinkPeer.info instanceof BindInfo) {
                                                          BindInfo linkInfo = (BindInfo) audioLinkPeer.info;
                                                          if (linkInfo.player != null) {
                                                              if (linkInfo.player.isPlaying()) {
                                                                  linkInfo.player.stop();
                                                              }
                                                              linkInfo.player.release();
                                                              linkInfo.player = null;
                                                          }
                                                          linkInfo.linkInfo = null;
                                                          bindInfoList.remove(linkInfo);
                                                      } else {
                                                          // A peer whose info is not a BindInfo is left in
                                                          // place and reported to the crash reporter and the
                                                          // log.
                                                          CrashReport.postCatchedException(new RuntimeException("出现无法被释放的播放器"));
                                                          Logger.errorRecord(true, "AudioLinkReceiverController.updateAudioLinkDisSlt exist player cannot release");
                                                      }
                                                  }

            );
        }
        if (version != -99) {
            lastVersion = version;
        } else {
            Logger.errorRecord(true, "AudioLinkReceiverController.updateAudioLinkDisSlt version==-99 ");
        }
    }


    /**
     * 更新室友连麦的dis_slt ,匹配更新位置
     *
     * @param serverArray 服务器返回的连麦结点位置
     * @param version     服务器传来的version
     */
    public void updateClubDisSlt(List<AudioLinkInfo> serverArray, long version) {
        // Unlike updateDisSlt, a null or empty server list releases every player and empties the
        // list, skipping the matcher and the version check.
        LinkPeerMatcher linkPeerMatcher = new LinkPeerMatcher();
        Set<LinkPeerMatcher.LinkPeer> linkPeer = null;
        //服务器返回空 就全部释放
        if (CollectionUtils.isEmpty(serverArray) && null != bindInfoList) {
            for (BindInfo bindInfo : bindInfoList) {
                if (null != bindInfo.player) {
                    if (bindInfo.player.isPlaying()) {
                        bindInfo.player.stop();
                    }
                    bindInfo.player.release();
                    bindInfo.player = null;
                }
                bindInfo.linkInfo = null;
            }
            bindInfoList.clear();

            // -99 is not stored here either, and this branch logs nothing for it.
            if (version != -99) {
                lastVersion = version;
            }
        } else {

            if (null != serverArray && null != bindInfoList) {
                linkPeer = linkPeerMatcher.resolvePeers(serverArray, bindInfoList);
                // 遍历本地的bindInfo, 更新dis_slt
                for (AudioLinkInfo audioLinkInfo : serverArray) {
                    for (int i = 0; i < bindInfoList.size(); i++) {
                        BindInfo bindInfo = bindInfoList.get(i);
                        if (bindInfo.linkInfo.linkUserModel.id == audioLinkInfo.u.id) {
                            bindInfo.linkInfo.dis_slt = audioLinkInfo.dis_slt;
                            bindInfo.linkInfo.mute = audioLinkInfo.mute;
                        }
                    }
                }


            }
            // Same gate as updateDisSlt, but no mismatch log is written and peers that are not
            // BindInfo are skipped silently.
            if (linkPeer != null && linkPeer.size() > 0 && (lastVersion <= version || version == -99)) {

                FluentIterable.from(linkPeer).forEach((rx.functions.Action1<LinkPeerMatcher.LinkPeer>) audioLinkPeer -> {
                    if (audioLinkPeer.info instanceof BindInfo) {
                        BindInfo info = (BindInfo) audioLinkPeer.info;
                        if (null != info.player) {
                            // 释放匹配结果中的播放器
                            if (info.player.isPlaying()) {
                                info.player.stop();
                            }
                            info.player.release();
                            info.player = null;
                        }
                        info.linkInfo = null;
                        bindInfoList.remove(info);
                    }
                });
            }
            if (version != -99) {
                lastVersion = version;
            } else {
                Logger.errorRecord(true, "AudioLinkReceiverController.updateClubAudioLinkDisSlt version==-99 ");
            }
        }
    }

    /**
     * 播放器数量与服务器连麦数量不符时记录日志
     *
     * @param serverArray 服务器返回的连麦结点位置
     */
    private void logSlotMismatch(List<AudioLinkInfo> serverArray) {
        // Compares the players bound here (one per link) with the server's list.
        if (getCount() != serverArray.size()) {
            // Logs the server's dis_slt/slt pairs, then the local ones, e.g. three server entries
            // against two players.
            StringBuilder sb = new StringBuilder();
            sb.append("当前播放器数量与服务器连麦数量不符");
            sb.append("\n");
            sb.append("服务器麦序");
            for (AudioLinkInfo i : serverArray) {
                sb.append("  dis_slt:").append(i.dis_slt);
                sb.append("  slt:").append(i.slt);
            }
            sb.append("\n");
            List<AudioLinkInfo> audioLinkInfos = getAudioLinkInfos();
            sb.append("本地播放器麦序");
            if (audioLinkInfos != null) {
                for (AudioLinkInfo i : audioLinkInfos) {
                    sb.append("  dis_slt:").append(i.dis_slt);
                    sb.append("  slt:").append(i.slt);
                }
            }
            Logger.infoRecord(true, sb.toString());
        }
    }

    /**
     * 根据userId找到对应的mic位置
     *
     * @param userId: 用户ID
     * @return 找不到时返回-1
     */
    public int findSlotByUserId(int userId) {
        // Returns the slot of the first entry for this user; both the empty-list case and the
        // not-found case log and return -1.
        int slot = -1;
        if (!bindInfoList.isEmpty()) {
            StringBuilder sb = new StringBuilder("[{slot,host,user}");
            for (int i = 0; i < bindInfoList.size(); i++) {
                BindInfo info = bindInfoList.get(i);
                if (info != null && info.linkInfo != null && info.linkInfo.getLinkUserId() == userId) {
                    sb.append("{").append(info.linkInfo.slot).append(",").append(info.linkInfo.getHostUid())
                            .append(",").append(info.linkInfo.getLinkUserId()).append("}");
                    slot = info.linkInfo.slot;
                    return slot;
                }
            }
            sb.append("]");
            Logger.infoRecord(true, "AudioLRC::findSlotByUserId() not found userId=%s, return slot -1, linkInfos=%s", userId, sb.toString());
        } else {
            Logger.infoRecord(true, "AudioLRC::findSlotByUserId() bindInfoList is empty, userId=%s, return slot -1", userId);
        }
        return slot;
    }

    /**
     * 事件回调
     */
    @Override
    public void onVideoEvent(int i) {
    }


    /**
     * 更新拉流地址 slt->server addr
     *
     * @param pladr    各slot的拉流地址
     * @param isSender 是否为推流端
     */
    public void updateStreams(Pladr pladr, boolean isSender) {
        // Only slots 0 to 3 map to s0 to s3; entries in other slots, or whose address is blank,
        // keep their current stream.
        if (pladr != null && !bindInfoList.isEmpty()) {
            String fullUrl = null;
            for (BindInfo bindInfo : bindInfoList) {
                if (bindInfo != null && bindInfo.player != null && bindInfo.linkInfo != null) {

                    if (bindInfo.linkInfo.slot == 0 && !StringUtils.isBlank(pladr.s0)) {
                        fullUrl = LinkUrlBuilder.getSlotPlayUrl(bindInfo.linkInfo.slot, bindInfo.linkInfo.getLinkUserId(), pladr.s0);
                        switchStream(bindInfo.player, fullUrl, isSender, bindInfo.linkInfo.slot);
                    } else if (bindInfo.linkInfo.slot == 1 && !StringUtils.isBlank(pladr.s1)) {
                        fullUrl = LinkUrlBuilder.getSlotPlayUrl(bindInfo.linkInfo.slot, bindInfo.linkInfo.getLinkUserId(), pladr.s1);
                        switchStream(bindInfo.player, fullUrl, isSender, bindInfo.linkInfo.slot);
                    } else if (bindInfo.linkInfo.slot == 2 && !StringUtils.isBlank(pladr.s2)) {
                        fullUrl = LinkUrlBuilder.getSlotPlayUrl(bindInfo.linkInfo.slot, bindInfo.linkInfo.getLinkUserId(), pladr.s2);
                        switchStream(bindInfo.player, fullUrl, isSender, bindInfo.linkInfo.slot);
                    } else if (bindInfo.linkInfo.slot == 3 && !StringUtils.isBlank(pladr.s3)) {
                        fullUrl = LinkUrlBuilder.getSlotPlayUrl(bindInfo.linkInfo.slot, bindInfo.linkInfo.getLinkUserId(), pladr.s3);
                        switchStream(bindInfo.player, fullUrl, isSender, bindInfo.linkInfo.slot);
                    }
                }
            }
        }
    }

    /**
     * 统一切换所有流
     *
     * @param isSender 是否为推流端
     */
    public void switchAllStreams(boolean isSender) {
        // A sender switches to pull_addr and a receiver to streamUrl, both passed as is, unlike
        // updateStreams, which builds slot URLs through LinkUrlBuilder.
        String fullUrl = null;

        if (!bindInfoList.isEmpty()) {
            for (BindInfo bindInfo : bindInfoList) {
                if (bindInfo != null && bindInfo.player != null && bindInfo.linkInfo != null) {
                    fullUrl = isSender ? bindInfo.linkInfo.pull_addr : bindInfo.linkInfo.streamUrl;
                    switchStream(bindInfo.player, fullUrl, isSender, bindInfo.linkInfo.slot);
                }
            }
        }

    }

    /**
     * 切换VideoPlayer的流
     *
     * @param player   the player to be handled
     * @param fullUrl  the url to switch
     * @param isSender whether this side is the sender
     * @param slt      the link position to get bandwidth index
     */
    private void switchStream(VideoPlayer player, String fullUrl, boolean isSender, int slt) {
        // Sender: 0, 0 and this receiver's audio sid. Receiver: slt + 1, 1 and -1, e.g. slot 1
        // gives 2, 1, -1, matching the non-link constructor in addLink.
        if (isSender) {
            player.switchUrl(fullUrl, 0, 0, this.audioSid);
        } else {
            player.switchUrl(fullUrl, slt + 1, 1, -1);
        }
    }

    /**
     * 拿到连麦列表拉取各个连麦的流地址开始播放
     *
     * @param live_list 连麦列表
     * @param live      直播信息 - 包含host信息
     */
    public void updateLinkUsers(List<AudioLinkInfo> live_list, LiveModel live) {
        // A null list is ignored, and existing entries are never removed here, only added.
        if (live_list != null) {
            List<LinkInfo> addList = new ArrayList<>();
            for (AudioLinkInfo item : live_list) {
                //是否已存在相同用户的播放器
                boolean already = false;
                // Matched by user id, so a user who already has a player is not added again.
                for (BindInfo bindInfo : bindInfoList) {
                    if (item.u.id == bindInfo.linkInfo.linkUserModel.id) {
                        already = true;
                        break;
                    }
                }

                //过滤掉自己
                if (!already && item.u.id != UserManager.getInstance().getUid()) {

                    LinkInfo info = new LinkInfo();
                    // An entry with dis_slt 0 is marked as host.
                    info.isHost = (item.dis_slt == 0);
                    info.linkUserModel = item.u;
                    info.streamUrl = item.pull_cdn;
                    info.pull_addr = item.pull_addr;
                    info.slot = item.slt;
                    info.dis_slt = item.dis_slt;
                    info.location = item.location;
                    info.liveModel = live;

                    addList.add(info);
                }
            }

            // Adding after the scan keeps addLink from growing bindInfoList while it is being
            // iterated above; addLink can still reject an entry, e.g. one with a blank pull_cdn.
            for (LinkInfo addItem : addList) {
                addLink(addItem);
            }
        }
    }

    /**
     * 绑定关系对象
     */
    static class BindInfo {
        // 连麦信息
        LinkInfo linkInfo;
        /**
         * Null once released; every loop checks it before use.
         */
        VideoPlayer player;
    }

}
