package com.quavatro.cyvozo.business.user;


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

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Another user's home as a user reaches it: the chat's title bar opens the peer's home page,
 * which shows his nick, and its follow button makes the user follow him on the back end.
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

        MainActivity main = FromStart.main(users, me);
        IMChatRoomActivity chat = FromStart.chatWith(main, "night singer");
        MainFrames.next();
        chat.findViewById(R.id.rbtn).performClick();
        OtherUserHomeActivity home = FromStart.opened(OtherUserHomeActivity.class);
        assertNotNull("the title bar opened no home page", home);
        assertNotNull("the home page shows no nick", FromStart.shown(home, "night singer"));

        assertFalse(users.isFollowing(me.id, singer.id));
        home.findViewById(R.id.ll_home_page_follow_container).performClick();
        assertTrue("no follow reached the back end", MainFrames.until(() -> users.isFollowing(me.id, singer.id)));
    }
}
