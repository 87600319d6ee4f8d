/*
 * Checks the room contributor list request against a local Backend with a gift service installed
 * on it. Setup resets service info, starts the backend, fetches the ROOM_RANK_LIST service info
 * from it, logs in as ME and refreshes the common params so requests carry that user. The test
 * defines gifts, funds two senders, sends gifts to the anchor, then waits on the main looper for
 * the first answer of getContributionList. Senders must come back ordered by the total gold of
 * their gifts, and income must be the sum over all senders.
 */
package com.quavatro.cyvozo.newcontributor;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoState;
import com.quavatro.cyvozo.user.account.contribution.list.ContributeListCtrl;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorListModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Backend;
import backend.Gifts;

import static org.junit.Assert.assertEquals;

/**
 * The room's contributor list (what GiftNormalContributorView asks for): the anchor's senders,
 * ranked by the gold their gifts cost, most first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContributorListTest {
    private static final int ME = 500101;
    private static final int ANCHOR = 500202;
    private static final int ANN = 500303;
    private static final int BOB = 500404;

    private Backend backend;
    private Gifts gifts;

    @Before
    public void logIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        // Reset before and after each test, so no test starts with service info fetched by
        // another.
        ServiceInfoState.reset();
        backend = new Backend().start(0).install();
        gifts = Gifts.install(backend);
        // The service info is fetched only after install, so it comes from this backend.
        MainLooperAwait.fetchServiceInfo("ROOM_RANK_LIST");
        LoginResultModel login = new LoginResultModel();
        login.uid = ME;
        login.session = "s" + ME;
        UserManager.getInstance().onLogin(login);
        // Refreshed after onLogin so the common request params hold the new uid and session.
        HttpParamsManager.getInstance().refreshUser();
    }

    @After
    public void stop() throws Exception {
        backend.stop();
        ServiceInfoState.reset();
    }

    @Test
    public void sendersAreRankedByTheirGifts() throws Exception {
        // Rose costs 10 and yacht 500. Ann sends 3 roses, then 1 more: 30 + 10 = 40. Bob sends 1
        // yacht: 500. Bob therefore ranks first, and income is 500 + 40 = 540.
        gifts.addGift(1, "rose", 10, 0, 2);
        gifts.addGift(2, "yacht", 500, 0, 2);
        gifts.setGold(ANN, 1000);
        gifts.setGold(BOB, 1000);
        gifts.sendGift(ANN, ANCHOR, 1, 3, 1);
        gifts.sendGift(BOB, ANCHOR, 2, 1, 1);
        gifts.sendGift(ANN, ANCHOR, 1, 1, 1);

        BeanResponse<GiftContributorListModel> answer = MainLooperAwait.first(
                ContributeListCtrl.getContributionList(null, "live1", ANCHOR, 0, 20, ME, "all"));

        GiftContributorListModel list = answer.getData();
        // Ann's two sends are merged into one entry, so the list has two senders, not three sends.
        assertEquals(2, list.contributions.size());
        assertEquals(BOB, list.contributions.get(0).user.id);
        assertEquals(500, list.contributions.get(0).contribution);
        assertEquals(ANN, list.contributions.get(1).user.id);
        assertEquals(40, list.contributions.get(1).contribution);
        assertEquals(540, list.income);
    }
}
