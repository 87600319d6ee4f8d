/*
 * Shares a web article to a WeChat contact. It checks the WeChat state and, when sharing is
 * possible, loads the picture at 100 by 100. It then copies the title, content, url and that
 * bitmap into the newshare entity and hands it to WxShareHelper. When sharing is blocked, it shows
 * a toast and dispatches an event with code 50000.
 */
package com.quavatro.cyvozo.webkit.share.platform;

import android.app.Activity;
import android.graphics.Bitmap;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.mechanism.bitmap.BitmapUtils;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.WxShareHelper;

public class WeixinFriendShare {
    public void share(Activity activity, ShareEntity shareEntity, final ShareListener listener) {
        if (shareEntity != null) {
            // Only a non-null entity goes ahead; its content field becomes the WeChat description.
            shareArticle(activity, shareEntity.title, shareEntity.content, shareEntity.imgUrl, shareEntity.url);
        }
    }

    private void shareArticle(final Activity context, final String title, final String content, final String picurl,
            final String url) {
        int installState = WxShareHelper.checkWxState();
        // -1 and 0 both block sharing and show the same toast but dispatch different messages; any
        // other value is treated as ready to share.
        switch (installState) {
            case -1:
                ToastUtils.show(ResourceUtils.getString(R.string.share_not_install_tip));
                MessageDispatcher.getInstance().dispatch(50000, 4, 0, "微信不支持此操作");
                break;
            case 0:
                ToastUtils.show(ResourceUtils.getString(R.string.share_not_install_tip));
                MessageDispatcher.getInstance().dispatch(50000, 4, 0, "微信没有安装");
                break;

            default:
                BitmapUtils.loadBitmap(picurl, 100, 100, new BitmapUtils.BitmapLoadListener() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        // The name is fully qualified because the unqualified ShareEntity in this
                        // package is a different type with imgUrl and content fields.
                        com.quavatro.cyvozo.mechanism.newshare.entity.ShareEntity shareData = new com.quavatro.cyvozo.mechanism.newshare.entity.ShareEntity();
                        shareData.description = content;
                        shareData.title = title;
                        shareData.url = url;
                        shareData.image = bitmap;

                        // The last argument, 0, is the only argument that differs from
                        // WeixinTimelineShare, which passes 1 here.
                        WxShareHelper.getInstance(context).share(context, shareData, 1, 0);
                    }
                });
                break;
        }

    }
}
