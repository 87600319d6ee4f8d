/*
 * Shows a slide-up panel that offers WeChat friends and moments as share targets for a red-pocket
 * image, and shares a generated card image when a target is tapped. setShareItem stores the data,
 * fills the grid and slides the panel in; ShowAnimationListener then staggers the grid items in.
 * hideWithAnimation reverses this and reports ShareCloseListener.onHidden at the end. A tap runs
 * shareRedPocketImage, which checks WeChat and the current user, shows a LoadingDialog and loads
 * the avatar. loadAndShare then encodes a QR code, inflates the card, renders it to a bitmap and
 * hands it to the global share client; each tap also sends a tracking event and posts a
 * ShareToWxEvent.
 */
package com.quavatro.cyvozo.business.redpocket;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.share.core.ShareListener;
import com.quavatro.cyvozo.base.share.core.ShareTarget;
import com.quavatro.cyvozo.base.share.core.shareparam.ImageShareParam;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareImage;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.ui.dialog.LoadingDialog;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.room.ui.adapter.RoomShareAdapter;
import com.quavatro.cyvozo.business.room.ui.adapter.RoomShareItem;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.util.TextUtil;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.RedPocketImageModel;
import com.quavatro.cyvozo.mechanism.bitmap.BitmapUtils;
import com.quavatro.cyvozo.mechanism.event.ShareToWxEvent;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.log.ShareTracker;
import com.quavatro.cyvozo.mechanism.newshare.ShareClients;
import com.quavatro.cyvozo.mechanism.newshare.ShareUtils;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.WxShareHelper;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 分享红包图片
 */

public class ShareRedPocketImageView extends CustomBaseViewRelative implements View.OnClickListener, Animation.AnimationListener {
    /**
     * Receives onShareStarted when a target is tapped and onHidden after the hide animation ends;
     * it is cleared on detach.
     */
    private ShareCloseListener closeListener;

    private GridView shareGridView;
    private ArrayList<RoomShareItem> shareItems;
    /**
     * Set by setShareItem and read at tap time; it supplies the image url, subtitle, custom title
     * and shareFrom used for the QR link and for tracking.
     */
    private RedPocketImageModel.RedPocketImageInfo shareItemData;
    private TextView subtitleView;
    private RoomShareAdapter shareAdapter;
    private Context context;
    /**
     * At most one dialog is kept: a new share dismisses any previous one, and the end of the share
     * chain dismisses and clears it, whether it succeeds or fails.
     */
    private LoadingDialog loadingDialog;

    public ShareRedPocketImageView(Context context) {
        super(context);
        this.context = context;
    }

    public ShareRedPocketImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_room_share;
    }

    @Override
    protected void initViews2() {
        shareGridView = (GridView) findViewById(R.id.share_grid_view);
        subtitleView = (TextView) findViewById(R.id.tv_share_room_subtitle);
        shareItems = buildShareItems(null);
        // The cast requires an Activity context. No items are handed to the adapter here, so the
        // grid stays empty until setShareItem supplies them.
        shareAdapter = new RoomShareAdapter((Activity) getContext());
        shareGridView.setAdapter(shareAdapter);
        shareAdapter.notifyDataSetChanged();
    }

    public void setShareItem(RedPocketImageModel.RedPocketImageInfo item) {
        shareItemData = item;
        // A null item is ignored: nothing is refreshed and the panel does not animate in.
        if (shareItemData != null) {
            shareItems = buildShareItems(null);
            // Two columns fit the two default targets that buildShareItems produces.
            shareGridView.setNumColumns(2);
            if (!TextUtils.isEmpty(shareItemData.subtitle)) {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(shareItemData.subtitle);
            } else {
                subtitleView.setVisibility(View.GONE);
            }
            shareAdapter.setItems(shareItems);
            shareAdapter.notifyDataSetChanged();
            // The whole panel slides in first; its listener then reveals the grid and animates the
            // items.
            Animation SlideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
            SlideAnimation.setAnimationListener(new ShowAnimationListener());
            startAnimation(SlideAnimation);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Each grid child laid out at call time slides in with a start offset that begins at 10 ms and
     * grows by 50 ms, so the first three items start at 10, 60 and 110 ms. Children not yet laid
     * out are not animated.
     */
    private void animateItemsIn() {
        if (shareGridView != null) {
            long startOffset = 10L;
            for (int i = 0; i < shareGridView.getChildCount(); i++) {

                Animation SlideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
                SlideAnimation.setStartOffset(startOffset);
                shareGridView.getChildAt(i).startAnimation(SlideAnimation);
                startOffset += 50;
            }
        }
    }

    /**
     * Hides in reverse order with 10, 60, 110 ms offsets. setFillAfter keeps each item at its end
     * frame. With no grid children the loop runs once, for the panel's own slide-out.
     */
    private void animateItemsOut() {
        if (shareGridView != null) {
            long startOffset = 10L;
            for (int i = Math.max(shareGridView.getChildCount() - 1, 0); i >= 0; i--) {
                Animation SlideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out);
                if (SlideAnimation == null) {
                    return;
                }
                SlideAnimation.setStartOffset(startOffset);
                SlideAnimation.setFillAfter(true);
                // The panel's own slide-out is scheduled when the loop reaches the first child and
                // starts 250 ms later, after the item animations have begun.
                if (i == 0) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Animation SlideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out);
                            SlideAnimation.setAnimationListener(new ShowAnimationListener());
                            SlideAnimation.setFillAfter(true);
                            // This second call replaces the show listener, so the hide listener is
                            // the one that runs: it hides the grid and calls onHidden.
                            SlideAnimation.setAnimationListener(new HideAnimationListener());
                            startAnimation(SlideAnimation);
                        }
                    }, 250L);
                }
                // getChildAt returns null for index 0 when the grid has no children, so that pass
                // only schedules the panel's slide-out.
                if (shareGridView.getChildAt(i) != null)
                    shareGridView.getChildAt(i).startAnimation(SlideAnimation);
                startOffset += 50;
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Runs after the panel's slide-in: it makes the grid visible, then staggers its items in.
     */
    private class ShowAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            shareGridView.setVisibility(VISIBLE);
            animateItemsIn();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }


    /**
     * Runs after the panel's own slide-out: it hides the grid and reports onHidden to the owner,
     * if one is still set.
     */
    private class HideAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            shareGridView.setVisibility(GONE);
            if (closeListener != null) {
                closeListener.onHidden();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Callbacks to the panel's owner: onShareStarted fires before a share begins, and onHidden
     * fires once the hide animation finishes.
     */
    public interface ShareCloseListener {
        void onHidden();

        void onShareStarted();
    }

    public void setOnDialogCloseListener(ShareCloseListener listener) {
        this.closeListener = listener;
    }

    /**
     * onHidden fires only when the panel's own slide-out ends, which is 250 ms plus that
     * animation's duration after this call.
     */
    public void hideWithAnimation() {
        animateItemsOut();
    }


    /**
     * A null or empty list is replaced by the default "wechat" and "moments", and a non-null empty
     * list is filled in place. Items are always added with friends before moments, whatever the
     * list order, and unknown names add nothing. Every call in this class passes null, so both
     * items are built.
     */
    private ArrayList<RoomShareItem> buildShareItems(ArrayList<String> targets) {
        ArrayList<RoomShareItem> items = new ArrayList<>();
        if (CollectionUtils.isEmpty(targets)) {   //默认是可分享到微信好友和朋友圈的
            if (targets == null) {
                targets = new ArrayList<>();
            }
            targets.add("wechat");
            targets.add("moments");
        }

        if (targets.contains("wechat")) {
            items.add(new RoomShareItem("微信", R.drawable.share_wechat_selector) {
                @Override
                public void onClick() {
                    // On each tap, in order: notify the owner, start the share, log with the
                    // current url, then post a ShareToWxEvent whose flag is true for friends and
                    // false for moments.
                    if (closeListener != null) {
                        closeListener.onShareStarted();
                    }

                    shareRedPocketImage(shareItemData, ShareTarget.WEIXIN);
                    setTickerShareItemLog("weixin", getUrl());
                    EventBus.getDefault().post(new ShareToWxEvent(true));
                }
            });
        }
        if (targets.contains("moments")) {
            items.add(new RoomShareItem("朋友圈", R.drawable.share_wechat_quan_selector) {
                @Override
                public void onClick() {
                    if (closeListener != null) {
                        closeListener.onShareStarted();
                    }
                    shareRedPocketImage(shareItemData, ShareTarget.WEIXIN_MONMENT);
                    setTickerShareItemLog("weixin_zone", getUrl());
                    EventBus.getDefault().post(new ShareToWxEvent(false));
                }
            });
        }
        return items;
    }

    private String getUrl() {
        // Falls back to an empty string when the data or its url is missing, so the tracker is
        // never handed null.
        if (shareItemData != null && !TextUtils.isEmpty(shareItemData.url)) {
            return shareItemData.url;
        }
        return "";
    }


    private void shareRedPocketImage(final RedPocketImageModel.RedPocketImageInfo shareRedPocketImageData, final ShareTarget target) {

        // checkWxState results -1 and 0 both show the not-installed tip and stop; any other value
        // continues to the share.
        int wxState;
        wxState = WxShareHelper.checkWxState();
        switch (wxState) {
            case -1:
                ToastUtils.show(ResourceUtils.getString(R.string.share_not_install_tip));
                return;
            case 0:
                ToastUtils.show(ResourceUtils.getString(R.string.share_not_install_tip));
                return;
            default:
                break;
        }
        // Missing data, an empty image url or no logged-in user shows the parameter-error toast
        // and shares nothing.
        if (shareRedPocketImageData == null || StringUtils.isEmpty(shareRedPocketImageData.url) || UserManager.getInstance().getCurrentUser() == null) {
            Toast.makeText(context, "分享参数错误", Toast.LENGTH_SHORT).show();
            return;
        }
        final UserModel userModel = UserManager.getInstance().getCurrentUser();
        if (userModel == null) {
            Toast.makeText(context, "分享参数错误", Toast.LENGTH_SHORT).show();
            return;
        }
        final String portrait = userModel.getPortrait();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // The dialog is shown before the avatar load, which may be asynchronous, and stays up
        // until loadAndShare finishes or fails.
        loadingDialog = new LoadingDialog(context);
        loadingDialog.show();

        // With no avatar url the card is built at once without a portrait bitmap, so the layout's
        // default avatar remains.
        if (StringUtils.isEmpty(portrait)) {
            loadAndShare(userModel, shareRedPocketImageData, target, null);
            return;
        }
        // The avatar is decoded at 36 dp square. The url's hashCode is the request id, and the
        // callback checks it so that a bitmap from another request is not used; a mismatch or a
        // null bitmap still shares, just without the portrait.
        final int wid = DensityUtils.dpToPx(context, 36.0F);
        final int picId = portrait.hashCode();
        ImageLoader.loadBitmap(picId, portrait, wid, wid, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onBitmapLoaded(int id, Bitmap bitmap) {
                if (picId == id && bitmap != null) {
                    loadAndShare(userModel, shareRedPocketImageData, target, bitmap);
                } else {
                    loadAndShare(userModel, shareRedPocketImageData, target, null);
                }
            }
        });
    }


    private void loadAndShare(final UserModel userModel, final RedPocketImageModel.RedPocketImageInfo shareRedPocketImageData, final ShareTarget target, final Bitmap portraitBitmap) {
        final String picUrl = shareRedPocketImageData.url;

        // Each observeOn moves the step after it to another thread: the QR code is encoded on the
        // computation scheduler, the card view is inflated on the main thread, and the view is
        // rendered to a bitmap back on computation. doOnNext then dismisses the dialog and passes
        // the bitmap to shareBitmap.
        Observable.just(picUrl)
                .observeOn(Schedulers.computation())//在computation里创建二维码
                .map(new Func1<String, Bitmap>() {
                    @Override
                    public Bitmap call(String userUrl) {
                        return createQrBitmap(shareRedPocketImageData.shareFrom, userUrl);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Bitmap, View>() {


                    @Override
                    public View call(Bitmap qrCode) {
                        // The bottom tip is shown only for the moments target. qrCode is null if
                        // encoding failed.
                        return createShareView(target == ShareTarget.WEIXIN_MONMENT, userModel.nick, shareRedPocketImageData.customTitle, portraitBitmap, qrCode);
                    }
                })
                .observeOn(Schedulers.computation())//把view转换为bitmap
                .map(new Func1<View, Bitmap>() {
                    @Override
                    public Bitmap call(View shareView) {
                        Bitmap shareBitmap = BitmapUtils.fromView(shareView);
                        return shareBitmap;
                    }
                })
                .doOnNext(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap shareCardBitmap) {
                        shareBitmapResult(shareCardBitmap);
                    }

                    public void shareBitmapResult(Bitmap shareBitmap) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        shareBitmap(shareBitmap, target);
                    }
                })
                .subscribe(new DefaultSubscriber<Bitmap>("") {
                    @Override
                    public void onError(Throwable e) {
                        // After DefaultSubscriber handles the error, the dialog is dismissed so
                        // that the spinner does not stay up.
                        super.onError(e);
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }
                });
    }

    /**
     * Passed to the share client; all three callbacks are empty, so success, failure and messages
     * have no effect in this view.
     */
    public ShareListener.ShareCallback shareListener = new ShareListener.ShareCallback() {
        @Override
        public void onSuccess(ShareTarget target, int code) {

        }

        @Override
        public void onError(ShareTarget target, int errorCode, Throwable extra) {
        }

        @Override
        public void onMessage(ShareTarget target, String msg) {
        }
    };

    private void shareBitmap(Bitmap bitmap, ShareTarget sourcePlatform) {
        // A null bitmap shares nothing, so the owner sees only the earlier onShareStarted.
        if (bitmap != null) {
            final ImageShareParam param = new ImageShareParam();
            final ShareImage shareImage = new ShareImage(bitmap);
            param.setImage(shareImage);
            // The cast requires an Activity context.
            ShareClients.getGlobalShareClient().share((Activity) context,
                    sourcePlatform,
                    param,
                    shareListener);
        }
    }


    private View createShareView(boolean isShowBottomTip, String nickName, String customTitle, Bitmap portraitBitmap, Bitmap qrCodeImage) {
        // The card is inflated without a parent. It keeps the layout's default avatar and custom
        // title when those values are null or empty, and its default nickname text when the
        // nickname is null.
        View screenshotResult = ((Activity) context).getLayoutInflater().inflate(R.layout.share_red_pocket_layout, null);
        ImageView qrCode = (ImageView) screenshotResult.findViewById(R.id.qr_code);
        TextView nickNameTv = (TextView) screenshotResult.findViewById(R.id.user_nickname);
        TextView customTitleTv = (TextView) screenshotResult.findViewById(R.id.custom_txt);
        TextView bottomTip = (TextView) screenshotResult.findViewById(R.id.red_pocket_bottom_tip);
        if (isShowBottomTip) {
            bottomTip.setVisibility(VISIBLE);
        } else {
            bottomTip.setVisibility(GONE);
        }
        ImageView portraitImageView = (ImageView) screenshotResult.findViewById(R.id.user_avatar_img);
        if (portraitBitmap != null) {
            portraitImageView.setImageBitmap(portraitBitmap);
        }
        if (!StringUtils.isEmpty(customTitle)) {
            customTitleTv.setText(customTitle);
        }
        if (nickName != null) {
            nickNameTv.setText(nickName);
        }
        qrCode.setImageBitmap(qrCodeImage);
        return screenshotResult;
    }


    private Bitmap createQrBitmap(String from, String url) {
        Bitmap qrBitmap = null;
        try {
            // The QR code is 70 dp square and has the logo in its centre.
            int qrCodeSize = DensityUtils.dpToPx(context, 70.0F);

            StringBuilder sb = new StringBuilder(url);
            if (!url.contains("?")) {
                sb.append("?");
            }
            sb.append("&share_uid=").append(UserManager.getInstance().getUid())
                    .append("&share_from=")
                    .append(from)
                    .append("&")
                    .append(ShareUtils.getShareTimeParam());
            String joinUrl = sb.toString();
            Bitmap logoBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.inke_logo_for_screenshot_share);
            qrBitmap = new com.github.yoojia.qrcode.qrcode.QRCodeEncoder.Builder()
                    .width(qrCodeSize)
                    .height(qrCodeSize)
                    .paddingPx(0)
                    .marginPt(0)
                    .centerImage(logoBitmap)
                    .build().encode(joinUrl);
        } catch (Exception e) {

        }
        return qrBitmap;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Once the listener is dropped, an animation that ends after detach reports nothing to the
        // owner.
        this.closeListener = null;
    }

    /**
     * 上报日志
     */
    public void setTickerShareItemLog(String platfrom, String imgUrl) {
        String sourceFrom = "";
        // The source stays empty unless shareItemData has a non-empty shareFrom.
        if (shareItemData != null && !StringUtils.isEmpty(shareItemData.shareFrom)) {
            sourceFrom = shareItemData.shareFrom;
        }
        String encoderUrl = "";
        try {
            // The url is URL-encoded, so "a b" becomes "a+b". If encoding fails or yields an empty
            // string, the raw url is logged instead.
            encoderUrl = URLEncoder.encode(imgUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtil.isEmpty(encoderUrl)) {
            encoderUrl = imgUrl;
        }

        // When a share source exists it is sent both as the source and as the last field;
        // otherwise the source is "ticker" and the last field is empty.
        if (!TextUtil.isEmpty(sourceFrom)) {
            ShareTracker.sendShareAction(encoderUrl, 0, "", sourceFrom,
                    platfrom, "0", "web", "", sourceFrom);
        } else {
            ShareTracker.sendShareAction(encoderUrl, 0, "", "ticker",
                    platfrom, "0", "web", "", "");
        }
    }

}
