/*
 * Builds a GiftContributorShareDialog from one of two fixed share-channel lists, then fetches
 * share info for a contributor. A request through DynamicNetManager returns a share address.
 * handleResponse appends the contributor's query values to it to form shareUrl, and for H5 shares
 * it also hands a ThumbShareParam to the dialog. The response arrives asynchronously, so
 * getShareUrl returns null and the dialog has no H5 data until a successful, non-null reply has
 * been handled. applyShareParam sets the dialog's data and rewires its buttons directly.
 */
package com.quavatro.cyvozo.newcontributor.widget.share;

import android.app.Activity;
import android.view.View;

import com.quavatro.cyvozo.base.share.core.shareparam.ShareImage;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParam;
import com.quavatro.cyvozo.base.share.core.shareparam.ThumbShareParam;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.newcontributor.entity.DynamicShareEntity;
import com.quavatro.cyvozo.newcontributor.normalcontributor.bean.ShareContributorBean;
import com.quavatro.cyvozo.widget.shareitem.CopyLinkShareItem;
import com.quavatro.cyvozo.widget.shareitem.GeneratePicShareItem;
import com.quavatro.cyvozo.widget.shareitem.QqShareItem;
import com.quavatro.cyvozo.widget.shareitem.QzoneShareItem;
import com.quavatro.cyvozo.widget.shareitem.SavePicShareItem;
import com.quavatro.cyvozo.widget.shareitem.ShareItem;
import com.quavatro.cyvozo.widget.shareitem.SinaWeiboShareItem;
import com.quavatro.cyvozo.widget.shareitem.WeixinMomentsShareItem;
import com.quavatro.cyvozo.widget.shareitem.WeixinShareItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import rx.Subscriber;

public class ShareDialogHelper {

    private GiftContributorShareDialog shareDialog;

    private String shareUrl;

    /**
     * Lists seven channels in display order; the grid shows them in this order.
     */
    public static ShareDialogHelper createAllChannelShare(Activity context, ShareContributorBean data) {
        final List<ShareItem> supportedShareChannels = Arrays.asList(
                new SinaWeiboShareItem(), //新浪微博
                new WeixinShareItem(), //微信
                new WeixinMomentsShareItem(), //微信朋友圈
                new QqShareItem(), //QQ
                new QzoneShareItem(), //QQ空间
                new CopyLinkShareItem(), //复制链接
                new GeneratePicShareItem()
        );
        return new ShareDialogHelper(context, supportedShareChannels, data);
    }

    /**
     * Uses the local Sina and moments items, which copy the target URL into the share content
     * before sharing.
     */
    public static ShareDialogHelper createH5ChannelShare(Activity context, ShareContributorBean data) {
        final List<ShareItem> supportedShareChannels = Arrays.asList(
                new SinaShareItem(), //新浪微博
                new WeixinShareItem(), //微信
                new WechatMomentShareItem(), //微信朋友圈
                new SavePicShareItem() //保存图片
        );
        return new ShareDialogHelper(context, supportedShareChannels, data);
    }

    private ShareDialogHelper(Activity context, List<ShareItem> supportedShareChannels, ShareContributorBean data) {
        // The dialog starts with null share data, so its onCreate buttons share nothing until data
        // is set.
        shareDialog = new GiftContributorShareDialog(context, supportedShareChannels, null, data);
    }

    public void setOnItemClickListener(GiftContributorShareDialog.OnItemClickListener listener) {
        this.shareDialog.setOnItemClickListener(listener);
    }

    /**
     * Does nothing when shareUserMode is null; otherwise userModel must be non-null because its
     * nick and id are read. The request type is passed as 7.
     */
    public void shareContributor(boolean isShareH5, String type, UserModel shareUserMode, UserModel userModel) {
        if (shareUserMode != null) {
            loadShareEntity(isShareH5, 7, String.valueOf(shareUserMode.id),
                    shareUserMode.nick, userModel.nick, userModel.id, shareUserMode.getPortrait(), shareUserMode.level, type, shareUserMode.gender);
        }
    }

    private void loadShareEntity(final boolean isShareH5, int type, final String creator, final String creator_name, final String user_name, final int uid, final String portrait, final int level, final String contributorType, final int sex) {

        // Errors and completion are ignored, so a failed request leaves shareUrl and the dialog
        // data unchanged.
        DynamicNetManager.requestDynamicShare(type, creator, creator_name, user_name).subscribe(new Subscriber<BeanResponse<DynamicShareEntity>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(BeanResponse<DynamicShareEntity> inkeDefault) {
                handleResponse(inkeDefault);
            }

            private void handleResponse(BeanResponse<DynamicShareEntity> inkeDefault) {
                final String thePortrait = ImageUrlBuilder.toAbsoluteUrl(portrait);
                DynamicShareEntity data = null;
                // Only a successful response with non-null data updates any state.
                if (inkeDefault != null && inkeDefault.isSuccess()) {
                    data = inkeDefault.getData();
                }
                if (data != null) {
                    try {
                        URLEncoder.encode(creator_name, "utf-8");
                        URLEncoder.encode(portrait, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // share_addr is used with no separator added, so it must already end with a
                    // query separator; for example, creator "123", uid 45 and type "week" append
                    // "id=123&uid=45&type=week".
                    shareUrl = data.share_addr + "id=" + creator + "&uid=" + uid + "&type=" + contributorType;
                    // Only H5 shares get a ThumbShareParam; otherwise only shareUrl is set.
                    if (isShareH5) {
                        ThumbShareParam shareParamWebPage = new ThumbShareParam();
                        shareParamWebPage.setTargetUrl(shareUrl);
                        shareParamWebPage.setTitle(data.title);
                        shareParamWebPage.setContent(data.content);
                        // The thumbnail uses the absolute portrait URL computed above.
                        shareParamWebPage.setThumb(new ShareImage(thePortrait));
                        shareDialog.setShareData(shareParamWebPage);
                    }

                }
            }
        });
    }

    public void show() {
        // Skips show() while the dialog is already visible.
        if (!shareDialog.isShowing()) {
            shareDialog.show();
        }
    }

    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * Returns null until the dialog's onCreate has run, because the container is assigned there.
     */
    public View getShareView() {
        return shareDialog.getShareContainer();
    }

    /**
     * 设置并绑定数据
     * @param shareParam 分享信息
     */
    public void applyShareParam(ShareParam shareParam) {
        //设置分享信息
        shareDialog.setShareData(shareParam);

        //绑定按钮
        shareDialog.bindShareItems(shareParam);
    }
}
