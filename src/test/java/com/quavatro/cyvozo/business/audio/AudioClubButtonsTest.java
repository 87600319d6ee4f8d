package com.quavatro.cyvozo.business.audio;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.audio.audience.ui.AudioRoomActivity;
import com.quavatro.cyvozo.business.audio.audience.ui.dialog.MultiAnnouncementEditView;
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance;
import com.quavatro.cyvozo.business.audio.club.ClubPermissions;
import com.quavatro.cyvozo.business.audio.lock.ui.AudioRoomLockView;
import com.quavatro.cyvozo.business.audio.lock.ui.InputRoomPasswordDialog;
import com.quavatro.cyvozo.business.audio.club.seatSetting.ui.SeatSettingDialog;
import com.quavatro.cyvozo.business.audio.share.ShareToHallView;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.user.FromStart;
import com.quavatro.cyvozo.business.audio.club.service.AudioLinkService;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.conn.ConnectionHub;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.wellara.conn.session.ConnectionHolder;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import backend.AudioRooms;
import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A club's buttons: a listener taps the mic button, allows the mic, and his ask reaches the back
 * end; a manager takes him on (his apply list's accept, c.hlc), and he holds the mic, once he
 * allows it if he had not. A seated user tapped is picked for a gift. The owner's share menu
 * opens its panels: publish to home, the lock, whose lock button takes a password that locks the
 * room, and the room's settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioClubButtonsTest {
    private static Backend backend;
    private static AudioRooms audio;
    private ActivityController<AudioRoomActivity> controller;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startAll(0).install();
        audio = backend.part(AudioRooms.class);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @After
    public void logOut() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ConnectionHolder.stop();
        UserManager.getInstance().logout();
        HttpParamsManager.getInstance().refreshUser();
    }

    /** Logs in, opens the club from its card as the start does, and returns the room screen. */
    private AudioRoomActivity openClub(int uid, String nick, String roomId, int ownerId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AudioLogin.logIn(app, "ROOM_OPER_GETROOMPSW", uid, nick);
        ConnectionHub.getInstance().connect(app, uid);
        MainLooperAwait.until(() -> ConnectionHolder.getInstance() != null && ConnectionHolder.getInstance().isConnected());
        // the club's audio service, as the system binds it for the room (AudioLinkService.start)
        AudioLinkService service = Robolectric.buildService(AudioLinkService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, AudioLinkService.class),
                service.onBind(new Intent(app, AudioLinkService.class)));
        LiveModel live = new LiveModel();
        live.id = roomId;
        live.name = "club " + roomId;
        live.live_type = LiveModel.AUDIO_CLUB;
        live.creator = new UserModel();
        live.creator.id = ownerId;
        live.creator.nick = "owner" + ownerId;
        if (uid == ownerId) {
            // the owner opens his club from a live list (a room card would give him the host's room)
            DMGT.enterLiveRoom(app, live, "live_list", 0);
        } else {
            DMGT.gotoLiveRoom(app, live, FromRegistry.INSTANCE.getRecommend());
        }
        Intent[] started = new Intent[1];
        MainLooperAwait.until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        Intent intent = started[0];
        assertEquals(AudioRoomActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(AudioRoomActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** The user allows the mic at the system's prompt the room asked for. */
    private static void allowMic(AudioRoomActivity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void listenerAppliesWithTheMicButtonAndHoldsTheMicAManagerGivesHim() throws Exception {
        String roomId = audio.addRoom("club night", 391, "owner391");
        audio.enter(roomId, 390, "listener390");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        AudioRoomActivity activity = openClub(390, "listener390", roomId, 391);

        activity.findViewById(R.id.audio_room_user_link_btn).performClick();
        ShadowLooper.idleMainLooper();
        // the mic prompt; the user allows it
        allowMic(activity);
        MainLooperAwait.until(() -> audio.askingUsers(roomId).contains(390));

        // a manager takes him on from his apply list (c.hlc); the listener's screen agrees
        audio.hold(roomId, 390);
        MainLooperAwait.until(() -> audio.seatedUsers(roomId).contains(390)
                && FromStart.findText(activity.getWindow().getDecorView(), "listener390") != null);
    }

    @Test
    public void aListenerTakenOnWithoutTheMicAllowedIsAskedForItThenHoldsTheMic() throws Exception {
        String roomId = audio.addRoom("club dawn", 393, "owner393");
        audio.enter(roomId, 392, "listener392");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        AudioRoomActivity activity = openClub(392, "listener392", roomId, 393);
        MainLooperAwait.until(() -> ClubManagerInstance.getInstance().getLiveId().equals(roomId));

        // a manager invites him from the club's members (c.hlc): the mic prompt, which he allows
        audio.hold(roomId, 392);
        MainLooperAwait.until(() -> shadowOf(activity).getLastRequestedPermission() != null);
        allowMic(activity);
        MainLooperAwait.until(() -> audio.seatedUsers(roomId).contains(392));
    }

    @Test
    public void aSeatedUserTappedIsPickedForAGift() throws Exception {
        String roomId = audio.addRoom("club eve", 398, "owner398");
        audio.enter(roomId, 399, "singer399");
        audio.seat(roomId, 399, 2);
        AudioRoomActivity activity = openClub(397, "listener397", roomId, 398);
        MainLooperAwait.until(() -> FromStart.findText(activity.getWindow().getDecorView(), "singer399") != null);

        View seat = FromStart.findText(activity.getWindow().getDecorView(), "singer399");
        while (seat.findViewById(R.id.unionUserHeadView) == null) {
            seat = (View) seat.getParent();
        }
        seat.findViewById(R.id.unionUserHeadView).performClick();
        MainLooperAwait.until(() -> activity.findViewById(R.id.giftwall_delegate).getVisibility() == View.VISIBLE);
    }

    @Test
    public void ownersShareMenuOpensThePublishLockAndSettingsPanels() throws Exception {
        String roomId = audio.addRoom("club noon", 404, "owner404");
        audio.enter(roomId, 405, "singer405");
        audio.seat(roomId, 405, 1);
        AudioRoomActivity activity = openClub(404, "owner404", roomId, 404);
        // publishing asks for a seated user and the owner's (or a manager's) role
        MainLooperAwait.until(() -> ClubManagerInstance.getInstance().isReady() && ClubPermissions.isCreator());
        ViewGroup panel = (ViewGroup) activity.findViewById(R.id.audio_room_bottom_panel);
        Class<?>[] panels = {ShareToHallView.class, AudioRoomLockView.class, MultiAnnouncementEditView.class};
        String[] items = {activity.getString(R.string.share_to_hall), activity.getString(R.string.share_room_lock),
                activity.getString(R.string.share_set_room)};
        for (int k = 0; k < items.length; k++) {
            String item = items[k];
            activity.findViewById(R.id.img_more).performClick();
            MainLooperAwait.until(() -> ShadowDialog.getLatestDialog() != null
                    && FromStart.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item) != null);
            FromStart.tap(FromStart.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item));
            Class<?> expected = panels[k];
            MainLooperAwait.until(() -> panel.getVisibility() == View.VISIBLE
                    && panel.getChildCount() == 1 && expected.isInstance(panel.getChildAt(0)));
            if (k == 1) {
                // the lock button asks for the password, which locks the room
                panel.findViewById(R.id.room_lock).performClick();
                Dialog password = ShadowDialog.getLatestDialog();
                assertTrue(password instanceof InputRoomPasswordDialog);
                ((TextView) password.findViewById(R.id.lock_password)).setText("246813");
                password.findViewById(R.id.lock_confirm).performClick();
                MainLooperAwait.until(() -> "246813".equals(audio.room(roomId).password));
            }
            // a tap beside the panel closes it
            panel.performClick();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            MainLooperAwait.until(() -> panel.getVisibility() == View.GONE);
        }
    }

    /** A seat's own-mic entry reads as its cancel when the seat has it, and the tip asks to cancel too. */
    @Test
    public void seatsCancelFreeMicTipsTheCancel() {
        AppContexts.setAppContext(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SeatSettingDialog dialog = new SeatSettingDialog(activity);
        dialog.updateSeatTexts(1, 3);
        TextView entry = (TextView) dialog.findViewById(R.id.txt_seat_set);
        assertEquals(activity.getString(R.string.seat_setting_cancel_self_up_mic), entry.getText().toString());
        entry.performClick();
        String tip = activity.getString(R.string.seat_setting_cancel_self_up_mic_tip);
        assertNotNull(FromStart.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), tip));
    }
}
