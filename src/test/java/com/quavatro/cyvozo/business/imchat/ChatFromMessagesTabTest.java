package com.quavatro.cyvozo.business.imchat;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavatro.cyvozo.InKeApplication;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.imchat.activity.IMChatRoomActivity;
import com.quavatro.cyvozo.business.main.MainFrames;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.user.FromStart;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Backend;
import backend.PrivateChat;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A private chat as a user has it: from the messages tab the friend's conversation opens, two
 * lines typed and sent reach the friend, and back on the list the friend's reply, pushed on the
 * long connection, shows under his nick with its unread count.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InKeApplication.class)
public class ChatFromMessagesTabTest {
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
    public void twoLinesReachTheFriendAndHisReplyShowsUnread() throws Exception {
        Users users = backend.part(Users.class);
        PrivateChat chat = backend.part(PrivateChat.class);
        Users.Account me = users.addUser("8613800022201", "tab owner");
        Users.Account friend = users.addUser("8613800022202", "old friend");
        // they talked before
        FromStart.writes(backend, me, friend.id, "long time");
        FromStart.writes(backend, friend, me.id, "are you there");

        MainActivity main = FromStart.main(users, me);
        IMChatRoomActivity room = FromStart.chatWith(main, "old friend");
        // the chat is ready once it shows the talk so far
        assertNotNull(FromStart.shown(room, "are you there"));

        EditText input = (EditText) room.findViewById(R.id.messageInput);
        input.setText("yes");
        room.findViewById(R.id.messageSendButton).performClick();
        assertTrue(MainFrames.until(() -> chat.contentsSent(me.id, friend.id).size() == 2));
        input.setText("what is up");
        room.findViewById(R.id.messageSendButton).performClick();
        assertTrue("the friend got no second line", MainFrames.until(() -> chat.contentsSent(me.id, friend.id).size() == 3));
        assertTrue(chat.contentsSent(me.id, friend.id).get(1).contains("yes"));
        assertTrue(chat.contentsSent(me.id, friend.id).get(2).contains("what is up"));
        FromStart.back(room);

        // the friend answers a moment later (the list's sync skips a round within a second of the last)
        long later = System.currentTimeMillis() + 1500;
        MainFrames.until(() -> System.currentTimeMillis() > later);
        FromStart.writes(backend, friend, me.id, "all good");
        View reply = FromStart.shown(main, "all good");
        assertNotNull("the reply is not listed", reply);
        assertNotNull(FromStart.findText(FromStart.row(reply), "old friend"));
        TextView unread = (TextView) FromStart.row(reply).findViewById(R.id.unread);
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertEquals("1", unread.getText().toString());
    }
}
