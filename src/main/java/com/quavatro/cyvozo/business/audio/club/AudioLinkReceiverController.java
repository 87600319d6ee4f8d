/*
 * Plays the audio streams of the other users in a link session, pairing each remote user's
 * LinkInfo with its own VideoPlayer in a BindInfo held in bindInfoList. addReceivers turns
 * incoming AudioLinkInfo entries into LinkInfo objects, skipping users already bound and the
 * current user, and hands each to startLinkPlayer. startLinkPlayer picks the URL and player setup
 * from linkMode, starts the player and makes sure a 500 ms meter task is running; that task
 * reports each playing player's voice power through userCallBack. updateLinks reconciles the list
 * with a versioned update, copying dis_slt and mute and releasing the bindings PeerMatcher
 * selects, while releaseAll tears everything down and resets mode, sid and callback.
 */
package com.quavatro.cyvozo.business.audio.club;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.audio.club.AudioLinkSenderController.AudioLinkUserCallBack;
import com.quavatro.cyvozo.business.audio.club.entity.LinkInfo;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.common.collect.FluentIterable;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.meelivevideo.Log;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoPlayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.Observable;

public class AudioLinkReceiverController implements VideoEvent.EventListener {
    /**
     * Chooses which VideoPlayer constructor and which URL startLinkPlayer uses; releaseAll puts it
     * back to false.
     */
    private boolean linkMode = false;
    /**
     * Session id given to link-mode players and to switchUrl on the reset path; it is -1 again
     * after releaseAll.
     */
    private int audioSid = -1;
    private AudioLinkUserCallBack userCallBack;
    /**
     * Live bindings, at most one per link user id, because startLinkPlayer refuses a user that
     * findByUserId2 already finds.
     */
    private List<BindInfo> bindInfoList = null;
    /**
     * Handle of the polling task. When it is null or unsubscribed, no task is running, which is
     * what startMeterTask checks before starting another interval.
     */
    private Subscription meterSubscription;
    /**
     * Last version passed to updateLinks other than -99; releases through PeerMatcher only happen
     * when an incoming version is not below it.
     */
    private long lastVersion = 0L;

    public void setUserCallBack(AudioLinkUserCallBack callBack) {
        this.userCallBack = callBack;
    }

    public void setLinkMode(boolean linkMode) {
        this.linkMode = linkMode;
    }

    public AudioLinkReceiverController() {
        this.bindInfoList = new ArrayList(4);
    }

    /**
     * Nulls the field even when the task had already ended, so the next startMeterTask always
     * builds a fresh interval; it can be called when nothing runs.
     */
    private void stopMeterTask() {
        if (this.meterSubscription != null && !this.meterSubscription.isUnsubscribed()) {
            this.meterSubscription.unsubscribe();
        }

        this.meterSubscription = null;
    }

    private void startMeterTask() {
        if (this.meterSubscription == null || this.meterSubscription.isUnsubscribed()) {
            // Ticks at once (delay 0) and then every 500 ms. onBackpressureDrop discards ticks
            // when the main thread lags instead of queueing them, and observeOn makes every
            // voice-power callback run on the Android main thread.
            this.meterSubscription = Observable.interval(0L, 500L, TimeUnit.MILLISECONDS).onBackpressureDrop().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<Long>() {
                public void onCompleted() {
                }

                // Errors are only logged; the interval then ends, so a later startMeterTask sees
                // it unsubscribed and starts a new one.
                public void onError(Throwable e) {
                    if (e.fillInStackTrace() != null) {
                        Log.e("meter呼吸灯", e.fillInStackTrace().getClass().getName());
                        e.printStackTrace();
                    }

                }

                public void onNext(Long aLong) {
                    AudioLinkReceiverController.this.notifyVoicePower();
                }
            });
        }
    }

    /**
     * Builds a fresh AudioLinkInfo with the user model and slot for each binding whose player is
     * playing and whose linkInfo is set, then reports that player's voice power; paused or
     * released bindings produce no callback.
     */
    private void notifyVoicePower() {
        if (this.userCallBack != null && !this.bindInfoList.isEmpty()) {
            int size = this.bindInfoList.size();

            for (int i = 0; i < size; ++i) {
                AudioLinkReceiverController.BindInfo info = this.bindInfoList.get(i);
                if (info != null && info.player != null && info.player.isPlaying() && info.linkInfo != null) {
                    int voice_power = info.player.getVoicePower();
                    AudioLinkInfo audioLinkInfo = new AudioLinkInfo();
                    audioLinkInfo.u = info.linkInfo.linkUserModel;
                    audioLinkInfo.slt = info.linkInfo.slot;
                    this.userCallBack.onVoicePower(audioLinkInfo, voice_power);
                }
            }
        }

    }

    /**
     * Returns false for a null li, a link user id of 0, an empty streamUrl, or a user that already
     * has a binding. Example: two calls for user 42 return true and then false, leaving one
     * player.
     */
    public boolean startLinkPlayer(LinkInfo li) {
        if (li != null && li.getLinkUserId() != 0 && !StringUtils.isEmpty(li.streamUrl)) {
            int findUserId = li.getLinkUserId();
            BindInfo bindInfo = this.findByUserId2(findUserId);
            if (bindInfo != null) {
                return false;
            } else {
                BindInfo info = new BindInfo();
                info.linkInfo = li;
                // The URL comes from LinkUrls using slot, user id and streamUrl; in link mode a
                // non-null pull_addr replaces it.
                String streamUrl = LinkUrls.resolveUrl(info.linkInfo.slot, info.linkInfo.getLinkUserId(), li.streamUrl);
                if (this.linkMode) {
                    if (info.linkInfo.pull_addr != null) {
                        streamUrl = info.linkInfo.pull_addr;
                    }

                    IKLog.debug("linklog 拉流地址 linkMode videoPlayer.setStreamUrl:" + streamUrl);
                    // In link mode the player joins session audioSid, and the listener is set
                    // before start so player events reach onVideoEvent.
                    info.player = new VideoPlayer(AppContexts.getAppContext());
                    info.player.setAudioSID(this.audioSid);
                    info.player.setEventListener(this);
                    info.player.setStreamUrl(streamUrl, false);
                    info.player.start();
                    // Volume is applied after start from ClubManagerInstance's current value, so
                    // new players match the club-wide setting.
                    this.setPlayerVolume(info.player, ClubManagerInstance.getInstance().getVolume());
                } else {
                    // This constructor takes slot + 1 and 1L, so slot 0 becomes 1; switchPlayerUrl
                    // uses the same pair when reset is false.
                    info.player = new VideoPlayer(AppContexts.getAppContext(), info.linkInfo.slot + 1, 1L);
                    info.player.setStreamUrl(streamUrl, false);
                    info.player.setEventListener(this);
                    info.player.start();
                    this.setPlayerVolume(info.player, ClubManagerInstance.getInstance().getVolume());
                    IKLog.debug("linklog 拉流地址 videoPlayer.setStreamUrl:" + streamUrl);
                }

                // The binding is stored only after its player has started, and only then is the
                // meter task ensured.
                this.bindInfoList.add(info);
                this.startMeterTask();
                return true;
            }
        } else {
            return false;
        }
    }

    private void setPlayerVolume(VideoPlayer player, float volume) {
        if (player != null) {
            player.setVolume(volume);
            IKLog.info("videoPlayer:" + player.getStreamURL() + "--setVolume:" + volume);
        }

    }

    /**
     * Linear search that returns the first binding whose link user id matches. Bindings with a
     * null linkInfo are skipped, and an empty list logs and returns null.
     */
    private AudioLinkReceiverController.BindInfo findByUserId2(int userId) {
        if (this.bindInfoList.size() == 0) {
            IKLog.info("AudioLRC::findByUserId() bindInfoList empty, userId=%s", new Object[]{Integer.valueOf(userId)});
            return null;
        } else {
            for (int i = 0; i < this.bindInfoList.size(); ++i) {
                AudioLinkReceiverController.BindInfo info = this.bindInfoList.get(i);
                if (info.linkInfo != null && info.linkInfo.getLinkUserId() == userId) {
                    return info;
                }
            }

            return null;
        }
    }

    public void releaseAll() {
        // The meter stops first so that polling does not read players that are being released
        // below.
        this.stopMeterTask();
        if (this.bindInfoList.size() > 0) {
            for (int i = 0; i < this.bindInfoList.size(); ++i) {
                AudioLinkReceiverController.BindInfo info = this.bindInfoList.get(i);
                info.linkInfo = null;
                if (info.player != null) {
                    if (info.player.isPlaying()) {
                        info.player.stop();
                    }

                    info.player.release();
                    info.player = null;
                }
            }

            this.bindInfoList.clear();
        }

        // Mode, session id and callback are cleared too, so a caller reusing this controller must
        // set them again before starting players.
        this.linkMode = false;
        this.audioSid = -1;
        this.userCallBack = null;
    }

    /**
     * With null or empty links every binding is released and the version is stored unless it is
     * -99, whatever lastVersion holds. Otherwise dis_slt and mute are copied onto matching
     * bindings, and the bindings in PeerMatcher's set are released only when the version is not
     * older than lastVersion or is -99.
     */
    public void updateLinks(List<AudioLinkInfo> links, long version) {
        PeerMatcher matchPeer = new PeerMatcher();
        Set<PeerMatcher.PeerKey> listIntersect = null;
        if (CollectionUtils.isEmpty(links) && this.bindInfoList != null) {
            Iterator bindIterator = this.bindInfoList.iterator();

            while (bindIterator.hasNext()) {
                AudioLinkReceiverController.BindInfo bindInfo = (AudioLinkReceiverController.BindInfo) bindIterator.next();
                if (bindInfo.player != null) {
                    if (bindInfo.player.isPlaying()) {
                        bindInfo.player.stop();
                    }

                    bindInfo.player.release();
                    bindInfo.player = null;
                }

                bindInfo.linkInfo = null;
            }

            this.bindInfoList.clear();
            if (version != -99L) {
                this.lastVersion = version;
            }
        } else {
            if (links != null && this.bindInfoList != null) {
                // matchPeers compares the incoming list with the current bindings; only the
                // entries that carry a BindInfo are acted on below.
                listIntersect = matchPeer.matchPeers(links, this.bindInfoList);
                Iterator linkIterator = links.iterator();

                while (linkIterator.hasNext()) {
                    AudioLinkInfo audioLinkInfo = (AudioLinkInfo) linkIterator.next();

                    // Each binding in the list has a linkInfo here, because startLinkPlayer always
                    // sets one and the release paths take the binding out of the list after
                    // clearing it.
                    for (int i = 0; i < this.bindInfoList.size(); ++i) {
                        AudioLinkReceiverController.BindInfo bindInfo = this.bindInfoList.get(i);
                        if (bindInfo.linkInfo.linkUserModel.id == audioLinkInfo.u.id) {
                            bindInfo.linkInfo.dis_slt = audioLinkInfo.dis_slt;
                            bindInfo.linkInfo.mute = audioLinkInfo.mute;
                        }
                    }
                }
            }

            // Example: with lastVersion 5 and version 4, no player is released, yet the dis_slt
            // and mute copies above still apply and lastVersion becomes 4 below.
            if (listIntersect != null && listIntersect.size() > 0 && (this.lastVersion <= version || version == -99L)) {
                FluentIterable<PeerMatcher.PeerKey> linkPeerFluentItr = FluentIterable.from(listIntersect);
                // Bindings are removed from bindInfoList while the loop walks listIntersect, not
                // bindInfoList.
                linkPeerFluentItr.forEach((rx.functions.Action1<PeerMatcher.PeerKey>) (peer) -> {
                    if (peer.info instanceof AudioLinkReceiverController.BindInfo) {
                        AudioLinkReceiverController.BindInfo linkInfo = (AudioLinkReceiverController.BindInfo) peer.info;
                        if (linkInfo.player != null) {
                            if (linkInfo.player.isPlaying()) {
                                linkInfo.player.stop();
                            }

                            linkInfo.player.release();
                            linkInfo.player = null;
                        }

                        linkInfo.linkInfo = null;
                        this.bindInfoList.remove(linkInfo);
                    }

                });
            }

            // A version of -99 never overwrites lastVersion and is only logged.
            if (version != -99L) {
                this.lastVersion = version;
            } else {
                IKLog.error("AudioLinkReceiverController.updateClubAudioLinkDisSlt version==-99 ");
            }

        }
    }

    /**
     * Player events are ignored.
     */
    public void onVideoEvent(int errorCode) {
    }

    /**
     * With callBack true each player switches to pull_addr on the reset path; with false it
     * switches to the raw linkInfo.streamUrl, which does not pass through LinkUrls here.
     */
    public void switchUrls(boolean callBack) {
        if (!this.bindInfoList.isEmpty()) {
            IKLog.info("AudioLinkReceiverController---switchUrl--start");
            Iterator bindIterator = this.bindInfoList.iterator();

            while (bindIterator.hasNext()) {
                AudioLinkReceiverController.BindInfo bindInfo = (AudioLinkReceiverController.BindInfo) bindIterator.next();
                if (bindInfo != null && bindInfo.player != null && bindInfo.linkInfo != null) {
                    this.switchPlayerUrl(bindInfo.player, callBack ? bindInfo.linkInfo.pull_addr : bindInfo.linkInfo.streamUrl, callBack, bindInfo.linkInfo.slot);
                }
            }

        }
    }

    /**
     * The reset path passes 0, 0L and audioSid, while the other path passes slot + 1, 1L and -1,
     * matching the two constructors in startLinkPlayer; volume is applied again after every
     * switch.
     */
    private void switchPlayerUrl(VideoPlayer player, String streamURL, boolean reset, int slot) {
        IKLog.info("slot=%s, isSender=%s, streamUrl=%s", new Object[]{Integer.valueOf(slot), Boolean.valueOf(reset), streamURL});
        if (!reset) {
            player.switchUrl(streamURL, slot + 1, 1L, -1);
        } else {
            player.switchUrl(streamURL, 0, 0L, this.audioSid);
        }

        this.setPlayerVolume(player, ClubManagerInstance.getInstance().getVolume());
    }

    /**
     * Collects the new LinkInfo objects first and starts them only after the scan, so bindInfoList
     * does not change while it is being read. A user listed twice passes the filter both times,
     * but startLinkPlayer refuses the second.
     */
    public void addReceivers(List<AudioLinkInfo> link_users, LiveModel liveModel) {
        if (link_users != null) {
            List players = new ArrayList();
            Iterator userIterator = link_users.iterator();

            while (true) {
                AudioLinkInfo memberLinkInfo;
                boolean isExited;
                // The nested do-while loops act as continue: an entry is skipped when its user is
                // already bound or is the current user.
                do {
                    do {
                        if (!userIterator.hasNext()) {
                            Iterator startIterator = players.iterator();

                            while (startIterator.hasNext()) {
                                LinkInfo toStartInfo = (LinkInfo) startIterator.next();
                                this.startLinkPlayer(toStartInfo);
                            }

                            return;
                        }

                        memberLinkInfo = (AudioLinkInfo) userIterator.next();
                        isExited = false;
                        Iterator bindIterator = this.bindInfoList.iterator();

                        while (bindIterator.hasNext()) {
                            AudioLinkReceiverController.BindInfo bindInfo = (AudioLinkReceiverController.BindInfo) bindIterator.next();
                            if (memberLinkInfo.u.id == bindInfo.linkInfo.linkUserModel.id) {
                                isExited = true;
                                break;
                            }
                        }
                    } while (isExited);
                } while (memberLinkInfo.u.id == UserManager.getInstance().getUid());

                LinkInfo info = new LinkInfo();
                // isHost is true when dis_slt is 0; streamUrl takes pull_cdn, and pull_addr is
                // kept for link mode and switchUrls.
                info.isHost = memberLinkInfo.dis_slt == 0;
                info.linkUserModel = memberLinkInfo.u;
                info.streamUrl = memberLinkInfo.pull_cdn;
                info.pull_addr = memberLinkInfo.pull_addr;
                info.slot = memberLinkInfo.slt;
                info.dis_slt = memberLinkInfo.dis_slt;
                info.location = memberLinkInfo.location;
                info.liveModel = liveModel;
                players.add(info);
            }
        }
    }

    /**
     * Applies the value only when userCallBack is set and only to playing players; others get
     * ClubManagerInstance's volume when they are started or switched. Exceptions are logged, not
     * thrown.
     */
    public void setVolume(float value) {
        try {
            if (this.userCallBack != null && !this.bindInfoList.isEmpty()) {
                int size = this.bindInfoList.size();

                for (int i = 0; i < size; ++i) {
                    AudioLinkReceiverController.BindInfo info = this.bindInfoList.get(i);
                    if (info != null && info.player != null && info.linkInfo != null && info.player.isPlaying()) {
                        this.setPlayerVolume(info.player, value);
                    }
                }
            }
        } catch (Exception e) {
            IKLog.error("setAudioVolume:" + e.getMessage());
        }

    }

    /**
     * Fields are nulled when a binding is released, which is why readers check both fields for
     * null.
     */
    static class BindInfo {
        LinkInfo linkInfo;
        VideoPlayer player;

        BindInfo() {
        }
    }
}
