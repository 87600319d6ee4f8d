/*
 * Opens the room's gift wall in a bare activity against a local back end with a live long
 * connection, and checks what each kind of send costs. enterRoom starts the back end with all its
 * parts, fetches service info and the connection address, and logs in. It then stocks gifts, a
 * package of three roses and 1000 gold, opens the host's room, connects, and enters the room once
 * the connection is active. openWall builds the delegate with the room's settings and a
 * RoomListener that forwards sends to RoomSocketSender. The tests click cells and the send button,
 * then poll the back end's balances and received frames. leave disconnects and stops everything so
 * no connection outlives a test.
 */
package com.cyvozo.gift.giftwall;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvozo.gift.giftwall.delegate.GiftWallDelegate;
import com.cyvozo.gift.giftwall.delegate.GiftWallListener;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.delegate.model.PackersListModel;
import com.cyvozo.gift.giftwall.delegate.model.req.GiftSendParam;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqContinueGiftEndParam;
import com.cyvozo.gift.giftwall.top.GiftBackPackersView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.room.message.RoomSocketSender;
import com.quavatro.cyvozo.business.room.socketio.connection.broadcast.BroadcastManager;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnection;
import com.quavatro.cyvozo.business.room.socketio.connection.userconnection.UserConnectionManager;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.OkHttpClientHolder;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import backend.Backend;
import backend.Gifts;
import backend.Rooms;

import static org.junit.Assert.assertEquals;

/**
 * Sending from a room's gift wall (configured as the room's GiftWallController configures it, its
 * send handed on as RoomFragment.sendGift2 hands it, RoomSocketSender.sendGift): a gift chosen on
 * the gift page goes to the host on the room's connection and costs the sender's gold, not his
 * package; after a combo gift the continue bar sends it again under the same combo code; the bag
 * tab lists the user's package gifts with their counts, and one chosen there is sent from the
 * package (one less there), not from his gold.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomGiftWallSendTest {
    private static final int VIEWER = 7201;
    private static final int HOST = 7200;
    private static final int ROSE = 5;
    private static final int YACHT = 6;
    /**
     * Heart differs from rose and yacht in addGift's fourth argument, 1 rather than 0, and is the
     * gift the combo test sends.
     */
    private static final int HEART = 7;

    private Backend backend;
    private Gifts gifts;
    private String liveId;

    @Before
    public void enterRoom() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setApplication(app);
        AppContexts.setAppContext(app);
        OkHttpClientHolder.init(OkHttpClientHolder.createClient(), app);
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        ServiceInfoState.reset();
        backend = new Backend().start(0).install().installParts();
        gifts = backend.part(Gifts.class);
        Rooms rooms = backend.part(Rooms.class);
        MainLooperAwait.fetchServiceInfo("BUBBLE_BAG");
        MainLooperAwait.fetchConnAddress(backend.connAddress());
        LoginResultModel login = new LoginResultModel();
        login.uid = VIEWER;
        login.session = "session-" + VIEWER;
        UserManager.getInstance().onLogin(login);
        HttpParamsManager.getInstance().refreshUser();
        gifts.addGift(ROSE, "rose", 10, 0, 2);
        gifts.addGift(YACHT, "yacht", 100, 0, 2);
        gifts.addGift(HEART, "heart", 20, 1, 2);
        gifts.addPackage(VIEWER, ROSE, 3);
        // Starting balances for all tests: 1000 gold and three roses in the package.
        gifts.setGold(VIEWER, 1000);

        liveId = rooms.openRoom("evening", "Hangzhou", "gifts", HOST, "host" + HOST);
        rooms.addUser(VIEWER, "viewer" + VIEWER, 5);
        UserConnectionManager.connectAll();
        // The room is entered only once the user connection is active and has a gid.
        MainLooperAwait.until(() -> {
            UserConnection connection = UserConnectionManager.getConnection();
            return connection != null && connection.isActive() && connection.getGid() != null;
        });
        RoomSocketSender.enterRoom(liveId, "Hangzhou", 0, "test", false);
        // One subscriber on liveId means the room entry reached the back end, so gift sends after
        // this are made from inside the room.
        MainLooperAwait.until(() -> backend.conn().subscribers(liveId) == 1);
    }

    @After
    public void leave() throws Exception {
        UserConnectionManager.disconnectAll();
        BroadcastManager.closeConnection();
        System.clearProperty("cyvozo.backend");
        backend.stop();
        ServiceInfoState.reset();
    }

    private static void collect(View view, int id, List<View> out) {
        // isShown also requires every ancestor to be visible and attached, so views on hidden
        // pages or tabs are not collected.
        if (view.getId() == id && view.isShown()) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    /** The counts the bag shows, in order. */
    private static List<String> counts(View wall) {
        // The counts read from visible bag rows, in tree order.
        List<View> found = new ArrayList<>();
        collect(wall, R.id.txt_packers_item_count, found);
        List<String> counts = new ArrayList<>();
        for (View view : found) {
            counts.add(((TextView) view).getText().toString());
        }
        return counts;
    }

    private static GiftBackPackersView tabs(View view) {
        // Returns the first GiftBackPackersView found depth-first, or null.
        if (view instanceof GiftBackPackersView) {
            return (GiftBackPackersView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GiftBackPackersView found = tabs(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The wall as the room opens it (GiftWallController.showGiftWall, then openGiftWall). */
    private GiftWallDelegate openWall() {
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(room);
        room.setContentView(root);
        GiftWallDelegate wall = new GiftWallDelegate(room);
        root.addView(wall, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Two rows by four columns gives eight cells a page, enough for the three gifts to be
        // visible together.
        wall.setBuilder(new GiftWallDelegate.Builder(room)
                .setRow(2)
                .setColumn(4)
                .setBottomColor(R.drawable.indicator_giftwall_selector)
                .setBgColor(R.color.business_giftwall_item_color)
                .setType("gift_wall_room")
                .setLiveUid(HOST)
                .setLiveId(liveId)
                .setSliderColor(R.color.business_giftwall_color)
                .setListener(new RoomListener()));
        // init comes before show, and show(false) opens the wall without animation so its views
        // are laid out at once.
        wall.init();
        wall.show(false);
        return wall;
    }

    @Test
    public void aGiftChosenOnTheGiftPageCostsTheGold() throws Exception {
        GiftWallDelegate wall = openWall();
        List<View> names = new ArrayList<>();
        MainLooperAwait.until(() -> {
            names.clear();
            collect(wall, R.id.txt_gift_name, names);
            // Waits until the gift list has loaded and all three names are visible.
            return names.size() == 3;
        });
        assertEquals("yacht", ((TextView) names.get(1)).getText().toString());

        ((View) names.get(1).getParent()).performClick();
        // The yacht cell was chosen by clicking its name's parent, so this sends the yacht.
        wall.findViewById(R.id.btn_gift_send).performClick();
        // Yacht costs 100, so gold goes from 1000 to 900, the host's silver rises by 100, and the
        // three roses stay in the package.
        MainLooperAwait.until(() -> gifts.gold(VIEWER) == 900);
        assertEquals(100, gifts.silver(HOST));
        assertEquals(3, gifts.packageCount(VIEWER, ROSE));
    }

    /** The room's gift sends the back end got on the long connection ("c.g"), oldest first. */
    private List<JsonObject> giftSends() {
        List<JsonObject> sends = new ArrayList<>();
        for (String text : backend.conn().received()) {
            // the connection's other frames (an empty body) carry no message
            JsonObject frame = new Gson().fromJson(text, JsonObject.class);
            JsonObject message = frame == null ? null : frame.getAsJsonObject("bus_buf");
            // Only frames whose bus_buf has a body "b" with event "c.g" are counted as gift sends.
            if (message != null && message.has("b") && "c.g".equals(message.getAsJsonObject("b").get("ev").getAsString())) {
                sends.add(message);
            }
        }
        return sends;
    }

    @Test
    public void aComboGiftGoesOnFromTheContinueBarUnderOneCode() throws Exception {
        GiftWallDelegate wall = openWall();
        List<View> names = new ArrayList<>();
        MainLooperAwait.until(() -> {
            names.clear();
            collect(wall, R.id.txt_gift_name, names);
            return names.size() == 3;
        });
        assertEquals("heart", ((TextView) names.get(2)).getText().toString());
        ((View) names.get(2).getParent()).performClick();
        wall.findViewById(R.id.btn_gift_send).performClick();

        // The continue bar appears only after a combo gift is sent.
        View continueBar = wall.findViewById(R.id.gift_btn_continue_send);
        MainLooperAwait.until(continueBar::isShown);
        continueBar.performClick();
        // Two heart sends at 20 each: 1000 - 2 * 20 = 960.
        MainLooperAwait.until(() -> gifts.gold(VIEWER) == 1000 - 2 * 20);
        List<JsonObject> sends = giftSends();
        assertEquals(2, sends.size());
        // The first send carries seq 1 and the continue bar's send seq 2, both under the same
        // combo_code.
        assertEquals(1, sends.get(0).get("seq").getAsInt());
        assertEquals(2, sends.get(1).get("seq").getAsInt());
        assertEquals(sends.get(0).get("combo_code").getAsString(), sends.get(1).get("combo_code").getAsString());
    }

    @Test
    public void aPackageGiftSentInTheRoomLeavesThePackageNotTheGold() throws Exception {
        GiftWallDelegate wall = openWall();
        GiftBackPackersView tabs = tabs(wall);
        // The second tab child is the bag tab.
        tabs.getChildAt(1).performClick();
        // The bag shows one row, the rose package with count "3".
        MainLooperAwait.until(() -> counts(wall).equals(java.util.Collections.singletonList("3")));

        List<View> items = new ArrayList<>();
        collect(wall, R.id.txt_packers_item_count, items);
        ((View) items.get(0).getParent()).performClick();
        wall.findViewById(R.id.btn_gift_send).performClick();
        // Sent from the package: roses drop from 3 to 2, the host gets rose's 10 as silver, and
        // the viewer's 1000 gold is untouched.
        MainLooperAwait.until(() -> gifts.packageCount(VIEWER, ROSE) == 2);
        assertEquals(10, gifts.silver(HOST));
        assertEquals(1000, gifts.gold(VIEWER));
    }

    @Test
    public void aBagItemWithoutAGiftDropsNoLaterItem() throws Exception {
        GiftWallDelegate wall = openWall();
        tabs(wall).getChildAt(1).performClick();
        MainLooperAwait.until(() -> counts(wall).equals(java.util.Collections.singletonList("3")));

        // The replacement bag holds an item without a gift, a null entry and then two roses; the
        // wall must still show the rose row with count "2".
        PackersListModel.ItemListBean rose = new PackersListModel.ItemListBean();
        rose.gift = new GiftModel();
        rose.gift.id = ROSE;
        rose.count = 2;
        PackersListModel bag = new PackersListModel();
        bag.item_list = java.util.Arrays.asList(new PackersListModel.ItemListBean(), null, rose);
        // setPackersData replaces what the bag tab shows with this list.
        wall.setPackersData(bag);
        MainLooperAwait.until(() -> counts(wall).equals(java.util.Collections.singletonList("2")));
    }

    /** What the room does with the wall's calls (RoomFragment): a send goes out on the room's connection. */
    private static final class RoomListener implements GiftWallListener {
        @Override
        public void sendContinueGiftEnd(ReqContinueGiftEndParam reqContinueGiftEndParam) {
            RoomSocketSender.sendContinueGift(reqContinueGiftEndParam);
        }

        @Override
        public void onHide(boolean hasAnim) {
        }

        @Override
        public void sendGift2(GiftSendParam requestParam) {
            RoomSocketSender.sendGift(requestParam);
        }

        @Override
        public void onGiftSelected(int type, GiftModel gift) {
        }

        @Override
        public void onShow2() {
        }

        @Override
        public void onDragStart() {
        }

        @Override
        public void onDragEnd() {
        }
    }
}
