/*
 * Drives the host's audio room screen under Robolectric against an in-process back end that is
 * started once for the class and shared by every test. Before each test the user logs in as 360
 * and the long connection is polled until it is up; after each, the connection, user and HTTP user
 * state are cleared. Each test adds its own room, then startLive opens the create screen on it,
 * types the name, starts the live and waits until the back end lists 360 in the room. The tests
 * then reach dialogs through ShadowDialog.getLatestDialog, click views found by their exact text,
 * and wait on view or back end state before ending the activity's lifecycle.
 */
package com.quavatro.cyvozo.business.audio;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.os.Bundle;
import android.widget.EditText;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.audio.club.ClubPermissions;
import com.quavatro.cyvozo.business.audio.host.ui.AudioCreateRoomActivity;
import com.quavatro.cyvozo.business.audio.share.AudioRoomNoticeDialog;
import com.quavatro.cyvozo.business.audio.share.AudioRoomShareDialog;
import com.quavatro.cyvozo.common.widget.dialog.BottomItemSheetDialog;
import com.quavatro.cyvozo.business.audio.host.ui.AudioCreateRoomFragment;
import com.quavatro.cyvozo.business.audio.link.linklist.linkdialog.AudioLinkListViewDialog;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;

import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.conn.ConnectionHub;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;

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

import backend.AudioRooms;
import backend.Backend;
import com.wellara.conn.session.ConnectionHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Hosting an audio room: the create screen, given the room the back end prepared, asks for the
 * room's name; starting the live puts the host's room fragment on it, under that name, and the
 * host joins the room on the long connection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioHostRoomTest {
    /**
     * Shared by all tests, so rooms from earlier tests remain; each test therefore works only on
     * the room id its own addRoom returns.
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
    public void logIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // User 360 with nick host360 is the creator that startLive later asserts on the fragment's
        // live model and the owner every test passes to addRoom.
        AudioLogin.logIn(app, "ROOM_OPER_GETROOMPSW", 360, "host360");
        // what the start does after login: the user's long connection, which the room joins
        ConnectionHub.getInstance().connect(app, 360);
        // The loop idles the main looper so the connect's posted callbacks run, and sleeps 10 ms
        // so background threads progress; after 30 seconds it fails instead of hanging the suite.
        long end = System.currentTimeMillis() + 30000;
        while (ConnectionHolder.getInstance() == null || !ConnectionHolder.getInstance().isConnected()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no long connection");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @After
    public void logOut() {
        // Clears the connection, the logged-in user and the HTTP parameters refreshed from it, so
        // the next test's logIn starts from a logged-out state.
        ConnectionHolder.stop();
        UserManager.getInstance().logout();
        HttpParamsManager.getInstance().refreshUser();
    }

    @Test
    public void startingTheLivePutsTheHostOnTheNamedRoom() throws Exception {
        // The empty name is not what the room ends up with: startLive types the name into the
        // dialog and asserts the fragment carries that one.
        String roomId = audio.addRoom("", 360, "host360");
        ActivityController<AudioCreateRoomActivity> controller = startLive(roomId, "morning talk");
        // Runs the activity down through pause, stop and destroy before the @After logout.
        controller.pause().stop().destroy();
    }

    /**
     * The host notifies the room's fans from his room's share panel (more -> share -> notify ->
     * the room's fans): the notice dialog shows how many fans and notices are left, and confirming
     * sends one notice, one fewer left for the day.
     */
    @Test
    public void hostNotifiesTheRoomFansFromTheSharePanel() throws Exception {
        String roomId = audio.addRoom("", 360, "host360");
        // Two fans, 371 and 372, which is the 2 formatted into the expected notice title below.
        audio.favorite(371, roomId);
        audio.favorite(372, roomId);
        ActivityController<AudioCreateRoomActivity> controller = startLive(roomId, "evening talk");
        AudioCreateRoomActivity activity = controller.get();
        // the host's role in his room comes from the back end
        MainLooperAwait.until(() -> ClubPermissions.isCreator());

        activity.findViewById(R.id.img_more).performClick();
        // Idling after each click lets the dialog's show run, so getLatestDialog returns the new
        // dialog and not the one clicked from.
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.more_share_container).performClick();
        ShadowLooper.idleMainLooper();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof AudioRoomShareDialog);
        clickItemLabelled(share.getWindow().getDecorView(), activity.getString(R.string.share_notify));
        ShadowLooper.idleMainLooper();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomItemSheetDialog);
        clickItemLabelled(sheet.getWindow().getDecorView(), activity.getString(R.string.share_sheet_item_notify_room));
        ShadowLooper.idleMainLooper();
        final Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof AudioRoomNoticeDialog);
        final TextView title = (TextView) notice.findViewById(R.id.tv_notify_title);
        final String expected = String.format(activity.getString(R.string.share_notify_favorite_title_num), 2);
        // The fan count reaches the title asynchronously, so the test polls rather than asserting
        // once.
        MainLooperAwait.until(() -> expected.equals(title.getText().toString()));

        notice.findViewById(R.id.tv_notify_confirm).performClick();
        // One confirm sends one notice; the back end's count is expected to read 2 afterwards, one
        // fewer than before the send.
        MainLooperAwait.until(() -> audio.noticesLeft(roomId) == 2);
        controller.pause().stop().destroy();
    }

    /**
     * The mic link from the host's side: a listener asks for a mic; the host's link list (the
     * link button of his room) shows the ask, to be accepted, and the number of asks.
     */
    @Test
    public void hostLinkListShowsTheListenersAskingForAMic() throws Exception {
        String roomId = audio.addRoom("", 360, "host360");
        ActivityController<AudioCreateRoomActivity> controller = startLive(roomId, "night songs");
        AudioCreateRoomActivity activity = controller.get();
        audio.enter(roomId, 363, "listener363");
        // Listener 363 enters and asks for a mic before the host opens the link list, so the ask
        // is already there when the list loads.
        audio.apply(roomId, 363, -1);

        activity.findViewById(R.id.link_mic_btn_container).performClick();
        ShadowLooper.idleMainLooper();
        final Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(list instanceof AudioLinkListViewDialog);
        final View root = list.getWindow().getDecorView();
        // The dialog is never laid out by a real screen, so each poll measures it at 1080 wide and
        // up to 1920 tall and lays it out, letting the list build its rows before the search.
        MainLooperAwait.until(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, 1080, root.getMeasuredHeight());
            return find(root, "listener363") != null;
        });
        assertTrue(find(root, activity.getString(R.string.audio_link_list_accept)) != null);
        // The count text is formatted with 1, the single listener asking.
        assertEquals(String.format(activity.getString(R.string.audio_link_list_num), 1),
                ((TextView) list.findViewById(R.id.txt_num)).getText().toString());
        controller.pause().stop().destroy();
    }

    /** Clicks the view under root whose text is label (a list row or the row's label in it). */
    private static void clickItemLabelled(View root, String label) {
        // Same fixed 1080 by 1920 measure and layout as the link list poll, so rows exist before
        // the text search.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        View found = find(root, label);
        assertTrue("no item " + label, found != null);
        // A label is often not clickable itself, so this climbs to the first ancestor with a click
        // listener; for a bare TextView inside a clickable row, the row is clicked. The climb
        // stops at root or when the parent is not a View.
        while (!found.hasOnClickListeners() && found.getParent() instanceof View && found != root) {
            found = (View) found.getParent();
        }
        found.performClick();
    }

    /**
     * Depth-first search in child order for a TextView whose whole text equals label; returns the
     * first match, or null when none matches.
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
        return null;
    }

    /** The create screen, given the room the back end prepared, starts the live under name. */
    private ActivityController<AudioCreateRoomActivity> startLive(String roomId, String name) throws Exception {
        // The model carries only the room id and type; the name comes from the dialog and the
        // creator from the logged-in user, as the assertions below check.
        LiveModel live = new LiveModel();
        live.id = roomId;
        live.live_type = "audiolive";
        // the host lets the room show his city
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Bundle extras = new Bundle();
        extras.putParcelable("data", new LiveParcelableParam(live));
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), AudioCreateRoomActivity.class);
        intent.putExtras(extras);

        ActivityController<AudioCreateRoomActivity> controller = Robolectric.buildActivity(AudioCreateRoomActivity.class, intent)
                .create().start().postCreate(null).resume();
        AudioCreateRoomActivity activity = controller.get();
        assertTrue(activity.roomDialog.isShowing());
        ((EditText) activity.roomDialog.findViewById(R.id.edit_roomname)).setText(name);
        // Makes the window visible and runs posted work before the start button is clicked.
        controller.visible();
        ShadowLooper.idleMainLooper();
        activity.roomDialog.findViewById(R.id.btn_start_live).performClick();
        ShadowLooper.idleMainLooper();

        // Keeps the last AudioCreateRoomFragment found; whether it is added is checked after the
        // loop.
        AudioCreateRoomFragment fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AudioCreateRoomFragment) {
                fragment = (AudioCreateRoomFragment) f;
            }
        }
        assertTrue(fragment != null && fragment.isAdded());
        // Starting the live must close the name dialog, or have cleared it.
        assertFalse(activity.roomDialog != null && activity.roomDialog.isShowing());
        assertEquals(roomId, fragment.getLiveModel().id);
        assertEquals(name, fragment.getLiveModel().name);
        assertEquals(360, fragment.getLiveModel().creator.id);
        // Same 30-second poll as in logIn, this time until the back end counts 360 among the
        // room's members.
        long end = System.currentTimeMillis() + 30000;
        while (!backend.conn().members(roomId).contains(360)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the host never joined the room");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return controller;
    }
}
