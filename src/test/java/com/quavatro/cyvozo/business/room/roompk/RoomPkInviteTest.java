/*
 * Drives the PK invitation from both sides against the in-test back end. Each test builds its own
 * PkHost, because the logged-in host changes: A when inviting, B when invited. links stands in for
 * the other hosts and exposes the resulting PK, whose home side is always the inviter. tearDown
 * stops whichever host the test built.
 */
package com.quavatro.cyvozo.business.room.roompk;

import android.app.Application;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.room.ui.activity.CreateRoomActivity;
import com.quavatro.cyvozo.business.room.ui.fragment.CreateRoomFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.RoomLinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Room PK by invitation: a live host opens the friends' area from the PK button and invites one
 * of the other live hosts; his acceptance starts their PK, which the inviter's room runs. An
 * invited host gets the invite card in his room, and its agree button starts the PK with the
 * inviter at home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomPkInviteTest {
    private static final int HOST_A = 1901;
    private static final int HOST_B = 1902;
    /**
     * HOST_C is used only as the second inviter in the later-invite test.
     */
    private static final int HOST_C = 1903;

    private PkHost host;
    private RoomLinks links;

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void aHostInvitesAFriendWhoAccepts() throws Exception {
        host = new PkHost(HOST_A, "hostA");
        links = host.backend.part(RoomLinks.class);
        // B is the only other live host, so the friends' list should hold exactly one row.
        links.hostLive(HOST_B, "hostB", "live-pk-b");
        CreateRoomActivity activity = host.goLive();
        CreateRoomFragment room = activity.getCurrentFragment();

        room.pkController.performClick();
        Dialog areas = PkHost.pkDialog(activity, "selectArea");
        ListView list = (ListView) areas.findViewById(R.id.lv_select_are);
        MainLooperAwait.until(() -> list.getAdapter().getCount() == 4);
        // the first area is the friends'
        list.performItemClick(null, 0, 0);
        Dialog friends = PkHost.pkDialog(activity, "invitingFriends");
        RecyclerView rows = (RecyclerView) friends.findViewById(R.id.lv_invitingfriends);
        MainLooperAwait.until(() -> rows.getChildCount() == 1);
        assertEquals("hostB", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_item_name)).getText().toString());

        rows.getChildAt(0).findViewById(R.id.tv_invited_friend).performClick();
        // the friend gets the invite and accepts it on his side
        MainLooperAwait.until(() -> {
            try {
                links.acceptInvite(HOST_B, HOST_A);
                return true;
            } catch (Exception notInvitedYet) {
                return false;
            }
        });
        // The inviter, A, is home and the invitee, B, is away.
        RoomLinks.Pk pk = links.pk(host.live.id);
        assertEquals(HOST_A, pk.homeUid);
        assertEquals(HOST_B, pk.awayUid);
        MainLooperAwait.until(room::isPkInProgress);
        // The friends' dialog closes only after the PK has started.
        MainLooperAwait.until(() -> !friends.isShowing());
    }

    @Test
    public void anInvitedHostAcceptsOnTheInviteCard() throws Exception {
        host = new PkHost(HOST_B, "hostB");
        links = host.backend.part(RoomLinks.class);
        links.hostLive(HOST_A, "hostA", "live-pk-a");
        CreateRoomActivity activity = host.goLive();
        CreateRoomFragment room = activity.getCurrentFragment();
        // the back end's PK part knows him live in his room, a friend to invite
        links.hostLive(HOST_B, "hostB", host.live.id);
        // No PK exists before the invite, so the PK found later comes from the card's agree
        // button.
        assertNull(links.pk(host.live.id));

        // The card shows under the tag "invited_friend". Its name is checked with startsWith
        // because the inviter's nick begins the text.
        links.invitePk(HOST_A, HOST_B);
        Dialog card = PkHost.pkDialog(activity, "invited_friend");
        assertTrue(((TextView) card.findViewById(R.id.tv_invited_friend_username)).getText().toString().startsWith("hostA"));
        card.findViewById(R.id.tv_invited_friend_agree).performClick();

        MainLooperAwait.until(() -> links.pk(host.live.id) != null);
        RoomLinks.Pk pk = links.pk(host.live.id);
        assertEquals(HOST_A, pk.homeUid);
        assertEquals(HOST_B, pk.awayUid);
        MainLooperAwait.until(room::isPkInProgress);
    }

    @Test
    public void aLaterInviteShowsOnTheOpenCardAndItsAgreeTakesIt() throws Exception {
        host = new PkHost(HOST_B, "hostB");
        links = host.backend.part(RoomLinks.class);
        links.hostLive(HOST_A, "hostA", "live-pk-a");
        links.hostLive(HOST_C, "hostC", "live-pk-c");
        CreateRoomActivity activity = host.goLive();
        CreateRoomFragment room = activity.getCurrentFragment();
        links.hostLive(HOST_B, "hostB", host.live.id);

        links.invitePk(HOST_A, HOST_B);
        // The name view is taken from the first card so the test can wait for hostA's name before
        // the second invite arrives.
        TextView name = (TextView) PkHost.pkDialog(activity, "invited_friend").findViewById(R.id.tv_invited_friend_username);
        MainLooperAwait.until(() -> name.getText().toString().startsWith("hostA"));
        // hostC's invite comes while hostA's card is open
        links.invitePk(HOST_C, HOST_B);
        // The card is looked up again under the same tag rather than reused, so the check holds
        // whether the later invite updates the open card or shows a new one.
        Dialog card = PkHost.pkDialog(activity, "invited_friend");
        MainLooperAwait.until(() -> ((TextView) card.findViewById(R.id.tv_invited_friend_username)).getText().toString().startsWith("hostC"));
        card.findViewById(R.id.tv_invited_friend_agree).performClick();

        MainLooperAwait.until(() -> links.pk(host.live.id) != null);
        // Agreeing takes the latest invite, so the later inviter, C, is home.
        assertEquals(HOST_C, links.pk(host.live.id).homeUid);
        MainLooperAwait.until(room::isPkInProgress);
    }
}
