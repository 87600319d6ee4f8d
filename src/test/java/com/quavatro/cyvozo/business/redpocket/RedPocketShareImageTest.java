package com.quavatro.cyvozo.business.redpocket;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.RedPocketImageModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.image.FrescoAppDelegate;
import com.quavatro.cyvozo.mechanism.newshare.WeChatOnDevice;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The red pocket's share picture (ShareRedPocketImageDialog, which nothing in the program opens):
 * with the red pocket's page (url) and where it is shared from (shareFrom), tapping WeChat hands
 * WeChat a card whose QR code opens that page naming the sharer and the place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RedPocketShareImageTest {
    private static final int ME = 430404;

    @Before
    public void logIn() {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        AppContexts.setAppContext(app);
        if (!Fresco.hasBeenInitialized()) {
            new FrescoAppDelegate().onAppCreate(app);
        }
        LoginResultModel login = new LoginResultModel();
        login.uid = ME;
        login.session = "s" + ME;
        UserManager.getInstance().onLogin(login);
        UserModel me = new UserModel();
        me.id = ME;
        me.nick = "Ann";
        UserManager.getInstance().updateUser(me);
        WeChatOnDevice.install();
    }

    @Test
    public void theCardsQrCodeOpensThePocketPageNamingSharerAndPlace() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RedPocketImageModel.RedPocketImageInfo pocket = new RedPocketImageModel.RedPocketImageInfo();
        pocket.url = "http://127.0.0.1/redpocket/7";
        pocket.shareFrom = "hall";
        pocket.customTitle = "Lucky";
        pocket.subtitle = "Share it";
        ShareRedPocketImageDialog dialog = new ShareRedPocketImageDialog(host);
        dialog.setShareItem2(pocket);
        dialog.show();
        ShadowLooper.idleMainLooper();
        assertEquals("Share it", ((TextView) dialog.findViewById(R.id.tv_share_room_subtitle)).getText().toString());

        GridView targets = (GridView) dialog.findViewById(R.id.share_grid_view);
        View wechat = targets.getAdapter().getView(0, null, targets);
        wechat.findViewById(R.id.ll_room_share_item).performClick();
        SendMessageToWX.Req sent = null;
        long end = System.currentTimeMillis() + 30000;
        while ((sent = WeChatOnDevice.nextSentRequest()) == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull(sent);
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.scene);
        byte[] card = ((WXImageObject) sent.message.mediaObject).imageData;
        Bitmap bitmap = BitmapFactory.decodeByteArray(card, 0, card.length);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String qr = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertTrue(qr, qr.startsWith(pocket.url + "?&share_uid=" + ME + "&share_from=hall&"));
    }
}
