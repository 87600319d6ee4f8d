/*
 * Sends a web page's share data to QQ through QqShareHelper and reports the SDK's result back. The
 * anonymous IUiListener first passes each outcome to the optional ShareCallback, then shows a
 * success, failure or cancel toast. The toast appears whether or not a callback was given. A null
 * entity makes share do nothing, so no callback or toast fires.
 */
package com.quavatro.cyvozo.webkit.share.platform;

import android.app.Activity;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.mechanism.thirdpart.qq.QqShareHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QqShare {
    public void share(Activity activity, ShareEntity shareEntity, final ShareCallback listener) {
        if (null != shareEntity) {
            // Title, content, page URL and image URL go to the helper unchanged, so a null field
            // reaches the SDK as null.
            QqShareHelper.getInstance()
                    .share(activity, false, shareEntity.title, shareEntity.content, shareEntity.url,
                            shareEntity.imgUrl, new IUiListener() {
                        public void onComplete(Object object) {
                            if (listener != null) {
                                listener.onComplete(object);
                            }
                            ToastUtil.show(AppContexts.getString(R.string.share_success));
                        }

                        public void onError(UiError e) {
                            if (listener != null) {
                                // Only the numeric error code reaches the callback; the rest of
                                // the UiError is not passed on.
                                listener.onError(e.errorCode);
                            }
                            ToastUtil.show(AppContexts.getString(R.string.share_failure));
                        }

                        public void onCancel() {
                            if (listener != null) {
                                listener.onCancel();
                            }
                            ToastUtil.show(AppContexts.getString(R.string.share_cancel));
                        }
                    });
        }
    }
}
