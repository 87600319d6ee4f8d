/*
 * Entry point for Sina Weibo login, user lookup and image sharing. A lazily created singleton
 * keeps the SsoHandler from its latest authorize call in a public field. The static
 * authorizeIfNeeded instead uses a handler the caller supplies and stores a valid token through
 * WeiboTokenStore. requestUserInfo reads that stored token and queries the user through
 * WeiboUsersApi, while shareImage passes the text and bitmap to the app's global share client.
 */
package com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.share.core.ShareTarget;
import com.quavatro.cyvozo.base.share.core.shareparam.ImageShareParam;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareImage;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.mechanism.newshare.ShareClients;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.share.WbShareHandler;

public class SinaWeiboManager {

    private static SinaWeiboManager instance = null;
    public SsoHandler ssoHandler = null;

    private SinaWeiboManager() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized SinaWeiboManager getInstance() {
        if (instance == null)
            instance = new SinaWeiboManager();
        return instance;
    }

    public static void authorizeIfNeeded(final Activity context, SsoHandler mSsoHandler) {
        // Authorization starts only when the stored token is not a valid session. With a valid
        // one, the method returns without a toast or any callback.
        if (!WeiboTokenStore.read(context).isSessionValid()) {
            mSsoHandler
                    .authorize(new WeiboAuthListener() {
                        @Override
                        public void onComplete(Bundle values) {
                            Oauth2AccessToken accessToken =
                                    Oauth2AccessToken.parseAccessToken(values);
                            // A token parsed from the returned bundle can still be invalid. In
                            // that case a failure toast is shown, with the bundle's "code" value
                            // appended on a new line when present, and nothing is stored.
                            if (accessToken.isSessionValid()) {
                                WeiboTokenStore.write(context, accessToken);
                                ToastUtils.show(AppContextUtils.getString(R.string.share_auth_success));
                            } else {
                                String code = values.getString("code");
                                String message = AppContextUtils.getString(R.string.share_auth_failure);
                                if (!TextUtils.isEmpty(code)) message = message + "\nObtained the code: " + code;
                                ToastUtils.show(message);
                            }
                        }

                        @Override
                        public void onCancel() {
                            ToastUtils.show(AppContextUtils.getString(R.string.share_auth_cancel));
                        }

                        @Override
                        public void onWeiboException(WeiboException e) {
                            ToastUtils.show(AppContextUtils.getString(R.string.share_auth_failure));

                        }
                    });
        }
    }

    /**
     * With a null activity nothing happens: no handler is created and the listener is never
     * called. Otherwise the new handler replaces the one in ssoHandler.
     */
    public void authorize(Activity context, WeiboAuthListener loginListener) {
        if (context != null) {
            ssoHandler = new SsoHandler(context);
            ssoHandler.authorize(loginListener);
        }
    }

    public void requestUserInfo(Context context, long uid, RequestListener listener) {
        Oauth2AccessToken accessToken =
                WeiboTokenStore.read(context);

        WeiboUsersApi userApi = new WeiboUsersApi(context, "YOUR_WEIBO_APP_KEY", accessToken);
        userApi.fetchUser(uid, listener);
    }

    public void shareImage(final Activity context, String content, Bitmap bitmap) {
        WbShareHandler mWeiboShareAPI = new WbShareHandler(context);
        mWeiboShareAPI.registerApp();

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = content;
        weiboMessage.textObject = textObject;

        ImageObject imageObject = new ImageObject();
        BitmapDrawable bd = new BitmapDrawable(context.getResources(), bitmap);
        imageObject.setImageObject(bd.getBitmap());
        weiboMessage.imageObject = imageObject;

        ShareImage image = new ShareImage(bitmap);

        ImageShareParam param = new ImageShareParam();
        param.setContent(content);
        param.setImage(image);

        // The share goes through the global share client with the SINA target. It carries the
        // content and a ShareImage that wraps the same bitmap, and it passes a null callback.
        ShareClients.getGlobalShareClient().share(context, ShareTarget.SINA, param, null);
    }
}
