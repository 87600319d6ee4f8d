package com.quavatro.cyvozo.business.imchat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.quavatro.cyvozo.InKeApplication;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.imchat.activity.IMChatRoomActivity;
import com.quavatro.cyvozo.business.imchat.activity.IMGreetActivity;
import com.quavatro.cyvozo.business.imchat.ui.dialogs.IMScanImageDialog;
import com.quavatro.cyvozo.business.main.MainFrames;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.user.FromStart;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import backend.Backend;
import backend.PrivateChat;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A private chat as a user has it: from the messages tab the friend's conversation opens, two
 * lines typed and sent reach the friend, and back on the list the friend's reply, pushed on the
 * long connection, shows under his nick with its unread count. Then a stranger's greeting counts on
 * the greetings entry at the list's top (hidden while there is none), which opens the greetings
 * page; answering him there makes his conversation a normal one of the list, and the entry goes.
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
    public void twoLinesReachTheFriendHisReplyShowsUnreadAndAGreetingOpensFromItsEntry() throws Exception {
        Users users = backend.part(Users.class);
        PrivateChat chat = backend.part(PrivateChat.class);
        Users.Account me = users.addUser("8613800022201", "tab owner");
        Users.Account friend = users.addUser("8613800022202", "old friend");
        Users.Account stranger = users.addUser("8613800022203", "far stranger");
        // they talked before
        FromStart.writes(backend, me, friend.id, "long time");
        FromStart.writes(backend, friend, me.id, "are you there");

        MainActivity main = FromStart.main(users, me);
        IMChatRoomActivity room = FromStart.chatWith(main, "old friend");
        View entry = main.findViewById(R.id.imchat_greet_entry);
        assertFalse("the greetings entry shows with no greeting", entry.isShown());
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
        // the keyboard's send key sends the line too
        input.setText("by the key");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue("the keyboard's send key sent nothing", MainFrames.until(() -> chat.contentsSent(me.id, friend.id).size() == 4));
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

        // a stranger greets him a moment later (the same skipped round)
        long greeting = System.currentTimeMillis() + 1500;
        MainFrames.until(() -> System.currentTimeMillis() > greeting);
        FromStart.writes(backend, stranger, me.id, "hello from afar");
        TextView greets = (TextView) main.findViewById(R.id.imchat_greet_unread);
        assertTrue("the greeting is not counted on the entry", MainFrames.until(() ->
                entry.isShown() && greets.isShown() && "1".contentEquals(greets.getText())));
        FromStart.tap(FromStart.findText(entry, main.getString(R.string.greet_title)));
        IMGreetActivity greetPage = FromStart.opened(IMGreetActivity.class);
        assertNotNull("the entry opened no greetings page", greetPage);
        View his = FromStart.shown(greetPage, "far stranger");
        assertNotNull("the greeting is not listed", his);
        FromStart.row(his).performClick();
        room = FromStart.opened(IMChatRoomActivity.class);
        assertNotNull(FromStart.shown(room, "hello from afar"));
        input = (EditText) room.findViewById(R.id.messageInput);
        input.setText("hi there");
        room.findViewById(R.id.messageSendButton).performClick();
        assertTrue("the answer did not reach him", MainFrames.until(() -> chat.contentsSent(me.id, stranger.id).size() == 1));
        // a moment in the chat, so that the greetings page's sync on its return is not skipped
        long read = System.currentTimeMillis() + 1500;
        MainFrames.until(() -> System.currentTimeMillis() > read);
        FromStart.back(room);
        // the greetings page comes back to the front and syncs
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(greetPage);
        FromStart.back(greetPage);
        assertNotNull("the answered one is not listed", FromStart.shown(main, "far stranger"));
        assertTrue("the entry stays with no greeting", MainFrames.until(() -> !entry.isShown()));
        // back in the friend's chat, his pictures, with their size and without, and his voice show; a tap on a picture opens it
        room = FromStart.chatWith(main, "old friend");
        RecyclerView list = (RecyclerView) room.findViewById(R.id.messagesList);
        String url = backend.putFile("picture.png", new byte[]{1, 2, 3, 4});
        assertTrue("a picture with its size does not show", arrives(friend, me.id, 2, "{\"image_content\":{\"url\":\"" + url + "\",\"width\":80,\"height\":60}}", list, R.id.image));
        assertTrue("a picture without a size does not show", arrives(friend, me.id, 2, "{\"image_content\":{\"url\":\"" + url + "\"}}", list, R.id.image));
        FromStart.tap(list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1).findViewById(R.id.image));
        assertTrue("a tap on the picture does not open it", ShadowDialog.getLatestDialog() instanceof IMScanImageDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue("a voice does not show", arrives(friend, me.id, 4, "{\"audio_content\":{\"url\":\"" + url + "\",\"duration\":3}}", list, R.id.voice_image));
    }

    /**
     * A moment later (the chat's sync skips a round within a second of the last) the user sends a
     * message of the type (2 picture, 4 voice) from his own device: the chat's newest row shows the view.
     */
    private static boolean arrives(Users.Account from, int to, int type, String content, RecyclerView list, int id) throws Exception {
        long later = System.currentTimeMillis() + 1500;
        MainFrames.until(() -> System.currentTimeMillis() > later);
        FromStart.sends(backend, from, to, type, content);
        return MainFrames.until(() -> {
            View row = list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1);
            View view = row == null ? null : row.findViewById(id);
            return view != null && view.isShown() && view.getWidth() > 0;
        });
    }
}
