package com.quavatro.cyvozo.business.audio;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavatro.cyvozo.InKeApplication;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.audio.club.ClubPermissions;
import com.quavatro.cyvozo.business.audio.host.ui.AudioCreateRoomActivity;
import com.quavatro.cyvozo.business.audio.lock.ui.InputRoomPasswordDialog;
import com.quavatro.cyvozo.business.audio.share.AudioRoomShareDialog;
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
import org.robolectric.shadows.ShadowDialog;

import backend.AudioRooms;
import backend.Backend;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Going live as a user does it: the home title's room button creates the user's live, and he
 * gets the host's screen for it, which asks the room's name and puts him, live, in the host's room;
 * his share menu locks the room, after which its lock panel offers unlock and change, and unlocks it.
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
    public void theRoomButtonPutsTheHostInHisRoomWhichHeLocksFromHisShareMenu() throws Exception {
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

        // his share menu's "Room lock" (offered to the room's owner, whose role comes from the back
        // end) opens the lock panel, whose password locks the room
        assertTrue(MainFrames.until(ClubPermissions::isCreator));
        View panel = openLockPanel(host);
        panel.findViewById(R.id.room_lock).performClick();
        MainFrames.next();
        Dialog password = ShadowDialog.getLatestDialog();
        assertTrue(password instanceof InputRoomPasswordDialog);
        ((TextView) password.findViewById(R.id.lock_password)).setText("135790");
        password.findViewById(R.id.lock_confirm).performClick();
        assertTrue(MainFrames.until(() -> "135790".equals(backend.part(AudioRooms.class).room(liveId).password)));

        // the back end's answer reaches his room: the panel now offers unlock and change, and
        // unlock opens the room there
        assertTrue(MainFrames.until(() -> room[0].getLiveModel().isLock));
        openLockPanel(host);
        assertEquals(View.GONE, panel.findViewById(R.id.room_lock).getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.room_clock).getVisibility());
        panel.findViewById(R.id.room_unlock).performClick();
        assertTrue(MainFrames.until(() -> backend.part(AudioRooms.class).room(liveId).password == null));
    }

    /** His share menu's "Room lock" opens the lock panel; returns the panel once it shows. */
    private static View openLockPanel(AudioCreateRoomActivity host) throws Exception {
        host.findViewById(R.id.img_more).performClick();
        MainFrames.next();
        ShadowDialog.getLatestDialog().findViewById(R.id.more_share_container).performClick();
        String item = host.getString(R.string.share_room_lock);
        assertTrue(MainFrames.until(() -> ShadowDialog.getLatestDialog() instanceof AudioRoomShareDialog
                && FromStart.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item) != null));
        FromStart.tap(FromStart.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item));
        View panel = host.findViewById(R.id.audio_room_bottom_panel);
        assertTrue(MainFrames.until(() -> panel.getVisibility() == View.VISIBLE && panel.findViewById(R.id.room_lock) != null));
        return panel;
    }
}
