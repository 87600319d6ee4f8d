/*
 * Follows a listener from the real app start to the hall, into an audio room and through its chat
 * box. It runs on the app's own application class, unlike the other audio tests, and leaves the
 * start, the login and the room entry to FromStart. The check succeeds only once his line is
 * actually on screen, not merely present in the list.
 */
package com.quavatro.cyvozo.business.audio;

import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;

import com.quavatro.cyvozo.InKeApplication;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.audio.audience.ui.AudioRoomActivity;
import com.quavatro.cyvozo.business.main.MainFrames;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.user.FromStart;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.AudioRooms;
import backend.Backend;
import backend.Users;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A listener who opens an audio room from the hall's card sees his own line in its chat list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = InKeApplication.class)
public class AudioRoomChatTest {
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
    public void theListenersLineShowsInTheRoomsChatList() throws Exception {
        // The room and its host (611) exist on the back end before the listener starts the app.
        String liveId = backend.part(AudioRooms.class).addRoom("radio at dusk", 611, "anchor611");
        Users users = backend.part(Users.class);
        Users.Account me = users.addUser("8613800030611", "listener of dusk");
        MainActivity main = FromStart.main(users, me);
        // as the phone login that gave him the session keeps him
        UserManager.getInstance().updateUser(new UserModel(me.id, me.nick, me.portrait));
        // Enters the room from the hall's card named "radio at dusk", which must show liveId.
        AudioRoomActivity room = FromStart.entersRoom(backend, main, me, "radio at dusk", liveId, AudioRoomActivity.class);

        // The chat button opens the input box that the text is typed into.
        room.findViewById(R.id.img_chat).performClick();
        ((EditText) room.findViewById(R.id.edittext_chat)).setText("hello from dusk");
        room.findViewById(R.id.btn_send).performClick();
        View chatList = room.findViewById(R.id.room_chatter_view);
        // his line, on the screen
        assertTrue(MainFrames.until(() -> {
            // The expected line is the nick, a full-width colon and the message, with no spaces.
            View line = FromStart.findText(chatList, "listener of dusk：hello from dusk");
            // getGlobalVisibleRect is true only if part of the line is visible, so a line scrolled
            // out of view does not count.
            return line != null && line.getGlobalVisibleRect(new Rect());
        }));
    }
}
