package com.quavatro.cyvozo.business.audio;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.audio.audience.ui.AudioRoomActivity;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnectionManager;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.AudioRooms;
import backend.Backend;
import backend.Gifts;
import backend.Rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A listener in an audio room opened from a room card: the room shows its users at the top and
 * its seats as the back end fills them (a guest seated before he entered, the host, and he once
 * seated); the bottom bar's chat button opens the chat box, whose
 * line the back end gets and says in the room, where the others' lines show too; its gift button
 * opens the gift wall with the listener's balance, and a gift sent from it costs that balance.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioListenerRoomTest {
    private static final int LISTENER = 340;
    private static final int OWNER = 341;
    private static final int ROSE = 21;

    private static Backend backend;
    private static AudioRooms audio;
    private ActivityController<AudioRoomActivity> controller;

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
        AudioLogin.logIn(RuntimeEnvironment.getApplication(), "ROOM_OPER_GETROOMPSW", LISTENER, "listener340");
        // what the start does after login: the user's long connections, which the room joins
        UserConnectionManager.connectAll();
        MainLooperAwait.until(() -> ConnectionHolder.getInstance() != null && ConnectionHolder.getInstance().isConnected());
    }

    @After
    public void logOut() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        UserConnectionManager.disconnectAll();
        UserManager.getInstance().logout();
        HttpParamsManager.getInstance().refreshUser();
    }

    /** The room card's way in: the router opens the audience's screen, which joins the room. */
    private AudioRoomActivity open(String roomId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LiveModel live = new LiveModel();
        live.id = roomId;
        live.name = "evening songs";
        live.live_type = "audiolive";
        live.creator = new UserModel();
        live.creator.id = OWNER;
        live.creator.nick = "owner341";
        DMGT.gotoLiveRoom(app, live, FromRegistry.INSTANCE.getRecommend());
        Intent[] started = new Intent[1];
        MainLooperAwait.until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        controller = Robolectric.buildActivity(AudioRoomActivity.class, started[0]).setup();
        ShadowLooper.idleMainLooper();
        MainLooperAwait.until(() -> backend.conn().members(roomId).contains(LISTENER));
        return controller.get();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The gift wall's shown gift of that name. */
    private static View giftNamed(View view, String name) {
        if (view.getId() == R.id.txt_gift_name && view.isShown() && name.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = giftNamed(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The lines of the room's chat that the back end got on the long connection ("c.ch"). */
    private static List<JsonObject> chatLines() {
        List<JsonObject> lines = new ArrayList<>();
        for (String text : backend.conn().received()) {
            // the connection's other frames (an empty body) carry no message
            JsonObject frame = new Gson().fromJson(text, JsonObject.class);
            JsonObject message = frame == null ? null : frame.getAsJsonObject("bus_buf");
            if (message != null && message.has("b") && "c.ch".equals(message.getAsJsonObject("b").get("ev").getAsString())) {
                lines.add(message);
            }
        }
        return lines;
    }

    @Test
    public void theListenerSeesTheUsersAndSeatsAndChats() throws Exception {
        String roomId = audio.addRoom("evening songs", OWNER, "owner341");
        Rooms rooms = backend.part(Rooms.class);
        rooms.enter(roomId, 342, "fan342", 3);
        audio.enter(roomId, 342, "fan342");
        rooms.enter(roomId, 343, "fan343", 4);
        AudioRoomActivity activity = open(roomId);

        // the room's users at the top
        View secondUser = activity.findViewById(R.id.user_portrait2);
        MainLooperAwait.until(() -> secondUser.getVisibility() == View.VISIBLE);
        // a user the host seats shows on the seats
        View seats = activity.findViewById(R.id.cast_pic_card);
        audio.seat(roomId, 342, 1);
        MainLooperAwait.until(() -> findText(seats, "fan342") != null);

        // the bottom bar's chat button opens the chat box; its line reaches the back end
        activity.findViewById(R.id.img_chat).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chat_container).getVisibility());
        ((EditText) activity.findViewById(R.id.edittext_chat)).setText("good evening");
        activity.findViewById(R.id.btn_send).performClick();
        MainLooperAwait.until(() -> !chatLines().isEmpty());
        assertEquals("good evening", chatLines().get(0).get("c").getAsString());
        assertEquals(roomId, chatLines().get(0).get("liveid").getAsString());
    }

    /**
     * The seats on entering: a guest the host seated before shows on them, beside the host's name;
     * the listener's own ask for a mic ("Request mic"), once the host seats him, puts him there too;
     * his leaving the room by the back key frees his seat.
     */
    @Test
    public void theSeatsShowTheSeatedGuestTheHostAndTheListenerOnceSeated() throws Exception {
        // a new user has not allowed the mic yet
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        String roomId = audio.addRoom("late songs", OWNER, "owner341");
        audio.enter(roomId, 344, "singer344");
        audio.seat(roomId, 344, 1);
        AudioRoomActivity activity = open(roomId);
        View seats = activity.findViewById(R.id.cast_pic_card);
        MainLooperAwait.until(() -> findText(seats, "singer344") != null && findText(seats, "owner341") != null);

        activity.findViewById(R.id.audio_room_user_link_btn).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.link_apply_btn).performClick();
        MainLooperAwait.until(() -> audio.askingUsers(roomId).contains(LISTENER));
        // the host's grant (his "c.agm") seats him; taking the mic asks for it, which he allows
        audio.seat(roomId, LISTENER, 2);
        MainLooperAwait.until(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        MainLooperAwait.until(() -> findText(seats, "listener340") != null);
        assertTrue(findText(seats, "singer344") != null);

        // leaving the room by the back key frees his seat in the back end
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MainLooperAwait.until(() -> audio.seatedUsers(roomId).equals(Collections.singletonList(344)));
    }

    @Test
    public void aGiftFromTheBottomBarCostsTheBalance() throws Exception {
        Gifts gifts = backend.part(Gifts.class);
        gifts.addGift(ROSE, "rose", 40, 0, 2);
        gifts.setGold(LISTENER, 300);
        String roomId = audio.addRoom("evening songs", OWNER, "owner341");
        AudioRoomActivity activity = open(roomId);

        activity.findViewById(R.id.img_like).performClick();
        View wall = activity.findViewById(R.id.giftwall_delegate);
        assertTrue(wall.isShown());
        TextView balance = (TextView) wall.findViewById(R.id.txt_account_balance);
        MainLooperAwait.until(() -> "300".equals(balance.getText().toString()));
        View[] rose = new View[1];
        MainLooperAwait.until(() -> (rose[0] = giftNamed(wall, "rose")) != null);
        if (!((View) rose[0].getParent()).isSelected()) {
            // a tap chooses it (the wall may have chosen its gift already; a tap then unchooses it)
            ((View) rose[0].getParent()).performClick();
        }
        wall.findViewById(R.id.btn_gift_send).performClick();
        MainLooperAwait.until(() -> gifts.gold(LISTENER) == 260);
        assertEquals(40, gifts.silver(OWNER));
    }
}
