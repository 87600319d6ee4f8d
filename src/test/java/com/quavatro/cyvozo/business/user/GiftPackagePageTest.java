/*
 * Both tests share one back end and its user registry, made once for the class. Each test logs in
 * a new account through loggedIn, puts gift cards straight into that account's list, and opens the
 * page with DMGT.openUserBag. It then builds the activity from the intent the app recorded.
 * idleUntil keeps the main looper running while work on the back end finishes, and buttonOf lays
 * the list out so its rows exist. Results are checked both on the screen and on the account object
 * itself.
 */
package com.quavatro.cyvozo.business.user;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvozo.gift.giftwall.event.GiftWallMessageEvent;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.AppContext;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.user.account.ui.MyGiftPackageActivity;
import com.quavatro.cyvozo.business.user.account.ui.dialog.GiftPackageGetDiamondDialog;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.permission.NetworkState;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.Users;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My gift package as the chat's gift wall opens it (DMGT.openUserBag): the page lists the user's
 * cards from the back end; claiming a bought card gives its diamonds once, shows them, and the
 * reloaded card reads as claimed; a payment whose result comes while the pay page is in front shows
 * its diamonds when the user comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GiftPackagePageTest {
    private static Backend backend;
    private static Users users;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for the class and shared by both tests; each test adds its own account
        // under a different phone number.
        backend = new Backend().start(0).install();
        users = Users.install(backend);
    }

    @AfterClass
    public static void stopBackend() {
        // Stopped after the last test of the class.
        backend.stop();
    }

    /**
     * Polls the condition, idling the main looper and sleeping 10 ms between checks, for at most
     * 30 s. It never fails by itself: on time-out it just returns, so each caller asserts the
     * condition again afterwards.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // The condition is checked first, so one that already holds returns without idling at all.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            // Between passes the sleep lets other threads run before the looper is idled again.
            Thread.sleep(10);
        }
    }

    private static Button buttonOf(RecyclerView list, int position) {
        // An exact 1080 x 1920 measure and layout makes the RecyclerView bind its view holders;
        // without it findViewHolderForAdapterPosition returns null. It is redone on every call, so
        // a row rebound after new data is read afresh.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // A position outside the laid-out rows gives a null holder and a NullPointerException
        // here.
        return (Button) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.giftpackage_opera);
    }

    /** The app as its start sets it up, with a new account logged in as the phone login leaves it. */
    private static Users.Account loggedIn(String phone, String nick) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        AppContexts.setApplication(app);
        AppContext.setContext(app);
        // Fresco is set up only once per process, so a later test skips it.
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        Users.Account me = users.addUser(phone, nick);
        LoginResultModel login = new LoginResultModel();
        login.uid = me.id;
        login.session = users.openSession(me);
        UserManager.getInstance().onLogin(login);
        // Called after onLogin, so it runs with the new account already logged in.
        HttpParamsManager.getInstance().refreshUser();
        // The service info under this key is fetched before the page is opened.
        MainLooperAwait.fetchServiceInfo("BIZ_MEMBER_GATHER");
        return me;
    }

    @Test
    public void claimingABoughtCardGivesItsDiamondsOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Users.Account me = loggedIn("8613800021212", "member");
        // Cards go straight into the account held by the back end. The second card, whose fourth
        // argument is 300, is the one claimed below at list position 1.
        me.giftPackages.add(new Users.GiftPackage(1, "week card", "6", 60, 1));
        me.giftPackages.add(new Users.GiftPackage(2, "month card", "30", 300, 2));

        DMGT.openUserBag(app);
        // openUserBag only starts the activity, and Robolectric records its intent. setup() below
        // takes the activity through create, start and resume.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MyGiftPackageActivity.class.getName(), opened.getComponent().getClassName());
        MyGiftPackageActivity page = Robolectric.buildActivity(MyGiftPackageActivity.class, opened).setup().get();

        RecyclerView list = (RecyclerView) page.findViewById(R.id.rv_packageinfo);
        // The list fills only after the back end answers; two rows match the two cards added
        // above.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        Button claim = buttonOf(list, 1);
        assertEquals(app.getString(R.string.business_ft_mygiftpackage_get), claim.getText().toString());
        claim.performClick();

        // The claim is credited to the same account object the test holds, so me.diamonds is read
        // directly.
        idleUntil(() -> me.diamonds == 300);
        assertEquals(300, me.diamonds);
        idleUntil(() -> page.findViewById(R.id.toast_getdiamonds).getVisibility() == View.VISIBLE);
        // The count is shown with a trailing space, as the page's text reads.
        assertEquals("300 ", ((TextView) page.findViewById(R.id.toast_getdiamonds_num)).getText().toString());
        // the list is asked again and the card now reads as claimed
        idleUntil(() -> app.getString(R.string.business_ft_mygiftpackage_got).contentEquals(buttonOf(list, 1).getText()));
        Button claimed = buttonOf(list, 1);
        assertEquals(app.getString(R.string.business_ft_mygiftpackage_got), claimed.getText().toString());
        // Once claimed, the button is disabled and the back end's record of the card has status 3.
        assertFalse(claimed.isEnabled());
        assertEquals(3, me.giftPackages.get(1).status);
    }

    @Test
    public void aWeChatPaymentShowsItsDiamondsOnReturn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(NetworkState.PERMISSIONS);
        Users.Account me = loggedIn("8613800021313", "payer");
        me.giftPackages.add(new Users.GiftPackage(1, "week card", "6", 60, 1));
        DMGT.openUserBag(app);
        ActivityController<MyGiftPackageActivity> page = Robolectric.buildActivity(MyGiftPackageActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();

        // the WeChat pay page is in front when its result comes; then the user comes back
        page.pause();
        // The payment result arrives as a GiftWallMessageEvent with the message "weixin", posted
        // on the default EventBus while the page is paused. resume() then brings the page back.
        GiftWallMessageEvent paid = new GiftWallMessageEvent();
        paid.message = "weixin";
        EventBus.getDefault().post(paid);
        page.resume();

        // getLatestDialog gives the last dialog created; the instanceof check also fails when no
        // dialog was made at all.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof GiftPackageGetDiamondDialog && shown.isShowing());
    }
}
