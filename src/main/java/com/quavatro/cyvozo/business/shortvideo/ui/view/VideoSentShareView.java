/*
 * Runs the panel shown after a short video is published: it shows upload progress, then either a
 * success panel with share targets or a failure panel with a retry button. The host drives it
 * through startUpload, showPublishing, showPublishProgress and showPublishSuccess, then
 * setVideoSendSuccess and setFeedModel, with UI changes posted to the view's UI thread. Clicks
 * pass through RoomVisitorAspect into onClickBody, which calls shareToPlatform. That method
 * fetches a share address with FeedCtrl.shareFeed and hands it to ShareHelper. Result listeners
 * are registered with MessageDispatcher when success is shown and dropped when the view goes GONE
 * or release is called.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.concurrent.delay.DelayedRunnable;
import com.quavatro.cyvozo.base.utils.concurrent.delay.DelayedTaskRunner;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.entity.ShareResultModel;
import com.quavatro.cyvozo.business.shortvideo.helper.FeedOwnerFlag;
import com.quavatro.cyvozo.business.shortvideo.manager.RecordResourceManager;
import com.quavatro.cyvozo.business.shortvideo.manager.ShortVideoNavigator;
import com.quavatro.cyvozo.business.shortvideo.model.FeedCtrl;
import com.quavatro.cyvozo.business.shortvideo.model.listener.QqShareListener;
import com.quavatro.cyvozo.business.shortvideo.model.listener.ShortVideoWechatShareListener;
import com.quavatro.cyvozo.business.shortvideo.model.listener.WeiboShareListener;
import com.quavatro.cyvozo.business.shortvideo.player.util.ShortVideoFeedUtils;
import com.quavatro.cyvozo.business.shortvideo.share.ShareHelper;
import com.quavatro.cyvozo.business.shortvideo.upload.callback.EventUploadCallback;
import com.quavatro.cyvozo.business.shortvideo.upload.manager.UploadTaskQueue;
import com.quavatro.cyvozo.business.shortvideo.upload.business.UploadBusinessModel;
import com.quavatro.cyvozo.business.shortvideo.upload.helper.ShortVideoUploadHelper;
import com.quavatro.cyvozo.business.shortvideo.upload.param.ShortVideoUploadParam;
import com.quavatro.cyvozo.business.shortvideo.view.ShortVideoProgressBar;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseShareActivity;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.log.ShareTracker;
import com.quavatro.cyvozo.mechanism.thirdpart.qq.QqShareHelper;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

/**
 * 视频发送页面的分享面板
 */
public class VideoSentShareView extends FrameLayout implements View.OnClickListener {
    /**
     * The four-argument FrameLayout constructor exists only from API 21, hence the annotation;
     * like every constructor here it ends in initViews, so the child views exist whichever one the
     * inflater or caller uses.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoSentShareView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr,
                              @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public VideoSentShareView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public VideoSentShareView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoSentShareView(@NonNull Context context) {
        super(context);
        initViews();
    }

    /**
     * Child views found by initViews in the inflated layout; the other methods use them without
     * null checks, so they must not be called before construction finishes.
     */
    private ShortVideoProgressBar progressBar;
    private View rootView;
    private RelativeLayout outLayout;
    private RelativeLayout inLayout;
    private SimpleDraweeView avatarView;
    private RelativeLayout sendFailLayout;
    private LinearLayout sendSuccessLayout;
    private LinearLayout wechatShareLayout;
    private LinearLayout sinaWeiboShareLayout;
    private LinearLayout qqShareLayout;
    private LinearLayout friendCircleShareLayout;
    private FrameLayout retryLayout;
    private RelativeLayout closeLayout;
    private RelativeLayout tipLayout;
    private TextView sendFailText;

    /**
     * Set by startUpload and read by retryUpload to queue the same upload again; null until
     * startUpload runs.
     */
    public ShortVideoUploadParam uploadParam;

    /**
     * Nothing in this class changes these from -1; both are passed unchanged to every ShareHelper
     * call.
     */
    private int shareWidth = -1;
    private int shareHeight = -1;
    /**
     * Copied into the three share listeners by setShareListenerDate and read by ShareTracker when
     * a share starts, so setEnter must come before setFeedModel for the listeners to see it.
     */
    private String enterKind = "";


    /**
     * Holds each share-address request from shareToPlatform so release can cancel the ones still
     * pending.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Passed to ShareHelper.shareToQq; it turns QQ SDK callbacks into MessageDispatcher events,
     * using 50002 when QqShareHelper's shareType is 0 and 50003 when it is 1, with second argument
     * 2 for cancel, 1 for success and 4 for error; other shareType values dispatch nothing.
     */
    public IUiListener shareUiListener = new IUiListener() {
        // 300ms内重复的onComplete回调只处理一次
        private long lastCompleteTime = -1;

        @Override
        public void onCancel() {
            switch (QqShareHelper.getInstance().shareType) {
                case 0:
                    MessageDispatcher.getInstance().dispatch(50002, 2, 0,
                            "用户取消分享");
                    break;
                case 1:
                    MessageDispatcher.getInstance().dispatch(50003, 2, 0,
                            "用户取消分享");
                    break;
            }

        }

        @Override
        public void onComplete(Object o) {
            long curTime = System.currentTimeMillis();

            // Example: a first completion at t=1000 ms passes because lastCompleteTime is -1 and
            // stores the time; a repeat at 1200 ms (200 ms later) is dropped; one at 1300 ms
            // passes again.
            if (-1 == lastCompleteTime || curTime - lastCompleteTime >= 300) {
                lastCompleteTime = System.currentTimeMillis();
                switch (QqShareHelper.getInstance().shareType) {
                    case 0:
                        MessageDispatcher.getInstance().dispatch(50002, 1, 0,
                                "分享成功");
                        break;
                    case 1:
                        MessageDispatcher.getInstance().dispatch(50003, 1,
                                0, "分享成功");
                        break;
                }
            }
        }

        @Override
        public void onError(UiError uiError) {
            switch (QqShareHelper.getInstance().shareType) {
                case 0:
                    MessageDispatcher.getInstance().dispatch(50002, 4, 0,
                            uiError.errorMessage);
                    break;
                case 1:
                    MessageDispatcher.getInstance().dispatch(50003, 4, 0,
                            uiError.errorMessage);
                    break;
            }
        }
    };

    /**
     * Field initializers run after the FrameLayout super constructor returns, so getContext()
     * already returns the host context when the WeChat listener is built. These three objects are
     * what registerListeners subscribes and setShareListenerDate fills.
     */
    protected WeiboShareListener statsShareListener = new WeiboShareListener();
    protected ShortVideoWechatShareListener wechatShareListener = new ShortVideoWechatShareListener(getContext());
    protected QqShareListener shareResultListener = new QqShareListener();
    private FeedUserInfoModel feedModel;
    private String coverUrl;
    /**
     * Guards unregisterListeners so repeated GONE calls or release after hiding do not unregister
     * twice.
     */
    private boolean registered = false;

    /**
     * 外层布局的点击事件，隐藏分享面板
     */
    public boolean handleOutsideTouch(MotionEvent event) {
        // Hides the whole panel on the first touch-down outside it and consumes only that event;
        // other actions return false.
        boolean isProgressing = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                setVisibility(GONE);
                isProgressing = true;
                break;
            }

            default:
                break;
        }
        return isProgressing;
    }

    /**
     * Consumes ACTION_DOWN with no other effect, so a touch on inLayout stops there instead of
     * reaching the views beneath it.
     */
    public boolean handleInsideTouch(MotionEvent event) {
        boolean isProgressing = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isProgressing = true;
                break;

            default:
                break;
        }
        return isProgressing;
    }


    private void initViews() {
        // With attachToRoot true, inflate returns the root passed in, so rootView is this view
        // itself and rootView.setVisibility goes through the override below.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.short_video_sended_share, this, true);
        progressBar = (ShortVideoProgressBar) rootView.findViewById(R.id.progress_bar);
        outLayout = (RelativeLayout) rootView.findViewById(R.id.out);
        inLayout = (RelativeLayout) rootView.findViewById(R.id.in);
        avatarView = (SimpleDraweeView) rootView.findViewById(R.id.avatar);

        sendFailLayout = (RelativeLayout) rootView.findViewById(R.id.send_fail);
        sendSuccessLayout = (LinearLayout) rootView.findViewById(R.id.send_success);

        wechatShareLayout = (LinearLayout) rootView.findViewById(R.id.share_wechat);
        sinaWeiboShareLayout = (LinearLayout) rootView.findViewById(R.id.share_sinaweibo);
        qqShareLayout = (LinearLayout) rootView.findViewById(R.id.share_qq);
        friendCircleShareLayout = (LinearLayout) rootView.findViewById(R.id.share_friendcircle);
        retryLayout = (FrameLayout) rootView.findViewById(R.id.retry);
        closeLayout = (RelativeLayout) rootView.findViewById(R.id.close);
        tipLayout = (RelativeLayout) rootView.findViewById(R.id.tip);
        sendFailText = (TextView) rootView.findViewById(R.id.send_fail_txt);

        tipLayout.setOnClickListener(this);

        outLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return handleOutsideTouch(motionEvent);
            }
        });
        inLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleInsideTouch(event);
            }
        });
        avatarView.setOnClickListener(this);
        wechatShareLayout.setOnClickListener(this);
        sinaWeiboShareLayout.setOnClickListener(this);
        qqShareLayout.setOnClickListener(this);
        friendCircleShareLayout.setOnClickListener(this);
        retryLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);

        // INVISIBLE keeps the view's layout space but shows nothing until a progress or result
        // method runs; since only GONE unregisters listeners, this call leaves them alone.
        rootView.setVisibility(INVISIBLE);

        // Prefills the avatar with the current user's portrait at 200x200; setFeedModel or
        // startUpload later replaces it with the video cover.
        if (UserManager.getInstance().getCurrentUser() != null) {
            String portrait = UserManager.getInstance().getCurrentUser().getPortrait();
            String bigUrl = ImageUrlBuilder.buildSizedUrl(portrait, 200, 200);
            ImageLoader.loadImage(avatarView, bigUrl, ImageRequest.CacheChoice.DEFAULT);
        }
    }

    /**
     * 设置是否发布成功，根据发布成功和失败显示对应的页面
     */
    public void setVideoSendSuccess(final boolean videoSendSuccess) {
        // post defers the work to the UI thread. Listeners are registered only for the success
        // case, which is the only panel that offers share buttons.
        if (rootView != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (videoSendSuccess) {
                        sendSuccessLayout.setVisibility(VISIBLE);
                        sendFailLayout.setVisibility(GONE);

                        registerListeners();
                    } else {
                        sendSuccessLayout.setVisibility(GONE);
                        sendFailLayout.setVisibility(VISIBLE);
                    }
                    outLayout.setVisibility(VISIBLE);
                    rootView.setVisibility(VISIBLE);
                }
            });
        }
    }

    /**
     * 设置当前分享的feed信息
     */
    public void setFeedModel(FeedUserInfoModel feedModel) {

        // A null model is stored but leaves coverUrl and the listeners as they were.
        this.feedModel = feedModel;
        if (this.feedModel != null) {
            // coverUrl comes from the "cover_url" field of the feed's JSON content and is the
            // thumbnail for every share call below.
            coverUrl = ShortVideoFeedUtils.parseJsonField(feedModel.content, "cover_url");
            ImageLoader.loadImage(avatarView, coverUrl, ImageRequest.CacheChoice.DEFAULT);

            // The listeners take enterKind at this moment, so a later setEnter does not reach
            // them.
            setShareListenerDate(feedModel);

            if (!RecordResourceManager.getInstance().isIncomeGuideEnabled()) {
            }
        }
    }

    /**
     * 设置统计所需要的参数
     */
    public void setEnter(String enterKind) {
        // Affects ShareTracker on every later share, but affects the listeners only if called
        // before setFeedModel.
        this.enterKind = enterKind;
    }

    /**
     * 分享的点击事件
     */
    @Override

    public void onClick(View view) {
        // The click is not handled here. A join point for this call is wrapped in a closure and
        // passed to RoomVisitorAspect.aroundOnClick. The click logic itself is in
        // onClickBody.
        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
        RoomVisitorAspect.getInstance().aroundOnClick(new VideoSentShareViewClickClosure(new Object[]{this, view,
                joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Built once in the static initializer below, so it exists before any onClick passes it to
     * Factory.makeJP.
     */
    private static JoinPoint.StaticPart onClickStaticPart;

    private static void initJoinPoints() {
        org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory("VideoSentShareView.java",
                VideoSentShareView.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.shortvideo.ui.view" +
                        ".VideoSentShareView", "android.view.View", "v", "", "void"), 238
        );
    }

    static {
        initJoinPoints();
    }

    /**
     * Maps each share button to the platform code shareToPlatform switches on: WeChat 2, friend
     * circle 0, QQ 3, Weibo 4.
     */
    static final void onClickBody(VideoSentShareView obj, View view, JoinPoint joinPoint) {
        int id = view.getId();

        if (id == R.id.share_wechat) {
            //微信
            obj.shareToPlatform(2);
        } else if (id == R.id.share_friendcircle) {
            //朋友圈
            obj.shareToPlatform(0);
        } else if (id == R.id.share_qq) {
            //QQ
            obj.shareToPlatform(3);
        } else if (id == R.id.share_sinaweibo) {
            //新浪微博
            obj.shareToPlatform(4);
        } else if (id == R.id.retry) {
            // Queues the upload again, resets the bar and hides the panel; hiding with GONE also
            // unregisters the share listeners.
            obj.retryUpload();
            if (obj.progressBar != null) {
                obj.progressBar.reset();
            }
            obj.setVisibility(GONE);

            //重新发布
        } else if (id == R.id.close) {
            obj.setVisibility(GONE);

        } else if (id == R.id.avatar) {
            // feedModel is null until setFeedModel runs; the catch swallows the resulting
            // exception or any navigation failure, so the click then does nothing.
            try {
                ShortVideoNavigator.openFeedPlayerById(obj.getContext(), String.valueOf(obj.feedModel.uid),
                        String.valueOf(obj.feedModel.feedId));
            } catch (Throwable throwable) {
            }
        }
    }

    /**
     * Shared by all four share buttons. It writes the current user's nick into the feed model,
     * which the caller also holds, and asks the server for share data. A response that fails, is
     * null or has no data is dropped by the filter after a toast. Otherwise the share launches and
     * is tracked.
     */
    private void shareToPlatform(final int share_platform) {
        if (null == feedModel) {
            return;
        }
        String nick = "";
        if (UserManager.getInstance().getCurrentUser() != null) {
            nick = UserManager.getInstance().getCurrentUser().nick;
        }
        feedModel.nickname = nick;

        Subscription subscription = FeedCtrl.shareFeed(feedModel, nick).filter(new Func1<ObjectResponse, Boolean>() {
            @Override
            public Boolean call(ObjectResponse objectResponse) {
                Boolean isSuccess = false;
                if (null == objectResponse || !objectResponse.success || null == objectResponse.getData()) {
                    ToastUtils.showToast(getContext().getString(R.string.get_short_share_fail));
                } else {
                    isSuccess = true;
                }
                return isSuccess;
            }
        }).doOnNext(new Action1<ObjectResponse>() {
            @Override
            public void call(ObjectResponse objectResponse) {
                ShareResultModel shareResultModel = (ShareResultModel) objectResponse.getData();
                String platform = "";
                String share_type = "0";
                // A fast repeat tap skips both the share and its tracking.
                if (!ClickUtils.isFastDoubleClick(VideoSentShareView.this)) {

                    // Example: a share_addr of A?id=9, current uid 5 and feed uid 7 give
                    // A?id=9&share_uid=5&uid=7.
                    String shareUrlWithParam = shareResultModel.share_addr + "&share_uid=" + UserManager
                            .getInstance().getUid() + "&" +
                            "uid=" + feedModel.uid;

                    switch (share_platform) {
                        case 0:
                            platform = "weixin_zone";
                            shareToFriendCircle(shareResultModel.title, shareResultModel.content, shareUrlWithParam);
                            break;
                        case 2:
                            platform = "weixin";
                            shareToWechat(shareResultModel.title, shareResultModel.content, shareUrlWithParam);
                            break;
                        case 3:
                            platform = "qq";
                            shareToQq(shareResultModel.title, shareResultModel.content, shareUrlWithParam);
                            break;
                        case 4:
                            platform = "weibo";
                            shareToWeibo(shareResultModel.title, shareUrlWithParam);
                            break;
                    }
                    // Tracking is sent once the share has been handed to the platform, not when it
                    // completes; a code outside 0, 2, 3 and 4 would send an empty platform.
                    ShareTracker.sendShareAction(String.valueOf(feedModel.feedId), feedModel.uid, FeedOwnerFlag
                            .getFeedOwnerFlag(feedModel), enterKind, platform, share_type, "feed", "", "end");
                }
            }
        }).subscribe(new DefaultSubscriber("VideoSentShareView getShareAddr()"));
        // Added so release can unsubscribe it if the view is released before the response arrives.
        subscriptions.add(subscription);
    }

    /**
     * Public, so it can also be called without shareToPlatform; the guard ties each call to a set
     * feed model, which is when coverUrl is parsed.
     */
    public void shareToQq(String title, String sub_title, String addr) {
        if (null == feedModel) {
            return;
        }
        // The cast requires the host Context to be an CyvoZoBaseActivity; any other Context throws
        // ClassCastException.
        ShareHelper.shareToQq((CyvoZoBaseActivity) getContext(), title, sub_title, addr, coverUrl, shareUiListener,
                false, shareWidth, shareHeight);
    }

    /**
     * No subtitle or result listener is passed; only the title, address and cover go to Weibo.
     */
    public void shareToWeibo(String title, String addr) {
        if (null == feedModel) {
            return;
        }
        // Weibo sharing needs the host's weiboShareHandler, so it only happens when the host is an
        // CyvoZoBaseShareActivity; otherwise nothing is done.
        if (getContext() instanceof CyvoZoBaseShareActivity) {
            ShareHelper.shareToSinaWeibo((CyvoZoBaseActivity) getContext(),
                    ((CyvoZoBaseShareActivity) getContext()).ssoHandler, title, addr,
                    coverUrl, null, shareWidth, shareHeight);
        }
    }

    /**
     * The argument order here is cover, then address, unlike shareToQq, which takes address, then
     * cover; keep them apart when editing.
     */
    public void shareToFriendCircle(String title, String sub_title, String addr) {
        if (null == feedModel) {
            return;
        }
        ShareHelper.shareWeChatMoments((Activity) getContext(), title, sub_title, coverUrl, addr, shareWidth,
                shareHeight);
    }

    /**
     * Needs an Activity host like the other share calls, or the cast throws ClassCastException.
     */
    public void shareToWechat(String title, String sub_title, String addr) {
        if (null == feedModel) {
            return;
        }
        ShareHelper.shareWeChatFriends((Activity) getContext(), title, sub_title, coverUrl, addr, shareWidth, shareHeight);
    }

    /**
     * Fills the three listeners that registerListeners subscribes with the feed and current
     * enterKind, so their result handling knows which feed and entry to report.
     */
    private void setShareListenerDate(FeedUserInfoModel feedUserInfoModel) {
        if (null == feedUserInfoModel) {
            return;
        }
        if (null != statsShareListener) {
            statsShareListener.setEnter(enterKind);
            statsShareListener.setFeedModel(feedUserInfoModel);
        }

        if (null != wechatShareListener) {
            wechatShareListener.setEnter(enterKind);
            wechatShareListener.setFeedModel(feedUserInfoModel);
        }

        if (null != shareResultListener) {
            shareResultListener.setEnter(enterKind);
            shareResultListener.setFeedModel(feedUserInfoModel);
        }
    }

    /**
     * 注册分享的监听事件
     */
    public void registerListeners() {
        // 50002 is also the code the QQ UI listener above dispatches when shareType is 0, so QQ
        // results from this panel reach shareResultListener.
        MessageDispatcher.getInstance().register(50000, wechatShareListener);
        MessageDispatcher.getInstance().register(50001, statsShareListener);
        MessageDispatcher.getInstance().register(50002, shareResultListener);
        registered = true;
    }

    /**
     * 移除分享的监听
     */
    public void unregisterListeners() {
        if (registered) {
            MessageDispatcher.getInstance().unregister(50000, wechatShareListener);
            MessageDispatcher.getInstance().unregister(50001, statsShareListener);
            MessageDispatcher.getInstance().unregister(50002, shareResultListener);
            registered = false;
        }
    }

    /**
     * 释放分享相关资源
     */
    public void release() {
        // CompositeSubscription.clear unsubscribes pending requests but leaves the composite
        // usable, so shares still work after release.
        if (null != subscriptions) {
            subscriptions.clear();
        }
        unregisterListeners();
    }

    /**
     * 设置可见性，不可见，则解除分享的监听事件
     */
    @Override
    public void setVisibility(int visibility) {
        // Close, retry and outside touch all hide the panel through here, so each of them
        // unregisters the listeners; VISIBLE and INVISIBLE leave them registered.
        super.setVisibility(visibility);
        if (visibility == GONE) {
            unregisterListeners();
        }
    }

    /**
     * 重试上传操作
     */
    private void retryUpload() {
        // Does nothing until startUpload has stored a parameter; each retry queues a new task with
        // a fresh EventUploadCallback.
        if (null != uploadParam) {
            UploadTaskQueue.getInstance().addTask(new UploadBusinessModel(uploadParam, new EventUploadCallback()));
        }
    }

    /**
     * 显示发布中
     */
    public void showPublishing() {
        // Both runnables are posted to the same view, so the 1000 ms reset to 0% always runs after
        // the panel has been made visible.
        post(new Runnable() {
            @Override
            public void run() {
                rootView.setVisibility(VISIBLE);
                progressBar.setVisibility(VISIBLE);
                outLayout.setVisibility(GONE);
            }
        });
        postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(0);
                progressBar.setText("视频发布中 0%");
            }
        }, 1000);

    }

    /**
     * 显示发布进度
     */
    public void showPublishProgress(final int progress) {
        // Each call queues its own delayed update; with the same 1000 ms delay, updates apply in
        // call order, one second late.
        post(new Runnable() {
            @Override
            public void run() {
                rootView.setVisibility(VISIBLE);
                progressBar.setVisibility(VISIBLE);
                outLayout.setVisibility(GONE);
            }
        });
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Values above 100 are capped: 130 becomes 100 and shows "小视频发布中 100%"; values
                // below 0 pass through unchanged.
                int pro = progress >= 100 ? 100 : progress;
                progressBar.setProgress(pro);
                progressBar.setText("小视频发布中 " + pro + "%");
            }
        }, 1000);
    }

    /**
     * 显示发布成功的效果
     */
    public void showPublishSuccess() {
        // The success text appears at 1200 ms and the bar is reset 300 ms later at 1500 ms.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setText("小视频发布成功");
            }
        }, 1200);
        new DelayedTaskRunner().runDelayed(new DelayedRunnable() {
            @Override
            public void run() {
                // The reset is wrapped in post so it runs on the view's UI thread, whatever thread
                // the runner uses.
                VideoSentShareView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.reset();
                    }
                });
            }
        }, 1500);
    }


    public void startUpload(ShortVideoUploadParam shortVideoUploadParam, final String msg) {
        uploadParam = shortVideoUploadParam;
        // The runnable captures this local copy, so it loads the cover for this call's parameter
        // even if the field changes before it runs.
        final ShortVideoUploadParam uploadParam = this.uploadParam;
        post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(VISIBLE);
                progressBar.setProgress(0);
                // The message is set now so the failure panel already shows it if
                // setVideoSendSuccess(false) follows.
                sendFailText.setText(msg);

                String coverPath = ShortVideoUploadHelper.getFilePathByType(uploadParam, "cover");
                if (!StringUtils.isEmpty(coverPath)) {
                    ImageLoader.loadLocalImage(avatarView, coverPath, ImageRequest.CacheChoice.DEFAULT);
                }
            }
        });
        postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.reset();
            }
        }, 1500);
    }

    /**
     * Only calls super; attaching and detaching do nothing extra, so listeners and subscriptions
     * are dropped only through setVisibility(GONE) or release.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}
