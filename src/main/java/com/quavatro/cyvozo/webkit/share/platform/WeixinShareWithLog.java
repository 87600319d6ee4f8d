/*
 * Works like WeixinShare. It checks the WeChat state, loads the image at 100×100 and sends a
 * newshare ShareEntity through WxShareHelper from the load callback. When WeChat cannot be used,
 * it also posts a message through MessageDispatcher next to the toast. The two failure states post
 * different text with the same leading arguments. A null entity does nothing.
 */
package com.quavatro.cyvozo.webkit.share.platform;

import android.app.Activity;
import android.graphics.Bitmap;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.mechanism.bitmap.BitmapUtils;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.WxShareHelper;

public class WeixinShareWithLog {
    public void share(Activity activity, ShareEntity shareEntity, ShareCallback listener) {
        if (shareEntity != null) {
            shareToWeixin(activity, shareEntity.title, shareEntity.content, shareEntity.imgUrl, shareEntity.url);
        }
    }

    private void shareToWeixin(final Activity context, final String title, final String content, final String picurl, final String url) {
        switch (WxShareHelper.checkWxState()) {
            case -1:
                ToastUtil.show(AppContexts.getString(R.string.share_not_install_tip));
                // State -1 posts this text. State 0 below posts a different text, so receivers can
                // tell the two cases apart.
                MessageDispatcher.getInstance().postMessage(50000, 4, 0, "微信不支持此操作");
                break;
            case 0:
                ToastUtil.show(AppContexts.getString(R.string.share_not_install_tip));
                MessageDispatcher.getInstance().postMessage(50000, 4, 0, "微信没有安装");
                break;
            default:
                BitmapUtils.loadBitmap(picurl, 100, 100, new BitmapUtils.BitmapLoadCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap, String loadedUrl) {
                        // Fully qualified to avoid this package's ShareEntity. Only the
                        // description, title, URL and image are filled.
                        com.quavatro.cyvozo.mechanism.newshare.entity.ShareEntity entity = new com.quavatro.cyvozo.mechanism.newshare.entity.ShareEntity();
                        entity.description = content;
                        entity.title = title;
                        entity.url = url;
                        entity.image = bitmap;
                        // Unlike WeixinShare, which passes 1, this call passes 0 as the last
                        // argument. Everything else is the same.
                        WxShareHelper.getInstance(context).share(context, entity, 1, 0);
                    }
                });
                break;
        }
    }
}
