/*
 * Process-wide holder for the current audio club session, its chat message buffer and its selected
 * link seats. startSession creates, reuses or replaces the AudioClubManager depending on the live
 * id. leaveClub tears everything down, including room, playlist, timer and SDK state held by other
 * singletons, and onLiveChanged calls it for a different live. Most other methods forward audio
 * settings to the session and return neutral defaults when there is none. Only getInstance
 * synchronizes.
 */
package com.quavatro.cyvozo.business.audio.club;

import android.app.Activity;
import android.util.SparseArray;

import com.quavatro.cyvozo.business.audio.club.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.audio.club.link.ClubLinkSenderBase;
import com.quavatro.cyvozo.business.audio.playlist.controller.PlaylistController;
import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistManager;
import com.quavatro.cyvozo.business.room.connection.RoomMessageSender;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomTimerManager;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.RoomAdmin;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.room.msg.presenter.RoomMsgPresenter;
import com.quavatro.meelivevideo.zego.ZegoKeeper;

import java.util.LinkedList;
import java.util.List;

public class ClubManagerInstance {

    /**
     * When the buffer reaches this size, it is trimmed to half this size before the new message is
     * appended.
     */
    private static final int MAX_MESSAGE_BUFFER = 6000;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile ClubManagerInstance instance = null;
    /**
     * Records whether the latest startSession built a new session, and is passed on to attach.
     */
    private boolean newSession = false;
    /**
     * Keyed by LiveLinkModel.getKey(). setLinkModels replaces it wholesale.
     */
    private SparseArray<LiveLinkModel> linkModels = new SparseArray<LiveLinkModel>();
    private boolean liveMode = false;
    private final List<PublicMessage> messages = new LinkedList<PublicMessage>();
    /**
     * Kept even when there is no session, so getVolume reports the last value set.
     */
    private float volume = 0.8f;
    private AudioClubManager session = null;

    private ClubManagerInstance(){
    }

    public static ClubManagerInstance getInstance(){
        if (instance == null) {
            synchronized (ClubManagerInstance.class) {
                if (instance == null) {
                    instance = new ClubManagerInstance();
                }
            }
        }
        return instance;
    }

    /**
     * A missing session, or one without a live model, gets a new session. A session for another
     * live id is detached, released and replaced. The same live id reuses the session: calling
     * twice with the same live attaches it with newSession false and starts the link again. live
     * must be non-null.
     */
    public AudioClubManager startSession(Activity activity, LiveModel live){

        if(session == null || session.getLiveModel() == null){
            this.session = new AudioClubManager();
            newSession = true;
        }else if(!session.getLiveModel().id.equals(live.id)){
            session.detach();
            session.release();
            this.session = new AudioClubManager();
            newSession = true;
        }else{
            newSession = false;
        }

        session.attach(activity, newSession);
        session.startLink(live);

        return session;
    }

    public void onLiveChanged(LiveModel live){
        // Leaves only when a session exists for a different live id. With no session, or the same
        // id, nothing happens.
        if(session != null && session.getLiveModel() != null && !session.getLiveModel().id.equals(live.id)){
            leaveClub();
        }
    }

    /**
     * Unlike reset(), this also releases the session itself, after the timer, playlist, seats,
     * mode and messages are cleared.
     */
    public void leaveClub(){

        RoomTimerManager.getInstance().stopTimer();
        PlaylistController.getInstance().unregister();
        PlaylistManager.getInstance().stop();
        clearLinkModels();
        setLiveMode(false);
        clearMessages();
        releaseSession();

        RoomMsgPresenter.reset();
    }


    /**
     * When there is no session nothing runs, so leaving the room, resetting admin and releasing
     * the SDK happen once per session.
     */
    private void releaseSession(){

        if (session != null) {

            RoomManager.ins().clearRunData();
            RoomMessageSender.leaveRoom();
            RoomAdmin.getAdminManager().setManager(false);
            ClubLinkStatus.getInstance().setStatus(0);

            if (session != null) {
                IKLog.debug("ClubManagerInstance", "close cancelSendAskKeepAlive");
                session.cancelAskKeepAlive();
                session.detach();
                session.release();
                session = null;
            }

            ZegoKeeper.releaseZegoSDK();
            IKLog.debug("jdoe mVideoManager ZegoKeeper.releaseZegoSDK(); 3");
        }
    }


    public String getLiveId(){
        // Empty when there is no session or no live model. addMessage compares against this value.
        return session == null? "":(session.getLiveModel() == null? "":session.getLiveModel().id);
    }

    public String getShowId(){
        return session == null? "":(session.getLiveModel() == null? "":String.valueOf(session.getLiveModel().show_id));
    }


    public void setLinkModels(SparseArray<LiveLinkModel> selLinkModels) {
        this.linkModels = selLinkModels;
    }

    public void clearLinkModels(){
        linkModels.clear();
    }

    public boolean isReady(){
        return session == null? false:session.isLinkActive();
    }

    public boolean hasLinks() {
        return linkModels != null && linkModels.size() > 0;
    }

    public boolean containsLink(LiveLinkModel model){
        return linkModels != null && linkModels.size() > 0 && linkModels.indexOfKey(model.getKey()) >= 0;
    }

    public void addMessage(PublicMessage msg){
        // Drops null messages, messages without a live id and messages for any live other than the
        // current one.
        if(msg == null || msg.liveId == null || !msg.liveId.equals(getLiveId())){
            return;
        }

        if(isSelfMessage(msg)){
            return;
        }

        int len = messages.size();
        if(len >= MAX_MESSAGE_BUFFER){
            // Trims the oldest first. At 6000 entries, 6000 - 3000 = 3000 are removed, so the
            // buffer holds 3001 after the add.
            messages.subList(0, len - MAX_MESSAGE_BUFFER/2).clear();
        }

        messages.add(msg);
    }

    public void removeMessage(int position){
        if(position >=0 && position < messages.size()){
            messages.remove(position);
        }
    }

    public boolean isSelfMessage(PublicMessage message){
        // A message counts as the user's own when it is not local, has type 1 and its sender id
        // equals the logged-in uid. addMessage does not buffer these.
        return !message.isLocalMessage &&  message.type == 1 && message.fromUser != null && UserManager.getInstance().getUid() == message.fromUser.id;
    }

    private void clearMessages(){
        messages.clear();
    }

    /**
     * Returns the buffer itself, so callers see, and are affected by, later additions and trims.
     */
    public List<PublicMessage> getMessages(){
        return messages;
    }

    public boolean isLiveMode() {
        return liveMode;
    }

    public void setLiveMode(boolean val) {
        this.liveMode = val;
    }

    public void toggleLiveMode() {
        this.liveMode = !this.liveMode;
    }

    /**
     * Keeps the session and seats, but stops keep-alive requests and empties the message buffer
     * and the presenter.
     */
    public void reset() {
        cancelKeepAlive();

        clearMessages();

        RoomMsgPresenter.reset();
    }

    private void cancelKeepAlive() {
        if (session != null) {
            IKLog.debug("ClubManagerInstance", "cancelSendAskKeepAlive");
            session.cancelAskKeepAlive();
        }
    }

    public ClubLinkSenderBase getLinkState() {
        return session == null ? null : session.getLinkSender();
    }

    public void setBackground(RoomBgInfo roomBgInfo) {
        if (session != null) {
            session.setRoomBackground(roomBgInfo);
        }
    }

    public LiveModel getLiveModel() {
        return session == null ? null : session.liveModel;
    }

    public int getLinkSlot(int uid){
        return session == null? -1 : session.getSeatIndex(uid);
    }

    public long getServerTime(){
        return session == null? 0 : session.getVersion();
    }

    public void setSessionVolume(float value){
        if(session == null){
            this.volume = value;
        }else{
            this.volume = value;
            session.setVolume(value);
        }
    }

    public void pauseAudio(){
        if(session != null){
            session.pauseAudio();
        }
    }

    public void resumeAudio(){
        if(session != null){
            session.resumeAudio();
        }
    }

    public float getVolume(){
        return this.volume;
    }

    public boolean isAudioOn(){
        return session == null ? true : session.isDetached();
    }

    public boolean isVideoOn(){
        return session == null ? true : session.isReleased();
    }

    public void playAudio(String audioUrl){
        if(session != null){
            session.setBackgroundPath(audioUrl);
        }
    }

    public void playVoice(String voiceUrl){
        if(session != null){
            session.setEffectPath(voiceUrl);
        }
    }

    public void setMute(boolean flag){
        if(session != null){
            session.setMute(flag);
        }
    }

    public void setForeground(boolean foreground){
        if(session != null){
            session.setForeground(foreground);
        }
    }

    public void setOutputGain(int value){
        if(session != null){
            session.setPlayGain(value);
        }
    }

    public void setInputGain(int value){
        if(session != null){
            session.setTone(value);
        }
    }

    public void setEnvironment(int value){
        if(session != null){
            session.setEnvironment(value);
        }
    }

    public void setVoiceGain(int value){
        if(session != null){
            session.setRecordGain(value);
        }
    }
}
