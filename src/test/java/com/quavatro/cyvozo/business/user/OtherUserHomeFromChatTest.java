package com.quavatro.cyvozo.business.user;


import android.widget.TextView;

import com.quavatro.cyvozo.InKeApplication;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.imchat.activity.IMChatRoomActivity;
import com.quavatro.cyvozo.business.main.MainFrames;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.user.account.ui.OtherUserHomeActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Backend;
import backend.Users;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Another user's home as a user reaches it: the chat's title bar opens the peer's home page,
 * which shows his nick, and its follow button makes the user follow him on the back end; as he
 * follows the user too, the button then reads mutual.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InKeApplication.class)
public class OtherUserHomeFromChatTest {
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startAll(0).install();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void theChatsTitleOpensThePeersHomeWhereHeIsFollowed() throws Exception {
        Users users = backend.part(Users.class);
        Users.Account me = users.addUser("8613800022301", "visitor");
        Users.Account singer = users.addUser("8613800022302", "night singer");
        FromStart.writes(backend, me, singer.id, "hello");
        FromStart.writes(backend, singer, me.id, "hi");
        // he follows the user from his own device
        Request follow = new Request.Builder().url(backend.origin() + "/api/user/relation/follow?uid=" + singer.id + "&id=" + me.id).build();
        try (Response response = new OkHttpClient().newCall(follow).execute()) {
            assertTrue(response.isSuccessful());
        }

        MainActivity main = FromStart.main(users, me);
        IMChatRoomActivity chat = FromStart.chatWith(main, "night singer");
        MainFrames.next();
        int asked = backend.count("/api/user/relation/relation");
        chat.findViewById(R.id.rbtn).performClick();
        OtherUserHomeActivity home = FromStart.opened(OtherUserHomeActivity.class);
        assertNotNull("the title bar opened no home page", home);
        assertNotNull("the home page shows no nick", FromStart.shown(home, "night singer"));

        assertFalse(users.isFollowing(me.id, singer.id));
        // the page has asked for his relation to the user, as it does once it has his info
        assertTrue(MainFrames.until(() -> backend.count("/api/user/relation/relation") > asked));
        home.findViewById(R.id.ll_home_page_follow_container).performClick();
        assertTrue("no follow reached the back end", MainFrames.until(() -> users.isFollowing(me.id, singer.id)));
        TextView button = (TextView) home.findViewById(R.id.tv_home_page_follow);
        boolean mutual = MainFrames.until(() -> "互相关注".contentEquals(button.getText()));
        assertTrue("the button reads " + button.getText(), mutual);
    }
}
