/*
 * Drives the share panels of the live record screen and of a live room through Robolectric against
 * a back end that runs in the test, and checks what reaches WeChat and QQ and what the room's long
 * connection reports afterwards. Before each test, setUp sets up the app's static holders, starts
 * the back end, fetches service info and logs the viewer in. After each test, tearDown destroys
 * whichever screens the test built, and closes the connections only when a room was opened. Each
 * share goes through openPanel and then SharePanels.tap. The test then polls WeChatOnDevice or
 * Tencent's lists for what was handed over.
 */
package com.quavatro.cyvozo.mechanism.newshare;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.galleza.emperor.wxapi.WXEntryActivity;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.room.socketio.connection.broadcast.BroadcastManager;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnection;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnectionManager;
import com.quavatro.cyvozo.business.room.ui.activity.LiveRecordActivity;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.business.user.FromStart;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.OkHttpClientHolder;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoState;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.Backend;
import backend.Rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing a room from its screen: the live record screen's share button opens the room's share
 * panel, and a tap on WeChat, Moments, QQ or Qzone hands that app the room's page (its share
 * address with the sharer and the app it went to) under the share title; WeChat's answer that
 * the room was shared, which comes while the room's screen is behind WeChat, is told to the room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomShareTest {
    /**
     * Uid the viewer logs in as. It appears as share_uid in every share address the tests expect,
     * and it is the member the room test waits for.
     */
    private static final int VIEWER = 7401;

    /**
     * Started fresh in each setUp and stopped in tearDown, so no test sees another test's rooms or
     * messages.
     */
    private Backend backend;
    /**
     * Set only by the test that builds this screen. tearDown checks it for null, so a test that
     * never opens the screen skips its teardown.
     */
    private ActivityController<LiveRecordActivity> screen;
    /**
     * Non-null only in the room test. That is also when tearDown drops the user and broadcast
     * connections.
     */
    private ActivityController<RoomActivity> room;

    @Before
    public void setUp() throws Exception {
        // The app's static holders need the Robolectric application before any screen or request
        // runs.
        Application app = RuntimeEnvironment.getApplication();
        AppContexts.setApplication(app);
        AppContexts.setAppContext(app);
        ResourceUtils.init(app);
        Trackers.init();
        // Initialized only when Fresco reports it has not been, so repeated setUp calls in one
        // process set it up once.
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        OkHttpClientHolder.init(OkHttpClientHolder.createClient(), app);
        // Cleared before the new back end starts, so the service info fetched below comes from
        // this test's back end.
        ServiceInfoState.reset();
        backend = new Backend().start(0).install().installParts();
        // Fetches service info and waits for its LIVE_INFO entry before any screen opens.
        MainLooperAwait.fetchServiceInfo("LIVE_INFO");
        LoginResultModel login = new LoginResultModel();
        login.uid = VIEWER;
        login.session = "session-" + VIEWER;
        // This login makes VIEWER the sharer, which is where share_uid=7401 in the expected
        // addresses comes from.
        UserManager.getInstance().onLogin(login);
        // The Tencent lists are static, so without clearing they would keep shares from an earlier
        // test and the size() == 1 waits would fail.
        WeChatOnDevice.install();
        Tencent.SHARED_TO_QQ.clear();
        Tencent.SHARED_TO_QZONE.clear();
    }

    @After
    public void tearDown() throws Exception {
        // Runs pause, stop, destroy in lifecycle order, so the screen releases what it holds
        // before the back end stops.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        if (room != null) {
            room.pause().stop().destroy();
            UserConnectionManager.disconnectAll();
            BroadcastManager.closeConnection();
        }
        // Stopped last, after the screens and connections that talk to it are gone.
        backend.stop();
        ServiceInfoState.reset();
    }

    @Test
    public void theShareButtonOffersTheRoomToWeChatAndQq() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A finished live. Its share_addr is the base of every page shared below, and its
        // creator's portrait is the image QQ and Qzone get.
        LiveModel record = new LiveModel();
        record.id = "record-7400";
        record.name = "last night";
        record.show_id = 7400;
        record.creator = new UserModel(7400, "host7400", "https://img.example/p7400.jpg");
        record.record_url = backend.origin() + "/files/record_7400";
        record.share_addr = "https://h5.example/live?id=record-7400";
        // DMGT only starts the screen. The started intent is read back from the shadow application
        // and built into a real activity, so the screen reads the extras the app put in it.
        DMGT.gotoLiveRecord(app, record, 0, "hot");
        Intent replay = shadowOf(app).getNextStartedActivity();
        screen = Robolectric.buildActivity(LiveRecordActivity.class, replay).setup();
        LiveRecordActivity activity = screen.get();
        // Waits until the share button is in the layout before the first tap.
        MainLooperAwait.until(() -> activity.findViewById(R.id.img_shareroom) != null);

        // Expected prefix: share_addr, then share_uid=7401, then share_from, whose value names the
        // app. For example, a WeChat chat gets ...&share_uid=7401&share_from=wechat&. startsWith
        // is used because more parameters follow the trailing ampersand.
        String page = "https://h5.example/live?id=record-7400&share_uid=" + VIEWER + "&share_from=";
        SharePanels.tap(openPanel(activity), R.string.share_wechat);
        // the room's picture is fetched first (here it can't be), then the request goes to WeChat
        SendMessageToWX.Req[] sent = new SendMessageToWX.Req[1];
        // nextSentRequest drains started intents, so the assignment keeps the request it returned;
        // a second call would not return it again.
        MainLooperAwait.until(() -> (sent[0] = WeChatOnDevice.nextSentRequest()) != null);
        SendMessageToWX.Req toChat = sent[0];
        // WXSceneSession is a chat; WXSceneTimeline below is Moments.
        assertEquals(SendMessageToWX.Req.WXSceneSession, toChat.scene);
        assertTrue(((WXWebpageObject) toChat.message.mediaObject).webpageUrl.startsWith(page + "wechat&"));
        assertEquals(app.getString(R.string.share_title), toChat.message.title);

        // Each share opens a fresh panel, since the earlier one was tapped.
        SharePanels.tap(openPanel(activity), R.string.share_friendcircle);
        MainLooperAwait.until(() -> (sent[0] = WeChatOnDevice.nextSentRequest()) != null);
        SendMessageToWX.Req toMoments = sent[0];
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, toMoments.scene);
        assertTrue(((WXWebpageObject) toMoments.message.mediaObject).webpageUrl.startsWith(page + "moments&"));

        SharePanels.tap(openPanel(activity), R.string.share_qq);
        // QQ shares are recorded as Bundles in Tencent.SHARED_TO_QQ rather than as started
        // intents.
        MainLooperAwait.until(() -> Tencent.SHARED_TO_QQ.size() == 1);
        Bundle qq = Tencent.SHARED_TO_QQ.get(0);
        assertTrue(qq.getString("targetUrl").startsWith(page + "qq&"));
        assertEquals(app.getString(R.string.share_title), qq.getString("title"));
        // QQ gets a single imageUrl string, while Qzone gets a list whose first item is the same
        // portrait.
        assertEquals("https://img.example/p7400.jpg", qq.getString("imageUrl"));

        SharePanels.tap(openPanel(activity), R.string.share_qqzone);
        MainLooperAwait.until(() -> Tencent.SHARED_TO_QZONE.size() == 1);
        Bundle qzone = Tencent.SHARED_TO_QZONE.get(0);
        assertTrue(qzone.getString("targetUrl").startsWith(page + "qzone&"));
        assertEquals("https://img.example/p7400.jpg", qzone.getStringArrayList("imageUrl").get(0));
    }

    @Test
    public void aWeChatShareAnsweredWhileTheRoomIsAwayIsToldToTheRoom() throws Exception {
        // Points the user connection at the back end's address, then connects and waits until it
        // is active and has a gid, so the room join below goes over a live connection.
        MainLooperAwait.fetchConnAddress(backend.connAddress());
        UserConnectionManager.connectAll();
        MainLooperAwait.until(() -> {
            UserConnection connection = UserConnectionManager.getConnection();
            return connection != null && connection.isActive() && connection.getGid() != null;
        });
        // Opens a room hosted by 7400 and enters it as if from the hot feed. Finding VIEWER among
        // the room's members confirms the join reached the back end.
        String liveId = backend.part(Rooms.class).openRoom("evening talk", "Hangzhou", "chat", 7400, "host7400");
        room = Robolectric.buildActivity(RoomActivity.class, FromStart.tapOnHotFeed(backend, liveId, "evening talk", 7400)).setup();
        RoomActivity activity = room.get();
        MainLooperAwait.until(() -> backend.conn().members(liveId).contains(VIEWER));

        // The same one-second idle as openPanel, so the share button's repeat guard accepts the
        // click.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.findViewById(R.id.img_shareroom).performClick();
        ShadowLooper.idleMainLooper();
        // The room's panel is the latest dialog shown.
        SharePanels.tap(ShadowDialog.getLatestDialog(), R.string.share_wechat);
        // Only the fact that a request went to WeChat is checked here, not its content.
        MainLooperAwait.until(() -> WeChatOnDevice.nextSentRequest() != null);
        // WeChat comes to the front, then answers that the room was shared, while the room is behind it
        room.pause().stop();
        // A success response, as WeChat returns it to the app's WXEntryActivity.
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        // A fresh WXEntryActivity is created and handed the response directly, while the room is
        // stopped.
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(shared);
        // The room comes back to the front, as it would after leaving WeChat.
        room.restart().resume();

        // the room hears of the share: its long connection tells the room (c.sl) that he shared it on WeChat
        MainLooperAwait.until(() -> backend.conn().received().toString().contains("\"c.sl\""));
        // If several c.sl messages were received, the last one is kept. The wait above guarantees
        // at least one, so told is not null.
        String told = null;
        for (String message : backend.conn().received()) {
            if (message.contains("\"c.sl\"")) {
                told = message;
            }
        }
        // The share is identified by its pf field, here wechat.
        assertTrue(told.contains("\"pf\":\"wechat\""));
    }

    /** A tap on the screen's share button (a second after the last tap, as a quicker one is ignored) opens the panel. */
    private static Dialog openPanel(LiveRecordActivity activity) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.findViewById(R.id.img_shareroom).performClick();
        ShadowLooper.idleMainLooper();
        Dialog panel = ShadowDialog.getLatestDialog();
        // Fails at once if the click opened no dialog, rather than with a null later in
        // SharePanels.tap.
        assertNotNull(panel);
        assertTrue(panel.isShowing());
        return panel;
    }
}
