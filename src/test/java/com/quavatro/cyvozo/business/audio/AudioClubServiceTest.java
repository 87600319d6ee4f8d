package com.quavatro.cyvozo.business.audio;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.audio.club.AudioClubCallbacks;
import com.quavatro.cyvozo.business.audio.club.AudioClubMessageObserver;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyMessage;
import com.quavatro.cyvozo.business.audio.club.model.ClubLinkMKAgreeModel;
import com.quavatro.cyvozo.business.audio.club.model.ClubPermissionModel;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.club.service.AudioLinkCallback;
import com.quavatro.cyvozo.business.audio.club.service.AudioLinkService;
import com.quavatro.cyvozo.business.audio.club.service.ClubService;
import com.quavatro.cyvozo.business.audio.event.KeepAliveEvent;
import com.quavatro.cyvozo.business.audio.link.msg.AudioLinkUsersMsg;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosLoveValue;
import com.quavatro.cyvozo.business.room.link.msg.MuteMessage;
import com.quavatro.cyvozo.business.room.link.msg.MuteResponseMessage;
import com.quavatro.cyvozo.business.room.link.msg.SioMessage;
import com.quavatro.cyvozo.business.user.account.event.UpdateTop3Rank;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The club's audio service link: ClubManager (the room's proxy) drives the service through the
 * ClubService binder and gets the service's events back through AudioLinkCallback, in the same
 * process and across a binder; and the club's room messages reach the session's handler.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioClubServiceTest {

    /** The service's side as AudioLinkService's binder stands: it records what reaches it. */
    static class RecordingService extends ClubService.ClubServiceStub {
        /**
         * Holds what updateLinks last got: the list, and its tsNs kept as version.
         */
        List<AudioLinkInfo> links;
        long version;
        String receiversLiveId;
        boolean linkMode;
        /**
         * Starts true, so isMute reads as muted until some setMute arrives, on either side of the
         * binder.
         */
        boolean muted = true;
        String sentUid;
        String sentUrl;
        /**
         * Filled by startSend: sentSlot keeps its third argument and stays -1 until something is
         * sent.
         */
        int sentSlot = -1;
        /**
         * Holds whatever the manager last passed to registerCallback, and becomes null once the
         * manager passes null.
         */
        AudioLinkCallback callback;
        /**
         * Only the methods that log add to it, in call order. The tests compare it with exact
         * lists, so any extra logging call made by the manager would fail them.
         */
        List<String> calls = new ArrayList<>();

        @Override public void updateLinks(List<AudioLinkInfo> links, long tsNs) { this.links = links; this.version = tsNs; }
        @Override public void addReceivers(List<AudioLinkInfo> links, LiveModel liveModel) { receiversLiveId = liveModel == null ? null : liveModel.id; }
        @Override public void setLinkMode(boolean linkMode) { this.linkMode = linkMode; }
        @Override public void switchUrls(boolean audioLinkMode) { calls.add("switchUrls:" + audioLinkMode); }
        @Override public void setVolume(float volume) { calls.add("volume:" + volume); }
        /**
         * Reports success whatever it gets, so the tests can check that the manager's startSend
         * returns true.
         */
        @Override public boolean startSend(String uid, String url, int accumulateMode) { sentUid = uid; sentUrl = url; sentSlot = accumulateMode; return true; }
        @Override public boolean isMute() { return muted; }
        @Override public void setMute(boolean mute) { muted = mute; }
        @Override public void setMusicGain(int imusicgain) { calls.add("musicGain:" + imusicgain); }
        @Override public void setMusicTone(int toneup) { calls.add("tone:" + toneup); }
        @Override public void setVoiceGain(int ivoicegain) { calls.add("voiceGain:" + ivoicegain); }
        @Override public void setVoiceEnvironment(int env) { calls.add("env:" + env); }
        @Override public void setAudioEffectParams(String params) { calls.add("effect:" + params); }
        @Override public void playMusic(String path) { calls.add("play:" + path); }
        @Override public void resumeMusic(String path) { calls.add("resume:" + path); }
        @Override public void pauseMusic() { calls.add("pause"); }
        @Override public void stopMusic() { calls.add("stop"); }
        @Override public void stopSendingIfNeeded() { calls.add("stopSending"); }
        @Override public void registerCallback(AudioLinkCallback callback) { this.callback = callback; }
        @Override public void showNotification() { calls.add("notification"); }
        @Override public void stopForegroundService() { calls.add("stopForeground"); }
    }

    /** A binder of another process: no local interface, so every call goes through a Parcel. */
    static class RemoteBinder extends Binder {
        /**
         * The stub that actually handles each transaction.
         */
        private final Binder target;

        RemoteBinder(Binder target) {
            this.target = target;
        }

        /**
         * Gives no local interface for any descriptor, so code that looks for one before making a
         * proxy finds none and has to call transact.
         */
        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return null;
        }

        /**
         * Each call arrives here as a Parcel and is passed to the target's transact, where the
         * stub unpacks it; the reply Parcel returns the same way, so every value crosses as a
         * marshalled copy.
         */
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return target.transact(code, data, reply, flags);
        }
    }

    static class RecordingCallback implements ClubManager.ClubManagerCallback {
        /**
         * Holds the lifecycle events as strings in arrival order; onVoicePower instead keeps only
         * the last link and power.
         */
        final List<String> events = new ArrayList<>();
        AudioLinkInfo voiceLink;
        int voicePower;

        @Override public void onServiceReady() { events.add("ready"); }
        @Override public void onServiceLost() { events.add("lost"); }
        @Override public void onServiceUnavailable() { events.add("unavailable"); }
        @Override public void onVoicePower(AudioLinkInfo link, int power) { voiceLink = link; voicePower = power; }
        @Override public void onLinkExpired() { events.add("expired"); }
        @Override public void onSidGet(int sid) { events.add("sid:" + sid); }
    }

    private static AudioLinkInfo link(int uid, int slot) {
        AudioLinkInfo info = new AudioLinkInfo();
        info.u = new UserModel();
        info.u.id = uid;
        info.slt = slot;
        info.pladr = "rtmp://loopback/" + uid;
        return info;
    }

    @Test
    public void proxyDrivesBoundServiceAndGetsItsEvents() throws Exception {
        // A fresh anonymous ClubManager is made per test, and its callback is registered before
        // any binding.
        RecordingService service = new RecordingService();
        ClubManager manager = new ClubManager() { };
        RecordingCallback callback = new RecordingCallback();
        manager.registerCallback(callback);

        // Before the service is bound nothing fails: the session reads muted and hears of it.
        assertTrue(manager.isMute());
        // The list must hold only unavailable: no ready or lost event happens before binding.
        assertEquals(Arrays.asList("unavailable"), callback.events);

        // The plain stub is passed, so the manager talks to it in process; the component name is
        // passed as null.
        manager.onServiceConnected(null, service);
        assertTrue(callback.events.contains("ready"));
        assertNotNull("the proxy registers itself for the service's events", service.callback);

        // setMute and startSend work through the service's fields and not through the calls log,
        // so that log holds only voiceGain:40 followed by pause.
        manager.setMute(false);
        assertFalse(manager.isMute());
        assertTrue(manager.startSend("live-1", "rtmp://loopback/push", 2));
        assertEquals("rtmp://loopback/push", service.sentUrl);
        manager.setVoiceGain(40);
        manager.pauseMusic();
        assertEquals(Arrays.asList("voiceGain:40", "pause"), service.calls);

        // The events are fired straight on the callback the manager registered. onLinkVolume comes
        // back as onVoicePower, onSidGet as sid:3, and onAudioSendKeepAlive as onLinkExpired,
        // which logs expired.
        service.callback.onLinkVolume(link(9, 1), 55);
        service.callback.onSidGet(3);
        service.callback.onAudioSendKeepAlive();
        assertEquals(9, callback.voiceLink.u.id);
        assertEquals(55, callback.voicePower);
        assertTrue(callback.events.containsAll(Arrays.asList("sid:3", "expired")));

        // The service's callback field turning null shows that registerCallback was called with
        // null during the disconnect; lost is reported as well.
        manager.onServiceDisconnected(null);
        assertNull("unregistered before the service is dropped", service.callback);
        assertTrue(callback.events.contains("lost"));
    }

    @Test
    public void callsAndEventsCrossTheBinderInParcels() throws Exception {
        RecordingService service = new RecordingService();
        ClubManager manager = new ClubManager() { };
        RecordingCallback callback = new RecordingCallback();
        manager.registerCallback(callback);

        // Wrapping the service means the manager finds no local interface, so every call below is
        // packed into a Parcel. Registration must still land a callback in the service.
        manager.onServiceConnected(null, new RemoteBinder(service));
        assertNotNull(service.callback);

        // Each entry's u.id, slt and pladr, and the 7L version, must survive the Parcel round
        // trip; the second entry is checked field by field.
        manager.updateLinks(Arrays.asList(link(9, 1), link(12, 2)), 7L);
        assertEquals(7L, service.version);
        assertEquals(2, service.links.size());
        assertEquals(12, service.links.get(1).u.id);
        assertEquals(2, service.links.get(1).slt);
        assertEquals("rtmp://loopback/12", service.links.get(1).pladr);

        LiveModel live = new LiveModel();
        live.id = "live-7";
        // An empty list still crosses the binder, and the LiveModel's id arrives with it.
        manager.addReceivers(new ArrayList<AudioLinkInfo>(), live);
        assertEquals("live-7", service.receiversLiveId);

        // setLinkMode, startSend and setMute do not log to calls, so after setAudioEffectParams
        // the log holds only its entry. Before setMute(false), isMute reads the service's initial
        // true across the binder.
        manager.setLinkMode(true);
        assertTrue(service.linkMode);
        assertTrue(manager.startSend("live-7", "rtmp://loopback/push", 1));
        assertEquals(1, service.sentSlot);
        assertTrue(manager.isMute());
        manager.setMute(false);
        assertFalse(manager.isMute());
        manager.setAudioEffectParams("denoise=true");
        assertEquals(Arrays.asList("effect:denoise=true"), service.calls);

        // The service's event comes back to the room through the callback's own binder.
        service.callback.onLinkVolume(link(12, 2), 80);
        // uid 12 and power 80 arrive unchanged at onVoicePower after the return trip.
        assertEquals(12, callback.voiceLink.u.id);
        assertEquals(80, callback.voicePower);
    }

    /** The session's side of the club messages, recording what reaches it. */
    static class RecordingHandler implements AudioClubCallbacks.ClubEventHandler {
        /**
         * Only five handlers record (forbidden, keep-alive, link state, and both link user lists);
         * the rest ignore their message.
         */
        KeepAliveEvent keepAlive;
        AudioLinkUsersMsg broadcast;
        AudioLinkUsersMsg selfLinked;
        /**
         * -1 means onLinkStateChanged has not been called since the last reset.
         */
        int linkNum = -1;
        boolean forbidden;

        @Override public void onForbidden() { forbidden = true; }
        @Override public void onKeepAlive(KeepAliveEvent keepAliveEvent) { keepAlive = keepAliveEvent; }
        @Override public void onLinkEntityUpdate(LinkApplyMessage linkApplyMessage) { }
        @Override public void onLinkStateChanged(int i) { linkNum = i; }
        @Override public void onLinkUsersReceived(AudioLinkUsersMsg audioLinkUsersMsg) { broadcast = audioLinkUsersMsg; }
        @Override public void onLinkUsersRemoved(AudioLinkUsersMsg audioLinkUsersMsg) { selfLinked = audioLinkUsersMsg; }
        @Override public void onLoveValuesUpdated(List<MakeFriendAudiosLoveValue> list) { }
        @Override public void onMkAgreeReceived(ClubLinkMKAgreeModel clubLinkMKAgreeModel) { }
        @Override public void onMkAgreeRemoved(ClubLinkMKAgreeModel clubLinkMKAgreeModel) { }
        @Override public void onMuteCancelled(MuteMessage muteMessage) { }
        @Override public void onMuteReceived(MuteMessage muteMessage) { }
        @Override public void onMuteResponseReceived(MuteResponseMessage muteResponseMessage) { }
        @Override public void onPermissionUpdated(ClubPermissionModel clubPermissionModel) { }
        @Override public void onSioMessageCleared(SioMessage sioMessage) { }
        @Override public void onSioMessageReceived(SioMessage sioMessage) { }
        @Override public void onSioMessageRemoved(SioMessage sioMessage) { }
        @Override public void onTop3RankUpdated(UpdateTop3Rank updateTop3Rank) { }
    }

    @Test
    public void clubMessagesReachTheSession() throws Exception {
        // The observer is a plain object that the test feeds by hand through onMessage, with a
        // type and a JSON body; no connection takes part.
        AudioClubMessageObserver observer = new AudioClubMessageObserver();
        RecordingHandler handler = new RecordingHandler();
        observer.setListener(handler);

        // The mic keep-alive's answer: 601 means the slot is gone.
        observer.onMessage("c.lka", new JSONObject("{\"b\":{\"err\":601,\"c\":\"gone\"}}"));
        // The body's err reaches the handler as a KeepAliveEvent whose isError601 is true.
        assertNotNull(handler.keepAlive);
        assertTrue(handler.keepAlive.isError601());

        // The room's mic list with its seats; nobody in it sends as the current user.
        observer.onMessage("s.m", new JSONObject("{\"ms\":[{\"tp\":\"hl_users\",\"version\":5,"
                + "\"link_users\":[{\"slt\":1,\"dis_slt\":2,\"u\":{\"id\":9,\"nick\":\"nine\"}}],"
                + "\"seat\":[{\"self\":3,\"dis_slt\":2}]},{\"tp\":\"hln\",\"n\":4}]}"));
        // One s.m message carries an ms array of two entries, and each is dispatched by its tp.
        // hl_users becomes one onLinkUsersReceived with version 5, its link_users entry (dis_slt
        // 2) and its seat entry (self 3). hln becomes onLinkStateChanged with n, here 4.
        // onLinkUsersRemoved is not called.
        assertNull(handler.selfLinked);
        assertNotNull(handler.broadcast);
        assertEquals(5L, handler.broadcast.version);
        assertEquals(1, handler.broadcast.link_users.size());
        assertEquals(2, handler.broadcast.link_users.get(0).dis_slt);
        assertEquals(1, handler.broadcast.seat.size());
        assertEquals(3, handler.broadcast.seat.get(0).self);
        assertEquals(4, handler.linkNum);

        // Once cleared, messages are dropped.
        observer.clearListener();
        // The value is reset first so the check can require that no call happened at all; the hln
        // with n 2 must leave it at -1.
        handler.linkNum = -1;
        observer.onMessage("s.m", new JSONObject("{\"ms\":[{\"tp\":\"hln\",\"n\":2}]}"));
        assertEquals(-1, handler.linkNum);
    }

    /** Sending through the real service: with a headset on, the speaker stays off, as the later headset changes keep it. */
    @Test
    public void sendingWithAHeadsetKeepsTheSpeakerOff() throws Exception {
        // The app context is set before the real service is built, and the shadow AudioManager is
        // told a wired headset is on before sending starts.
        Application app = RuntimeEnvironment.getApplication();
        AppContexts.setAppContext(app);
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setWiredHeadsetOn(true);
        ClubManager manager = new ClubManager() { };
        // Here the manager gets the real AudioLinkService's binder from onBind(null) instead of a
        // recording stub.
        manager.onServiceConnected(null, Robolectric.buildService(AudioLinkService.class).create().get().onBind(null));
        assertTrue(manager.startSend("live-9", "rtmp://loopback/push", 1));
        assertFalse(audioManager.isSpeakerphoneOn());
        // Sending is stopped at the end, so the service does not keep what startSend began.
        manager.stopSendingIfNeeded();
    }
}
