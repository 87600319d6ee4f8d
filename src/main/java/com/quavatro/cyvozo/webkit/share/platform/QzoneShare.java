/*
 * Builds a Bundle of Qzone share parameters from a ShareEntity and sends it with the Tencent SDK
 * directly, without a helper. The SDK result is relayed to the ShareCallback. Unlike QqShare, the
 * toasts are shown only when a listener is present, so passing null shares silently. A null entity
 * returns before any SDK call.
 */
package com.quavatro.cyvozo.webkit.share.platform;

import android.app.Activity;
import android.os.Bundle;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QzoneShare {
    public void shareToQzone(Activity activity, ShareEntity shareEntity, final ShareCallback listener) {
        if (null == shareEntity) return;

        // The Bundle keys are the names that Tencent.shareToQzone reads, so they must keep this
        // exact spelling.
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareEntity.title);
        params.putString("summary", shareEntity.content);
        params.putString("targetUrl", shareEntity.url);
        // The "imageUrl" key takes a list, so the single image URL is wrapped in a one-element
        // list. A null imgUrl still gives a list holding one null.
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(shareEntity.imgUrl);
        params.putStringArrayList("imageUrl", imageUrls);
        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        tencent.logout(activity);
        // The result listener goes to the SDK here. The outcome arrives later through one of the
        // three methods below.
        tencent.shareToQzone(activity, params, new IUiListener() {
            public void onComplete(Object object) {
                // The toast sits inside the null check, so with no listener the user gets no
                // feedback.
                if (listener != null) {
                    listener.onComplete(object);
                    ToastUtil.show(AppContexts.getString(R.string.share_success));
                }
            }

            public void onError(UiError error) {
                if (listener != null) {
                    listener.onError(error.errorCode);
                    ToastUtil.show(AppContexts.getString(R.string.share_failure));
                }
            }

            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                    ToastUtil.show(AppContexts.getString(R.string.share_cancel));
                }
            }
        });
    }
}
