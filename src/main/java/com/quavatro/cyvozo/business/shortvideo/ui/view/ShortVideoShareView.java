/*
 * Shows a bottom share sheet for one short-video feed and turns a tapped target into a share.
 * show() builds six share items, and each item's share() reports onItemSelected and then calls
 * shareToPlatform with an index from 0 to 5. shareToPlatform asks FeedCtrl.shareFeed for the
 * feed's share data and drops invalid responses with a toast. It then appends the viewer's uid to
 * the link, hands title, description and link to a shareTo* method or the clipboard, and sends a
 * ShareTracker event. The feed model, its parsed cover URL and the entry kind come from
 * setCurFeedModel and setEnter, and with no feed model a tap does nothing. Shares that take
 * qqListener report back through it as MessageDispatcher events.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.view;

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

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.shortvideo.adapter.SVShareAdapter;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.entity.ShareResultModel;
import com.quavatro.cyvozo.business.shortvideo.model.FeedCtrl;
import com.quavatro.cyvozo.business.shortvideo.player.util.ShortVideoFeedUtils;
import com.quavatro.cyvozo.business.shortvideo.share.ShareHelper;
import com.quavatro.cyvozo.business.shortvideo.share.ShareItem;
import com.quavatro.cyvozo.business.shortvideo.helper.FeedOwnerFlag;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseShareActivity;
import com.quavatro.cyvozo.mechanism.log.ShareTracker;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.thirdpart.qq.QqShareHelper;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Bottom share panel for one short-video feed. show() slides the panel in and then staggers the
 * grid items in. hide() staggers the items out in reverse, slides the panel out, and reports
 * onDismissed at the end. The context must be an Activity, because initViews casts it.
 */
public class ShortVideoShareView extends CustomBaseViewRelative implements View.OnClickListener, Animation.AnimationListener {
    /**
     * Static join point for executions of onClick, built once by initJoinPoints in the second
     * static block and combined with each click's view in onClick.
     */
    private static JoinPoint.StaticPart onClickJoinPoint;
    private static final String TAG;

    /**
     * Callbacks to the owner: onItemSelected fires at the start of every item tap, before the
     * share request is sent, and onDismissed fires from HideAnimationListener once the panel's
     * slide-out ends.
     */
    public interface ShareCloseListener {
        void onItemSelected();

        void onDismissed();
    }

    private GridView shareGridView;
    private SVShareAdapter shareAdapter;
    /**
     * Rebuilt by every show() call and handed to the adapter.
     */
    private ArrayList<ShareItem> shareItems;

    /**
     * Entry source passed unchanged to ShareTracker on each share; it stays null until setEnter is
     * called.
     */
    private String enterKind;
    /**
     * Feed being shared; while it is null, shareToPlatform and every shareTo* method return
     * without doing anything.
     */
    private FeedUserInfoModel feedModel;
    private ShareCloseListener closeListener;
    /**
     * Cover image URL parsed from feedModel.content by setCurFeedModel and passed as the image to
     * each share call; setting a null model leaves the previous value in place.
     */
    private String coverUrl;
    /**
     * Both offsets start at -1 and are forwarded as they are to the ShareHelper calls in
     * shareToQq, shareToWeibo, shareToWeixinZone and shareToWeixin.
     */
    private int offsetX = -1;
    private int offsetY = -1;

    /**
     * Given to ShareHelper by shareToQq and shareToQqZone. Each callback reads QqShareHelper's
     * shareType and dispatches code 50002 for type 0 or 50003 for type 1, with status 1 on
     * complete, 2 on cancel and 4 on error. Any other type dispatches nothing.
     */
    public IUiListener qqListener = new IUiListener() {
        // Time of the last completion that was dispatched; -1 means none has been dispatched yet.
        private long lastCompleteTime = -1L;

        @Override
        public void onCancel() {
            switch (QqShareHelper.getInstance().shareType) {
                case 0:
                    MessageDispatcher.getInstance().dispatch(50002, 2, 0, "用户取消分享");
                    break;
                case 1:
                    MessageDispatcher.getInstance().dispatch(50003, 2, 0, "用户取消分享");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onComplete(Object response) {
            long curTime = System.currentTimeMillis();
            // Ignore repeated completion callbacks within 300 ms
            if (-1L == this.lastCompleteTime || curTime - this.lastCompleteTime >= 300L) {
                // Example: completions at 1000 ms and 1200 ms dispatch once, because 200 is under
                // 300 and the skipped one does not move the mark; a third at 1300 ms is 300 ms
                // after the first and dispatches again.
                this.lastCompleteTime = System.currentTimeMillis();
                switch (QqShareHelper.getInstance().shareType) {
                    case 0:
                        MessageDispatcher.getInstance().dispatch(50002, 1, 0, "分享成功");
                        break;
                    case 1:
                        MessageDispatcher.getInstance().dispatch(50003, 1, 0, "分享成功");
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onError(UiError e) {
            switch (QqShareHelper.getInstance().shareType) {
                case 0:
                    // The error's errorMessage becomes the text of the dispatched event.
                    MessageDispatcher.getInstance().dispatch(50002, 4, 0, e.errorMessage);
                    break;
                case 1:
                    MessageDispatcher.getInstance().dispatch(50003, 4, 0, e.errorMessage);
                    break;
                default:
                    break;
            }
        }
    };

    static {
        TAG = ShortVideoShareView.class.getSimpleName();
    }


    public ShortVideoShareView(Context context) {
        super(context);
    }

    public ShortVideoShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_room_share;
    }

    @Override
    protected void initViews() {
        shareGridView = ((GridView) (this.findViewById(R.id.share_grid_view)));
        shareAdapter = new SVShareAdapter(((Activity) (this.getContext())));
        shareGridView.setAdapter(shareAdapter);
        // The adapter has no items yet at this point; show() supplies them.
        shareAdapter.notifyDataSetChanged();
    }

    /**
     * Passes a fresh item list on every call, then slides the panel in; ShowAnimationListener
     * makes the grid visible and staggers the items only after that slide ends.
     */
    public void show() {
        shareItems = this.createShareItems();
        shareAdapter.setItems(shareItems);
        shareAdapter.notifyDataSetChanged();
        Animation anim = AnimationUtils.loadAnimation(this.getContext(), R.anim.push_bottom_in);
        anim.setAnimationListener(new ShowAnimationListener());
        this.startAnimation(anim);
    }

    /**
     * share_platform is the item index from createShareItems: 0 weixin_zone, 1 qq_zone, 2 weixin,
     * 3 qq, 4 weibo, 5 copy link. A share request is sent on each tap, and its result drives both
     * the platform call and the tracking event.
     */
    private void shareToPlatform(final int share_platform) {
        if (feedModel != null) {
            // The current user's nick goes into the request, or an empty string when there is no
            // current user.
            FeedCtrl.shareFeed(feedModel, (UserManager.getInstance().getCurrentUser() != null) ? UserManager.getInstance().getCurrentUser().nick : "")
                    .filter(new Func1<ObjectResponse<ShareResultModel>, Boolean>() {

                        public Boolean isShareResultValid(ObjectResponse<ShareResultModel> shareResultModelObjectResponse) {
                            Boolean res = false;
                            // A null response, one without success, or one with null data shows
                            // the failure toast and is filtered out, so doOnNext never receives a
                            // null model.
                            if (shareResultModelObjectResponse == null || !shareResultModelObjectResponse.success || shareResultModelObjectResponse.getData() == null) {
                                ToastUtils.show(ShortVideoShareView.this.getContext().getString(R.string.get_short_share_fail));
                                return res;
                            }
                            res = true;
                            return res;
                        }

                        @Override
                        public Boolean call(ObjectResponse<ShareResultModel> response) {
                            return this.isShareResultValid(response);
                        }
                    })
                    .doOnNext(new Action1<ObjectResponse<ShareResultModel>>() {
                        public void handleShareResult(ObjectResponse<ShareResultModel> shareResultModelObjectResponse) {
                            ShareResultModel model = shareResultModelObjectResponse.getData();
                            // share_type stays "0" for every index except copy link, which sets
                            // "2"; share_item stays empty for copy link and for any index outside
                            // 0 to 5.
                            String share_type = "0";
                            String share_item = "";
                            // When ClickUtils.isFastClick reports a too-quick tap, both the share
                            // and the tracking event are skipped, although the request has already
                            // been sent.
                            if (!ClickUtils.isFastClick(ShortVideoShareView.this)) {
                                String share_addr = model.share_addr;
                                // Example: for uid 123 a link "...?v=1" becomes
                                // "...?v=1&share_uid=123"; the separator is always "&".
                                share_addr += "&share_uid=" + UserManager.getInstance().getUid();
                                String title = model.title;
                                String desc = model.content;
                                switch (share_platform) {
                                    case 0:
                                        share_item = "weixin_zone";
                                        // Indexes 0 to 3 fall back to the default title and
                                        // content strings when the response leaves them empty.
                                        title = TextUtils.isEmpty(title) ? AppContextUtils.getString(R.string.share_tips_title_default_1) : title;
                                        desc = TextUtils.isEmpty(desc) ? AppContextUtils.getString(R.string.share_tips_content_default_1) : desc;
                                        ShortVideoShareView.this.shareToWeixinZone(title, desc, share_addr);
                                        break;
                                    case 1:
                                        share_item = "qq_zone";
                                        title = TextUtils.isEmpty(title) ? AppContextUtils.getString(R.string.share_tips_title_default_1) : title;
                                        desc = TextUtils.isEmpty(desc) ? AppContextUtils.getString(R.string.share_tips_content_default_1) : desc;
                                        ShortVideoShareView.this.shareToQqZone(title, desc, share_addr);
                                        break;
                                    case 2:
                                        share_item = "weixin";
                                        title = TextUtils.isEmpty(title) ? AppContextUtils.getString(R.string.share_tips_title_default_1) : title;
                                        desc = TextUtils.isEmpty(desc) ? AppContextUtils.getString(R.string.share_tips_content_default_1) : desc;
                                        ShortVideoShareView.this.shareToWeixin(title, desc, share_addr);
                                        break;
                                    case 3:
                                        share_item = "qq";
                                        title = TextUtils.isEmpty(title) ? AppContextUtils.getString(R.string.share_tips_title_default_1) : title;
                                        desc = TextUtils.isEmpty(desc) ? AppContextUtils.getString(R.string.share_tips_content_default_1) : desc;
                                        ShortVideoShareView.this.shareToQq(title, desc, share_addr);
                                        break;
                                    case 4:
                                        share_item = "weibo";
                                        // This index uses the raw response title with no default
                                        // and passes no description.
                                        ShortVideoShareView.this.shareToWeibo(model.title, share_addr);
                                        break;
                                    case 5:
                                        share_type = "2";
                                        // Copy link needs no helper: it writes the link to the
                                        // system clipboard, or shows the failure toast when the
                                        // link is empty or the clipboard service is unavailable.
                                        ClipboardManager myClipboard = (ClipboardManager) ShortVideoShareView.this.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                        if (TextUtils.isEmpty(share_addr) || myClipboard == null) {
                                            ToastUtils.show(AppContextUtils.getString(R.string.share_copy_link_fail));
                                        } else {
                                            ClipData myClip = ClipData.newPlainText("text", share_addr);
                                            myClipboard.setPrimaryClip(myClip);
                                            ToastUtils.show(AppContextUtils.getString(R.string.share_copy_link_success));
                                        }
                                        break;
                                }


                                // Tracking runs after the platform call for every index, including
                                // copy link. It sends the feed id, owner uid, the FeedOwnerFlag
                                // value and enterKind.
                                ShareTracker.sendShareAction(String.valueOf(ShortVideoShareView.this.feedModel.feedId),
                                        ShortVideoShareView.this.feedModel.uid,
                                        FeedOwnerFlag.getFeedOwnerFlag(ShortVideoShareView.this.feedModel),
                                        enterKind, share_item, share_type, "feed", "", "pub");
                            }
                        }

                        @Override
                        public void call(ObjectResponse<ShareResultModel> objectResponse) {
                            handleShareResult(objectResponse);
                        }
                    }).subscribe(new DefaultSubscriber("ShortVideoShareView getShareAddr()"));
        }
    }


    public void setEnter(String enterKind) {
        this.enterKind = enterKind;
    }

    /**
     * Child i starts after 10 + 50·i ms, so with six laid-out children the last one begins at 260
     * ms. Only children the GridView currently holds are animated.
     */
    private void animateItemsIn() {
        if (shareGridView != null) {
            long delay = 10L;
            for (int i = 0; i < shareGridView.getChildCount(); i++, delay += 50L) {
                Animation fadeIn = AnimationUtils.loadAnimation(this.getContext(), R.anim.push_bottom_in);
                fadeIn.setStartOffset(delay);
                shareGridView.getChildAt(i).startAnimation(fadeIn);
            }

        }
    }

    /**
     * Children animate out in reverse order: the last child starts at 10 ms and child 0 at 10 +
     * 50·(n−1) ms. setFillAfter keeps each one in its end state. With no children the loop never
     * runs, so hide() slides the panel out directly in that case.
     */
    private void animateItemsOut() {
        if (shareGridView != null) {
            long delay = 10L;
            for (int i = shareGridView.getChildCount() - 1; i >= 0; --i, delay += 50L) {
                Animation fadeOut = AnimationUtils.loadAnimation(this.getContext(), R.anim.push_bottom_out);
                if (fadeOut == null) {
                    return;
                }

                fadeOut.setStartOffset(delay);
                fadeOut.setFillAfter(true);
                // The panel slide-out is posted when the loop reaches child 0, its last iteration,
                // and runs 250 ms after that whatever the item offsets are. With six children,
                // child 0's own offset is 10 + 50·5 = 260 ms.
                if (i == 0) {
                    this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The delayed slide-out ends in HideAnimationListener, which hides the
                            // grid and reports onDismissed.
                            Animation hideAnim = AnimationUtils.loadAnimation(ShortVideoShareView.this.getContext(), R.anim.push_bottom_out);
                            hideAnim.setAnimationListener(new ShowAnimationListener());
                            hideAnim.setFillAfter(true);
                            hideAnim.setAnimationListener(new HideAnimationListener());
                            ShortVideoShareView.this.startAnimation(hideAnim);
                        }
                    }, 250L);
                }

                shareGridView.getChildAt(i).startAnimation(fadeOut);
            }

        }
    }


    /**
     * The view's own AnimationListener methods are empty; show and hide attach the inner listener
     * classes instead.
     */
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
     * Call this before the user taps an item, because both the share calls and the tracking event
     * read feedModel and coverUrl.
     */
    public void setCurFeedModel(FeedUserInfoModel model) {
        feedModel = model;
        if (feedModel != null) {
            coverUrl = ShortVideoFeedUtils.parseJsonField(feedModel.content, "cover_url");
        }
    }

    /**
     * The listener is cleared again in onDetachedFromWindow.
     */
    public void setOnDialogCloseListener(ShareCloseListener listener) {
        closeListener = listener;
    }

    /**
     * With an empty grid there are no children to stagger, so the panel slides out at once, and
     * setFillAfter keeps the end transformation applied after the animation ends.
     */
    public void hide() {
        if (shareGridView != null && shareGridView.getChildCount() == 0) {
            Animation hideAnim = AnimationUtils.loadAnimation(this.getContext(), R.anim.push_bottom_out);
            hideAnim.setFillAfter(true);
            hideAnim.setAnimationListener(new HideAnimationListener());
            this.startAnimation(hideAnim);
            return;
        }
        this.animateItemsOut();
    }

    /**
     * Item order fixes the index each item passes to shareToPlatform, so a reorder here must keep
     * the switch there in step. Every item reports onItemSelected before it starts the share.
     */
    private ArrayList<ShareItem> createShareItems() {
        ArrayList<ShareItem> shareItems = new ArrayList();
        ShareItem item1 = new ShareItem(AppContextUtils.getString(R.string.share_friendcircle), R.drawable.share_wechat_quan_selector) {
            @Override
            public void share() {
                if (ShortVideoShareView.this.closeListener != null) {
                    ShortVideoShareView.this.closeListener.onItemSelected();
                }

                ShortVideoShareView.this.shareToPlatform(0);
            }
        };

        shareItems.add(item1);
        ShareItem item2 = new ShareItem(AppContextUtils.getString(R.string.share_qqzone), R.drawable.share_qq_zone_selector) {
            @Override
            public void share() {
                if (ShortVideoShareView.this.closeListener != null) {
                    ShortVideoShareView.this.closeListener.onItemSelected();
                }

                ShortVideoShareView.this.shareToPlatform(1);
            }
        };

        shareItems.add(item2);
        ShareItem item3 = new ShareItem(AppContextUtils.getString(R.string.share_wechat), R.drawable.share_wechat_selector) {
            @Override
            public void share() {
                if (ShortVideoShareView.this.closeListener != null) {
                    ShortVideoShareView.this.closeListener.onItemSelected();
                }

                ShortVideoShareView.this.shareToPlatform(2);
            }
        };

        shareItems.add(item3);
        ShareItem item4 = new ShareItem(AppContextUtils.getString(R.string.share_qq), R.drawable.share_qq_selector) {
            @Override
            public void share() {
                if (ShortVideoShareView.this.closeListener != null) {
                    ShortVideoShareView.this.closeListener.onItemSelected();
                }

                ShortVideoShareView.this.shareToPlatform(3);
            }
        };

        shareItems.add(item4);
        ShareItem item5 = new ShareItem(AppContextUtils.getString(R.string.share_sinaweibo), R.drawable.weibo_share_selector) {
            @Override
            public void share() {
                if (ShortVideoShareView.this.closeListener != null) {
                    ShortVideoShareView.this.closeListener.onItemSelected();
                }

                ShortVideoShareView.this.shareToPlatform(4);
            }
        };

        shareItems.add(item5);
        ShareItem item6 = new ShareItem(AppContextUtils.getString(R.string.share_copy_link), R.drawable.copy_icon) {
            @Override
            public void share() {
                if (ShortVideoShareView.this.closeListener != null) {
                    ShortVideoShareView.this.closeListener.onItemSelected();
                }

                ShortVideoShareView.this.shareToPlatform(5);
            }
        };
        shareItems.add(item6);
        return shareItems;
    }

    /**
     * Sends an image share with the cover URL and the fixed false, 450 and 800 arguments; the
     * result arrives at qqListener.
     */
    public void shareToQqZone(String title, String desc, String link) {
        if (feedModel != null) {
            // The context must be a CyvoZoBaseActivity here, or the cast throws
            // ClassCastException.
            ShareHelper.shareImageToQq(((CyvoZoBaseActivity) this.getContext()), false, title, desc, link, coverUrl, 450, 800, this.qqListener);
        }
    }

    /**
     * Link share with the offsets; the result arrives at qqListener, and the same cast rule holds
     * as in shareToQqZone.
     */
    public void shareToQq(String title, String desc, String link) {
        if (feedModel != null) {
            ShareHelper.shareToQq(((CyvoZoBaseActivity) this.getContext()), title, desc, link, coverUrl, this.qqListener, false, offsetX, offsetY);
        }
    }

    /**
     * This share runs only when the context is an CyvoZoBaseShareActivity, whose shareParam it
     * passes. Otherwise the tap does nothing beyond the tracking call.
     */
    public void shareToWeibo(String title, String link) {
        if (feedModel != null && this.getContext() instanceof CyvoZoBaseShareActivity) {
            // Passes the share activity's ssoHandler, and the context must also cast to
            // CyvoZoBaseActivity.
            ShareHelper.shareToSinaWeibo(((CyvoZoBaseActivity) this.getContext()), ((CyvoZoBaseShareActivity) this.getContext()).ssoHandler, title, link, coverUrl, null, offsetX, offsetY);
        }
    }


    /**
     * Unlike the qq methods, the two weixin shares cast only to Activity and take no result
     * listener.
     */
    public void shareToWeixinZone(String title, String desc, String link) {
        if (feedModel != null) {
            ShareHelper.shareWeChatMoments(((Activity) this.getContext()), title, desc, coverUrl, link, offsetX, offsetY);
        }
    }

    public void shareToWeixin(String title, String desc, String link) {
        if (feedModel != null) {
            ShareHelper.shareWeChatFriends(((Activity) this.getContext()), title, desc, coverUrl, link, offsetX, offsetY);
        }
    }

    /**
     * With the listener dropped, an animation end or a share tap that arrives after detach reports
     * nothing to the former owner.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.closeListener = null;
    }

    /**
     * Ends the hide sequence started by hide() or by animateItemsOut.
     */
    private class HideAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // onDismissed is called only after the grid is gone.
            ShortVideoShareView.this.shareGridView.setVisibility(View.GONE);
            if (ShortVideoShareView.this.closeListener != null) {
                ShortVideoShareView.this.closeListener.onDismissed();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {


        }
    }

    /**
     * Attached to the panel's slide-in in show().
     */
    private class ShowAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The grid must be visible before its children can animate in.
            ShortVideoShareView.this.shareGridView.setVisibility(View.VISIBLE);
            ShortVideoShareView.this.animateItemsIn();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
    static {
        initJoinPoints();
    }

    /**
     * Builds the static part that describes onClick's method-execution signature, once per class
     * load; onClick reuses it for every click.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("ShortVideoShareView.java", ShortVideoShareView.class);
        onClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.quavatro.cyvozo.business.shortvideo.ui.view.ShortVideoShareView", "android.view.View", "v", "",
                        "void"), 251);
    }

    static final void onClickBody(ShortVideoShareView shortVideoShareView, View v, JoinPoint joinPoint) {

    }

    // Click handling runs through the visitor aspect's around advice.
    @Override
    public void onClick(View v) {
        // Each click builds a fresh join point from onClickJoinPoint and packs it, together with
        // this view and the clicked view, into the closure passed to aroundOnClick.
        RoomVisitorAspect.getInstance().aroundOnClick(new ShortVideoShareViewClickClosure(new Object[]{
                this, v, Factory.makeJP(onClickJoinPoint, this, this, v)
        }).linkClosureAndJoinPoint(69648));
    }

}
