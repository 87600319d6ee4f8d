/*
 * Shares a link to Sina Weibo as an image post whose text is the title followed by the url. It
 * first checks that the Weibo client is installed, then reads a stored OAuth2 token. With a valid
 * session it loads the image and shares right away. Otherwise it runs SSO authorization, stores
 * the new token and shares from the auth callback. A cancelled or failed authorization is reported
 * through MessageDispatcher events with code 50001.
 */
package com.quavatro.cyvozo.webkit.share.platform;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.mechanism.bitmap.BitmapUtils;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.WeiboTokenStore;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.SinaSsoHandler;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.SinaWeiboManager;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.WeiboAuthListener;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;

public class SinaWeiboShare {
    private final SinaSsoHandler ssoHandler;

    public SinaWeiboShare(SinaSsoHandler ssoHandler) {
        this.ssoHandler = ssoHandler;
    }

    public void share(final Activity activity, final ShareEntity shareEntity, final ShareListener listener) {
        // A null entity or activity makes the call a silent no-op, with no toast and no event.
        if (shareEntity != null && activity != null) {

            // With no SSO handler nothing happens either, because both the install check and the
            // authorization go through it.
            if (ssoHandler != null) {
                boolean isWeiboInstalled = ssoHandler.isWeiboInstalled();
                // A missing client only gets a toast; no dispatcher event is sent on this path.
                if (!isWeiboInstalled) {
                    ToastUtils.show(ResourceUtils.getString(R.string.share_sina_not_install_tip));
                } else {
                    // This is the token saved by an earlier authorization; a valid session skips
                    // the SSO round trip entirely.
                    Oauth2AccessToken accessToken = WeiboTokenStore.read(activity);
                    boolean isAuthorizedAbstract = accessToken.isSessionValid();
                    if (isAuthorizedAbstract) {
                        // The share runs inside the load callback, so it happens only once the
                        // bitmap has been delivered.
                        BitmapUtils.loadBitmap(shareEntity.imgUrl, new BitmapUtils.BitmapLoadListener() {
                            @Override
                            public void onLoaded(Bitmap bitmap) {
                                // Title and url are joined with no separator: title "Hi" and url
                                // "u1" give the post text "Hiu1".
                                SinaWeiboManager.getInstance()
                                        .shareImage(activity, shareEntity.title + shareEntity.url, bitmap);
                            }
                        });
                    } else {
                        ssoHandler.authorize(new WeiboAuthListener() {
                            @Override
                            public void onComplete(Bundle values) {
                                // The token is parsed from the auth result bundle; if its session
                                // is invalid, the callback ends silently with no toast, event or
                                // share.
                                Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
                                if (accessToken.isSessionValid()) {
                                    // The token is persisted before sharing so that the next
                                    // share() call takes the already-authorized branch above.
                                    WeiboTokenStore.write(activity, accessToken);
                                    ToastUtils.show(ResourceUtils.getString(R.string.share_auth_success));
                                    BitmapUtils.loadBitmap(shareEntity.imgUrl, new BitmapUtils.BitmapLoadListener() {
                                        @Override
                                        public void onLoaded(Bitmap bitmap) {
                                            SinaWeiboManager.getInstance()
                                                    .shareImage(activity, shareEntity.title + shareEntity.url, bitmap);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onCancel() {
                                ToastUtils.show(ResourceUtils.getString(R.string.share_auth_cancel));

                                // Sent with the same 50001 code as the exception path, but with 2
                                // instead of 4 as the second argument.
                                MessageDispatcher.getInstance()
                                        .dispatch(50001, 2, 0,
                                                "没有验证-验证完后分享-取消分享");
                            }

                            @Override
                            public void onWeiboException(WeiboException exception) {
                                // Unlike a cancel, an auth exception shows no toast; only this
                                // event carries the exception text, appended to the message.
                                MessageDispatcher.getInstance()
                                        .dispatch(50001, 4, 0,
                                                "发生异常:" + exception);
                            }
                        });
                    }
                }
            }
        }
    }
}
