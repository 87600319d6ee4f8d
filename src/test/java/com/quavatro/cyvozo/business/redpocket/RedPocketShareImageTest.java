/*
 * An end-to-end check of the red pocket share picture. Setup logs in user 430404 with the nick Ann
 * and installs WeChatOnDevice. The test serves a page from a per-test Backend, opens it in
 * InKeWebActivity and calls the web view's bliveJs interface with a shareRedPocketImage message.
 * It polls the main looper until ShareRedPocketImageDialog shows, taps the first share cell and
 * then polls for a WeChat request. It decodes that request's image with ZXing and checks the QR
 * text starts with the pocket URL followed by share_uid and share_from. The Backend is stopped
 * after each test.
 */
package com.quavatro.cyvozo.business.redpocket;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.GridView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebView;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.newshare.WeChatOnDevice;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The red pocket's share picture: a web page (InKeWebActivity, opened by its link) asks for it
 * through its JS object ("shareRedPocketImage" with the red pocket's page (url) and where it is
 * shared from (shareFrom)); the share picture opens, and tapping WeChat hands WeChat a card whose
 * QR code opens that page naming the sharer and the place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RedPocketShareImageTest {
    /**
     * Used as the login uid, the user model's id and the share_uid expected in the QR text.
     */
    private static final int ME = 430404;

    private Backend backend;

    @Before
    public void logIn() {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        // Both the app context and the application are set, since code along this path may read
        // either.
        AppContexts.setApplication(app);
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        LoginResultModel login = new LoginResultModel();
        login.uid = ME;
        login.session = "s" + ME;
        UserManager.getInstance().onLogin(login);
        // A profile with the nick is stored next to the login, so the share picture has a user to
        // show.
        UserModel me = new UserModel();
        me.id = ME;
        me.nick = "Ann";
        UserManager.getInstance().updateUser(me);
        WeChatOnDevice.install();
    }

    @After
    public void stopBackend() {
        // The backend is only created inside the test, so it is null if the test failed before
        // starting it.
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void thePagesRedPocketShareOpensTheCardWhoseQrCodeOpensThePocketPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        backend = new Backend().start(0).install();
        // putFile returns the address at which the backend serves the page.
        String page = backend.putFile("pocket.html", "<html><body>pocket</body></html>".getBytes(StandardCharsets.UTF_8));
        InKeWebActivity.openLink(app, new WebKitParam(page));
        Intent started = shadowOf(app).getNextStartedActivity();
        // The activity is built from the intent openLink recorded, so it gets the same WebKitParam
        // extras a real start would.
        InKeWebActivity activity = Robolectric.buildActivity(InKeWebActivity.class, started).setup().get();
        InKeWebView webView = activity.findViewById(R.id.webview);
        String url = backend.origin() + "/redpocket/7";
        // The interface is fetched by the name it was registered under and called by reflection,
        // because its class is not referenced here.
        Object js = shadowOf(webView).getJavascriptInterface("bliveJs");
        // The message names the action and gives the pocket page as url, "hall" as shareFrom and a
        // customTitle.
        js.getClass().getMethod("sendInkeNativeInfo", String.class).invoke(js,
                "{\"action\":\"shareRedPocketImage\",\"data\":{\"url\":\"" + url + "\",\"shareFrom\":\"hall\",\"customTitle\":\"Lucky\"}}");
        // The dialog appears only after work that may finish off the main thread. The test idles
        // the main looper every 10 ms for up to 30 seconds, and the assertions below fail if the
        // dialog never showed.
        long opened = System.currentTimeMillis() + 30000;
        while (!(ShadowDialog.getLatestDialog() instanceof ShareRedPocketImageDialog) && System.currentTimeMillis() < opened) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareRedPocketImageDialog);
        assertTrue(dialog.isShowing());

        GridView targets = (GridView) dialog.findViewById(R.id.share_grid_view);
        // The grid's first cell is taken as WeChat. Its view is made from the adapter and the tap
        // goes to its item layout.
        View wechat = targets.getAdapter().getView(0, null, targets);
        wechat.findViewById(R.id.ll_room_share_item).performClick();
        SendMessageToWX.Req sent = null;
        long end = System.currentTimeMillis() + 30000;
        // The WeChat request is polled for in the same way, for up to 30 seconds.
        while ((sent = WeChatOnDevice.nextSentRequest()) == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull(sent);
        // WXSceneSession means the card goes to a chat rather than to a timeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.scene);
        byte[] card = ((WXImageObject) sent.message.mediaObject).imageData;
        // The image bytes are decoded to a bitmap and its ARGB pixels copied out, which is the
        // form RGBLuminanceSource reads.
        Bitmap bitmap = BitmapFactory.decodeByteArray(card, 0, card.length);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String qr = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // With url ending in /redpocket/7, the QR text must begin
        // url?&share_uid=430404&share_from=hall&. Whatever follows that last & is not checked.
        assertTrue(qr, qr.startsWith(url + "?&share_uid=" + ME + "&share_from=hall&"));
    }
}
