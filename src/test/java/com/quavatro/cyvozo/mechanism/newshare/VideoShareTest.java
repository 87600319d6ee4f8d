/*
 * Plays a short video in the app's player against a back end with all its parts started, taps each
 * share entry, and checks what WeChat, QQ, Qzone and Weibo received. The back end is shared by the
 * class. The test creates a sharer and an owner, logs in as the sharer, publishes the owner's
 * video, installs WeChat and Weibo on the device and stores a Weibo token, then opens the player
 * through ShortVideoNavigator. Each share goes through openPanel and SharePanels.tap. The expected
 * page is built from the back end's origin, the feed id and the sharer's uid.
 */
package com.quavatro.cyvozo.mechanism.newshare;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;

import com.quavatro.cyvozo.InKeApplication;
import com.quavatro.cyvozo.base.share.core.thirdpartyentryui.SinaAssistActivity;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.MainLooperAwait;
import com.quavatro.cyvozo.business.shortvideo.manager.ShortVideoNavigator;
import com.quavatro.cyvozo.business.shortvideo.player.view.ShortVideoPlayerActivity;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.WeiboTokenStore;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.Tencent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.Backend;
import backend.ShortVideos;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing a short video from its player: the share button opens the video's share panel; a tap
 * on WeChat, Moments, QQ, Qzone or Weibo asks the back end for the video's share page and hands
 * that app the page (with the app it went to), the title and the text the back end gave.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InKeApplication.class)
public class VideoShareTest {
    /**
     * Started once in startBackend and stopped in stopBackend, so users and feeds added by a test
     * stay for the rest of the class.
     */
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startAll(0).install();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void thePlayersShareButtonOffersTheVideoToWeChatQqAndWeibo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Users users = backend.part(Users.class);
        // Two accounts: me does the sharing, and owner publishes the video.
        Users.Account me = users.addUser("8613800006555", "sharer");
        Users.Account owner = users.addUser("8613800006556", "dancer");
        LoginResultModel login = new LoginResultModel();
        login.uid = me.id;
        login.session = users.openSession(me);
        // onLogin must accept the login. The session is one the back end opened for me.
        assertTrue(UserManager.getInstance().onLogin(login));
        UserModel user = new UserModel();
        user.id = me.id;
        user.nick = "sharer";
        // The nick sharer appears in the description the back end returns: "sharer shares
        // moonwalk".
        UserManager.getInstance().updateUser(user);
        HttpParamsManager.getInstance().refreshUser();
        // Fetches service info and waits for its LIVE_SHARE_ADDR entry before any share.
        MainLooperAwait.fetchServiceInfo("LIVE_SHARE_ADDR");
        ShortVideos.Feed feed = backend.part(ShortVideos.class).publish(owner.id, "moonwalk",
                "http://127.0.0.1/moon.mp4", "https://img.example/moon.jpg");
        WeChatOnDevice.install();
        Tencent.SHARED_TO_QQ.clear();
        Tencent.SHARED_TO_QZONE.clear();
        // These lists are static, so they are cleared so that the size checks count only this
        // test's shares.
        WbShareHandler.SENT.clear();
        // A package under Weibo's name, so Weibo counts as installed on the device.
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = WbSdk.WEIBO_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(weibo);
        // A token with a uid, an access_token and a 3600-second expiry is stored so that Weibo
        // counts as signed in to before.
        Bundle signedIn = new Bundle();
        signedIn.putString("uid", "wb" + me.id);
        signedIn.putString("access_token", "token-" + me.id);
        signedIn.putString("expires_in", "3600");
        WeiboTokenStore.write(app, Oauth2AccessToken.parseAccessToken(signedIn));

        // A bare Activity gives the navigator a context to start the player from.
        Activity feedPage = Robolectric.buildActivity(Activity.class).setup().get();
        ShortVideoNavigator.openFeedPlayerById(feedPage, String.valueOf(owner.id), String.valueOf(feed.id));
        final Intent[] started = new Intent[1];
        // The player's intent is read back from that activity and built into a real player.
        MainLooperAwait.until(() -> (started[0] = shadowOf(feedPage).getNextStartedActivity()) != null);
        ShortVideoPlayerActivity player = Robolectric.buildActivity(ShortVideoPlayerActivity.class, started[0]).setup().get();
        View follow = player.findViewById(R.id.short_video_player_follow);
        // Waits for the follow button to become visible before any share.
        MainLooperAwait.until(() -> follow.getVisibility() == View.VISIBLE);

        // The parameters come in order: feedid, share_uid, share_from. For example, a WeChat chat
        // gets ...&share_from=wechat&.
        String page = backend.origin() + "/share/feed?feedid=" + feed.id + "&share_uid=" + me.id + "&share_from=";
        SharePanels.tap(openPanel(player), R.string.share_wechat);
        SendMessageToWX.Req[] sent = new SendMessageToWX.Req[1];
        MainLooperAwait.until(() -> (sent[0] = WeChatOnDevice.nextSentRequest()) != null);
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent[0].scene);
        assertTrue(((WXWebpageObject) sent[0].message.mediaObject).webpageUrl.startsWith(page + "wechat&"));
        // The title is kept so QQ can be checked against it; only its ": moonwalk" ending is
        // fixed.
        String title = sent[0].message.title;
        assertTrue(title, title.endsWith(": moonwalk"));
        assertEquals("sharer shares moonwalk", sent[0].message.description);

        SharePanels.tap(openPanel(player), R.string.share_friendcircle);
        MainLooperAwait.until(() -> (sent[0] = WeChatOnDevice.nextSentRequest()) != null);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent[0].scene);
        assertTrue(((WXWebpageObject) sent[0].message.mediaObject).webpageUrl.startsWith(page + "moments&"));

        SharePanels.tap(openPanel(player), R.string.share_qq);
        MainLooperAwait.until(() -> Tencent.SHARED_TO_QQ.size() == 1);
        Bundle qq = Tencent.SHARED_TO_QQ.get(0);
        assertTrue(qq.getString("targetUrl").startsWith(page + "qq&"));
        assertEquals(title, qq.getString("title"));
        assertEquals("https://img.example/moon.jpg", qq.getString("imageUrl"));

        SharePanels.tap(openPanel(player), R.string.share_qqzone);
        MainLooperAwait.until(() -> Tencent.SHARED_TO_QZONE.size() == 1);
        Bundle qzone = Tencent.SHARED_TO_QZONE.get(0);
        // Qzone's address is checked only up to the feed id.
        assertTrue(qzone.getString("targetUrl").startsWith(backend.origin() + "/share/feed?feedid=" + feed.id));
        assertEquals("https://img.example/moon.jpg", qzone.getStringArrayList("imageUrl").get(0));

        // Weibo, signed in to before: the text with the page goes through Weibo's share screen
        SharePanels.tap(openPanel(player), R.string.share_sinaweibo);
        // Activities started for a result are drained one by one until the one for
        // SinaAssistActivity; others are skipped.
        ShadowActivity.IntentForResult[] toWeibo = new ShadowActivity.IntentForResult[1];
        MainLooperAwait.until(() -> {
            ShadowActivity.IntentForResult next = shadowOf(player).getNextStartedActivityForResult();
            if (next != null && SinaAssistActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                toWeibo[0] = next;
            }
            return toWeibo[0] != null;
        });
        // Building the assist activity with that intent runs the Weibo share it carries, which is
        // recorded in WbShareHandler.SENT.
        Robolectric.buildActivity(SinaAssistActivity.class, toWeibo[0].intent).setup();
        assertEquals(1, WbShareHandler.SENT.size());
        String text = WbShareHandler.SENT.get(0).textObject.text;
        // The shared text must hold the page with share_from=weibo.
        assertTrue(text, text.contains(backend.origin() + "/share/feed?feedid=" + feed.id + "&share_uid=" + me.id + "&share_from=weibo&"));
    }

    /** A tap on the player's share button (a second after the last tap: quicker ones are ignored) opens the panel. */
    private static Dialog openPanel(ShortVideoPlayerActivity player) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        player.findViewById(R.id.short_video_player_share).performClick();
        ShadowLooper.idleMainLooper();
        Dialog panel = ShadowDialog.getLatestDialog();
        // Fails at once if the click opened no dialog, rather than later in SharePanels.tap.
        assertNotNull(panel);
        assertTrue(panel.isShowing());
        return panel;
    }
}
