/*
 * Shows a grid of share platforms for a web page, animates the sheet and its cells in and out, and
 * runs the platform share the user taps. setShareItem builds one ShareItem per recognised platform
 * name, fills the adapter and slides the view in; ShowAnimationListener then reveals the grid and
 * staggers each cell in. hideWithAnimation staggers the cells out in reverse and then slides the
 * whole view out, and HideAnimationListener reports back through CloseListener.onDismissed. Each
 * item's perform asks the listener to close, stores shareType, starts the share and logs the tap
 * through ShareTracker; QQ and Qzone also log the share result through setEndShare.
 */
package com.quavatro.cyvozo.webkit.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.audio.share.ShareItem;
import com.quavatro.cyvozo.business.room.ui.adapter.RoomShareAdapter;
import com.quavatro.cyvozo.common.audio.StringUtils;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.common.widget.webkit.bridge.model.ShareInfoModel;
import com.quavatro.cyvozo.mechanism.log.ShareTracker;
import com.quavatro.cyvozo.webkit.share.platform.QqShare;
import com.quavatro.cyvozo.webkit.share.platform.QzoneShare;
import com.quavatro.cyvozo.webkit.share.platform.ShareCallback;
import com.quavatro.cyvozo.webkit.share.platform.ShareEntity;
import com.quavatro.cyvozo.webkit.share.platform.WeixinShare;
import com.quavatro.cyvozo.webkit.share.platform.WeixinShareWithLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class UrlShareView extends CustomBaseViewRelative implements View.OnClickListener,
        Animation.AnimationListener {

    private TextView subtitleView;

    private GridView shareGrid;
    private ArrayList<ShareItem> platformItems;
    private ShareEntity shareItem;

    private RoomShareAdapter adapter;

    private CloseListener closeListener;

    //1:qq 2:qqzone 3:wechat 4:circle 6:copy link
    private int shareType = -1;

    /**
     * Kept from the constructor and cast to InKeWebActivity by the share methods, so the view must
     * be created with that activity for a platform share to run.
     */
    private Context context;

    public UrlShareView(Context context) {
        super(context);
        this.context = context;
    }
    public UrlShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_room_share;
    }

    @Override
    protected void initViews() {

        shareGrid = (GridView) findViewById(R.id.share_grid_view);
        subtitleView = (TextView) findViewById(R.id.tv_share_room_subtitle);

        platformItems = buildPlatformItems(null);
        // getContext() must be an Activity here. The adapter starts with no items, so the grid
        // stays empty until setShareItem hands it the built list.
        adapter = new RoomShareAdapter((Activity) getContext());
        shareGrid.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    /**
     * Holds the code of the last tapped platform, or -1 until one is tapped.
     */
    public int getShareType() {
        return shareType;
    }

    public void setShareItem(ShareEntity item) {
        shareItem = item;
        if (item != null) {
            ArrayList<String> qzone_type = item.platforms;
            // An empty but non-null platforms list gets the four default names added in place by
            // buildPlatformItems, so it counts as 4 below.
            platformItems = buildPlatformItems(qzone_type);

            // Columns follow the raw name count, not the items built: 3 names give 3 columns;
            // null, empty, or 5 or more names give 4; an unrecognised name still takes a column.
            if (!CollectionUtils.isEmpty(item.platforms) && item.platforms.size() < 5) {
                shareGrid.setNumColumns(item.platforms.size());
            } else {
                shareGrid.setNumColumns(4);
            }

            if (!TextUtils.isEmpty(item.extraUrl)) {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(item.extraUrl);
            }
            adapter.setItems(platformItems);
            adapter.notifyDataSetChanged();

            // The whole view slides in first; the cells are animated only after this ends, through
            // ShowAnimationListener.
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
            animation.setAnimationListener(new ShowAnimationListener());
            startAnimation(animation);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Gives each visible cell its own slide-in, each 50 ms after the one before: with 4 cells the
     * offsets are 10, 60, 110 and 160 ms.
     */
    private void animateItemsIn() {
        long startOffset = 10;
        long duration = 50;
        if (shareGrid != null) {
            for (int i = 0; i < shareGrid.getChildCount(); i++) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
                animation.setStartOffset(startOffset);
                shareGrid.getChildAt(i).startAnimation(animation);
                startOffset += duration;
            }
        }
    }

    /**
     * Runs the stagger backwards, so the last cell leaves first: with 4 cells child 3 starts at 10
     * ms and child 0 at 160 ms.
     */
    private void animateItemsOut() {
        long startOffset = 10;
        long duration = 50;
        if (shareGrid != null) {


            // Math.max keeps one pass at i = 0 even with no cells, so the delayed slide-out, and
            // with it the close callback, still runs on an empty grid; getChildAt then returns
            // null and no cell is animated.
            for (int i = Math.max(shareGrid.getChildCount() - 1, 0); i >= 0; i--) {
                final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out);
                if (animation == null) return;
                animation.setStartOffset(startOffset);
                // Fill-after keeps each cell in its end state, so cells do not snap back into view
                // while the rest of the sheet is still leaving.
                animation.setFillAfter(true);
                //最底部加一个动画
                if (i == 0) {
                    // The whole-view slide-out starts a fixed 250 ms after this loop, whatever the
                    // cell count; its HideAnimationListener is what finally lets the dialog close.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out);
                            animation.setAnimationListener(new ShowAnimationListener());
                            animation.setFillAfter(true);
                            animation.setAnimationListener(new HideAnimationListener());
                            startAnimation(animation);
                        }
                    }, 250);
                }

                if (shareGrid.getChildAt(i) != null)
                    shareGrid.getChildAt(i).startAnimation(animation);
                startOffset += duration;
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

    private class ShowAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The grid becomes visible only once the sheet has slid in, and then its cells get the
            // staggered entry.
            shareGrid.setVisibility(View.VISIBLE);
            animateItemsIn();

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

    }

    private class HideAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Hides the grid, then tells the listener the exit is done; the dialog calls its real
            // dismiss from onDismissed.
            shareGrid.setVisibility(View.GONE);

            if (closeListener != null) {
                closeListener.onDismissed();
            }
        }


        @Override
        public void onAnimationRepeat(Animation animation) {

        }

    }

    /**
     * Two-way close contract: share items call onDismissRequested to start an animated close, and
     * the view calls onDismissed once the hide animation has ended.
     */
    public static interface CloseListener {
        public void onDismissRequested();
        public void onDismissed();
    }

    public void setOnDialogCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void hideWithAnimation() {
        animateItemsOut();
    }

    /**
     * Turns platform names into tap actions in a fixed order of QQ, WeChat, Qzone, Moments, copy
     * link, whatever order the names come in. A null or empty list means wechat, moments, qzone
     * and qq, and an empty non-null list is filled in place, changing the caller's list. Copy link
     * appears only when "url" is named.
     */
    private ArrayList<ShareItem> buildPlatformItems(ArrayList<String> platform) {
        ArrayList<ShareItem> list = new ArrayList<ShareItem>();
        if (CollectionUtils.isEmpty(platform)) {
            if (null == platform) {
                platform = new ArrayList<String>();
            }
            platform.add("wechat");
            platform.add("moments");
            platform.add("qzone");
            platform.add("qq");
        }

        if (platform.contains("qq")) {
            list.add(new ShareItem("QQ", R.drawable.share_qq_selector) {

                @Override
                public void perform() {
                    // Closing is requested before the share starts, so the sheet animates out
                    // while the platform share runs.
                    if (closeListener != null) closeListener.onDismissRequested();
                    shareType = 1;
                    shareToQq();
                    // The tap is logged even when shareToQq shares nothing because of missing
                    // fields.
                    setTickerShareItemLog("qq", shareItem.url);
                }
            });
        }
        if (platform.contains("wechat")) {
            list.add(new ShareItem("微信", R.drawable.share_wechat_selector) {
                @Override
                public void perform() {
                    if (closeListener != null) closeListener.onDismissRequested();
                    shareType = 3;
                    // A WeChat entry in shareDataList, if present, overrides the entity field by
                    // field; the logged link follows the same rule as the url in buildShareEntity.
                    // The Moments item below works the same way with the Moments type.
                    ShareInfoModel.ShareData shareData = findShareData(ShareInfoModel.ShareData.TYPE_WECHAT);
                    shareToWechat(shareData);
                    String shareUrl = shareData != null && !TextUtils.isEmpty(shareData.url) ? shareData.url : shareItem.url;
                    setTickerShareItemLog("weixin", shareUrl);
                }
            });
        }
        if (platform.contains("qzone")) {
            list.add(new ShareItem("QQ空间", R.drawable.share_qq_zone_selector) {
                @Override
                public void perform() {
                    if (closeListener != null) closeListener.onDismissRequested();
                    shareType = 2;
                    shareToQzone();
                    setTickerShareItemLog("qq_zone", shareItem.url);
                }
            });
        }
        if (platform.contains("moments")) {
            ShareItem shareItem1 = new ShareItem("朋友圈", R.drawable.share_wechat_quan_selector) {
                @Override
                public void perform() {
                    if (closeListener != null) closeListener.onDismissRequested();
                    shareType = 4;
                    ShareInfoModel.ShareData shareData = findShareData(ShareInfoModel.ShareData.TYPE_MOMENTS);
                    shareToMoments(shareData);
                    String shareUrl = shareData != null && !TextUtils.isEmpty(shareData.url) ? shareData.url : shareItem.url;
                    setTickerShareItemLog("weixin_zone", shareUrl);
                }
            };
            list.add(shareItem1);
        }
        if (platform.contains("url")) {
            list.add(new ShareItem("复制链接", R.drawable.copy_icon) {
                @Override
                public void perform() {
                    String share_addr = "";
                    // Fast repeated taps return before anything happens, including the close
                    // request.
                    if (ClickFilter.isFastClick(UrlShareView.this)) return;
                    if (closeListener != null) closeListener.onDismissRequested();
                    shareType = 6;
                    ClipboardManager clipManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the entity's link as plain text. With no entity, a blank link or no
                    // clipboard service, only the failure toast is shown. This item logs nothing
                    // to ShareTracker.
                    if (shareItem != null && !StringUtils.isBlank(shareItem.url) && clipManager != null) {
                        share_addr = shareItem.url;
                        clipManager.setPrimaryClip(ClipData.newPlainText("text", share_addr));
                        ToastUtil.show(AppContexts.getString4(R.string.share_copy_link_success));
                    } else {
                        ToastUtil.show(AppContexts.getString4(R.string.share_copy_link_fail));
                    }
                }
            });
        }

        return list;
    }

    public void shareToQzone() {
        String shareTitle = shareItem.title;
        String shareImg = shareItem.imgUrl;
        String shareUrl = shareItem.url;
        // Title, image and link must all be non-empty; otherwise nothing is shared and no result
        // is logged.
        if (!TextUtils.isEmpty(shareTitle) && !TextUtils.isEmpty(shareImg) && !TextUtils.isEmpty(shareUrl)) {
            QzoneShare qzShare = new QzoneShare();
            // Results go to setEndShare: success logs status "0" with a single space as message,
            // error code 3 logs "-1" with "status_3", and a cancel logs "-1" with the localized
            // cancel text.
            qzShare.shareToQzone((InKeWebActivity) context, new ShareEntity(shareTitle, shareImg, "", shareUrl, shareItem.content), new ShareCallback() {
                @Override
                public void onSuccess(Object data) {
                    setEndShare(shareItem.url, "qq_zone", "0", " ");
                }

                @Override
                public void onError(int status) {
                    setEndShare(shareItem.url, "qq_zone", "-1", "status_" + status);
                }

                @Override
                public void onCancel() {
                    setEndShare(shareItem.url, "qq_zone", "-1", AppContexts.getString4(R.string.share_cancel));
                }
            });
        }
    }

    public void shareToQq() {
        String shareTitle = shareItem.title;
        String shareImg = shareItem.imgUrl;
        String shareUrl = shareItem.url;
        if (!TextUtils.isEmpty(shareTitle) && !TextUtils.isEmpty(shareImg) && !TextUtils.isEmpty(shareUrl)) {
            QqShare qShare = new QqShare();
            // Mirrors shareToQzone, logging results under "qq" instead of "qq_zone".
            qShare.share((InKeWebActivity) context, new ShareEntity(shareTitle, shareImg, "", shareUrl, shareItem.content), new ShareCallback() {
                @Override
                public void onSuccess(Object data) {
                    setEndShare(shareItem.url, "qq", "0", " ");
                }

                @Override
                public void onError(int status) {
                    setEndShare(shareItem.url, "qq", "-1", "status_" + status);
                }

                @Override
                public void onCancel() {
                    setEndShare(shareItem.url, "qq", "-1", AppContexts.getString4(R.string.share_cancel));
                }
            });
        }
    }


    /**
     * Moments and WeChat shares pass ShareCallback.DEFAULT, so unlike QQ no result reaches
     * setEndShare. Moments goes through WeixinShare and WeChat through WeixinShareWithLog.
     */
    public void shareToMoments(ShareInfoModel.ShareData data) {
        ShareEntity item = buildShareEntity(data);
        if (!TextUtils.isEmpty(item.title) && !TextUtils.isEmpty(item.imgUrl) && !TextUtils.isEmpty(item.url)) {
            new WeixinShare().share((InKeWebActivity) context, new ShareEntity(item.title, item.imgUrl, "", item.url, item.content), ShareCallback.DEFAULT);
        }
    }

    public void shareToWechat(ShareInfoModel.ShareData data) {
        ShareEntity item = buildShareEntity(data);
        if (!TextUtils.isEmpty(item.title) && !TextUtils.isEmpty(item.imgUrl) && !TextUtils.isEmpty(item.url)) {
            new WeixinShareWithLog().share((InKeWebActivity) context, new ShareEntity(item.title, item.imgUrl, "", item.url, item.content), ShareCallback.DEFAULT);
        }
    }

    /**
     * Merges per field: a non-empty shareData value wins, else the entity's value is used, and
     * blank content then falls back to the title. For example, shareData with title "A" and an
     * empty url over an entity with title "B" and url "u" gives title "A" and url "u". shareItem
     * must be set whenever shareData is null or has empty fields.
     */
    public ShareEntity buildShareEntity(ShareInfoModel.ShareData shareData) {
        ShareEntity item = new ShareEntity();
        item.title = shareData != null && !TextUtils.isEmpty(shareData.title) ? shareData.title : shareItem.title;
        item.imgUrl = shareData != null && !TextUtils.isEmpty(shareData.imgUrl) ? shareData.imgUrl : shareItem.imgUrl;
        item.url = shareData != null && !TextUtils.isEmpty(shareData.url) ? shareData.url : shareItem.url;
        item.content = shareData != null && !TextUtils.isEmpty(shareData.content) ? shareData.content : shareItem.content;
        if (StringUtils.isBlank(item.content)) item.content = item.title;
        return item;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the listener means a hide animation that ends after detach no longer calls back
        // into the dialog.
        closeListener = null;
    }
    /**
     * Logs a tap; callers pass the share link as imgUrl. The link is UTF-8 URL-encoded, so "a b&c"
     * becomes "a+b%26c", and if encoding throws or yields a blank string the raw value is logged
     * instead. A non-blank extraText fills two slots; otherwise "ticker" and an empty string take
     * them.
     */
    public void setTickerShareItemLog(String platfrom, String imgUrl) {
        String ext_param = "";
        if (shareItem != null && !StringUtils.isBlank(shareItem.extraText)) {
            ext_param = shareItem.extraText;
        }

        String encoderUrl = "";
        try {
            encoderUrl = URLEncoder.encode(imgUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtils.isBlank(encoderUrl)) {
            encoderUrl = imgUrl;
        }

        if (!StringUtils.isBlank(ext_param)) {
            ShareTracker.trackShareAction(encoderUrl, 0, "", ext_param, platfrom, "0", "web", "", ext_param);
        } else {
            ShareTracker.trackShareAction(encoderUrl, 0, "", "ticker", platfrom, "0", "web", "", "");
        }
    }

    /**
     * Logs a share outcome with the link encoded as in setTickerShareItemLog; this class's callers
     * pass statu "0" for success and "-1" for error or cancel.
     */
    public static void setEndShare(String imgUrl, String platform, String statu, String errmsg) {
        String encoderUrl = "";
        try {
            encoderUrl = URLEncoder.encode(imgUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (StringUtils.isBlank(encoderUrl)) {
            encoderUrl = imgUrl;
        }
        ShareTracker.trackShareResult(encoderUrl, 0, platform, statu, errmsg, "");
    }

    /**
     * Linear scan returning the first shareDataList entry whose platform equals share_type. It
     * returns null when there is no entity, no list, no type or no match, and callers then fall
     * back to the entity's own fields.
     */
    private ShareInfoModel.ShareData findShareData(String share_type) {
        if (shareItem != null && shareItem.shareDataList != null && shareItem.shareDataList.size() > 0 && !TextUtils.isEmpty(share_type)) {
            for (int ndx = 0; ndx < shareItem.shareDataList.size(); ndx++) {
                ShareInfoModel.ShareData data = shareItem.shareDataList.get(ndx);
                if (data != null && TextUtils.equals(share_type, data.platform)) {
                    return data;
                }
            }
        }
        return null;
    }
}
