/*
 * Shares a web article to the WeChat timeline. It checks the WeChat state, loads the picture at
 * 100 by 100, fills the newshare entity and passes it to WxShareHelper. It follows the same path
 * as WeixinFriendShare except for the final share argument and the absence of dispatcher events.
 */
package com.quavatro.cyvozo.webkit.share.platform;

import android.app.Activity;
import android.graphics.Bitmap;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.mechanism.bitmap.BitmapUtils;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.WxShareHelper;

public class WeixinTimelineShare {
    public void share(Activity activity, ShareEntity shareEntity, final ShareListener listener) {
        if (shareEntity != null) {
            // A null entity is ignored; the entity's content becomes the shared description.
            shareArticle(activity, shareEntity.title, shareEntity.content, shareEntity.imgUrl, shareEntity.url);
        }
    }

    private void shareArticle(final Activity context, final String title, final String content, final String picurl,
            final String url) {
        int installState = WxShareHelper.checkWxState();
        // Both -1 and 0 only show a toast here, with no MessageDispatcher event; any other state
        // proceeds to share.
        switch (installState) {
            case -1:
                ToastUtils.show(ResourceUtils.getString(R.string.share_not_install_tip));
                break;

            case 0:
                ToastUtils.show(ResourceUtils.getString(R.string.share_not_install_tip));
                break;

            default:
                BitmapUtils.loadBitmap(picurl, 100, 100, new BitmapUtils.BitmapLoadListener() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        com.quavatro.cyvozo.mechanism.newshare.entity.ShareEntity shareData = new com.quavatro.cyvozo.mechanism.newshare.entity.ShareEntity();
                        shareData.description = content;
                        shareData.title = title;
                        shareData.url = url;
                        shareData.image = bitmap;

                        // The last argument, 1, is what separates this from the friend share,
                        // which passes 0.
                        WxShareHelper.getInstance(context).share(context, shareData, 1, 1);
                    }
                });
                break;
        }
    }
}
