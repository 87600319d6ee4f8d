package com.quavatro.cyvozo.business.room.roompk;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.room.roompk.contract.PkListContract;
import com.quavatro.cyvozo.business.room.roompk.entity.InvitedFriendsEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.InvitingFriendsEntity;
import com.quavatro.cyvozo.business.room.roompk.model.InvitingModel;
import com.quavatro.cyvozo.business.room.roompk.model.InvitingResponseModel;
import com.quavatro.cyvozo.business.room.roompk.model.PKNetRepository;
import com.quavatro.cyvozo.business.room.roompk.presenter.InvitedFriendPresenter;
import com.quavatro.cyvozo.business.room.roompk.presenter.InvitingFriendPresenter;
import com.quavatro.cyvozo.business.room.roompk.ui.view.InvitedFriendView;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Backend;
import backend.RoomLinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Room PK by invitation: a live host sees the other live hosts as friends to invite and invites
 * one; the invited host's card accepts, which starts the PK with the inviter at home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomPkInviteTest {
    private static Backend backend;
    private static RoomLinks links;

    /** What the invite list screen is shown. */
    private static final class InvitingScreen implements PkListContract.InvitingView {
        volatile InvitingFriendsEntity friends;
        volatile int invitedRow = -1;

        @Override
        public void setInvitingFriends(InvitingFriendsEntity invitingFriendsModel) {
            friends = invitingFriendsModel;
        }

        @Override
        public void setNoData() {
        }

        @Override
        public void setPk() {
        }

        @Override
        public void onInviteAccepted(int position) {
        }

        @Override
        public void onInviteDeclined(int position) {
            invitedRow = position;
        }
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0).install();
        links = RoomLinks.install(backend);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        MainLooperAwait.fetchServiceInfo("LIVE_PLAY_PK_EVENT_ACCEPT_INVITE");
    }

    @After
    public void logOut() {
        UserManager.getInstance().logout();
        HttpParamsManager.getInstance().refreshUser();
    }

    @Test
    public void anInvitedHostAcceptsAndThePkStarts() throws Exception {
        links.hostLive(1901, "hostA", "live-pk-a");
        links.hostLive(1902, "hostB", "live-pk-b");

        logIn(1901, "hostA");
        InvitingScreen screen = new InvitingScreen();
        InvitingFriendPresenter inviting = new InvitingFriendPresenter(screen, new InvitingModel());
        inviting.loadInvitingFriends();
        MainLooperAwait.until(() -> screen.friends != null);
        assertEquals(1, screen.friends.getFriends().size());
        assertEquals(1902, screen.friends.getFriends().get(0).getId());
        assertEquals("hostB", screen.friends.getFriends().get(0).getNick());

        inviting.inviteFriend(1902, 0);
        MainLooperAwait.until(() -> screen.invitedRow == 0);
        assertNull(links.pk("live-pk-a"));

        logIn(1902, "hostB");
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        InvitedFriendView card = new InvitedFriendView(activity);
        card.setPresenter(new InvitedFriendPresenter(card, new InvitingResponseModel()));
        card.setInvitedFriendsData(new Gson().fromJson(
                "{\"id\":1901,\"nick\":\"hostA\",\"gender\":1,\"level\":8,\"anchor_level\":3}",
                InvitedFriendsEntity.UBean.class));
        card.findViewById(R.id.tv_invited_friend_agree).performClick();
        MainLooperAwait.until(() -> PKNetRepository.getInstance().getInviterId() == 1901);

        RoomLinks.Pk pk = links.pk("live-pk-b");
        assertNotNull(pk);
        assertEquals(1901, pk.homeUid);
        assertEquals(1902, pk.awayUid);
    }

    private static void logIn(int uid, String nick) {
        LoginResultModel login = new LoginResultModel();
        login.uid = uid;
        login.session = "session-" + uid;
        UserManager.getInstance().onLogin(login);
        UserModel user = new UserModel();
        user.id = uid;
        user.nick = nick;
        UserManager.getInstance().updateUser(user);
        // what the http module does on login: the request's uid follows the session
        HttpParamsManager.getInstance().refreshUser();
    }
}
