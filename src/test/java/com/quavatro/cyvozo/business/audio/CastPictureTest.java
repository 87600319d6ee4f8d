/*
 * Drives the cast-picture flow end to end in Robolectric, against an in-process back end that is
 * started once and shared by both tests through the static fields. In the first test the host logs
 * in over the long connection and opens the create-room screen on a room the back end holds. He
 * goes live, and the test casts a file from the cache directory, then waits for the back end to
 * count one upload and one "c.audio_print_image" message. The host then logs out, and a listener
 * routes into the same room and waits for the picture card. The second test only opens the picker
 * and checks that cancelling its album choice leaves it open.
 */
package com.quavatro.cyvozo.business.audio;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.audio.audience.ui.AudioRoomActivity;
import com.quavatro.cyvozo.business.audio.castpic.CastPicManager;
import com.quavatro.cyvozo.business.audio.castpic.CastPicPickerActivity;
import com.quavatro.cyvozo.business.audio.host.ui.AudioCreateRoomActivity;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnectionManager;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.wellara.conn.session.ConnectionHolder;

import org.junit.AfterClass;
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

import java.io.File;
import java.io.FileOutputStream;

import backend.AudioRooms;
import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cast pictures: the host, live in his room, casts a picture from the device (as the picker's cast
 * button does); it is sent up once, the room is told and the host's card shows it; a listener who
 * enters the room then sees the picture on his room's card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CastPictureTest {
    /**
     * User ids that the back end keys the room, its members and the cast upload on; the URL checks
     * look for the host's number inside "cast_380_".
     */
    private static final int HOST = 380;
    private static final int LISTENER = 381;
    /**
     * Set once in startBackend and stopped in stopBackend, so every test of the class and its
     * rooms share one back end.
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

    /**
     * Logs in and then blocks until the ConnectionHolder singleton exists and reports connected;
     * the null check comes first so isConnected is never called on a holder that is not yet
     * created.
     */
    private static void logIn(int uid, String nick) throws Exception {
        AudioLogin.logIn(RuntimeEnvironment.getApplication(), "LIVE_UPLOAD_AUTH", uid, nick);
        UserConnectionManager.connectAll();
        MainLooperAwait.until(() -> ConnectionHolder.getInstance() != null && ConnectionHolder.getInstance().isConnected());
    }

    /**
     * Undoes logIn in reverse order: it closes the connections while the user is still set, clears
     * the user, then rebuilds the HTTP parameters from the cleared user.
     */
    private static void logOut() {
        UserConnectionManager.disconnectAll();
        UserManager.getInstance().logout();
        HttpParamsManager.getInstance().refreshUser();
    }

    /** The messages of an event that the back end got on the long connection. */
    private static int received(String event) {
        // Walks every raw frame the back end's connection received; for example, two frames whose
        // "ev" is "c.audio_print_image" and one empty frame give 2 for that event.
        int n = 0;
        for (String text : backend.conn().received()) {
            // the connection's other frames (an empty body) carry no message
            JsonObject frame = new Gson().fromJson(text, JsonObject.class);
            // Gson yields null for an empty text, and getAsJsonObject yields null for a missing
            // member, so frames without "bus_buf" are skipped rather than failing.
            JsonObject message = frame == null ? null : frame.getAsJsonObject("bus_buf");
            if (message != null && message.has("b") && event.equals(message.getAsJsonObject("b").get("ev").getAsString())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void theHostsCastPictureIsShownToTheRoom() throws Exception {
        // The room starts with an empty name; the host's name for it is typed into the create
        // dialog below.
        String roomId = audio.addRoom("", HOST, "host380");
        // The file holds a few text bytes, not a real image; only its path reaches castPic.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write("picture of a beach".getBytes("UTF-8"));
        }

        // the host goes live on his room; its card offers him the picture's change button
        logIn(HOST, "host380");
        // The create screen reads the room to go live on from a LiveParcelableParam under the
        // "data" extra, so the id must be the one addRoom returned.
        LiveModel live = new LiveModel();
        live.id = roomId;
        live.live_type = "audiolive";
        Bundle extras = new Bundle();
        extras.putParcelable("data", new LiveParcelableParam(live));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioCreateRoomActivity.class);
        intent.putExtras(extras);
        // The room name is typed after resume but before visible(); idling the main looper lets
        // posted work run before the start button is clicked.
        ActivityController<AudioCreateRoomActivity> host = Robolectric.buildActivity(AudioCreateRoomActivity.class, intent)
                .create().start().postCreate(null).resume();
        ((EditText) host.get().roomDialog.findViewById(R.id.edit_roomname)).setText("beach talk");
        host.visible();
        ShadowLooper.idleMainLooper();
        host.get().roomDialog.findViewById(R.id.btn_start_live).performClick();
        ShadowLooper.idleMainLooper();
        // The change button is checked only after the back end lists the host among the room's
        // members, that is, once he is really live.
        MainLooperAwait.until(() -> backend.conn().members(roomId).contains(HOST));
        assertEquals(View.VISIBLE, host.get().findViewById(R.id.change_cast).getVisibility());

        // what the picker's cast button does with the chosen picture
        CastPicManager.getInstance().castPic(picture.getPath(), "image", "audiolive");
        // The waits test for exactly one upload and one print message; the count rises only when
        // the cast reaches the back end, and the message proves the room was told.
        MainLooperAwait.until(() -> audio.room(roomId).castUploads.get() == 1);
        MainLooperAwait.until(() -> received("c.audio_print_image") == 1);
        assertTrue(CastPicManager.getInstance().getImageUrl().contains("cast_380_"));
        assertEquals(View.VISIBLE, host.get().findViewById(R.id.pic_card_container).getVisibility());
        // The host's screen and login are torn down before the listener logs in, because both
        // users go through the same UserManager and connection singletons.
        host.pause().stop().destroy();
        logOut();

        // a listener who enters the room sees it on the room's card
        logIn(LISTENER, "listener381");
        // The card names the room and its creator; gotoLiveRoom only starts an activity, whose
        // intent is caught by polling and then built by hand. The one-element array lets the
        // lambda hand that intent out.
        LiveModel card = new LiveModel();
        card.id = roomId;
        card.live_type = "audiolive";
        card.creator = new UserModel();
        card.creator.id = HOST;
        Application app = RuntimeEnvironment.getApplication();
        DMGT.gotoLiveRoom(app, card, FromRegistry.INSTANCE.getRecommend());
        Intent[] started = new Intent[1];
        MainLooperAwait.until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        // setup() runs the lifecycle through to visible; the picture card is fetched once and then
        // polled until the room's data makes it visible.
        ActivityController<AudioRoomActivity> room = Robolectric.buildActivity(AudioRoomActivity.class, started[0]).setup();
        View pictureCard = room.get().findViewById(R.id.pic_card_container);
        MainLooperAwait.until(() -> pictureCard.getVisibility() == View.VISIBLE);
        assertTrue(CastPicManager.getInstance().getImageUrl().contains("cast_380_"));
        room.pause().stop().destroy();
        logOut();
    }

    @Test
    public void cancellingTheAlbumChoiceKeepsThePickerOpen() throws Exception {
        // Here the user is logged in without a long connection; the picker needs no room, so it is
        // built without an intent.
        AudioLogin.logIn(RuntimeEnvironment.getApplication(), "LIVE_UPLOAD_AUTH", HOST, "host380");
        ActivityController<CastPicPickerActivity> picker = Robolectric.buildActivity(CastPicPickerActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // the picker's back button opens the album choice; its cancel closes only that
        picker.get().findViewById(R.id.back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        // After cancel the album dialog is gone, but the picker itself must not be finishing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(picker.get().isFinishing());
        picker.pause().stop().destroy();
        // logOut also disconnects, which has nothing to close here because this test never
        // connected.
        logOut();
    }
}
