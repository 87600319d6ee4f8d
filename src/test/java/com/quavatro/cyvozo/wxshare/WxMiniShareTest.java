package com.quavatro.cyvozo.wxshare;

import android.app.Application;
import android.graphics.Bitmap;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The mini-program share of a live (what the room's WeChat share sends when the switch is on): one
 * request to the WeChat session whose mini program opens the live, with the web page as fallback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WxMiniShareTest {

    @Test
    public void liveShareSendsTheMiniProgramOfTheLiveToTheSession() {
        ResourceUtils.init(RuntimeEnvironment.getApplication());
        final List<BaseReq> sent = new ArrayList<>();
        // The proxy records the argument of sendReq and returns true. Every other method returns
        // false, 0 or null according to its return type, because returning null from a boolean or
        // int method of a proxy throws.
        IWXAPI wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if ("sendReq".equals(method.getName())) {
                        sent.add((BaseReq) args[0]);
                        return true;
                    }
                    return method.getReturnType() == boolean.class ? Boolean.FALSE
                            : method.getReturnType() == int.class ? 0 : null;
                });

        WxMiniShare.LiveShareParams params = new WxMiniShare.LiveShareParams();
        params.uid = 501;
        params.liveId = "9001";
        params.title = "Evening songs";
        params.content = "Come and listen";
        params.webShareUrl = "https://h5.example/live/9001";
        // A 300 x 240 bitmap; the test only checks that some thumbnail bytes come out, not their
        // size.
        params.thumb = Bitmap.createBitmap(300, 240, Bitmap.Config.ARGB_8888);
        WxMiniShare.shareLive(wxApi, params);

        assertEquals(1, sent.size());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("Evening songs", req.message.title);
        assertEquals("Come and listen", req.message.description);
        assertTrue(req.message.thumbData.length > 0);
        WXMiniProgramObject mini = (WXMiniProgramObject) req.message.mediaObject;
        assertEquals("https://h5.example/live/9001", mini.webpageUrl);
        // The path is passed as the assertion message so a failure shows it. share_uid must be
        // present, but its value is not checked.
        assertTrue(mini.path, mini.path.contains("uid=501&liveid=9001&share_uid="));
    }
}
