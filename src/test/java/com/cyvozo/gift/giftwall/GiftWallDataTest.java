/*
 * Exercises the gift wall's data requests against one local back end shared by the whole class and
 * started once with three gifts. Before each test the service info is reset, the gift wall and
 * statistic entries are fetched, and the user ME logs in. MainLooperAwait.first waits for the
 * first value of a manager's request, so each test reads the parsed model that the app itself
 * would receive.
 */
package com.cyvozo.gift.giftwall;

import android.app.Application;

import com.cyvozo.gift.giftwall.delegate.model.GiftListModel;
import com.cyvozo.gift.giftwall.delegate.model.manager.GiftWallManager;
import com.cyvozo.gift.giftwall.delegate.model.manager.GiftWallNetParam;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoState;
import com.quavatro.cyvozo.user.account.BalanceManager;
import com.quavatro.cyvozo.user.account.UserAccountResultModel;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Backend;
import backend.Gifts;

import static org.junit.Assert.assertEquals;

/**
 * The gift wall's data through the app's own requests: a room's wall lists the back end's gift
 * table (the live room table, cheapest first as the back end holds it), and the wall's balance is
 * the logged-in user's gold, which falls when a gift is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GiftWallDataTest {
    private static final int ME = 300101;
    private static final int ANCHOR = 300202;
    private static Backend backend;
    private static Gifts gifts;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0).install();
        gifts = Gifts.install(backend);
        // The last argument puts rose and yacht in one table and plane in another; the room wall
        // test expects only the first two.
        gifts.addGift(1, "rose", 1, 0, 2);
        gifts.addGift(2, "yacht", 500, 0, 2);
        gifts.addGift(3, "plane", 800, 0, 4);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void logIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        ServiceInfoState.reset();
        MainLooperAwait.fetchServiceInfo("USER_GIFTS_WALL");
        MainLooperAwait.fetchServiceInfo("USER_STATISTIC_INFO");
        LoginResultModel login = new LoginResultModel();
        login.uid = ME;
        login.session = "s" + ME;
        UserManager.getInstance().onLogin(login);
        // Refreshed after onLogin, so it reads the user who has just logged in.
        HttpParamsManager.getInstance().refreshUser();
    }

    @After
    public void forgetServiceInfo() throws Exception {
        ServiceInfoState.reset();
    }

    @Test
    public void roomWallListsTheLiveRoomTable() throws Exception {
        GiftListModel list = MainLooperAwait.first(GiftWallManager.getInstance()
                .fetchGiftList(new GiftWallNetParam("room1", ANCHOR, "gift_wall_room")));
        // Two of three gifts: plane sits in the other table, and rose (1 gold) comes before yacht
        // (500).
        assertEquals(2, list.gifts.size());
        assertEquals("rose", list.gifts.get(0).name);
        assertEquals(500, list.gifts.get(1).gold);
        assertEquals(1, list.dft_select);
    }

    @Test
    public void balanceIsTheUsersGoldAndFallsBySentGifts() throws Exception {
        gifts.setGold(ME, 1000);
        // Gift 2 is the yacht at 500 gold, so from 1000 the user keeps 1000 - 500 = 500 and the
        // anchor's silver rises by the same 500.
        gifts.sendGift(ME, ANCHOR, 2, 1, 1);

        BeanResponse<UserAccountResultModel> account = MainLooperAwait.first(BalanceManager.getInstance().requestUserAccount());
        assertEquals(500.0, account.getData().account.gold, 0.0);
        assertEquals(500.0, gifts.silver(ANCHOR), 0.0);
    }
}
