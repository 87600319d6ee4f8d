/*
 * A bottom share panel for a live room. show fills a grid with six share actions and slides the
 * panel in; when that ends, the grid cells animate in one at a time, and the subtitle and
 * come-from lines may start flipping back and forth. Each share item calls
 * DialogCloseListener.onShareStart, then either hands title, subtitle, shareUrl and picUrl to the
 * global share client for one platform or copies shareUrl to the clipboard. Share results return
 * through shareCallback, which turns them into MessageDispatcher events. dismiss stops the
 * flipping, slides the cells and then the panel out, and finally hides the grid and notifies the
 * listeners.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.share.core.ShareListener;
import com.quavatro.cyvozo.base.share.core.ShareTarget;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareImage;
import com.quavatro.cyvozo.base.share.core.shareparam.ThumbShareParam;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.room.ui.adapter.RoomShareAdapter;
import com.quavatro.cyvozo.business.room.ui.adapter.RoomShareItem;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.http.RequestParams;
import com.quavatro.cyvozo.mechanism.newshare.ShareClients;
import com.quavatro.cyvozo.mechanism.newshare.entity.ShareTitleBlockModel;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.WxShareHelper;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 直播间分享
 */
public class ChannelShareView extends CustomBaseViewRelative implements View.OnClickListener,
        Animation.AnimationListener {


    /**
     * Passed to every ShareClients share call in this class, so each platform's result comes back
     * here. Only onComplete does any work.
     */
    public ShareListener.ShareCallback shareCallback = new ShareListener.ShareCallback() {

        @Override
        public void onStart(ShareTarget platform) {

        }

        // Result codes other than 200, 201 and 202 fall to default and dispatch nothing. For
        // example, a QQ share that returns 201 goes to onShareCancel, which dispatches (50002, 2,
        // 0, "用户取消分享").
        @Override
        protected void onComplete(ShareTarget platform, int errCode, Throwable exception) {
            // 200 分享成功，201 取消分享，202 分享出错
            switch (errCode) {
                case 200:
                    onShareSuccess(platform, errCode);
                    break;
                case 201:
                    onShareCancel(platform);
                    break;
                case 202:
                    onShareError(platform, errCode, exception);
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onMessage(ShareTarget platform, String message) {
        }

        // Each platform gets its own event id: QZone 50003, QQ 50002 and Sina 50001, while WeChat
        // chat and Moments both use 50000. QZone and QQ send 1 with a text, and the other three
        // send 5 with a null text. Any other ShareTarget dispatches nothing.
        private void onShareSuccess(ShareTarget platform, int errCode) {
            if (platform == ShareTarget.QZONE) {
                MessageDispatcher.getInstance().dispatch(
                        50003,
                        1, 0, "分享成功");
            } else if (platform == ShareTarget.QQ) {
                MessageDispatcher.getInstance().dispatch(
                        50002,
                        1, 0, "分享成功");
            } else if (platform == ShareTarget.SINA) {
                MessageDispatcher.getInstance().dispatch(
                        50001,
                        5, 0, null);
            } else if (platform == ShareTarget.WEIXIN) {
                MessageDispatcher.getInstance().dispatch(
                        50000,
                        5, 0, null);
            } else if (platform == ShareTarget.WEIXIN_MONMENT) {
                MessageDispatcher.getInstance().dispatch(
                        50000,
                        5, 0, null);
            }
        }

        // Every branch sends 4 with the same event ids as a success. Sina and both WeChat targets
        // put a prefix before the exception text, while QZone and QQ send the exception text
        // alone.
        private void onShareError(ShareTarget platform, int errCode, Throwable t) {
            if (platform == ShareTarget.QZONE) {
                MessageDispatcher.getInstance().dispatch(
                        50003,
                        4, 0, t.toString());
            } else if (platform == ShareTarget.QQ) {
                MessageDispatcher.getInstance().dispatch(
                        50002,
                        4, 0, t.toString());
            } else if (platform == ShareTarget.SINA) {
                MessageDispatcher.getInstance().dispatch(
                        50001,
                        4, 0,
                        "发生异常:" + t.toString());
            } else if (platform == ShareTarget.WEIXIN) {
                MessageDispatcher.getInstance().dispatch(
                        50000,
                        4, 0,
                        "发生异常:" + t.toString());
            } else if (platform == ShareTarget.WEIXIN_MONMENT) {
                MessageDispatcher.getInstance().dispatch(
                        50000,
                        4, 0,
                        "发生异常:" + t.toString());
            }
        }

        // Every branch sends 2. Sina has its own message text, and the other four send the same
        // cancel text.
        private void onShareCancel(ShareTarget platform) {
            if (platform == ShareTarget.QZONE) {
                MessageDispatcher.getInstance().dispatch(
                        50003,
                        2, 0, "用户取消分享");
            } else if (platform == ShareTarget.QQ) {
                MessageDispatcher.getInstance().dispatch(
                        50002,
                        2, 0, "用户取消分享");
            } else if (platform == ShareTarget.SINA) {
                MessageDispatcher.getInstance().dispatch(
                        50001,
                        2, 0,
                        "没有验证-验证完后分享-取消分享");
            } else if (platform == ShareTarget.WEIXIN) {
                MessageDispatcher.getInstance().dispatch(
                        50000,
                        2, 0, "用户取消分享");
            } else if (platform == ShareTarget.WEIXIN_MONMENT) {
                MessageDispatcher.getInstance().dispatch(
                        50000,
                        2, 0, "用户取消分享");
            }

        }
    };
    private static final String logTag = ChannelShareView.class.getSimpleName();
    private Context context;
    private GridView gridView;
    private RoomShareAdapter shareItemAdapter;
    private TextView titleView;
    private TextView subtitleView;
    /**
     * Read by GridHideListener to decide whether onRecordItemClick(1) fires after the hide
     * animation. initViews2 and show reset it to false, so each new showing starts unflagged.
     */
    private boolean recordItemClicked = false;
    private DialogCloseListener dialogCloseListener;
    private TextView comeFromView;
    /**
     * inAnimator and outAnimator hold the most recent pair built by flipToSubtitle or
     * flipToComeFrom. Delayed runnables start inAnimator through this field, and stopFlip cancels
     * both animators.
     */
    private ObjectAnimator inAnimator;
    private ObjectAnimator outAnimator;
    private OnRecordItemClickListener onRecordItemClickListener;
    private String beautyMark = "";
    /**
     * Rebuilt by each call to show and then handed to the adapter.
     */
    private ArrayList<RoomShareItem> shareItems;
    private String picUrl;
    private String shareUrl;
    private String title;
    private String subtitle;
    /**
     * A value above 0 is required to start the flip, and it is formatted into the come-from string
     * on every flip.
     */
    private int comeFromShareCount;
    /**
     * When this is non-null, GridShowListener does not start the flip, and a click on the entry
     * image opens its url. When it is null, entry clicks do nothing.
     */
    private ShareTitleBlockModel titleBlock;
    private SimpleDraweeView entryImage;
    private LiveModel currLiveModel;
    //分享开始时的入口
    private String enterKind;
    /**
     * A flip-chain token. stopFlip increments it, and each delayed flip runnable compares it with
     * the value captured when its chain step began. After a stop, a pending runnable sees a
     * mismatch and returns without starting anything.
     */
    private int flipGeneration;

    public ChannelShareView(Context context) {
        super(context);
        this.context = context;
    }

    public ChannelShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public String getmTitle() {
        return title;
    }

    /**
     * The share methods read title, subtitle, picUrl and shareUrl when an item is clicked, not
     * when show runs, so a change made after show still reaches the next share.
     */
    public void setmTitle(String mTitle) {
        this.title = mTitle;
    }

    public String getmSubtitle() {
        return subtitle;
    }

    public void setmSubtitle(String mSubtitle) {
        this.subtitle = mSubtitle;
    }

    public String getPicUrl() {
        return picUrl;
    }

    /**
     * Becomes the thumbnail image for QQ, Sina, WeChat and Moments shares. QZone shares carry no
     * thumbnail.
     */
    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * The link sent by every platform share, and the text that the copy-link item puts on the
     * clipboard.
     */
    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setOnClickRecordItem(OnRecordItemClickListener onClickRecordItem) {
        onRecordItemClickListener = onClickRecordItem;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_room_share;
    }

    @Override
    protected void initViews2() {
        // Binds the child views and routes entry-image clicks to onClick. The adapter starts
        // without items; show supplies them.
        titleView = (TextView) findViewById(R.id.tv_share_room_title);
        subtitleView = (TextView) findViewById(R.id.tv_share_room_subtitle);
        comeFromView = (TextView) findViewById(R.id.tv_share_room_come_from);
        entryImage = (SimpleDraweeView) findViewById(R.id.im_share_activity_entry);
        entryImage.setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.share_grid_view);
        // getContext() must be an Activity, or this cast throws ClassCastException. The share
        // methods rely on the same cast.
        shareItemAdapter = new RoomShareAdapter((Activity) getContext());
        gridView.setAdapter(shareItemAdapter);
        shareItemAdapter.notifyDataSetChanged();
        recordItemClicked = false;
    }

    /**
     * Rebuilds the items so each showing gets fresh item objects, then slides the whole panel in.
     * The cell animations and the flip start only when this panel animation ends, in
     * GridShowListener.
     */
    public void show(int cid) {
        recordItemClicked = false;
        shareItems = createShareItems(cid);
        shareItemAdapter.setItems(shareItems);
        shareItemAdapter.notifyDataSetChanged();

        Animation inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
        inAnimation.setAnimationListener(new ChannelShareView.GridShowListener());
        this.startAnimation(inAnimation);
    }

    public void setEnter(String enter) {
        this.enterKind = enter;
    }

    @Override
    public void onClick(View v) {
        // Builds a JoinPoint from the static part prepared in the static block, the view and the
        // clicked View. It then hands the view, the clicked View and the JoinPoint to
        // RoomVisitorAspect.aroundOnClick, which decides whether the click goes on.
        JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        Object[] args = {this, v, joinPoint};
        // 点击经切面处理后，由闭包回调 handleEntryClick
        aspect.aroundOnClick(new ChannelShareViewClickClosure(args).linkClosureAndJoinPoint(69648));
    }

    /**
     * Static, so the closure can call it with the panel passed in explicitly. Only the entry image
     * id is handled; any other id falls through the switch and does nothing.
     */
    static final void handleEntryClick(ChannelShareView view, View v, JoinPoint joinPoint){
        int id = v.getId();
        switch (id) {
            case R.id.im_share_activity_entry:
                if (view.titleBlock != null) {
                    // Opens titleBlock.url in the in-app web activity with an empty first
                    // WebKitParam argument.
                    RequestParams param = new RequestParams(view.titleBlock.url);
                    WebKitParam webKitParam = new WebKitParam("", param);
                    InKeWebActivity.openLink(view.getContext(), webKitParam);
                }
                break;
        }

    }

    private static JoinPoint.StaticPart onClickJoinPoint;
    static {
        // Describes onClick (public, one View parameter named v, returning void) as a
        // method-execution join point, once per class load, for use in onClick.
        Factory factory = new Factory("ChannelShareView.java", ChannelShareView.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory
                .makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.ui.view.ChannelShareView", "android.view.View", "v", "", "void"), 236);
    }


    /**
     * Staggers the cells after the panel has slid in. Only children the GridView currently holds
     * are animated, and each gets its own push_bottom_in instance so that the offsets can differ.
     */
    private void animateGridIn() {
        if (gridView == null) {
            return;
        }

        long animOffset = 10;

        for (int i = 0; i < gridView.getChildCount(); ++i) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
            animation.setStartOffset(animOffset);
            gridView.getChildAt(i).startAnimation(animation);
            // 200 / 4 is integer 50, so the cells start at 10, 60, 110, 160, 210 and 260 ms for
            // six children.
            animOffset += 200 / 4;
        }
    }

    /**
     * Animates the cells out in reverse, so the last child starts at 10 ms and the first child
     * starts latest. The panel itself slides out 250 ms after this method runs.
     */
    private void animateGridOut() {
        if (gridView == null) {
            return;
        }


        long animOffset = 10;

        // Math.max keeps one pass at i = 0 even when the grid has no children. That way the
        // delayed panel slide-out is still posted, and the null-child check below skips the
        // missing cell.
        for (int i = Math.max(gridView.getChildCount() - 1, 0); i >= 0; i--) {


            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out);
            if (animation == null) {
                return;
            }


            animation.setStartOffset(animOffset);
            animation.setFillAfter(true);

            // Posted once, when the loop reaches the first cell. The delay is counted from now,
            // not from the cells' offsets, so the panel starts moving at 250 ms while the early
            // cells are still animating. fillAfter keeps the panel in its slid-out position.
            if (i == 0) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Animation outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out);
                        outAnimation.setAnimationListener(new ChannelShareView.GridShowListener());
                        outAnimation.setFillAfter(true);
                        // This second setAnimationListener replaces the previous one, so
                        // GridHideListener is the one that runs when the panel's out animation
                        // ends.
                        outAnimation.setAnimationListener(new GridHideListener());
                        startAnimation(outAnimation);

                    }
                }, 250);
            }
            if (gridView.getChildAt(i) != null)
                gridView.getChildAt(i).startAnimation(animation);
            animOffset += 200 / 4;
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
     * 设置当前直播
     */
    public void setCurrLiveModel(LiveModel liveModel) {
        // While a model is set, checkShareState consults ClickUtils.isFastClick before each
        // platform share.
        currLiveModel = liveModel;

    }

    public void setBeautyMark(String beautyMark) {
        this.beautyMark = beautyMark;
    }

    /**
     * 设置从分享而来的分享次数
     */
    public void setComeFromShareCount(int comeFromShareCount) {
        this.comeFromShareCount = comeFromShareCount;
    }

    /**
     * 设置分享菜单关闭监听
     */
    public void setOnDialogCloseListener(DialogCloseListener dialogCloseListener) {
        // onDetachedFromWindow clears this, so a hide animation that ends after detach notifies no
        // one.
        this.dialogCloseListener = dialogCloseListener;
    }


    /****
     * 分享菜单关闭监听
     *
     */
    public interface DialogCloseListener {
        //开始分享
        void onShareStart();

        /**
         * onShareStart fires before every item's action, including copy-link, even when the copy
         * then fails. onDialogClosed fires only after the panel's out animation ends.
         */
        public void onDialogClosed();
    }

    private class GridHideListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Runs after the panel slide-out started by dismiss. The steps go in a fixed order:
            // hide the grid, then call onDialogClosed, then call onRecordItemClick(1) only if a
            // listener exists and recordItemClicked is set.
            gridView.setVisibility(View.GONE);

            if (dialogCloseListener != null) {
                dialogCloseListener.onDialogClosed();
            }

            if (onRecordItemClickListener != null && recordItemClicked) {

                onRecordItemClickListener.onRecordItemClick(1);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /****
     * 点击录制项的监听
     *
     */
    public interface OnRecordItemClickListener {
        /**
         * The only call in this class passes 1.
         */
        void onRecordItemClick(int whichQuality);
    }


    private class GridShowListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The grid is made visible only now, after the panel slide-in, and then its cells are
            // staggered in.
            gridView.setVisibility(View.VISIBLE);
            animateGridIn();
            // Stops any chain left from an earlier showing before a new one may start, so two
            // chains never alternate the same views.
            stopFlip();
            // The flip needs no title block, a non-empty subtitle and a positive come-from count.
            // The subtitle is read from the TextView, not from the subtitle field.
            if (titleBlock == null && !TextUtils.isEmpty(subtitleView.getText().toString()) && comeFromShareCount > 0) {
                flipToComeFrom();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }


    }

    /**
     * The flip is stopped first so that no delayed flip runnable starts an animator while the
     * panel slides out.
     */
    public void dismiss() {
        stopFlip();
        animateGridOut();
    }


    /**
     * Builds six items in this order: Weibo, WeChat, Moments, QQ, QZone and copy link. Each
     * onClick reads the panel's fields at click time, not at build time. cid does not affect the
     * list.
     */
    private ArrayList<RoomShareItem> createShareItems(int cid) {
        ArrayList<RoomShareItem> list = new ArrayList<RoomShareItem>();

        RoomShareItem item = new RoomShareItem(ResourceUtils.getString(R.string.share_sinaweibo), R.drawable.weibo_share_selector) {
            @Override
            public void onClick() {
                if (dialogCloseListener != null) {
                    dialogCloseListener.onShareStart();
                }

                shareToSina();


            }
        };
        list.add(item);

        item = new RoomShareItem(ResourceUtils.getString(R.string.share_wechat), R.drawable.share_wechat_selector) {
            @Override
            public void onClick() {
                if (dialogCloseListener != null) {
                    dialogCloseListener.onShareStart();
                }


                shareToWeixin();


            }
        };
        list.add(item);

        item = new RoomShareItem(ResourceUtils.getString(R.string.share_friendcircle), R.drawable.share_wechat_quan_selector) {

            @Override
            public void onClick() {
                if (dialogCloseListener != null) {
                    dialogCloseListener.onShareStart();
                }


                shareToWeixinCircle();

            }
        };
        list.add(item);

        item = new RoomShareItem(ResourceUtils.getString(R.string.share_qq), R.drawable.share_qq_selector) {
            @Override
            public void onClick() {
                if (dialogCloseListener != null) {
                    dialogCloseListener.onShareStart();
                }


                shareToQq();


            }
        };
        list.add(item);

        item = new RoomShareItem(ResourceUtils.getString(R.string.share_qqzone), R.drawable.share_qq_zone_selector) {

            @Override
            public void onClick() {
                if (dialogCloseListener != null) {
                    dialogCloseListener.onShareStart();
                }


                shareToQzone();


            }
        };
        list.add(item);

        item = new RoomShareItem(ResourceUtils.getString(R.string.share_copy_link), R.drawable.copy_icon) {
            @Override
            public void onClick() {
                // this here is the copy-link item itself, so the fast-click check is keyed to that
                // item, not to the panel.
                if (ClickUtils.isFastClick(this)) {
                    return;
                }
                if (dialogCloseListener != null) {
                    dialogCloseListener.onShareStart();
                }
                ClipboardManager clipboard = (ClipboardManager) getContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                if (!StringUtils.isEmpty((CharSequence) shareUrl) && clipboard != null) {
                    // The label "text" and the shareUrl go in as a plain-text clip, and a success
                    // toast follows.
                    ClipData clipData = ClipData.newPlainText("text", shareUrl);
                    clipboard.setPrimaryClip(clipData);
                    ToastUtils.show(ResourceUtils.getString(R.string.share_copy_link_success));
                } else {
                    // Reached when shareUrl is null or empty, or when no clipboard service is
                    // returned.
                    ToastUtils.show(ResourceUtils.getString(R.string.share_copy_link_fail));
                }


            }
        };
        list.add(item);

        return list;
    }

    /**
     * 分享到QZone
     */
    public void shareToQzone() {
        checkShareState();

        // QZone gets title, subtitle and link, but no thumbnail, unlike the other four platforms.
        ThumbShareParam shareParamImage = new ThumbShareParam(title, subtitle, shareUrl);

        ShareClients.getGlobalShareClient().share((Activity) getContext(), ShareTarget.QZONE, shareParamImage, shareCallback);

    }

    /***
     * 分享到QQ
     */
    public void shareToQq() {
        checkShareState();
        ThumbShareParam shareParamImage = new ThumbShareParam(title, subtitle, shareUrl);
        ShareImage shareImage = new ShareImage(picUrl);
        shareParamImage.setThumb(shareImage);
        ShareClients.getGlobalShareClient().share((Activity) getContext(), ShareTarget.QQ, shareParamImage, shareCallback);
    }

    public void shareToSina() {
        checkShareState();
        // Sina uses title for both the title and the description slots, so subtitle is not sent.
        ThumbShareParam shareParamImage = new ThumbShareParam(title, title, shareUrl);
        ShareImage shareImage = new ShareImage(picUrl);
        shareParamImage.setThumb(shareImage);
        ShareClients.getGlobalShareClient().share((Activity) getContext(), ShareTarget.SINA, shareParamImage, shareCallback);
    }

    /**
     * 分享到微信朋友圈
     */
    public void shareToWeixinCircle() {
        checkShareState();
        // The WeChat helper is fetched through getInstance and both WeChat methods write
        // shareTo. It must be set on every share: 1 here for the moment target, 0 for the chat
        // target.
        WxShareHelper.getInstance(getContext()).shareTo = 1;
        // Like Sina, Moments repeats title in place of subtitle.
        ThumbShareParam shareParamImage = new ThumbShareParam(title, title, shareUrl);
        ShareImage shareImage = new ShareImage(picUrl);
        shareParamImage.setThumb(shareImage);
        ShareClients.getGlobalShareClient().share((Activity) getContext(), ShareTarget.WEIXIN_MONMENT, shareParamImage, shareCallback);
    }

    /**
     * 分享到微信朋友
     */
    public void shareToWeixin() {
        checkShareState();
        WxShareHelper.getInstance(getContext()).shareTo = 0;
        // WeChat chat sends subtitle as the description, like QQ and QZone.
        ThumbShareParam shareParamImage = new ThumbShareParam(title, subtitle, shareUrl);
        ShareImage shareImage = new ShareImage(picUrl);
        shareParamImage.setThumb(shareImage);
        ShareClients.getGlobalShareClient().share((Activity) getContext(), ShareTarget.WEIXIN, shareParamImage, shareCallback);
    }

    private void checkShareState() {
        if (currLiveModel != null) {
            if (ClickUtils.isFastClick(this)) {
                return;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the close listener and bumping the flip token keeps delayed runnables and
        // animation callbacks from reaching a detached view's listener or flip chain.
        super.onDetachedFromWindow();
        dialogCloseListener = null;
        stopFlip();
    }

    /**
     * Incrementing first makes already-posted runnables stale even when no animator is running.
     * Cancel only stops the animators, not the postDelayed runnables, so both steps are needed.
     */
    private void stopFlip() {
        flipGeneration++;
        if (outAnimator != null) {
            outAnimator.cancel();
        }
        if (inAnimator != null) {
            inAnimator.cancel();
        }
    }

    /**
     * One half of the flip loop: the come-from line rotates away on the X axis and the subtitle
     * rotates in. Both animators are built before outAnimator starts, because the delayed runnable
     * starts inAnimator through the field.
     */
    private void flipToSubtitle() {
        // Captured once and shared by both delayed runnables of this step, so a stopFlip anywhere
        // in the 400 ms or 800 ms waits ends the chain.
        final int generation = flipGeneration;
        outAnimator = ObjectAnimator.ofPropertyValuesHolder(comeFromView, PropertyValuesHolder.ofFloat(View.ROTATION_X, 0F, 90F));
        outAnimator.setDuration(500);
        outAnimator.setInterpolator(new LinearInterpolator());
        outAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Pivot and text are set when the rotation starts. The come-from text is refreshed
                // from comeFromShareCount on every flip.
                comeFromView.setPivotY(70F);
                comeFromView.setText(ResourceUtils.getString(R.string.come_from_share_for_share_dialog, comeFromShareCount));
                // The in-rotation starts 400 ms into the 500 ms out-rotation, so the two rotations
                // overlap for 100 ms.
                comeFromView.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (generation != flipGeneration) {
                                    return;
                                }
                                inAnimator.start();
                            }
                        }, 400);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        inAnimator = ObjectAnimator.ofPropertyValuesHolder(subtitleView, PropertyValuesHolder.ofFloat(View.ROTATION_X, -90F, 0F));
        inAnimator.setDuration(500);
        inAnimator.setInterpolator(new LinearInterpolator());
        inAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The subtitle is made visible here because flipToComeFrom leaves it rotated 90
                // degrees, edge-on to the viewer.
                subtitleView.setVisibility(VISIBLE);
                subtitleView.setPivotY(100F);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The subtitle stays in place for 800 ms after its rotation ends, then the chain
                // flips back to the come-from line.
                subtitleView.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (generation != flipGeneration) {
                                    return;
                                }
                                flipToComeFrom();
                            }
                        }, 800);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        outAnimator.start();
    }

    /**
     * The other half of the loop. Trace from t = 0: the subtitle rotates out from 0 to 500 ms, the
     * come-from line rotates in from 400 to 900 ms, and flipToSubtitle runs at 1700 ms, which
     * repeats the same timings in reverse. Each direction therefore takes 1700 ms.
     */
    private void flipToComeFrom() {
        final int generation = flipGeneration;
        outAnimator = ObjectAnimator.ofPropertyValuesHolder(subtitleView, PropertyValuesHolder.ofFloat(View.ROTATION_X, 0F, 90F));
        outAnimator.setDuration(500);
        outAnimator.setInterpolator(new LinearInterpolator());
        outAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The come-from line is hidden and the subtitle text is reset from the subtitle
                // field, so the subtitle shows its stored text even if the TextView was changed
                // elsewhere.
                comeFromView.setVisibility(GONE);
                subtitleView.setPivotY(70F);
                subtitleView.setText(subtitle);
                comeFromView.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (generation != flipGeneration) {
                                    return;
                                }
                                inAnimator.start();
                            }
                        }, 400);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Rotates from -90 to 0 degrees, so the come-from line swings in from edge-on, mirroring
        // the 0 to 90 degree out-rotation.
        inAnimator = ObjectAnimator.ofPropertyValuesHolder(comeFromView, PropertyValuesHolder.ofFloat(View.ROTATION_X, -90F, 0F));
        inAnimator.setDuration(500);
        inAnimator.setInterpolator(new LinearInterpolator());
        inAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                comeFromView.setVisibility(VISIBLE);
                comeFromView.setPivotY(100F);
                // The text is set again here because this animator's start runs after the
                // out-rotation's start, and only this one makes the line visible.
                comeFromView.setText(ResourceUtils.getString(R.string.come_from_share_for_share_dialog, comeFromShareCount));
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Holds the come-from line for 800 ms, then flips back to the subtitle.
                // flipToSubtitle in turn calls this method again, so the two texts keep
                // alternating until the view is dismissed, detached or shown again.
                subtitleView.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (generation != flipGeneration) {
                                    return;
                                }
                                flipToSubtitle();
                            }
                        }, 800);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Only the out-rotation is started directly. The in-rotation starts from the delayed
        // runnable, and only while the generation is unchanged.
        outAnimator.start();
    }
}
