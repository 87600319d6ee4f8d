/*
 * Builds a share dialog for a contributor list with one of two fixed channel sets, fetches share
 * text for a given user from the network, and fills the dialog with a web-page share built from
 * the reply. The static factories choose the channels, and the private constructor creates the one
 * dialog that every later call works on. share() starts an asynchronous fetch, and only a
 * successful reply sets shareUrl and, when isH5 is true, the dialog's share data. Until such a
 * reply arrives, getShareUrl returns null. shareWith lets a caller supply its own data and bind
 * item clicks directly.
 */
package com.quavatro.cyvozo.newcontributor.widget.share;

import android.app.Activity;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareImage;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParam;
import com.quavatro.cyvozo.base.share.core.shareparam.ThumbShareParam;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.newcontributor.entity.DynamicShareEntity;
import com.quavatro.cyvozo.newcontributor.normalcontributor.bean.ShareContributorBean;
import com.quavatro.cyvozo.widget.share.CopyLinkShareItem;
import com.quavatro.cyvozo.widget.share.GeneratePicShareItem;
import com.quavatro.cyvozo.widget.share.QqShareItem;
import com.quavatro.cyvozo.widget.share.QzoneShareItem;
import com.quavatro.cyvozo.widget.share.SavePicShareItem;
import com.quavatro.cyvozo.widget.share.ShareItem;
import com.quavatro.cyvozo.widget.share.SinaWeiboShareItem;
import com.quavatro.cyvozo.widget.share.WeixinMomentShareItem;
import com.quavatro.cyvozo.widget.share.WeixinShareItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import rx.Subscriber;

public class ContributorShareController {
    /**
     * Set only from a successful reply and overwritten by each later one.
     */
    private String shareUrl;
    private GiftContributorShareDialog shareDialog;


    /**
     * Seven channels: Weibo, WeChat, Moments, QQ, Qzone, copy link and generate picture, all from
     * the common widget share items.
     */
    public static ContributorShareController createFullChannels(Activity context, ShareContributorBean bean) {
        List<ShareItem> channels = Arrays.asList(new SinaWeiboShareItem(),
                new WeixinShareItem(),
                new WeixinMomentShareItem(),
                new QqShareItem(),
                new QzoneShareItem(),
                new CopyLinkShareItem(),
                new GeneratePicShareItem());
        return new ContributorShareController(context, channels, bean);
    }

    /**
     * Four channels. Weibo and Moments use this package's subclasses, which copy the title into
     * the content before sharing, and a save-picture item takes the place of link copying.
     */
    public static ContributorShareController createMiniChannels(Activity context, ShareContributorBean bean) {
        List<ShareItem> channels = Arrays.asList(new SinaWeiboShareChannel(),
                new WeixinShareItem(),
                new MomentsShareChannel(),
                new SavePicShareItem());
        return new ContributorShareController(context, channels, bean);
    }

    private ContributorShareController(Activity context, List<ShareItem> channels, ShareContributorBean bean) {
        // The third argument is null, so the dialog has no share data until setShareData is called
        // from the fetch or from shareWith.
        shareDialog = new GiftContributorShareDialog(context, channels, null, bean);
    }

    public void setOnItemClickListener(GiftContributorShareDialog.OnItemClickListener clickListener) {
        shareDialog.setOnItemClickListener(clickListener);
    }

    /**
     * Does nothing when model is null, but viewer is read unconditionally, so it must be non-null
     * whenever model is. The request type passed on is always 7.
     */
    public void share(boolean isH5, String type, UserModel model, UserModel viewer) {
        if (model != null) {
            loadShareData(isH5, 7, String.valueOf(model.id), model.nick, viewer.nick, viewer.id,
                    model.getPortrait(), model.level, type, model.gender);
        }
    }

    /**
     * creator, creator_name and user_name go into the request, while uid, portrait and
     * contributorType are only read when the reply is turned into a share.
     */
    private void loadShareData(final boolean isH5, int type, final String creator, final String creator_name, final String user_name, final int uid,
                               final String portrait, int level,
                               final String contributorType, int sex) {
        // The Subscriber is raw, so onNext receives a plain Object and casts it.
        DynamicNetManager.fetchShareEntity(type, creator, creator_name, user_name)
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    // A failed request leaves both shareUrl and the dialog's data as they were.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // The cast relies on the stream emitting
                        // ObjectResponse<DynamicShareEntity>.
                        handleShareEntity((ObjectResponse<DynamicShareEntity>) o);
                    }

                    public void handleShareEntity(ObjectResponse<DynamicShareEntity> inkeDefault) {
                        String thumb = ImageUrlBuilder.resolveUrl(portrait);
                        DynamicShareEntity shareEntity = null;
                        // shareEntity stays null for a null or unsuccessful response, and then
                        // nothing below runs.
                        if (inkeDefault != null) {
                            boolean success = inkeDefault.isSuccess();
                            if (success) {
                                shareEntity = inkeDefault.getData();
                            }
                        }
                        if (null != shareEntity) {
                            try {
                                URLEncoder.encode(creator_name, "utf-8");
                                URLEncoder.encode(portrait, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                            // The parameters are appended with no separator of their own, so
                            // share_addr must already end in one. For example, a share_addr ending
                            // in "?", with creator "12", uid 34 and type "T", gives that address
                            // followed by "id=12&uid=34&type=T".
                            shareUrl = shareEntity.share_addr +
                                    "id=" + creator +
                                    "&uid=" + uid +
                                    "&type=" + contributorType;
                            // When isH5 is false, only shareUrl changes and the dialog keeps its
                            // earlier data.
                            if (isH5) {
                                ThumbShareParam shareParamWebPage = new ThumbShareParam();
                                shareParamWebPage.setTargetUrl(shareUrl);

                                shareParamWebPage.setTitle(shareEntity.title);
                                shareParamWebPage.setContent(shareEntity.content);
                                shareParamWebPage.setThumb(new ShareImage(thumb));
                                shareDialog.setShareData(shareParamWebPage);
                            }
                        }
                    }
                });
    }

    /**
     * Checking isShowing first stops show from being called again on a dialog that is already
     * visible.
     */
    public void show() {
        if (!shareDialog.isShowing()) {
            shareDialog.show();
        }
    }

    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * Returns the dialog's container view without showing the dialog.
     */
    public View getShareView() {
        return shareDialog.getShareContainer();
    }

    /**
     * Unlike the fetched path, this also binds the item clicks to the given data.
     */
    public void shareWith(ShareParam data) {
        shareDialog.setShareData(data);
        shareDialog.bindItemClicks(data);
    }
}
