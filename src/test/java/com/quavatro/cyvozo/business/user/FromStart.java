package com.quavatro.cyvozo.business.user;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.business.imchat.activity.IMChatRoomActivity;
import com.quavatro.cyvozo.business.main.MainFrames;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.permission.NetworkState;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.Backend;
import backend.Users;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests of the user's screens share: the start's main screen for a logged-in account of
 * the back end (on Wi-Fi, with the host table that the launcher waits for), shown frame by frame
 * (MainFrames), the texts on a screen, the activities that taps open, and a private message that
 * another user writes from his own device.
 */
public final class FromStart {
    private static final java.util.Map<Activity, ActivityController<?>> CONTROLLERS = new java.util.HashMap<>();

    private FromStart() {
    }

    /** The account logs in and the main screen opens, as the launcher opens it. */
    public static MainActivity main(Users users, Users.Account account) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(NetworkState.START_PERMISSIONS);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        MainLooperAwait.fetchServiceInfo("USER_INFO");
        LoginResultModel login = new LoginResultModel();
        login.uid = account.id;
        login.session = users.openSession(account);
        UserManager.getInstance().onLogin(login);
        HttpParamsManager.getInstance().refreshUser();
        return MainFrames.show(Robolectric.buildActivity(MainActivity.class));
    }

    /** Frames until an activity of the given class is started, which is then shown; null if none. */
    public static <T extends Activity> T opened(Class<T> type) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] found = new Intent[1];
        MainFrames.until(() -> {
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        if (found[0] == null) {
            return null;
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, found[0]);
        CONTROLLERS.put(controller.get(), controller);
        return MainFrames.show(controller);
    }

    /** The system's back key on an activity that opened() showed: it finishes and is destroyed. */
    public static void back(Activity activity) {
        activity.onBackPressed();
        CONTROLLERS.remove(activity).pause().stop().destroy();
    }

    /** The first shown view whose text is the given one, or null. */
    public static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A tap on the view: the click goes to it or, as a touch does, to its first clickable parent. */
    public static void tap(View view) {
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Frames until the screen shows the text; its view, or null after 30 s. */
    public static View shown(Activity activity, String text) throws InterruptedException {
        final View[] found = new View[1];
        MainFrames.until(() -> (found[0] = findText(activity.getWindow().getDecorView(), text)) != null);
        return found[0];
    }

    /** He taps the room's card: the room's screen, once he is in the room on the long connection. */
    public static <T extends Activity> T entersRoom(Backend backend, MainActivity main, Users.Account me, String name, String liveId, Class<T> type) throws InterruptedException {
        View card = shown(main, name);
        assertNotNull("the feed shows no room", card);
        tap(card);
        T room = opened(type);
        assertNotNull("the tap opened no room", room);
        assertTrue("the room was not entered", MainFrames.until(() -> backend.conn().members(liveId).contains(me.id)));
        return room;
    }

    /** A user writes from his own device: a plain request to the back end as him. */
    public static void writes(Backend backend, Users.Account from, int to, String text) throws Exception {
        sends(backend, from, to, 1, "{\"text_content\":{\"content\":\"" + text + "\"}}");
    }

    /** The same with a message of the type (1 text, 2 picture, 4 voice) and its content. */
    public static void sends(Backend backend, Users.Account from, int to, int type, String content) throws Exception {
        String body = "{\"peer_id\":" + to + ",\"type\":" + type + ",\"seq_id\":" + System.nanoTime()
                + ",\"nick\":\"" + from.nick + "\",\"content\":" + content + "}";
        Request request = new Request.Builder()
                .url(backend.origin() + "/api/message/v2/send?uid=" + from.id)
                .post(RequestBody.create(MediaType.parse("application/json"), body))
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertTrue(response.body().string().contains("\"dm_error\":0"));
        }
    }

    /**
     * A viewer taps a live of the hot feed (its card: the live, its name, its host and stream):
     * the intent of the room screen that the tap starts.
     */
    public static Intent tapOnHotFeed(Backend backend, String liveId, String name, int hostId) {
        LiveModel live = new LiveModel();
        live.id = liveId;
        live.name = name;
        live.creator = new UserModel(hostId, "host" + hostId, backend.origin() + "/files/portrait_" + hostId);
        live.stream_addr = backend.origin() + "/files/stream_" + liveId;
        Application app = RuntimeEnvironment.getApplication();
        DMGT.gotoRoomWithTab(app, live, "hot", "", 0, "");
        return shadowOf(app).getNextStartedActivity();
    }

    /** From the main screen's messages tab, the conversation with the peer opens its chat. */
    public static IMChatRoomActivity chatWith(MainActivity main, String peer) throws InterruptedException {
        ((ViewGroup) main.findViewById(R.id.tab_host)).getChildAt(0).performClick();
        View name = shown(main, peer);
        assertNotNull("the conversation is not listed", name);
        row(name).performClick();
        IMChatRoomActivity chat = opened(IMChatRoomActivity.class);
        assertNotNull("the tap opened no chat", chat);
        return chat;
    }

    /** The row of a list (RecyclerView) that holds the view. */
    public static View row(View view) {
        while (!(view.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
