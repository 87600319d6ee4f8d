/*
 * Drives contributor-list sharing through the real page against a local Backend. The Gifts service
 * gives the anchor a contributor, and ClientServices serves service info. The setup logs in, fakes
 * WeChat and an installed Weibo package, and clears the static recorders of the fake QQ and Weibo
 * SDK classes. The test opens the page through DMGT, then opens the share panel three times. It
 * taps WeChat, QQ and Weibo in turn and checks each outgoing request against the list's page
 * address. Each tap goes through openPanel, which advances the clock and waits for the panel's
 * share data.
 */
package com.quavatro.cyvozo.mechanism.newshare;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.share.core.thirdpartyentryui.SinaAssistActivity;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.newcontributor.totalcontributor.activity.GiftTotalContributorActivity;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoState;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import backend.Backend;
import backend.ClientServices;
import backend.Gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing a contributor list from its page: the total contributors page's share button opens the
 * list's share panel with the list's page from the back end; WeChat and QQ get that page, and
 * Weibo gets it through its share screen, which Weibo's answer closes with the outcome.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContributorShareTest {
    /**
     * User ids for the logged-in fan and the list's anchor; both appear in the shared page
     * address.
     */
    private static final int ME = 520101;
    private static final int ANCHOR = 520202;

    private Backend backend;

    @Before
    public void logIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        // Service info state is shared across tests, so it is reset before and after each run.
        ServiceInfoState.reset();
        backend = new Backend().start(0).install();
        Gifts gifts = Gifts.install(backend);
        ClientServices.install(backend);
        gifts.addGift(1, "rose", 10, 0, 2);
        gifts.setGold(ME, 1000);
        // This gift record gives the anchor's list an entry, which the page shows before the test
        // goes on (the coin count wait below).
        gifts.sendGift(ME, ANCHOR, 1, 2, 1);
        // The share address entry must be known before the panel can build the list's page
        // address.
        MainLooperAwait.fetchServiceInfo("LIVE_SHARE_ADDR");
        LoginResultModel login = new LoginResultModel();
        login.uid = ME;
        login.session = "s" + ME;
        UserManager.getInstance().onLogin(login);
        UserModel me = new UserModel();
        me.id = ME;
        me.nick = "fan520";
        UserManager.getInstance().updateUser(me);
        // Request parameters are refreshed after login, so the logged-in uid appears in the shared
        // page (uid=ME in listPage).
        HttpParamsManager.getInstance().refreshUser();
        WeChatOnDevice.install();
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = WbSdk.WEIBO_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(weibo);
        // SHARED_TO_QQ and SENT are static and outlive a test, so they are emptied to let the
        // counts below start at zero.
        Tencent.SHARED_TO_QQ.clear();
        WbShareHandler.SENT.clear();
    }

    @After
    public void stop() throws Exception {
        UserManager.getInstance().logout();
        backend.stop();
        ServiceInfoState.reset();
    }

    @Test
    public void theListsShareButtonOffersItsPageToWeChatQqAndWeibo() throws Exception {
        UserModel anchor = new UserModel();
        anchor.id = ANCHOR;
        anchor.nick = "host520";
        Application app = RuntimeEnvironment.getApplication();
        // The page is opened the way the app does it, and the started intent is taken from the
        // application shadow.
        DMGT.openGiftTotalContributors(app, anchor, ANCHOR, "room");
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<GiftTotalContributorActivity> controller =
                Robolectric.buildActivity(GiftTotalContributorActivity.class, intent).setup();
        GiftTotalContributorActivity page = controller.get();
        // Waits until the page has drawn its top contributor, so the share data has content to
        // use.
        MainLooperAwait.until(() -> page.findViewById(R.id.gift_contributor_top_one_coin_count_tv) != null);

        // The prefix ends at "type=", so startsWith accepts any type value the panel appends.
        String listPage = backend.origin() + "/share/contributors?id=" + ANCHOR + "&uid=" + ME + "&type=";
        SharePanels.tap(openPanel(page), R.string.share_wechat);
        SendMessageToWX.Req[] sent = new SendMessageToWX.Req[1];
        // The one-slot array lets the lambda store the request it found while still being
        // effectively final.
        MainLooperAwait.until(() -> (sent[0] = WeChatOnDevice.nextSentRequest()) != null);
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent[0].scene);
        assertTrue(((WXWebpageObject) sent[0].message.mediaObject).webpageUrl, ((WXWebpageObject) sent[0].message.mediaObject).webpageUrl.startsWith(listPage));
        assertEquals("host520: the contributor list", sent[0].message.title);

        SharePanels.tap(openPanel(page), R.string.share_qq);
        MainLooperAwait.until(() -> Tencent.SHARED_TO_QQ.size() == 1);
        Bundle qq = Tencent.SHARED_TO_QQ.get(0);
        assertTrue(qq.getString("targetUrl").startsWith(listPage));
        assertEquals("host520: the contributor list", qq.getString("title"));

        SharePanels.tap(openPanel(page), R.string.share_sinaweibo);
        ShadowActivity.IntentForResult toWeibo;
        // Other activities may be started for result first, so they are skipped until
        // SinaAssistActivity's intent turns up or none is left.
        do {
            toWeibo = shadowOf(page).getNextStartedActivityForResult();
        } while (toWeibo != null && !SinaAssistActivity.class.getName().equals(toWeibo.intent.getComponent().getClassName()));
        assertNotNull("Weibo's share screen was not opened", toWeibo);
        // Setting up the assist screen is what sends the message to Weibo, so SENT holds exactly
        // one right after.
        ActivityController<SinaAssistActivity> assist = Robolectric.buildActivity(SinaAssistActivity.class, toWeibo.intent).setup();
        assertEquals(1, WbShareHandler.SENT.size());
        WeiboMultiMessage message = WbShareHandler.SENT.get(0);
        assertTrue(message.textObject.text, message.textObject.text.startsWith("host520: the contributor list "));
        assertTrue(message.textObject.text, message.textObject.text.contains(listPage));
        // Weibo answers: shared
        assist.newIntent(new Intent().putExtra(WbShareHandler.RESP_ERRCODE, 0));
        assertTrue(assist.get().isFinishing());
        // A shared answer is reported back as code 200 with RESULT_OK, and the screen finishes.
        assertEquals(200, shadowOf(assist.get()).getResultIntent().getIntExtra("extra_share_error_code", 0));
        assertEquals(Activity.RESULT_OK, shadowOf(assist.get()).getResultCode());
    }

    /** A tap on the page's share button (a second after the last tap) opens the panel. */
    private static Dialog openPanel(GiftTotalContributorActivity page) throws Exception {
        // Each call moves the clock one second, so the three taps in one test are each accepted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View titleBar = page.findViewById(R.id.titlebar);
        // The share button is the rbtn inside the page's title bar.
        titleBar.findViewById(R.id.rbtn).performClick();
        Dialog[] panel = new Dialog[1];
        // The newest dialog is taken, and it must also be showing, since earlier panels from
        // previous taps may still be recorded.
        MainLooperAwait.until(() -> (panel[0] = ShadowDialog.getLatestDialog()) != null && panel[0].isShowing());
        // the panel shares the list's page once the back end has given it
        MainLooperAwait.until(() -> ReflectionHelpers.getField(panel[0], "shareData") != null);
        return panel[0];
    }
}
