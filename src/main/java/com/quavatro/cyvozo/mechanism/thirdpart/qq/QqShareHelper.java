/*
 * Lazily created singleton that starts QQ and Qzone shares. Each method packs the title, summary,
 * target URL and image into a Bundle and creates a Tencent instance for the given activity. It
 * then posts the SDK share call to a Handler, so the call runs on a later pass of that handler's
 * looper. shareType records which kind was started last, 0 for QQ and 1 for Qzone, and every
 * caller of the single instance shares it.
 */
package com.quavatro.cyvozo.mechanism.thirdpart.qq;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class QqShareHelper {

    /**
     * Built with no Looper argument, so it binds to the looper of the thread whose getInstance
     * call creates the singleton, and that thread must have one; the posted share calls run there.
     */
    private Handler handler = new Handler();

    private static QqShareHelper instance = null;

    public int shareType = 0;

    public static synchronized QqShareHelper getInstance() {
        if (instance == null) {
            instance = new QqShareHelper();
        }
        return instance;
    }

    public void share(final Activity context, boolean isLocalImg, String title, String summary, String targetUrl, String imageUrl, IUiListener qqShareListener) {
        shareType = 0;
        final Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("targetUrl", targetUrl);
        params.putString("summary", summary);
        // isLocalImg picks the key: a local file path goes under imageLocalUrl and a remote
        // address under imageUrl.
        params.putString(isLocalImg ? "imageLocalUrl" : "imageUrl", imageUrl);

        final Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        tencent.logout(context);
        handler.post(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQQ(context, params, qqShareListener);
            }
        });
    }

    /**
     * A web page with its picture to Qzone: Qzone takes the picture as a list of URLs. shareType 1
     * tells the result listeners that the answer is Qzone's.
     */
    public void shareToQzone(final Activity context, String title, String summary, String targetUrl, String imageUrl, IUiListener qqShareListener) {
        shareType = 1;
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        ArrayList<String> imageUrls = new ArrayList<>();
        if (imageUrl != null) {
            imageUrls.add(imageUrl);
        }
        params.putStringArrayList("imageUrl", imageUrls);

        final Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        handler.post(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQzone(context, params, qqShareListener);
            }
        });
    }
}
