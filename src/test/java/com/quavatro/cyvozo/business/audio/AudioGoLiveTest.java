package com.quavatro.cyvozo.business.audio;

import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.quavatro.cyvozo.InKeApplication;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.audio.host.ui.AudioCreateRoomActivity;
import com.quavatro.cyvozo.business.audio.host.ui.AudioCreateRoomFragment;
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
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Going live as a user does it: the home title's room button creates the user's live, and he
 * gets the host's screen for it, which asks the room's name and puts him, live, in the host's room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InKeApplication.class)
public class AudioGoLiveTest {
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
    public void theRoomButtonPutsTheHostInHisRoom() throws Exception {
        Users users = backend.part(Users.class);
        Users.Account me = users.addUser("8613800020501", "host of songs");
        MainActivity main = FromStart.main(users, me);
        MainFrames.next();

        main.findViewById(R.id.iv_room).performClick();
        AudioCreateRoomActivity host = FromStart.opened(AudioCreateRoomActivity.class);
        assertNotNull("no host screen opened", host);
        MainFrames.until(() -> host.roomDialog != null && host.roomDialog.isShowing());
        ((EditText) host.roomDialog.findViewById(R.id.edit_roomname)).setText("songs at night");
        host.roomDialog.findViewById(R.id.btn_start_live).performClick();

        AudioCreateRoomFragment[] room = new AudioCreateRoomFragment[1];
        assertTrue(MainFrames.until(() -> {
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof AudioCreateRoomFragment && f.isAdded()) {
                    room[0] = (AudioCreateRoomFragment) f;
                }
            }
            return room[0] != null;
        }));
        assertEquals("songs at night", room[0].getLiveModel().name);
        assertEquals(me.id, room[0].getLiveModel().creator.id);
        String liveId = room[0].getLiveModel().id;
        assertTrue(MainFrames.until(() -> backend.conn().members(liveId).contains(me.id)));
    }
}
