/*
 * A bottom panel that lists six share targets for one topic and animates itself in and out.
 * setCurTopicModel supplies the topic and picks its image, show fills the grid's adapter and
 * slides the panel in, and each grid item calls shareToPlatform with its index. That method
 * requests share data through FeedCtrl.shareTopic, fills default title and content, and hands them
 * to a ShareHelper call or to the clipboard. hide plays the items and then the container out, and
 * the listener set through setOnDialogCloseListener hears about item picks and the final
 * dismissal. onClick is passed to RoomVisitorAspect with the view, the clicked View and a
 * JoinPoint wrapped in a ClickClosure.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.view.topic;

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
import com.quavatro.cyvozo.business.shortvideo.entity.ShareResultModel;
import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicEntity;
import com.quavatro.cyvozo.business.shortvideo.model.FeedCtrl;
import com.quavatro.cyvozo.business.shortvideo.share.ShareHelper;
import com.quavatro.cyvozo.business.shortvideo.share.ShareItem;
import com.quavatro.cyvozo.business.shortvideo.ui.activity.TopicDetailActivity;
import com.quavatro.cyvozo.business.shortvideo.ui.view.ShortVideoShareView;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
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
 * Bottom-sheet share panel for a topic. The host context must be an Activity: initViews2 and the
 * share methods cast getContext() to Activity or CyvoZoBaseActivity, so any other context throws
 * ClassCastException.
 */
public class TopicShareView extends CustomBaseViewRelative implements View.OnClickListener, Animation.AnimationListener {
    /**
     * Built once by the static initializer and reused by every onClick call to make that click's
     * JoinPoint.
     */
    private static JoinPoint.StaticPart onClickStaticPart;
    private ArrayList<ShareItem> shareItems;
    private TopicEntity topic;
    private GridView gridView;
    private SVShareAdapter adapter;
    private String enterKind;
    /**
     * Passed as the image size to the QQ, Weibo and WeChat share helpers; shareToQZone passes
     * literal 400s instead, so changing these fields does not reach that path.
     */
    private int imageWidth = 400;
    private int imageHeight = 400;
    /**
     * Receives onItemSelected when a share item is tapped and onDismissed when the hide animation
     * ends; cleared in onDetachedFromWindow.
     */
    private ShortVideoShareView.ShareCloseListener closeListener;
    /**
     * The image each share call sends: the topic's picture, or the current user's portrait when
     * that picture is empty.
     */
    private String topicPic;

    static {
        // Class initialization runs this before any instance exists, so onClickStaticPart is set
        // before the first onClick.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("TopicShareView.java", TopicShareView.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.quavatro.cyvozo.business.shortvideo.ui.view.topic.TopicShareView", "android.view.View", "v", "",
                        "void"), 245);
    }

    public TopicShareView(Context context) {
        super(context);
    }

    public TopicShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_room_share;
    }

    @Override
    protected void initViews2() {
        gridView = (GridView) findViewById(R.id.share_grid_view);
        // Throws ClassCastException unless the view sits in an Activity context.
        adapter = new SVShareAdapter((Activity) getContext());
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Needs initViews2 to have run first, because it uses adapter; the items are rebuilt on each
     * call. When the panel's slide-in ends, ShowAnimationListener makes the grid visible and
     * staggers the items in.
     */
    public void show() {
        shareItems = buildShareItems();
        adapter.setItems(shareItems);
        adapter.notifyDataSetChanged();

        Animation mInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
        mInAnimation.setAnimationListener(new ShowAnimationListener());

        startAnimation(mInAnimation);
    }

    /**
     * share_platform is the item index from buildShareItems: 0 to 5, in list order; any other
     * value is dropped by the switch's default. When topic is null, no request is made.
     */
    private void shareToPlatform(final int share_platform) {
        if (topic != null) {
            FeedCtrl.shareTopic(topic).filter(new Func1<ObjectResponse<ShareResultModel>, Boolean>() {
                @Override
                public Boolean call(ObjectResponse<ShareResultModel> rsp) {
                    // A null response, a failed one, or one with no data shows a toast and is
                    // dropped, so doOnNext always gets non-null data.
                    if (rsp != null && rsp.success && rsp.getData() != null) {
                        return true;
                    }

                    ToastUtils.show(getContext().getString(R.string.get_short_share_fail));
                    return false;
                }
            }).doOnNext(new Action1<ObjectResponse<ShareResultModel>>() {
                @Override
                public void call(ObjectResponse<ShareResultModel> rsp) {
                    ShareResultModel shareResultModel = rsp.getData();
                    // When ClickUtils.isFastClick reports a repeat for this view, the response is
                    // dropped and nothing is shared.
                    if (!ClickUtils.isFastClick(TopicShareView.this)) {
                        String share_addr = shareResultModel.share_addr;
                        String title = shareResultModel.title;
                        String content = shareResultModel.content;
                        // Read from the topic field when the response arrives, not when the
                        // request was made.
                        String topicName = topic.getTopicName();
                        switch (share_platform) {
                            case 0://朋友圈
                                if (TextUtils.isEmpty(title)) {
                                    title = AppContextUtils.getString(R.string.share_tips_title_default_2);
                                }

                                if (TextUtils.isEmpty(content)) {
                                    // For a topic named "Cats" with no server content, this gives
                                    // "[Cats] " followed by the default_2 text.
                                    content = "[" + topicName + "] " + AppContextUtils.getString(R.string.share_tips_content_default_2);
                                }

                                shareToWeChatMoments(title, content, share_addr);

                                break;
                            case 1://QQ空间
                                if (TextUtils.isEmpty(title)) {
                                    title = AppContextUtils.getString(R.string.share_tips_title_default_2);
                                }

                                if (TextUtils.isEmpty(content)) {
                                    content = "[" + topicName + "] " + AppContextUtils.getString(R.string.share_tips_content_default_2);
                                }
                                shareToQZone(title, content, share_addr);

                                break;
                            case 2://微信
                                if (TextUtils.isEmpty(title)) {
                                    title = AppContextUtils.getString(R.string.share_tips_title_default_2);
                                }

                                if (TextUtils.isEmpty(content)) {
                                    // Only this case falls back to the default_1 text; the other
                                    // platforms use default_2.
                                    content = "[" + topicName + "] " + AppContextUtils.getString(R.string.share_tips_content_default_1);
                                }
                                shareToWeChat(title, content, share_addr);

                                break;
                            case 3://QQ
                                if (TextUtils.isEmpty(title)) {
                                    title = AppContextUtils.getString(R.string.share_tips_title_default_2);
                                }

                                if (TextUtils.isEmpty(content)) {
                                    content = "[" + topicName + "] " + AppContextUtils.getString(R.string.share_tips_content_default_2);
                                }
                                shareToQQ(title, content, share_addr);

                                break;
                            case 4://微博
                                // Only title and address reach shareToWeibo; the server content is
                                // not used.
                                if (TextUtils.isEmpty(title)) {
                                    title = AppContextUtils.getString(R.string.share_tips_title_default_2);
                                }

                                shareToWeibo(title, share_addr);

                                break;
                            case 5://复制链接
                                // The copy-link ShareItem has already called onItemSelected before
                                // the request, so the listener gets this call a second time.
                                if (closeListener != null) {
                                    closeListener.onItemSelected();
                                }

                                ClipboardManager clipManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                // An empty address or a missing clipboard service both lead to the
                                // failure toast.
                                if (!TextUtils.isEmpty(share_addr) && clipManager != null) {
                                    clipManager.setPrimaryClip(ClipData.newPlainText("text", share_addr));
                                    ToastUtils.show(AppContextUtils.getString(R.string.share_copy_link_success));
                                } else {
                                    ToastUtils.show(AppContextUtils.getString(R.string.share_copy_link_fail));
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }).subscribe(new DefaultSubscriber("ShortVideoShareView getShareAddr()"));
        }
    }

    public void setEnter(String enter) {
        this.enterKind = enter;
    }

    /**
     * Body of onClick; it is run by the aspect through ClickClosure.
     */
    static final void onClickBody(TopicShareView view, View v, JoinPoint joinPoint) {
    }

    @Override
    public void onClick(View v) {
        // A new JoinPoint is built for each click from the shared static part, with this view as
        // both this and target and v as the argument.
        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.aspectOf();
        Object[] args = {this, v, joinPoint};
        // aroundClick gets the closure; whether and when onClickBody runs is up to that advice.
        aspect.aroundClick(new ClickClosure(args).linkClosureAndJoinPoint(69648));
    }

    private void startItemsInAnimation() {
        if (gridView != null) {
            // The offsets stagger the children by 50 ms, starting at 10: six children start at 10,
            // 60, 110, 160, 210 and 260 ms.
            int duration = 10;
            for (int i = 0; i < gridView.getChildCount(); i++) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
                animation.setStartOffset(duration);
                gridView.getChildAt(i).startAnimation(animation);
                duration += 50;
            }
        }
    }

    private void startItemsOutAnimation() {
        if (gridView != null) {
            // With no children there is nothing to wait for, so the container's slide-out is
            // posted at once.
            if (gridView.getChildCount() == 0) {
                postContainerOutAnimation();
                return;
            }
            int duration = 10;
            // The children run from last to first, so the last item leaves first; with six
            // children, child 5 starts at 10 ms and child 0 at 260 ms.
            for (int i = gridView.getChildCount() - 1; i >= 0; i--) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out);
                if (animation == null) {
                    return;
                }
                animation.setStartOffset(duration);
                // Fill-after holds each child at its end position, so items don't snap back while
                // the container is still on screen.
                animation.setFillAfter(true);
                if (i == 0) {
                    // The container's slide-out is posted while the items are still being started,
                    // and it begins 250 ms later.
                    postContainerOutAnimation();
                }

                gridView.getChildAt(i).startAnimation(animation);
                duration += 50;
            }
        }
    }

    private void postContainerOutAnimation() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation mOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out);
                // An Animation keeps a single listener, so the HideAnimationListener set two lines
                // below replaces this one.
                mOutAnimation.setAnimationListener(new ShowAnimationListener());
                mOutAnimation.setFillAfter(true);
                mOutAnimation.setAnimationListener(new HideAnimationListener());
                startAnimation(mOutAnimation);
            }
        }, 250);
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
     * A null topic leaves topicPic as it was; this must be called before an item is tapped, or
     * shareToPlatform does nothing.
     */
    public void setCurTopicModel(TopicEntity feedModel) {
        this.topic = feedModel;
        if (topic != null) {
            topicPic = feedModel.getTopicPic();
            // Example: a topic with an empty picture and a signed-in user gets that user's
            // portrait; with no current user, topicPic stays empty.
            if (TextUtils.isEmpty(topicPic) && UserManager.getInstance().getCurrentUser() != null) {
                topicPic = UserManager.getInstance().getCurrentUser().getPortrait();
            }
        }
    }

    public void setOnDialogCloseListener(ShortVideoShareView.ShareCloseListener listener) {
        this.closeListener = listener;
    }

    /**
     * The items leave first, then the container, then HideAnimationListener hides the grid and
     * calls onDismissed.
     */
    public void hide() {
        startItemsOutAnimation();
    }

    /**
     * The order items are added here sets the index each one passes to shareToPlatform, and so
     * which switch case handles it.
     */
    private ArrayList<ShareItem> buildShareItems() {
        ArrayList<ShareItem> shareItems = new ArrayList<ShareItem>();

        shareItems.add(new ShareItem(AppContextUtils.getString(R.string.share_friendcircle), R.drawable.share_wechat_quan_selector) {
            @Override
            public void share() {
                if (closeListener != null) {
                    closeListener.onItemSelected();
                }

                shareToPlatform(0);
            }
        });

        shareItems.add(new ShareItem(AppContextUtils.getString(R.string.share_qqzone), R.drawable.share_qq_zone_selector) {
                    @Override
                    public void share() {

                        if (closeListener != null) {
                            closeListener.onItemSelected();
                        }

                        shareToPlatform(1);
                    }
                }
        );

        shareItems.add(new ShareItem(AppContextUtils.getString(R.string.share_wechat), R.drawable.share_wechat_selector) {
                    @Override
                    public void share() {
                        if (closeListener != null) {
                            closeListener.onItemSelected();
                        }

                        shareToPlatform(2);
                    }
                }
        );

        shareItems.add(new ShareItem(AppContextUtils.getString(R.string.share_qq), R.drawable.share_qq_selector) {
                    @Override
                    public void share() {
                        if (closeListener != null) {
                            closeListener.onItemSelected();
                        }

                        shareToPlatform(3);
                    }
                }
        );

        shareItems.add(new ShareItem(AppContextUtils.getString(R.string.share_sinaweibo), R.drawable.weibo_share_selector) {
                    @Override
                    public void share() {
                        if (closeListener != null) {
                            closeListener.onItemSelected();
                        }
                        shareToPlatform(4);
                    }
                }
        );

        shareItems.add(new ShareItem(AppContextUtils.getString(R.string.share_copy_link), R.drawable.copy_icon) {
            @Override
            public void share() {
                if (closeListener != null) {
                    closeListener.onItemSelected();
                }
                shareToPlatform(5);
            }
        });

        return shareItems;
    }

    /**
     * 分享到QQ空间
     */
    public void shareToQZone(final String title, final String content, String sharePath) {

        if (topic != null) {
            // Unlike shareToQQ, this passes false in the second position and fixed 400 by 400
            // image sizes; the outcome comes back through shareListener.
            ShareHelper.shareImageToQq((CyvoZoBaseActivity) getContext(), false, title, content, sharePath,
                    topicPic, 400, 400, shareListener);
        }
    }

    /**
     * 分享到QQ
     */
    public void shareToQQ(final String title, final String content, String sharePath) {

        if (topic != null) {
            ShareHelper.shareToQq((CyvoZoBaseActivity) getContext(),
                    title, content, sharePath, topicPic, shareListener, false, imageWidth, imageHeight);
        }
    }

    /**
     * 分享到微博
     */
    public void shareToWeibo(final String title, String sharePath) {
        // Only a TopicDetailActivity host works here, because its weiboAuth field is read; any
        // other host skips the share without notice.
        if (topic != null && getContext() instanceof TopicDetailActivity) {
            ShareHelper.shareToSinaWeibo((TopicDetailActivity) getContext(),
                    ((TopicDetailActivity) getContext()).weiboAuth, title, sharePath, topicPic, null, imageWidth, imageHeight);
        }
    }

    /**
     * 分享到朋友圈
     */
    public void shareToWeChatMoments(final String title, String content, String mReplayUrl) {
        if (topic != null) {
            // Needs an Activity host; no completion listener is passed, so no result comes back to
            // this view.
            ShareHelper.shareWeChatMoments((Activity) getContext(), title, content, topicPic,
                    mReplayUrl, imageWidth, imageHeight);
        }
    }

    /**
     * 分享到微信
     */
    public void shareToWeChat(String title, String content, String mReplayUrl) {

        if (topic != null) {
            ShareHelper.shareWeChatFriends((Activity) getContext(), title, content, topicPic, mReplayUrl, imageWidth, imageHeight);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the listener means a hide animation ending, or a late copy-link response, after
        // detach finds it null and skips it.
        closeListener = null;
    }

    private class ShowAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The grid is only made visible after the container slide-in has ended, and the item
            // animations start then.
            gridView.setVisibility(VISIBLE);
            startItemsInAnimation();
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
            // GONE and onDismissed happen only once the container's slide-out has finished.
            gridView.setVisibility(GONE);
            if (closeListener != null) {
                closeListener.onDismissed();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Each share outcome is sent to MessageDispatcher under an id chosen by QqShareHelper's
     * shareType: 0 or 1. The second argument marks the outcome: 1 on complete, 2 on cancel, 4 on
     * error. Any other shareType is ignored.
     */
    public IUiListener shareListener = new IUiListener() {

        // -1 means no completion has been seen yet; this one value covers every share started from
        // this view.
        private long lastCompleteTime = -1;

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
        public void onComplete(Object arg0) {

            long nowTime = System.currentTimeMillis();

            // ignore repeated callbacks within 300 ms
            if (-1 != this.lastCompleteTime && nowTime - this.lastCompleteTime < 300) {
                return;
            }

            // The stored time is read again rather than taken from nowTime. Example: after a
            // completion at 1000 ms, one at 1200 returns early because 200 < 300, and one at 1400
            // goes through and is stored.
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

        @Override
        public void onError(UiError arg0) {

            switch (QqShareHelper.getInstance().shareType) {
                case 0:
                    // The SDK's error text is passed on as the message.
                    MessageDispatcher.getInstance().dispatch(50002, 4, 0, arg0.errorMessage);
                    break;
                case 1:
                    MessageDispatcher.getInstance().dispatch(50003, 4, 0, arg0.errorMessage);
                    break;
                default:
                    break;
            }
        }
    };
}
