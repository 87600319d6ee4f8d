/*
 * Exercises ShareClient's static message builders and its share flow under Robolectric, where none
 * of the target apps is installed. The builders are checked for the fields each target gets from a
 * ThumbShareParam or an ImageShareParam. The share flow goes through the global client from
 * ShareClients, and its listener records each start and each completion, as a code plus the
 * target, in events. For SINA the client starts SinaAssistActivity for a result, and the test
 * feeds results back through onActivityResult to show how the error-code extra, or its absence,
 * maps to the completion code.
 */
package com.quavatro.cyvozo.base.share.core;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.quavatro.cyvozo.base.share.core.shareparam.ImageShareParam;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareImage;
import com.quavatro.cyvozo.base.share.core.shareparam.ThumbShareParam;
import com.quavatro.cyvozo.base.share.core.thirdpartyentryui.SinaAssistActivity;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.mechanism.newshare.ShareClients;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing a room page to WeChat, QQ, Qzone and Weibo through the app's share client: what it builds
 * for each app, and how each app's answer reaches the listener (200 success, 201 cancel, else error).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareClientTest {

    private Activity activity;
    private ShareClient client;
    /**
     * Entries read "start TARGET" or "CODE TARGET", in call order; tests read the first entries or
     * the last one.
     */
    private final List<String> events = new ArrayList<>();
    private final ShareListener.ShareCallback listener = new ShareListener.ShareCallback() {
        @Override
        public void onStart(ShareTarget target) {
            events.add("start " + target);
        }

        @Override
        protected void onComplete(ShareTarget target, int code, Throwable error) {
            // The error is not recorded; only the code and the target are.
            events.add(code + " " + target);
        }
    };

    @Before
    public void setUp() {
        ResourceUtils.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        client = ShareClients.getGlobalShareClient();
    }

    /**
     * Each call builds a new page parameter with a 300 by 300 thumbnail, so no test shares state
     * through it.
     */
    private static ThumbShareParam roomPage() {
        ThumbShareParam param = new ThumbShareParam("Evening songs", "Come and listen with me", "https://h5.example/live/501");
        param.setThumb(new ShareImage(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        return param;
    }

    @Test
    public void weChatMessageIsTheRoomPageWithItsThumbnail() {
        Bitmap thumb = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // A page shared to a WEIXIN session carries the URL as a webpage object, the title and
        // description as given, and thumbnail bytes.
        WXMediaMessage session = ShareClient.buildWxMessage(ShareTarget.WEIXIN, roomPage(), thumb);
        assertEquals("https://h5.example/live/501", ((WXWebpageObject) session.mediaObject).webpageUrl);
        assertEquals("Evening songs", session.title);
        assertEquals("Come and listen with me", session.description);
        assertNotNull(session.thumbData);

        // moments show the title alone, so it carries the content
        WXMediaMessage moments = ShareClient.buildWxMessage(ShareTarget.WEIXIN_MONMENT, roomPage(), thumb);
        assertEquals("Come and listen with me", moments.title);

        // With a bitmap an image param becomes an image object; with a null bitmap it falls back
        // to a text object carrying the second constructor argument.
        ImageShareParam picture = new ImageShareParam("", "screenshot", "");
        assertTrue(ShareClient.buildWxMessage(ShareTarget.WEIXIN, picture, thumb).mediaObject instanceof WXImageObject);
        WXMediaMessage text = ShareClient.buildWxMessage(ShareTarget.WEIXIN, picture, null);
        assertEquals("screenshot", ((WXTextObject) text.mediaObject).text);
    }

    @Test
    public void weChatMissingOnTheDeviceEndsTheShareInAnError() {
        // WEIXIN cannot be reached on this device, so the share completes with 202 right after its
        // start; events is new for each test, so these are entries 0 and 1.
        client.share(activity, ShareTarget.WEIXIN, roomPage(), listener);
        assertEquals("start WEIXIN", events.get(0));
        assertEquals("202 WEIXIN", events.get(1));
    }

    @Test
    public void qqGetsTheSdkKeysAndItsAnswerReachesTheListener() {
        // A page shared to QQ gets req_type 1, with the title, the target URL and the image URL
        // under these keys.
        Bundle qq = ShareClient.buildQqParams(ShareTarget.QQ, roomPage(), "https://img.example/a.jpg", false);
        assertEquals(1, qq.getInt("req_type"));
        assertEquals("Evening songs", qq.getString("title"));
        assertEquals("https://h5.example/live/501", qq.getString("targetUrl"));
        assertEquals("https://img.example/a.jpg", qq.getString("imageUrl"));

        Bundle qzone = ShareClient.buildQqParams(ShareTarget.QZONE, roomPage(), "https://img.example/a.jpg", false);
        // For QZONE the image URL is sent as a string list rather than a single string.
        assertEquals("https://img.example/a.jpg", qzone.getStringArrayList("imageUrl").get(0));

        ImageShareParam picture = new ImageShareParam("", "screenshot", "");
        // An image param with a local path and the last argument true gives req_type 5.
        assertEquals(5, ShareClient.buildQqParams(ShareTarget.QQ, picture, "/data/shot.png", true).getInt("req_type"));

        // QQ is not on this device: its SDK answers with an error
        client.share(activity, ShareTarget.QQ, roomPage(), listener);
        assertEquals("202 QQ", events.get(events.size() - 1));
    }

    @Test
    public void weiboShareRunsInTheAssistScreenAndItsResultEndsTheShare() {
        client.share(activity, ShareTarget.SINA, roomPage(), listener);
        // A SINA share does not complete directly: it starts the assist screen for a result under
        // REQUEST_CODE_SINA.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SinaAssistActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(ShareClient.REQUEST_CODE_SINA, started.requestCode);

        // Weibo is not on this device: the assist screen ends with the error status
        SinaAssistActivity assist = Robolectric.buildActivity(SinaAssistActivity.class, started.intent).create().get();
        assertTrue(assist.isFinishing());
        Intent result = shadowOf(assist).getResultIntent();
        assertEquals(202, result.getIntExtra("extra_share_error_code", 0));
        // The result code passed is RESULT_OK, yet the completion is 202, so the code comes from
        // the extra, not from the result code.
        client.onActivityResult(activity, started.requestCode, Activity.RESULT_OK, result);
        assertEquals("202 SINA", events.get(events.size() - 1));

        // a success status from the assist screen, and a screen closed without any
        client.share(activity, ShareTarget.SINA, roomPage(), listener);
        client.onActivityResult(activity, ShareClient.REQUEST_CODE_SINA, Activity.RESULT_OK,
                new Intent().putExtra("extra_share_error_code", 200));
        assertEquals("200 SINA", events.get(events.size() - 1));
        client.share(activity, ShareTarget.SINA, roomPage(), listener);
        client.onActivityResult(activity, ShareClient.REQUEST_CODE_SINA, Activity.RESULT_CANCELED, null);
        assertEquals("201 SINA", events.get(events.size() - 1));
    }

    @Test
    public void copyLinkPutsThePageOnTheClipboard() {
        client.share(activity, ShareTarget.COPY_LINK, roomPage(), listener);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://h5.example/live/501", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("200 COPY_LINK", events.get(events.size() - 1));

        // An image param with an empty link has nothing to copy, so the share ends in 202.
        client.share(activity, ShareTarget.COPY_LINK, new ImageShareParam("", "no link", ""), listener);
        assertEquals("202 COPY_LINK", events.get(events.size() - 1));
    }
}
