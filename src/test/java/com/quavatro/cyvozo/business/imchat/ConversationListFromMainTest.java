package com.quavatro.cyvozo.business.imchat;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.InKeApplication;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.imchat.activity.IMChatRoomActivity;
import com.quavatro.cyvozo.business.main.MainFrames;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.permission.NetworkState;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;


import backend.Backend;
import backend.Users;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The conversation list as a user reaches it: from the start's main screen, the first bottom tab
 * (messages) shows the conversations synced from the back end with their unread counts, and a
 * tap on one opens the chat with that peer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InKeApplication.class)
public class ConversationListFromMainTest {
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startAll(0).install();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** The first visible view whose text is the given one, or null. */
    private static View findText(View view, String text) {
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

    /** A user writes from another device: a plain request to the back end as that user. */
    private static void writes(Users.Account from, int to, String text) throws Exception {
        String body = "{\"peer_id\":" + to + ",\"type\":1,\"seq_id\":" + System.nanoTime()
                + ",\"nick\":\"" + from.nick + "\",\"content\":{\"text_content\":{\"content\":\"" + text + "\"}}}";
        Request request = new Request.Builder()
                .url(backend.origin() + "/api/message/v2/send?uid=" + from.id)
                .post(RequestBody.create(MediaType.parse("application/json"), body))
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertTrue(response.body().string().contains("\"dm_error\":0"));
        }
    }

    @Test
    public void theMessagesTabListsConversationsWithUnreadCountsAndOpensTheChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(NetworkState.START_PERMISSIONS);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Users users = backend.part(Users.class);
        Users.Account me = users.addUser("8613800028001", "tab owner");
        Users.Account friend = users.addUser("8613800028002", "old friend");
        // the user wrote to the friend once; the friend answered twice
        writes(me, friend.id, "long time");
        writes(friend, me.id, "indeed");
        writes(friend, me.id, "how are you");

        MainLooperAwait.fetchServiceInfo("MESSAGE_V2_LIST");
        LoginResultModel login = new LoginResultModel();
        login.uid = me.id;
        login.session = users.openSession(me);
        UserManager.getInstance().onLogin(login);
        HttpParamsManager.getInstance().refreshUser();

        // the home page refreshes itself at start: the screens run frame by frame
        MainActivity main = MainFrames.show(Robolectric.buildActivity(MainActivity.class));
        View decor = main.getWindow().getDecorView();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tab_host);
        tabs.getChildAt(0).performClick();

        final View[] name = new View[1];
        assertTrue(MainFrames.until(() -> {
            name[0] = findText(decor, "old friend");
            return name[0] != null;
        }));
        View row = name[0];
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        TextView unread = (TextView) row.findViewById(R.id.unread);
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertEquals("2", unread.getText().toString());

        row.performClick();
        MainFrames.next();
        Intent chat = null;
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            if (next.getComponent() != null && IMChatRoomActivity.class.getName().equals(next.getComponent().getClassName())) {
                chat = next;
            }
        }
        assertNotNull("the tap opened no chat", chat);
        assertEquals(friend.id, ((UserModel) chat.getParcelableExtra("user_info")).id);
    }
}
