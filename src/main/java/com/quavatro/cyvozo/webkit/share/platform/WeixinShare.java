/*
 * Shares a link to WeChat. It first asks WxShareHelper for the WeChat state and shows a "not
 * installed" toast when WeChat cannot be used. Otherwise it loads the image at 100×100 and builds
 * the newshare ShareEntity inside the load callback, then hands that entity to WxShareHelper. A
 * null entity does nothing.
 */
package com.quavatro.cyvozo.webkit.share.platform;

import android.app.Activity;
import android.graphics.Bitmap;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.mechanism.bitmap.BitmapUtils;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.WxShareHelper;

public class WeixinShare {
    public void share(Activity activity, ShareEntity shareEntity, ShareCallback listener) {
        if (shareEntity != null) {
            shareToWeixin(activity, shareEntity.title, shareEntity.content, shareEntity.imgUrl, shareEntity.url);
        }
    }

    private void shareToWeixin(final Activity context, final String title, final String content, final String picurl, final String url) {
        // Results -1 and 0 both end in the same toast and no share. Any other value goes on to
        // load the image.
        switch (WxShareHelper.checkWxState()) {
            case -1:
                ToastUtil.show(AppContexts.getString(R.string.share_not_install_tip));
                break;
            case 0:
                ToastUtil.show(AppContexts.getString(R.string.share_not_install_tip));
                break;
            default:
                // The share call sits in the load callback, so it is sent only once BitmapUtils
                // reports back. If the load never reports back, nothing is shared.
                BitmapUtils.loadBitmap(picurl, 100, 100, new BitmapUtils.BitmapLoadCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap, String loadedUrl) {
                        // The name is fully qualified because it clashes with this package's
                        // ShareEntity, which is a different type.
                        com.quavatro.cyvozo.mechanism.newshare.entity.ShareEntity entity = new com.quavatro.cyvozo.mechanism.newshare.entity.ShareEntity();
                        entity.description = content;
                        entity.title = title;
                        entity.url = url;
                        entity.image = bitmap;
                        // Same call as in WeixinShareWithLog except for the last argument, 1 here
                        // and 0 there.
                        WxShareHelper.getInstance(context).share(context, entity, 1, 1);
                    }
                });
                break;
        }
    }
}
