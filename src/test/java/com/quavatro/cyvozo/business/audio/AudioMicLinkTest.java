/*
 * Drives the audio room's mic link end to end under Robolectric. One in-process back end is
 * started before the class and stopped after it, and it serves every test; each test adds its own
 * room through the shared AudioRooms part and then checks that room's askers, seated users or
 * mutes after clicking through the real screens. A test that plays both sides keeps a strict
 * order: log the listener in, open the room through the router, ask, leave, log out, then log the
 * host in and start the live on the same room id. Rows inside a dialog are found by their text,
 * after laying the dialog out, using find, findIn and laidOut. The apply-dialog test and the
 * headset test skip the back end and drive the presenter or the sender directly.
 */
package com.quavatro.cyvozo.business.audio;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.audio.audience.ui.AudioRoomActivity;
import com.quavatro.cyvozo.business.audio.audience.ui.AudioRoomFragment;
import com.quavatro.cyvozo.business.audio.host.ui.AudioCreateRoomActivity;
import com.quavatro.cyvozo.business.audio.link.AudioLinkSenderController;
import com.quavatro.cyvozo.business.audio.link.AudioUserLinkMicManager;
import com.quavatro.cyvozo.business.audio.link.apply.dialog.AudioUserLinkApplyDialog;
import com.quavatro.cyvozo.business.audio.link.apply.presenter.AudioUserLinkApplyPresenter;
import com.quavatro.cyvozo.business.audio.link.linklist.linkdialog.AudioLinkListViewDialog;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.room.link.msg.LinkApplyMessage;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnectionManager;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.wellara.conn.session.ConnectionHolder;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import backend.AudioRooms;
import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mic link of an audio room over the long connection the room entered: a listener's ask from
 * his link button reaches the host's link list, the host's accept there seats him, the accepted
 * listener takes the mic and leaves it from his link button, and the host closes the mic of a user
 * on a mic from the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioMicLinkTest {
    /**
     * The two uids of every test: the room is always added with HOST as owner, and openLinkList
     * looks for LISTENER's row by the text "listener" + LISTENER (for example "listener381") or
     * "user" + LISTENER.
     */
    private static final int HOST = 380;
    private static final int LISTENER = 381;
    /**
     * Static because the back end lives for the whole class; tests share it, so each one adds a
     * fresh room rather than reusing another test's.
     */
    private static Backend backend;
    private static AudioRooms audio;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startAll(0).install();
        audio = backend.part(AudioRooms.class);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUp() throws Exception {
        // The same preparation AudioLogin.logIn does before its login, but without logging anyone
        // in, since tests here pick the user later through logIn.
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        if (!Fresco.hasBeenInitialized()) {
            // as the start does (the room's avatars and background are Fresco views)
            new FrescoAppDelegate().onAppCreate(app);
        }
        // Loads the host table for the service key before any screen or request of the test needs
        // it.
        MainLooperAwait.fetchServiceInfo("ROOM_OPER_GETROOMPSW");
    }

    @After
    public void logOut() {
        // The connection is stopped before the logout, and refreshUser runs after it, so the
        // request parameters follow the user who is now logged out.
        ConnectionHolder.stop();
        UserManager.getInstance().logout();
        HttpParamsManager.getInstance().refreshUser();
    }

    /** Logs in as uid and starts his long connection, which his rooms join. */
    private static void logIn(int uid, String nick) throws Exception {
        // A test may log in twice (listener, then host), so any running connection of the earlier
        // user is stopped first.
        ConnectionHolder.stop();
        LoginResultModel login = new LoginResultModel();
        login.uid = uid;
        // The session is built from the uid, for example uid 381 gives "session-381".
        login.session = "session-" + uid;
        UserManager.getInstance().onLogin(login);
        UserModel me = new UserModel();
        me.id = uid;
        me.nick = nick;
        UserManager.getInstance().updateUser(me);
        HttpParamsManager.getInstance().refreshUser();
        // what the start does after login (ConnectionAppModule.onLogin)
        UserConnectionManager.connectAll();
        // Both checks are needed: the holder can still be null just after connectAll, and calling
        // isConnected on it then would throw.
        MainLooperAwait.until(() -> ConnectionHolder.getInstance() != null && ConnectionHolder.getInstance().isConnected());
    }

    @Test
    public void listenersAskReachesTheHostsListAndTheAcceptSeatsHim() throws Exception {
        // The room is added with an empty name; the host only names it later, when startLive opens
        // his create screen.
        String roomId = audio.addRoom("", HOST, "host" + HOST);

        // the listener opens the room from its card and asks for a mic from his link button
        logIn(LISTENER, "listener" + LISTENER);
        Application app = RuntimeEnvironment.getApplication();
        // A card's model: the id, the "audiolive" type and the creator, which the router needs to
        // pick the audio room screen.
        LiveModel live = new LiveModel();
        live.id = roomId;
        live.live_type = "audiolive";
        live.creator = new UserModel();
        live.creator.id = HOST;
        live.creator.nick = "host" + HOST;
        DMGT.gotoLiveRoom(app, live, FromRegistry.INSTANCE.getRecommend());
        // Robolectric records the activity start instead of launching it, so the test peeks until
        // the intent appears and then builds the screen from that same intent.
        MainLooperAwait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<AudioRoomActivity> room = Robolectric.buildActivity(AudioRoomActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        // Keeps the last AudioRoomFragment in the fragment manager; the link button is looked up
        // in its view.
        AudioRoomFragment fragment = null;
        for (Fragment f : room.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof AudioRoomFragment) {
                fragment = (AudioRoomFragment) f;
            }
        }
        assertNotNull(fragment);
        // The link button is pressed only after the back end lists the listener among the room's
        // members.
        MainLooperAwait.until(() -> backend.conn().members(roomId).contains(LISTENER));
        fragment.getView().findViewById(R.id.audio_room_user_link_btn).performClick();
        ShadowLooper.idleMainLooper();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof AudioUserLinkApplyDialog);
        ask.findViewById(R.id.link_apply_btn).performClick();
        // First the ask is checked on the back end, then the dialog's tip, which changes only when
        // the answer comes back.
        MainLooperAwait.until(() -> audio.askingUsers(roomId).contains(LISTENER));
        // the back end's answer tells him the ask was sent
        MainLooperAwait.until(() -> app.getString(R.string.link_apply_success_tip)
                .equals(((TextView) ask.findViewById(R.id.link_apply_tip)).getText().toString()));
        // Leaves with a back press and then winds the screen down; logOut is called here because
        // @After would run only at the end, after the host's half.
        room.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        room.pause().stop().destroy();
        logOut();

        // the host goes live on the room: his link list shows the ask, and his accept seats him
        logIn(HOST, "host" + HOST);
        // The host goes live on the same roomId, so the listener's ask is already waiting in his
        // list.
        ActivityController<AudioCreateRoomActivity> host = startLive(roomId, "mic night");
        Dialog list = openLinkList(host.get());
        // The count text is the format string filled with 1: exactly one user is asking.
        assertEquals(String.format(host.get().getString(R.string.audio_link_list_num), 1),
                ((TextView) list.findViewById(R.id.txt_num)).getText().toString());
        findIn(list, host.get().getString(R.string.audio_link_list_accept)).performClick();
        // Compares the whole list, so it passes only when LISTENER is the one and only seated
        // user.
        MainLooperAwait.until(() -> audio.seatedUsers(roomId).equals(Collections.singletonList(LISTENER)));
        host.pause().stop().destroy();
    }

    @Test
    public void aFailedAskOrCancelLeavesTheApplyDialogAsItWas() throws Exception {
        // A plain Activity is enough to host the dialog; this test never reaches the back end.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AudioUserLinkApplyPresenter presenter = new AudioUserLinkApplyPresenter();
        // the ask fails: the dialog still offers the ask
        AudioUserLinkApplyDialog idle = new AudioUserLinkApplyDialog(activity, presenter, 0, 0, "", new LiveModel());
        // One presenter is shared by both dialogs, and each receives the same failed answer right
        // after it is created.
        presenter.onApplyResult(new LinkApplyMessage(1, "failed"));
        assertEquals(activity.getString(R.string.audio_link_apply_tip),
                ((TextView) idle.findViewById(R.id.link_apply_tip)).getText().toString());
        // the cancel of a standing ask fails: the ask still stands
        AudioUserLinkApplyDialog applied = new AudioUserLinkApplyDialog(activity, presenter, 1, 1, "", new LiveModel());
        // The cancel comes before the answer, so the failure answers the cancel and not the ask.
        presenter.cancelLink();
        presenter.onApplyResult(new LinkApplyMessage(1, "failed"));
        assertEquals(activity.getString(R.string.link_apply_success_tip),
                ((TextView) applied.findViewById(R.id.link_apply_tip)).getText().toString());
    }

    @Test
    public void acceptedListenerTakesTheMicAndHisLeaveReachesTheBackEnd() throws Exception {
        String roomId = audio.addRoom("", HOST, "host" + HOST);
        logIn(LISTENER, "listener" + LISTENER);
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the room opens, because this listener goes on to take the mic.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        LiveModel live = new LiveModel();
        live.id = roomId;
        live.live_type = "audiolive";
        live.creator = new UserModel();
        live.creator.id = HOST;
        live.creator.nick = "host" + HOST;
        DMGT.gotoLiveRoom(app, live, FromRegistry.INSTANCE.getRecommend());
        MainLooperAwait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        ActivityController<AudioRoomActivity> room =
                Robolectric.buildActivity(AudioRoomActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        MainLooperAwait.until(() -> backend.conn().members(roomId).contains(LISTENER));
        room.get().findViewById(R.id.audio_room_user_link_btn).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.link_apply_btn).performClick();
        MainLooperAwait.until(() -> audio.askingUsers(roomId).contains(LISTENER));

        // the host's accept seats him (as his "c.agm" does): the room is told, and he takes the mic
        audio.seat(roomId, LISTENER, 1);
        // Waits on the app's own link manager, not on the back end, to confirm that the room heard
        // the seat and he took the mic.
        MainLooperAwait.until(() -> AudioUserLinkMicManager.getInstance().isLinking());

        // his link button now offers the cut, which asks first; confirming leaves the mic
        room.get().findViewById(R.id.audio_room_user_link_btn).performClick();
        ShadowLooper.idleMainLooper();
        Dialog seated = ShadowDialog.getLatestDialog();
        assertTrue(seated instanceof AudioUserLinkApplyDialog);
        // (a second tap on the button within half a second counts as a double tap)
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        seated.findViewById(R.id.link_apply_btn).performClick();
        ShadowLooper.idleMainLooper();
        // The latest dialog is now the confirmation shown by the cut; its confirm sends the leave.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        MainLooperAwait.until(() -> audio.seatedUsers(roomId).isEmpty());
        room.pause().stop().destroy();
    }

    @Test
    public void hostClosesTheMicOfAUserOnAMicFromHisList() throws Exception {
        String roomId = audio.addRoom("", HOST, "host" + HOST);
        // The listener is entered and seated on the back end before the host logs in, so the
        // host's list already shows him on a mic.
        audio.enter(roomId, LISTENER, "listener" + LISTENER);
        audio.seat(roomId, LISTENER, 1);
        logIn(HOST, "host" + HOST);
        ActivityController<AudioCreateRoomActivity> host = startLive(roomId, "quiet night");
        Dialog list = openLinkList(host.get());
        // the row of the user on the mic offers the cut, and its mic button closes his mic
        View row = findIn(list, host.get().getString(R.string.audio_link_list_cut));
        // Climbs from the cut label through its parents until it reaches a view that holds a mute
        // button, which is the row shared by the label and the button.
        while (row.findViewById(R.id.mute) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.mute).performClick();
        MainLooperAwait.until(() -> audio.muteOf(roomId, LISTENER) == 1);
        host.pause().stop().destroy();
    }

    /** The host's link button opens his link list; waits until it shows a user. */
    private static Dialog openLinkList(AudioCreateRoomActivity activity) throws Exception {
        activity.findViewById(R.id.link_mic_btn_container).performClick();
        ShadowLooper.idleMainLooper();
        final Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(list instanceof AudioLinkListViewDialog);
        // The row's text may be either label; matching either one counts as the list showing the
        // user.
        MainLooperAwait.until(() -> find(laidOut(list), "listener" + LISTENER) != null
                || find(laidOut(list), "user" + LISTENER) != null);
        return list;
    }

    private static View findIn(Dialog dialog, String label) {
        // The dialog is laid out again on every search, so rows bound since the last search are
        // measured and found.
        View found = find(laidOut(dialog), label);
        assertNotNull("no " + label, found);
        return found;
    }

    private static View laidOut(Dialog dialog) {
        View root = dialog.getWindow().getDecorView();
        // List views add their row views during layout, so the window is measured 1080 wide
        // exactly and at most 1920 tall, then laid out at the height it measured.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        return root;
    }

    /**
     * Depth-first search in child order that returns the first TextView whose whole text equals
     * label; a partial match such as "listener3810" for "listener381" does not count.
     */
    private static View find(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing matches; findIn turns that into a failed assertion naming the label.
        return null;
    }

    /** The create screen, given the room the back end prepared, starts the live under name. */
    private static ActivityController<AudioCreateRoomActivity> startLive(String roomId, String name) throws Exception {
        // Only the id and type are set, unlike the listener's card model, which also names the
        // creator.
        LiveModel live = new LiveModel();
        live.id = roomId;
        live.live_type = "audiolive";
        // Location is granted before the screen is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Bundle extras = new Bundle();
        extras.putParcelable("data", new LiveParcelableParam(live));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioCreateRoomActivity.class);
        intent.putExtras(extras);
        // The screen is brought up to resume but not made visible, so the room name is typed into
        // its dialog first; it becomes visible only after that.
        ActivityController<AudioCreateRoomActivity> controller = Robolectric.buildActivity(AudioCreateRoomActivity.class, intent)
                .create().start().postCreate(null).resume();
        AudioCreateRoomActivity activity = controller.get();
        ((EditText) activity.roomDialog.findViewById(R.id.edit_roomname)).setText(name);
        controller.visible();
        ShadowLooper.idleMainLooper();
        activity.roomDialog.findViewById(R.id.btn_start_live).performClick();
        // The live counts as started once the back end lists the host among the room's members.
        MainLooperAwait.until(() -> backend.conn().members(roomId).contains(HOST));
        return controller;
    }

    /** Taking the mic with a headset on keeps the speaker off, as the later headset changes keep it. */
    @Test
    public void takingTheMicWithAHeadsetKeepsTheSpeakerOff() throws Exception {
        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The headset is on before the sender exists, so the speaker setting is made while the
        // headset is already present.
        audioManager.setWiredHeadsetOn(true);
        AudioLinkSenderController sender = new AudioLinkSenderController(Robolectric.buildActivity(Activity.class).setup().get());
        // startSend must report success, and isSending must become true, before the speaker is
        // checked.
        assertTrue(sender.startSend("rtmp://loopback/push", 1));
        MainLooperAwait.until(sender::isSending);
        assertFalse(audioManager.isSpeakerphoneOn());
        sender.stopSend();
    }
}
