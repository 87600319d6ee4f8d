package com.quavatro.cyvozo.business.room.link;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.room.link.callback.LinkSlotCallback;
import com.quavatro.cyvozo.business.room.link.callback.LinkUserCallback;
import com.quavatro.cyvozo.business.room.link.entity.LinkApplyUserEntity;
import com.quavatro.cyvozo.business.room.link.presenter.LinkApplyListPresenter;
import com.quavatro.cyvozo.business.room.link.presenter.UserLinkApplyPresenter;
import com.quavatro.cyvozo.business.room.link.ui.LinkApplyView;
import com.quavatro.cyvozo.business.room.message.RoomSocketSender;
import com.quavatro.cyvozo.business.room.socketio.connection.broadcast.BroadcastManager;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnection;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnectionManager;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.OkHttpClientHolder;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import backend.Backend;
import backend.RoomLinks;
import backend.Rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Linking mics: an audience in the room asks to link on the long connection; the host's apply
 * list shows the audience; once the audience takes the ask back the host's list is empty.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LinkMicApplyTest {
    private static final int VIEWER = 7201;

    private Backend backend;
    private RoomLinks links;

    /** What the host's apply list is shown. */
    private static final class ApplyList implements LinkApplyView {
        volatile List<LinkApplyUserEntity> users;

        @Override
        public void setLinkListener(LinkSlotCallback callback) {
        }

        @Override
        public void setInviteInfo(LinkUserCallback linkUserCallback) {
        }

        @Override
        public void setLinkPresenter(LinkApplyListPresenter linkApplyPresenter) {
        }

        @Override
        public void setMainPresenter(LinkContract.LinkMainPresenter linkMainPresenter) {
        }

        @Override
        public void showApplyUsers(List<LinkApplyUserEntity> linkApplyUserEntityList) {
            users = linkApplyUserEntityList;
        }

        @Override
        public void showApplySuccess() {
        }

        @Override
        public void showApplyFailed() {
        }

        @Override
        public void show() {
        }
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContexts.setApplication(app);
        AppContexts.setAppContext(app);
        OkHttpClientHolder.init(OkHttpClientHolder.createClient(), app);
        ServiceInfoState.reset();
        backend = new Backend().start(0).install().installParts();
        links = backend.part(RoomLinks.class);
        MainLooperAwait.fetchServiceInfo("LIVE_LINK_LIST");
        MainLooperAwait.fetchConnAddress(backend.connAddress());
        LoginResultModel login = new LoginResultModel();
        login.uid = VIEWER;
        login.session = "session-" + VIEWER;
        UserManager.getInstance().onLogin(login);
    }

    @After
    public void tearDown() throws Exception {
        UserConnectionManager.disconnectAll();
        BroadcastManager.closeConnection();
        LinkStateManager.getInstance().setLinkType(-1);
        backend.stop();
        ServiceInfoState.reset();
    }

    @Test
    public void anAudiencesAskWaitsInTheHostsListUntilTakenBack() throws Exception {
        String liveId = backend.part(Rooms.class).openRoom("link night", "Hangzhou", "link", 7200, "host7200");
        links.addUser(VIEWER, "fan7201");
        UserConnectionManager.connectAll();
        MainLooperAwait.until(() -> {
            UserConnection connection = UserConnectionManager.getConnection();
            return connection != null && connection.isActive() && connection.getGid() != null;
        });
        RoomSocketSender.enterRoom(liveId, "Hangzhou", 0, "test", false);
        MainLooperAwait.until(() -> backend.conn().members(liveId).contains(VIEWER));
        // the room's link mode: mic links ("c.la")
        LinkStateManager.getInstance().setLinkType(0);

        UserLinkApplyPresenter ask = new UserLinkApplyPresenter();
        ask.setUrl("rtmp://viewer/" + VIEWER);
        ask.askLink();
        MainLooperAwait.until(() -> links.pending(liveId).size() == 1);

        ApplyList hostList = new ApplyList();
        LinkApplyListPresenter host = new LinkApplyListPresenter(hostList);
        host.loadApplyList(liveId);
        MainLooperAwait.until(() -> hostList.users != null);
        assertEquals(1, hostList.users.size());
        assertEquals(VIEWER, hostList.users.get(0).user_info.id);
        assertEquals("fan7201", hostList.users.get(0).user_info.nick);

        new LinkApplyListPresenter(new ApplyList()).cancelApply();
        MainLooperAwait.until(() -> links.pending(liveId).isEmpty());
        hostList.users = null;
        host.loadApplyList(liveId);
        MainLooperAwait.until(() -> hostList.users != null);
        assertTrue(hostList.users.isEmpty());
    }
}
