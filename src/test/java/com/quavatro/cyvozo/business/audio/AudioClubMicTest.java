/*
 * Drives the club mic flow against one back end that is started for the class and shared by all
 * its tests. The AudioRooms part of that back end sets up rooms, entries, applies, seats and
 * managers directly. Each check then asks the client side (AudioClubNetManager, NetUserListSource,
 * LinkListNetDataSource) what it now returns, and takes each answer through MainLooperAwait.first.
 * The last two tests build a ManageNewDialog and a UnionLinkHostView in a bare Robolectric
 * activity and check their rows and mute icon without any back end call.
 */
package com.quavatro.cyvozo.business.audio;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.audio.club.AudioClubNetManager;
import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyListEntity;
import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyUserEntity;
import com.quavatro.cyvozo.business.audio.club.manage.NetUserListSource;
import com.quavatro.cyvozo.business.audio.club.manage.dialog.ManageNewDialog;
import com.quavatro.cyvozo.business.audio.club.model.AudioClubLinkStateModle;
import com.quavatro.cyvozo.business.audio.club.model.ClubPermissionModel;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.link.linklist.linkdialog.AudioLinkListModel;
import com.quavatro.cyvozo.business.audio.link.linklist.linkdialog.LinkListNetDataSource;
import com.quavatro.cyvozo.business.audio.union.UnionLinkHostView;
import com.quavatro.cyvozo.business.room.link.entity.LinkEndGainEntity;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.image.FrescoAppDelegate;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.AudioRooms;
import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The club's mics: listeners apply, the host sees the applies in order and seats one, who then
 * stands in the link state and leaves the apply and invite lists; the owner and managers are
 * told apart by their role.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioClubMicTest {
    /**
     * Started once before the first test and stopped after the last, so every test makes its own
     * room and uses its own block of uids (601–604, 611–613, 621–623) to keep its data apart.
     */
    private static Backend backend;
    /**
     * The back end's rooms part, through which the tests set up rooms, users and seats directly
     * instead of through client calls.
     */
    private static AudioRooms audio;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startAll(0).install();
        audio = backend.part(AudioRooms.class);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so the resource and context helpers hold the Robolectric
        // application before any client call is made.
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        // the host table comes from the back end's service info
        MainLooperAwait.fetchServiceInfo("SOCIAL_LINKE_USERS");
    }

    /**
     * Reads the room's link apply list through the client's network call and returns the
     * applicants' ids in the order the list gives them, for comparison with the order of the
     * applies.
     */
    private static List<Integer> applyIds(String roomId) throws Exception {
        LinkApplyListEntity entity = MainLooperAwait.first(AudioClubNetManager.getLinkApplyList(roomId)).getData();
        List<Integer> ids = new ArrayList<>();
        for (LinkApplyUserEntity user : entity.list) {
            ids.add(user.id);
        }
        return ids;
    }

    /**
     * Loads the room's user list as seen by uid and returns the ids in list order.
     */
    private static List<Integer> inviteIds(String roomId, int uid) throws Exception {
        List<Integer> ids = new ArrayList<>();
        for (UserModel user : MainLooperAwait.first(new NetUserListSource().loadUserList(roomId, uid))) {
            ids.add(user.id);
        }
        return ids;
    }

    @Test
    public void appliesSeatAndLinkState() throws Exception {
        // Owner 601 makes the room, and 602, 603 and 604 then enter in that order.
        String roomId = audio.addRoom("club", 601, "owner601");
        audio.enter(roomId, 602, "a");
        audio.enter(roomId, 603, "b");
        audio.enter(roomId, 604, "c");
        // 603 applies before 602, so the apply list reads 603 then 602, which is the order of
        // applying and not of entering or of ids.
        audio.apply(roomId, 603, 2);
        audio.apply(roomId, 602, -1);
        assertEquals(Arrays.asList(603, 602), applyIds(roomId));
        // Applying takes nobody off the owner's invite list: all three entered users are still on
        // it.
        assertEquals(Arrays.asList(602, 603, 604), inviteIds(roomId, 601));

        // Seating 603 takes him off both lists at once, which leaves 602 as the only applicant and
        // 602 and 604 to invite.
        audio.seat(roomId, 603, 2);
        assertEquals(Arrays.asList(602), applyIds(roomId));
        assertEquals(Arrays.asList(602, 604), inviteIds(roomId, 601));
        // The link state now holds exactly one mker entry, for 603, and it carries the 2 that was
        // given to seat.
        AudioClubLinkStateModle state = MainLooperAwait.first(AudioClubNetManager.getLinkState(roomId, null)).getData();
        assertEquals(1, state.mker.size());
        assertEquals(603, state.mker.get(0).user.id);
        assertEquals(2, state.mker.get(0).slot);

        // The version is kept so the state after the leave can be shown to be newer: leaving must
        // empty mker and raise the version strictly.
        long version = state.version;
        audio.leaveSeat(roomId, 603);
        state = MainLooperAwait.first(AudioClubNetManager.getLinkState(roomId, null)).getData();
        assertTrue(state.mker.isEmpty());
        assertTrue(state.version > version);
    }

    /** The host's link list: the requests, then the host's answers (agree seats, refuse drops). */
    @Test
    public void hostAnswersLinkRequestsFromTheLinkList() throws Exception {
        // Owner 621 makes the room, and 622 then 623 apply, so the host's link list counts two
        // requests and leads with 622.
        String roomId = audio.addRoom("list", 621, "owner621");
        audio.enter(roomId, 622, "a");
        audio.enter(roomId, 623, "b");
        audio.apply(roomId, 622, -1);
        audio.apply(roomId, 623, -1);
        LinkListNetDataSource source = new LinkListNetDataSource();
        AudioLinkListModel list = MainLooperAwait.first(source.fetchLinkList(roomId, null)).getData();
        assertEquals(2, list.request_num);
        assertEquals(622, list.users.get(0).id);

        // The third argument picks the answer: 1 for 622, who ends up seated, and 0 for 623, who
        // is only dropped. After both answers the apply list is empty and only 622 is in the link
        // state.
        assertTrue(MainLooperAwait.first(source.sendLinkAction(622, 0, 1, roomId, "", null)).isSuccess());
        assertTrue(MainLooperAwait.first(source.sendLinkAction(623, 0, 0, roomId, "", null)).isSuccess());
        assertTrue(applyIds(roomId).isEmpty());
        AudioClubLinkStateModle state = MainLooperAwait.first(AudioClubNetManager.getLinkState(roomId, null)).getData();
        assertEquals(1, state.mker.size());
        assertEquals(622, state.mker.get(0).user.id);

        // the guest leaves the mic and asks what the link came to
        audio.leaveSeat(roomId, 622);
        // endAudioScore takes the guest 622 and the owner 621. There is no wait between the seat
        // and the leave, so the expected duration is 00:00, and the viewed count of 2 matches the
        // two users who entered.
        LinkEndGainEntity gain = MainLooperAwait.first(AudioClubNetManager.endAudioScore(null, roomId, 622, 621)).getData();
        assertEquals("00:00", gain.getLink_duration());
        assertEquals(2, gain.getViewd_num());
        // a refused user was never on a mic: no gains
        assertFalse(MainLooperAwait.first(AudioClubNetManager.endAudioScore(null, roomId, 623, 621)).isSuccess());
    }

    @Test
    public void rolesOfOwnerManagerAndListener() throws Exception {
        // Owner 611 makes the room and 612 is made a manager; 613 never enters, yet his permission
        // query still returns data, and that data reads as not a manager.
        String roomId = audio.addRoom("roles", 611, "owner611");
        audio.addManager(roomId, 612);
        ClubPermissionModel owner = MainLooperAwait.first(AudioClubNetManager.getClubPermission(611, roomId, null)).getData();
        ClubPermissionModel manager = MainLooperAwait.first(AudioClubNetManager.getClubPermission(612, roomId, null)).getData();
        ClubPermissionModel listener = MainLooperAwait.first(AudioClubNetManager.getClubPermission(613, roomId, null)).getData();
        assertTrue(owner.isCreator());
        assertTrue(manager.isManager());
        assertFalse(manager.isCreator());
        assertFalse(listener.isManager());
    }

    /** The manager's link list gets a mic entry without its user: the list still shows the others. */
    @Test
    public void manageListTakesAMicEntryWithoutItsUser() {
        // No back end is involved here: the dialog's rows come only from the two mic entries given
        // to showApplyList.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ManageNewDialog dialog = new ManageNewDialog(activity);
        // The first entry is left with u unset and only the second gets a u with id 605, so the
        // count of four holds no row for the first entry.
        AudioLinkInfo seated = new AudioLinkInfo();
        seated.u = new UserModel();
        seated.u.id = 605;
        dialog.showApplyList(null, Arrays.asList(new AudioLinkInfo(), seated), null, false);
        // the host row, the mic group, the seated user and the footer
        assertEquals(4, ((RecyclerView) dialog.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    /** The host seat's mute icon shows the seat's new mute state at once. */
    @Test
    public void hostSeatShowsItsNewMuteState() {
        // Fresco is set up only when no earlier test has done so, and always before the seat view
        // is built.
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(RuntimeEnvironment.getApplication());
        }
        UnionLinkHostView seat = new UnionLinkHostView(Robolectric.buildActivity(Activity.class).setup().get());
        AudioLinkInfo info = new AudioLinkInfo();
        info.u = new UserModel();
        // The link info carries a user with default fields, and after onLinkInfoUpdated the mute
        // icon starts hidden.
        seat.onLinkInfoUpdated(info, "club");
        View muteIcon = seat.findViewById(R.id.head_view_mute);
        assertEquals(View.GONE, muteIcon.getVisibility());
        // onSeatChanged changes the icon at once, with no looper idle in between: 1 shows it and 0
        // hides it again.
        seat.onSeatChanged(1);
        assertEquals(View.VISIBLE, muteIcon.getVisibility());
        seat.onSeatChanged(0);
        assertEquals(View.GONE, muteIcon.getVisibility());
    }
}
