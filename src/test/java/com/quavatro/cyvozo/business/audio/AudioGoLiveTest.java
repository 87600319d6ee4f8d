package com.quavatro.cyvozo.business.audio;

import android.app.Dialog;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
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
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.user.FromStart;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.AudioRooms;
import backend.Backend;
import backend.Rooms;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Going live as a user does it: the home title's room button creates the user's live, and he
 * gets the host's screen for it, which asks the room's name and puts him, live, in the host's room;
 * his own chat line shows in his room's chat list, his share menu renames the room, which his page
 * shows, and locks it, after which its lock panel offers unlock and change, and unlocks it; his back
 * key ends the live, and his end screen shows him and the listeners he had.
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
        // as the phone login that gave him the session keeps him
        UserManager.getInstance().updateUser(new UserModel(me.id, me.nick, me.portrait));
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
        // the live's creator as his account names him
        assertTrue(MainFrames.until(() -> "host of songs".equals(room[0].getLiveModel().creator.nick)));

        // his chat button's line shows in his room's chat list
        host.findViewById(R.id.chat_btn_container).performClick();
        ((EditText) host.findViewById(R.id.edittext_chat)).setText("welcome, all");
        host.findViewById(R.id.btn_send).performClick();
        View chatList = host.findViewById(R.id.room_chatter_view);
        java.util.function.BooleanSupplier lineShown = () -> {
            View line = FromStart.findText(chatList, "host of songs：welcome, all");
            return line != null && line.getGlobalVisibleRect(new Rect());
        };
        assertTrue(MainFrames.until(lineShown));
        // a tap on the room closes the input and puts his bar back, under the line
        host.findViewById(R.id.room_view).performClick();
        assertTrue(MainFrames.until(() -> host.findViewById(R.id.oper_container).isShown() && lineShown.getAsBoolean()));

        // his share menu's "Room settings" renames the room, and his seats' card shows the new name
        View seats = host.findViewById(R.id.cast_pic_card);
        assertNotNull(FromStart.findText(seats, "songs at night"));
        assertTrue(MainFrames.until(ClubPermissions::isCreator));
        View panel = host.findViewById(R.id.audio_room_bottom_panel);
        openShareItem(host, host.getString(R.string.share_set_room));
        // its title, once the panel has loaded the room's
        assertTrue(MainFrames.until(() -> panel.getVisibility() == View.VISIBLE && panel.findViewById(R.id.et_title) != null
                && ((TextView) panel.findViewById(R.id.et_title)).getText().length() > 0));
        ((TextView) panel.findViewById(R.id.et_title)).setText("dawn songs");
        panel.findViewById(R.id.commit_btn).performClick();
        Rooms.Live live = backend.part(Rooms.class).live(liveId);
        assertTrue(MainFrames.until(() -> "dawn songs".equals(live.name)));
        assertTrue(MainFrames.until(() -> FromStart.findText(seats, "dawn songs") != null));
        assertTrue(MainFrames.until(() -> panel.getVisibility() == View.GONE));

        // his share menu's "Room lock" (offered to the room's owner, whose role comes from the back
        // end) opens the lock panel, whose password locks the room
        openShareItem(host, host.getString(R.string.share_room_lock));
        assertTrue(MainFrames.until(() -> panel.getVisibility() == View.VISIBLE && panel.findViewById(R.id.room_lock) != null));
        panel.findViewById(R.id.room_lock).performClick();
        MainFrames.next();
        Dialog password = ShadowDialog.getLatestDialog();
        assertTrue(password instanceof InputRoomPasswordDialog);
        // its confirm can't be tapped before the six digits
        TextView confirm = (TextView) password.findViewById(R.id.lock_confirm);
        assertFalse(confirm.isEnabled());
        assertEquals(host.getString(R.string.confirm), confirm.getText().toString());
        ((TextView) password.findViewById(R.id.lock_password)).setText("135790");
        assertTrue(confirm.isEnabled());
        password.findViewById(R.id.lock_confirm).performClick();
        assertTrue(MainFrames.until(() -> "135790".equals(backend.part(AudioRooms.class).room(liveId).password)));

        // the back end's answer reaches his room: the panel now offers unlock and change, and
        // unlock opens the room there
        assertTrue(MainFrames.until(() -> room[0].getLiveModel().isLock));
        openShareItem(host, host.getString(R.string.share_room_lock));
        assertTrue(MainFrames.until(() -> panel.getVisibility() == View.VISIBLE && panel.findViewById(R.id.room_lock) != null));
        assertEquals(View.GONE, panel.findViewById(R.id.room_lock).getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.room_clock).getVisibility());
        panel.findViewById(R.id.room_unlock).performClick();
        assertTrue(MainFrames.until(() -> backend.part(AudioRooms.class).room(liveId).password == null));

        // two listeners come; his back key asks whether to end the live, its "End live" ends it, and
        // his end screen shows his nick and the listeners that the back end counted
        backend.part(Rooms.class).enter(liveId, 20511, "listener one", 1);
        backend.part(Rooms.class).enter(liveId, 20512, "listener two", 1);
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MainFrames.next();
        View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        FromStart.tap(FromStart.findText(ask, host.getString(R.string.audio_end_live_ok)));
        assertTrue(MainFrames.until(() -> !backend.conn().members(liveId).contains(me.id)));
        View end = host.findViewById(R.id.live_finish_container);
        assertTrue(MainFrames.until(() -> end.isShown() && end.findViewById(R.id.txt_users_num) != null
                && "2".equals(((TextView) end.findViewById(R.id.txt_users_num)).getText().toString())));
        assertEquals("host of songs", ((TextView) end.findViewById(R.id.tv_nick)).getText().toString());
    }

    /** Another account goes live on the same phone: the task flag that his go-live page fetches is kept as his. */
    @Test
    public void theRoomButtonKeepsTheTaskFlagOfTheAccountNowIn() throws Exception {
        backend.route("BUSINESS_TASKNUM", "/api/task/num", call -> {
            java.util.Map<String, Object> answer = Backend.ok();
            answer.put("is_white_user", true);
            return answer;
        });
        Users users = backend.part(Users.class);
        for (Users.Account me : new Users.Account[]{users.addUser("8613800020502", "early"), users.addUser("8613800020503", "late")}) {
            MainActivity main = FromStart.main(users, me);
            MainLooperAwait.fetchServiceInfo("BUSINESS_TASKNUM");
            main.findViewById(R.id.iv_room).performClick();
            assertNotNull(FromStart.opened(AudioCreateRoomActivity.class));
            assertTrue(MainFrames.until(() -> PreferenceManager.getInstance().getBoolean("is_inke_task_white_user_" + me.id, false)));
        }
    }

    /** His more button's share item with the label. */
    private static void openShareItem(AudioCreateRoomActivity host, String item) throws InterruptedException {
        host.findViewById(R.id.img_more).performClick();
        MainFrames.next();
        ShadowDialog.getLatestDialog().findViewById(R.id.more_share_container).performClick();
        assertTrue(MainFrames.until(() -> ShadowDialog.getLatestDialog() instanceof AudioRoomShareDialog
                && FromStart.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item) != null));
        FromStart.tap(FromStart.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item));
    }
}
