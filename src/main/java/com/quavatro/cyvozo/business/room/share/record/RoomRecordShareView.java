/*
 * Shows the screen that follows a room screen recording. It merges the recorded video and audio
 * tracks off the main thread, loops a muted preview on a TextureView, uploads the result through
 * the upload queue, and offers a save action and four share targets. Becoming visible starts the
 * chain: prepareVideo sets videoPath, then playVideo and uploadVideo run on the main thread, and
 * playback also waits for the surface. uploadState and effectUrl, filled by the upload callbacks,
 * decide whether a share tap shares, re-uploads or only marks the item as uploading. Saving and
 * sharing need a LiveModel with a creator, set through setCurrLiveModel.
 */
package com.quavatro.cyvozo.business.room.share.record;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtils;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.entity.RoomRecordShareTypeModel;
import com.quavatro.cyvozo.business.room.message.RoomSocketSender;
import com.quavatro.cyvozo.business.room.share.channels.ShareFromUtils;
import com.quavatro.cyvozo.business.room.ui.adapter.RoomShareItem;
import com.quavatro.cyvozo.business.room.ui.view.RoomShareView;
import com.quavatro.cyvozo.business.room.util.LiveIdentity;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.entity.ShareResultModel;
import com.quavatro.cyvozo.business.shortvideo.helper.VideoPaths;
import com.quavatro.cyvozo.business.shortvideo.share.ShareHelper;
import com.quavatro.cyvozo.business.shortvideo.upload.callback.UploadCallback;
import com.quavatro.cyvozo.business.shortvideo.upload.entity.ShortVideoUploadFileEntity;
import com.quavatro.cyvozo.business.shortvideo.upload.event.UploadEvent;
import com.quavatro.cyvozo.business.shortvideo.upload.helper.ShortVideoUploadHelper;
import com.quavatro.cyvozo.business.shortvideo.upload.param.ShortVideoUploadParam;
import com.quavatro.cyvozo.business.shortvideo.upload.manager.UploadTaskQueue;
import com.quavatro.cyvozo.business.shortvideo.upload.business.UploadBusinessModel;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.log.ShareTracker;
import com.quavatro.cyvozo.mechanism.thirdpart.qq.QqShareHelper;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackShareAction;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoManager;
import com.quavatro.meelivevideo.VideoPlayer;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 录屏结束后上传和分享的界面.
 *
 */
public class RoomRecordShareView extends CustomBaseViewRelative implements View.OnClickListener,VideoEvent.EventListener {

    /**
     * Set in the static initializer, after the join points are built.
     */
    private static final String TAG;

    /**分享列表*/
    private ArrayList<RoomShareItem> shareItems;

    /**关闭按钮*/
    private ImageView closeButton;

    /**图片*/
    protected SimpleDraweeView bgImage;

    /**点击事件标志*/
    private long lastClickTime = 0;

    /**分享界面关闭监听*/
    private RoomShareView.DialogCloseListener closeListener;
    /**
     * Passed to the share helpers as the activity, so it must be a CyvoZoBaseActivity for QQ
     * sharing and an Activity for WeChat sharing.
     */
    private Context context;
    /**
     * Only used to build the share grid's layout manager.
     */
    private Activity activity;
    /** 发布后的feed数据*/
    FeedUserInfoModel feedUserInfo;

    /** 列表类*/
    private RecyclerView shareGrid;

    /** Surface对象*/
    private Surface surface;

    /** 两个视频的音视频合成*/
    private VideoManager videoManager;
    /** 当前直播信息*/
    private LiveModel liveModel;
    /**
     * Its item list is filled by refreshItems.
     */
    private RoomRecordShareAdapter shareAdapter;
    /**
     * After refreshItems this holds the same list object as shareItems.
     */
    private ArrayList<RoomShareItem> items;

    /** 视频预览 */
    private TextureView textureView;

    /**
     * Created lazily by playVideo and released when the window goes GONE or on release; null means
     * the next playVideo builds a new player.
     */
    private VideoPlayer videoPlayer;
    /**最后合成的视频地址*/
    private String videoPath;
    /**上传后的视频地址*/
    private String effectUrl;

    /**视频时长（秒）*/
    private String duration = "";
    /**
     * Set once the TextureView surface exists; playVideo does nothing until then.
     */
    private boolean surfaceReady = false;
    /**
     * Keeps the preview from being resized on later render-start events, including the one after
     * each loop.
     */
    private boolean sizeAdjusted = false;
    /**
     * -1 before any upload, 0 once an upload is queued, 1 after the file is uploaded, 2 after any
     * upload or share-address failure; shareToPlatform branches on it.
     */
    private int uploadState = -1;
    /**
     * Index of the last item that passed the upload check; shareAfterUpload reads it to pick the
     * platform when the address response arrives.
     */
    private int pendingPlatform = -1;
    /**
     * True while prepareVideo runs, so another visibility change does not start a second merge;
     * after a merge it stays true, but videoPath is set by then and is checked first.
     */
    private boolean processing = false;
    /**
     * Overlay for short messages, shown and hidden by showTip.
     */
    private RelativeLayout tipContainer;
    private TextView tipText;
    /**
     * Set by saveVideoToGallery; a later save tap only shows a tip, even after resetShareItems has
     * restored the item's label.
     */
    private boolean saved = false;

    /**
     * Source video and separate audio track handed to prepareVideo; an empty audioUrl skips the
     * merge.
     */
    private String videoUrl;
    private String audioUrl;
    /**
     * Supplies the blurred cover path and receives the final mp4 path in prepareVideo.
     */
    private RecordShareEntity shareEntity;

    /**图片加载的订阅*/
    private CompositeSubscription subscriptions = new CompositeSubscription();


    /**
     * Last task handed to UploadTaskQueue by uploadVideo.
     */
    private UploadBusinessModel currentUpload;

    /**合成视频的订阅*/
    private Subscription prepareSubscription;

    /**
     * Video size read at the first render-start event; the share helpers get 0 for both until
     * then.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;


    /**
     * 构造器初始化
     * @param context 上下文
     */
    public RoomRecordShareView(Context context, Activity activity,String videoUrl,String audioUrl, RecordShareEntity videoPreviewModel) {
        // loadBlurCover reads shareEntity, so it runs only after the fields are assigned.
        super(context);
        this.context = context;
        this.activity = activity;
        this.videoUrl = videoUrl;
        this.audioUrl = audioUrl;
        this.shareEntity = videoPreviewModel;
        loadBlurCover();
    }

    public RoomRecordShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_room_record_share;
    }

    @Override
    protected void initViews() {
        /**
         * 初始化布局等信息
         */
        View outTouchContainer = this.findViewById(R.id.out_touch_container);
        View inTouchContainer = this.findViewById(R.id.in_touch_container);

        // A press on the blank area counts as closing: it reports action 5, asks the listener to
        // close through onShareStarted and consumes the press.
        outTouchContainer.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                boolean consumed = false;
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        reportAction("5"); // 点击空白处关闭
                        if (closeListener != null) {
                            closeListener.onShareStarted();
                        }
                        consumed = true;
                        break;
                }

                return consumed;
            }
        });

        // Consumes every ACTION_DOWN it receives, so the rest of that gesture is delivered here
        // and the press is not handed back to enclosing views.
        inTouchContainer.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                boolean consumed = false;
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        consumed = true;
                        break;
                }

                return consumed;
            }
        });
        /**查找控件*/
        shareGrid = (RecyclerView) findViewById(R.id.share_grid_view);
        closeButton  = (ImageView) findViewById(R.id.live_record_close);
        bgImage = (SimpleDraweeView) findViewById(R.id.img_portrait_bg);

        // A single horizontal row of share icons; SpaceItemDecoration adds 10 px on each side, so
        // neighbouring icons sit 20 px apart.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        shareGrid.setLayoutManager(layoutManager);
        shareGrid.addItemDecoration(new SpaceItemDecoration(10));

        shareAdapter = new RoomRecordShareAdapter();
        /**添加适配器*/
        shareGrid.setAdapter(shareAdapter);
        // The adapter has no items yet; refreshItems at the end of initViews fills it.
        shareAdapter.notifyDataSetChanged();
        /**关闭按钮的点击*/
        closeButton.setOnClickListener(this);

        textureView = (TextureView) findViewById(R.id.textureview);
        // Playback cannot start until this listener reports an available surface.
        textureView.setSurfaceTextureListener(new SurfaceListener());
        tipContainer = (RelativeLayout) findViewById(R.id.tip_container);
        tipText = (TextView) findViewById(R.id.tip_text);
        tipContainer.setVisibility(View.GONE);
        // Must follow the adapter's creation, because refreshItems hands the new list to
        // shareAdapter.
        refreshItems();

    }

    /**
     * 刷新视图
     */
    public void refreshItems() {
        // Rebuilds all five items from scratch, dropping any state or label set earlier by uploads
        // or saves.
        items = createShareItems();
        /**通知列表适配器*/
        shareAdapter.setItems(items);
        shareAdapter.notifyDataSetChanged();
    }
    /**
     * 准备要截频的视频
     * @param url 截取的视频片段的Url
     */
    private void prepareVideo(String url, String audioUrl) {
        // Marked busy on the calling thread before the work is scheduled, so
        // onWindowVisibilityChanged cannot start a second merge in the meantime.
        processing = true;
        // The merge runs on the io scheduler and the result is handled on the main thread; the
        // subscription is kept so cancelPrepare can drop it.
        prepareSubscription = Observable.just(url).observeOn(Schedulers.io()).map(new Func1<String, String>() {

            @Override
            public String call(String url) {
                processing = true;
                // Starts as the raw video url, which stays the result when there is no audio or
                // the merge reports failure.
                videoPath = url;
                /**此刻视频正在合成化*/
                if(!TextUtils.isEmpty(audioUrl)){
                    // The same output path is used for every merge.
                    String outputPath = RecordFileUtils.getRecordDirectory() + "live_record_share.mp4";
                    videoManager = new VideoManager(ResourceUtils.getAppContext());
                    /**此刻视频声音和图像是分开的，要进行合成操作*/
                    boolean isSuccess = videoManager.synthetizeAudioVideoFile(url, audioUrl, outputPath);
                    if(isSuccess) {
                        videoPath = outputPath;
                    }
                }else {
                    processing = false;
                }
                return videoPath;
            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<String>() {
            @Override
            public void call(String path) {
                // Playback and upload both start from this path. uploadVideo reads videoPath
                // through buildUploadList, and duration holds only what an earlier render-start
                // event has set, empty otherwise.
                shareEntity.mp4Path = path;
                /**播放视频*/
                playVideo();
                /**上传视频*/
                uploadVideo();
            }

        }).subscribe(new DefaultSubscriber("RoomRecordShareView handleVideo()"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared so close and share callbacks that arrive after detaching reach no listener.
        closeListener = null;
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        /**此刻说明当前的Window变为可见的*/
        if (visibility == VISIBLE) {

            // A known path means the merge already finished, so only playback restarts; otherwise
            // a merge starts unless one is running.
            if (!TextUtils.isEmpty(videoPath)) {
                playVideo();
            } else {
                if(!processing) {
                    prepareVideo(videoUrl, audioUrl);
                }
            }
        }
        /**此刻当当前Window变成不可见时释放资源*/
        if (visibility == GONE && videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
    }

    /**
     * 按视频比例调整预览尺寸
     */
    public void adjustVideoSize(int videoWidth, int videoHeight) {
        // Fits the preview into a 300 x 434 dp box whose ratio is about 0.691. A video wider than
        // that ratio keeps the box, for example 1280 x 720 at a ratio of about 1.78.
        sizeAdjusted = true;
        int defaultWidth = DensityUtils.dpToPx(context, 300.0F);
        int defaultHeight = DensityUtils.dpToPx(context, 434.0F);
        float screenScale = (float)defaultWidth / defaultHeight;
        float videoScale = (float)videoWidth / videoHeight;

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)textureView.getLayoutParams();
        if (videoScale < screenScale) {
            // Narrower video: the width is kept and the height follows the video ratio. Example:
            // 720 x 1280 has a ratio of 0.5625, below 0.691, so the height becomes 300 dp x 1280 /
            // 720, about 533 dp.
            defaultHeight = defaultWidth * videoHeight / videoWidth;
        }

        layoutParams.width = defaultWidth;
        layoutParams.height = defaultHeight;

        textureView.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        // The click body does not run here. A join point for onClick(View) is built, and a closure
        // holding this view, the clicked view and the join point is passed to RoomVisitorAspect's
        // around advice.
        JoinPoint point = Factory.makeJP(onClickJp, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        final ShareViewClickClosure shareViewClickClosure = new ShareViewClickClosure(new Object[]{this, v, point});
        aspect.aroundOnClick(shareViewClickClosure.linkClosureAndJoinPoint(69648));
    }

    /**
     *关闭按钮点击事件
     */
    static final void handleCloseClick(RoomRecordShareView view, View v,JoinPoint joinPoint){
        // Only the close button is handled. It reports action 4 and, like the blank-area press,
        // asks the listener to close through onShareStarted, not onClosed.
        if(v.getId() == R.id.live_record_close) {
            view.reportAction("4");
            if (view.closeListener != null) {
                view.closeListener.onShareStarted();
            }
        }
    }

    /**
     * Staggers the push-in animation over the attached children from left to right, starting at 10
     * ms, then 60 ms, 110 ms and so on.
     */
    private void animateItemsIn() {
        if(shareGrid != null){
            /**加载动画*/
            long startOffset = 10;
            for (int i = 0; i < shareGrid.getChildCount(); i++) {
                final Animation bottomAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
                bottomAnimation.setStartOffset(startOffset);
                shareGrid.getChildAt(i).startAnimation(bottomAnimation);
                startOffset += 50;
            }
        }
    }

    /**
     * Plays the push-out from the last attached child back to the first with the same 50 ms
     * stagger. 250 ms after the call, the whole view slides out as well.
     */
    private void animateItemsOut() {
        if(shareGrid != null) {

            long startOffset = 10;
            // With no children the loop still runs once with i = 0, so the whole-view exit and the
            // close callback are still scheduled; the null check skips the missing child.
            for (int i = Math.max(shareGrid.getChildCount() - 1, 0); i >= 0; i--) {
                final Animation bottomAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out);
                if(bottomAnimation == null){
                    return;
                }
                bottomAnimation.setStartOffset(startOffset);
                // Keeps each item at its pushed-out end state instead of letting it snap back.
                bottomAnimation.setFillAfter(true);
                /**最后一项开始动画后，整体退出*/
                if (i == 0) {
                    this.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            final Animation animation = AnimationUtils.loadAnimation(getContext(),
                                    R.anim.push_bottom_out);
                            // setAnimationListener keeps only the last listener set, so the end of
                            // this animation runs CloseAnimationListener, which hides the grid and
                            // calls onClosed.
                            animation.setAnimationListener(new ShowAnimationListener());
                            animation.setFillAfter(true);
                            animation.setAnimationListener(new CloseAnimationListener());
                            startAnimation(animation);
                        }
                    }, 250);
                }
                if (shareGrid.getChildAt(i) != null)
                    shareGrid.getChildAt(i).startAnimation(bottomAnimation);
                startOffset += 50;
            }
        }
    }

    /**
     * 显示分享列表的动画监听
     */
    private class ShowAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Shows the grid and staggers its items in once the animation it is attached to ends.
            shareGrid.setVisibility(View.VISIBLE);
            animateItemsIn();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * 关闭动画结束后的监听
     */
    private class CloseAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Runs when the whole-view exit finishes; this is the only place onClosed is called.
            shareGrid.setVisibility(View.GONE);
            if (closeListener != null) {
                closeListener.onClosed();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * 每种平台分享时需要采取的动作
     * @param sharePlatform
     */
    private void shareToPlatform(int sharePlatform) {
        RoomShareItem item = this.shareItems.get(sharePlatform);

        // The index is the item's position as built by createShareItems. State 1, set when the
        // video is saved or published, makes the tap do nothing.
        if (item.getState() == 1) {
            // 禁止重复上传
        } else {

            /**上传与否*/
            boolean isUpload = false;
            // Decides whether the upload is ready. -1 and 0 mean not yet; 1 counts as ready only
            // with an effect url; 1 without one, or 2, queues the upload again. Every not-ready
            // case only marks the tapped item as uploading, and the tap is not replayed later.
            switch (uploadState) {
                case -1:
                    isUpload = false;
                    break;
                case 0:
                    isUpload = false;
                    break;
                case 1:
                    if (TextUtils.isEmpty(effectUrl)) {
                        uploadVideo();
                        isUpload = false;
                    } else {
                        isUpload = true;
                    }
                    break;
                case 2:
                    uploadVideo();
                    isUpload = false;
                    break;
            }

            // resetShareItems clears this uploading mark when the file upload finishes or fails,
            // after which the user taps again.
            if (!isUpload) {
                /**标识正在上传过程当中*/
                item.setState(2);
                item.setName("上传中");
                shareAdapter.notifyItemChanged(sharePlatform);

            } else {
                // Remembered for shareAfterUpload, which reads it when the share address arrives.
                pendingPlatform = sharePlatform;
                switch (sharePlatform) {
                    case 0:
                        // Index 0 saves locally instead of sharing. State 2 marks it busy, and it
                        // stays so if saveVideoToGallery lacks a creator or a path.
                        if (!saved) {
                            /**标记为处理中*/
                            item.setState(2);
                            shareAdapter.notifyItemChanged(sharePlatform);
                            saveVideoToGallery();
                        } else {
                            showTip("已经保存");
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        // Indices 1 to 4 need a share address first; shareAfterUpload fetches it
                        // with the uploaded effect url.
                        shareAfterUpload(effectUrl);
                        break;
                }
            }
        }
    }

    /**
     * 创建每个分享元素的动作反应
     * @return RoomShareItem列表
     */
    private ArrayList<RoomShareItem> createShareItems() {

        /**将每个控件的展示都放入一个集合中*/
        shareItems = new ArrayList<RoomShareItem>();

//保存

        RoomShareItem sharesaveItem = new RoomShareItem("保存", R.drawable.icon_live_record_save) {
            @Override
            public void onClick() {
                // Taps within 500 ms of the previous tap on any item are dropped, because all
                // items share lastClickTime.
                if (!isRapidClick()) {
                    shareToPlatform(0);
                }

            }
        };
        sharesaveItem.setId(R.drawable.icon_live_record_save_invild);
        // List order is the index every other method relies on: 0 save, 1 moments, 2 WeChat, 3 QQ,
        // 4 QQ zone. shareToPlatform, resetShareItems and shareAfterUpload all switch on these
        // positions.
        shareItems.add(sharesaveItem);
//朋友圈
        shareItems.add(new RoomShareItem("朋友圈",R.drawable.weichat_friend_circle){
            @Override
            public void onClick() {
                if(!isRapidClick()) {
                    shareToPlatform(1);
                }

            }
        });

        shareItems.add(new RoomShareItem("微信",R.drawable.wechat_friend){
            @Override
            public void onClick() {
                if(!isRapidClick()) {
                    shareToPlatform(2);
                }

            }
        });
//QQ
        shareItems.add(new RoomShareItem("QQ",R.drawable.qq_friends){
            @Override
            public void onClick() {
                if(!isRapidClick()) {
                    shareToPlatform(3);
                }

            }
        });

        shareItems.add(new RoomShareItem("QQ空间",R.drawable.qq_zone){
            @Override
            public void onClick() {
                if(!isRapidClick()) {
                    shareToPlatform(4);
                }

            }
        });

        return shareItems;
    }

    /**
     * 回调实现"分享接口"
     */
    public IUiListener shareListener = new IUiListener() {
        // Time of the last accepted completion; -1 means none yet.
        private long _time = -1L;
        // Only a QQ cancel is reported through the dispatcher; a QQ zone cancel just shows the
        // toast.
        @Override
        public void onCancel() {
            /**分享统计*/
            switch (QqShareHelper.getInstance().shareType) {
                case 0: //QQ
                    MessageDispatcher.getInstance().dispatch(50002, 2, 0, "用户取消分享");
                    break;
                case 1: // QQ空间
                    break;
            }
            ToastUtils.show("用户取消分享");
        }

        @Override
        public void onComplete(Object response) {
            long curr = System.currentTimeMillis();
            // Completions within 300 ms of the last accepted one are ignored. Example: calls at t,
            // t + 200 ms and t + 400 ms; the first is accepted, the second is dropped, and the
            // third passes because 400 is at least 300.
            if (-1 == _time || curr - _time >= 300) {
                _time = System.currentTimeMillis();
                ToastUtils.show("分享成功");
                if (closeListener != null) {
                    // A successful share closes the view through onShareStarted before the result
                    // is reported.
                    closeListener.onShareStarted();
                }
                /**分享统计*/
                switch (QqShareHelper.getInstance().shareType) {
                    case 0: // QQ
                        MessageDispatcher.getInstance().dispatch(50002, 1, 0, "分享成功");
                        break;
                    case 1: // QQ空间
                        MessageDispatcher.getInstance().dispatch(50003, 1, 0, "分享成功");
                        break;
                }
            }
        }

        @Override
        public void onError(UiError e) {
            /**分享平台判断*/
            switch (QqShareHelper.getInstance().shareType) {
                case 0: // QQ
                    ToastUtils.show("分享到QQ失败：" + e.errorMessage);
                    break;
                case 1: // QQ空间
                    ToastUtils.show("分享到QQ空间失败：" + e.errorMessage);
                    break;
            }
        }
    };


    public void shareToQzone(String title, String content,String share_addr) {
        // All four share methods need a live model with a creator, whose portrait becomes the
        // share image, and they mark the share type as screen. videoWidth and videoHeight are
        // still 0 if the preview has not rendered yet.
        if(liveModel != null && liveModel.creator != null) {
            RoomRecordShareTypeModel.getInstance().setShareType("screen");
            ShareHelper.shareImageToQq((CyvoZoBaseActivity) context, false, title, content, share_addr, liveModel.creator.getPortrait(), videoWidth, videoHeight, shareListener);
        }
    }
    public void shareToQq(String title, String content,String share_addr) {
        if(liveModel != null && liveModel.creator != null) {
            RoomRecordShareTypeModel.getInstance().setShareType("screen");
            ShareHelper.shareToQq((CyvoZoBaseActivity) context, title, content, share_addr, liveModel.creator.getPortrait(), shareListener, false, videoWidth, videoHeight);
        }
    }

    public void shareToWeixinMoments(String title,String content,String share_addr) {
        if(liveModel != null && liveModel.creator != null) {
            RoomRecordShareTypeModel.getInstance().setShareType("screen");
            // The view's context must be an Activity for this cast.
            ShareHelper.shareWeChatMoments((Activity) context, title, content,liveModel.creator.getPortrait(), share_addr, videoWidth, videoHeight);
        }
    }

    public void shareToWeixin(String title, String content,String share_addr) {
        if(liveModel != null && liveModel.creator != null) {
            RoomRecordShareTypeModel.getInstance().setShareType("screen");
            ShareHelper.shareWeChatFriends((Activity) context, title, content, liveModel.creator.getPortrait(), share_addr, videoWidth, videoHeight);
        }
    }

    /**
     * textureview的监听器
     */
    private class SurfaceListener implements TextureView.SurfaceTextureListener {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // Wraps the texture in a Surface and retries playback, which covers a merge that
            // finished before the surface was ready.
            if (surfaceTexture != null) {
                surface = new Surface(surfaceTexture);
                surfaceReady = true;
                playVideo();
            }

        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // Releases the Surface wrapper made in onSurfaceTextureAvailable.
            if (surface != null) {
                surface.release();
                surface = null;

            }
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }

    }

    /**
     * 播放合成后的视频
     */
    private void playVideo() {
        // Needs both a path and a surface; whichever arrives last, the merge or the surface
        // callback, starts playback.
        if (!TextUtils.isEmpty(videoPath) && surfaceReady) {
            /**播放视频*/
            if (videoPlayer == null) {
                // The first call builds the player, listens for its events and starts the stream.
                // Setting a null holder first clears any display before the surface is attached.
                videoPlayer = new VideoPlayer(ResourceUtils.getAppContext());
                videoPlayer.setEventListener(this);
                videoPlayer.setStreamUrl(videoPath, false);
                videoPlayer.setDisplay((SurfaceHolder)null);
                videoPlayer.setDisplay(surface);
                videoPlayer.start();
            } else {
                // Later calls, including the replay at end of stream, reattach the current surface
                // and pass the path to transform instead of making a new player.
                videoPlayer.setDisplay((SurfaceHolder)null);
                videoPlayer.setDisplay(surface);
                videoPlayer.transform(videoPath);
            }
        }

    }

    @Override
    public void onVideoEvent(int event) {
        switch (event) {
            case 6: // 开始渲染
                // First frame: the blurred cover is hidden and the preview is muted.
                textureView.setBackgroundDrawable(null);
                bgImage.setVisibility(View.GONE);
                videoPlayer.setAudioMute(true);

                // Only the first render reads the size; later loops reuse it.
                if(!sizeAdjusted) {
                    videoWidth = videoPlayer.ijkMediaPlayer.getVideoWidth();
                    videoHeight = videoPlayer.ijkMediaPlayer.getVideoHeight();
                    adjustVideoSize(videoWidth, videoHeight);
                }

                // Milliseconds are rounded half-up to whole seconds: 15400 ms gives 15.4, stored
                // as 15, and 15500 ms gives 15.5, stored as 16. uploadVideo sends this value as
                // the duration.
                BigDecimal durationBigDecimal = new BigDecimal(videoPlayer.ijkMediaPlayer.getDuration()/1000f);
                durationBigDecimal = durationBigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);
                duration = String.valueOf(durationBigDecimal);
                break;

            case 9: // 播放结束，重新播放

                // Loops the preview through playVideo, which reuses the existing player.
                playVideo();

                break;
        }
    }

    /**
     * 释放资源
     */
    public void dismissAndRelease() {
        // The exit animation only schedules work. The player and the merger are released at once,
        // and the close callback comes later from CloseAnimationListener.
        animateItemsOut();
        cancelPrepare();

        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;

        }

        if (videoManager != null) {
            videoManager.release();
            videoManager = null;
        }
    }

    /**
     * Frees the preview player and the merger without the exit animation.
     */
    public void release() {
        // Cancelling first keeps a pending merge result from starting playback or an upload after
        // release.
        cancelPrepare();
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
        if (videoManager != null) {
            videoManager.release();
            videoManager = null;
        }
    }

    private void cancelPrepare() {
        if (prepareSubscription != null) {
            prepareSubscription.unsubscribe();
            prepareSubscription = null;
        }
    }

    public void setCurrLiveModel(LiveModel liveModel) {
        this.liveModel = liveModel;
    }
    /**
     * 加载模糊的背景图
     */
    private void loadBlurCover() {
        // Runs only when a cover path is given. An existing local file is loaded directly as a
        // file URI; any other path goes through the blur loader, whose subscription is kept so
        // unsubscribe can cancel it.
        if (shareEntity != null && !TextUtils.isEmpty(shareEntity.blurCoverPath)) {
            /**如果接收的照片地址存在的话，加载本地化的照片。*/
            if (new File(shareEntity.blurCoverPath).exists()) {
                String urlocal = "file://" + shareEntity.blurCoverPath;
                ImageLoader.loadImage(bgImage, urlocal, ImageRequest.CacheChoice.DEFAULT);
            } else {
                Subscription subscription = ImageLoader.loadBlurImage(bgImage, shareEntity.blurCoverPath,ImageRequest.CacheChoice.DEFAULT, 20);
                subscriptions.add(subscription);
            }
        }
    }

    public void setOnDialogCloseListener(RoomShareView.DialogCloseListener closeListener) {
        this.closeListener = closeListener;
    }
    /**
     * 构建上传文件列表
     */
    private List<ShortVideoUploadFileEntity> buildUploadList() {
        // Returns null when there is no path, after showError marks the upload failed. Returns an
        // empty list when the file is missing, and otherwise a single mp4 entry with its size and
        // checksums.
        List<ShortVideoUploadFileEntity> recorderModels = null;
        if (TextUtils.isEmpty(videoPath)) {
            showError(ResourceUtils.getAppContext().getResources().getString(R.string.upload_file_not_exist));

        } else {
            recorderModels = new ArrayList<>();
            /**如果文件存在则做相关处理*/
            File file = new File(videoPath);
            if (file.exists()) {
                ShortVideoUploadFileEntity recorderModel = new ShortVideoUploadFileEntity();
                recorderModel.filePath = videoPath;
                recorderModel.type = "mp4";
                recorderModel.length = file.length();
                ShortVideoUploadHelper.fillFileChecksums(recorderModel,file);
                recorderModels.add(recorderModel);
            }

        }
        return recorderModels;
    }
    /**
     * 显示错误提示，上传状态置为2
     */
    private void showError(String message) {
        // State 2 makes the next share tap queue a new upload.
        uploadState = 2;
        ToastUtils.show(message,0);
    }

    /**
     * 保存到相册
     */
    private void saveVideoToGallery() {
        // Saving needs a live model with a creator and a path. Without them, the save item keeps
        // the state shareToPlatform gave it.
        if (liveModel != null && liveModel.creator != null) {
            // The name is share_ followed by the current time in milliseconds, then .mp4.
            String mp4Name = "share_" + String.valueOf(System.currentTimeMillis()) + ".mp4";
            LiveIdentity.getShareRole(liveModel);
            String videoName = mp4Name;
            if (!TextUtils.isEmpty(videoPath)) {
                if (saved) {
                    ToastUtils.show(ResourceUtils.getString(R.string.label_tag_saved));
                } else {
                    saved = true;
                    RoomShareItem item = this.shareItems.get(0);
                    /**设置位已经保存了状态*/
                    item.setState(1);
                    item.setName("已保存");
                    shareAdapter.notifyItemChanged(0);
                    CommonUtils.saveVideo(videoName, videoPath);
                    showTip(ResourceUtils.getString(R.string.label_tag_success));
                }

            }
        }
    }


    /**
     * 免疫快速点击
     */
    private boolean isRapidClick() {
        // lastClickTime moves on every call, including rejected ones, so steady tapping stays
        // blocked. Example: taps at 0, 400 and 800 ms; the first passes, the second is rejected
        // because 400 is below 500, and the third is rejected too because it is measured from 400.
        long currentClickTime = System.currentTimeMillis();
        if (currentClickTime - lastClickTime < 500) {
            lastClickTime = currentClickTime;
            return true;
        }

        lastClickTime = currentClickTime;
        return false;
    }
    /**
     * 行为告知
     */
    private void reportAction(final String method) {
        if(liveModel != null && liveModel.creator != null) {
            String channel = ShareFromUtils.getShareFrom(liveModel);
            if(channel.equals("0")) {
            }

            if(channel.equals("1")) {
            }

        }

    }
    /**
     * 取消图片加载的订阅
     */
    public void unsubscribe() {
        // Cancels only cover-image loads; the merge subscription is cancelled by cancelPrepare.
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }

    /**
     * 上传业务
     * 1.上传业务为异步加入
     */
    private void uploadVideo() {
        // Marked as running before the list is built; buildUploadList sets it straight to 2 when
        // there is no path.
        uploadState = 0;
        List<ShortVideoUploadFileEntity> recordModelList = buildUploadList();
        // entityList may be null or empty, as buildUploadList returns it. The origin uid and live
        // id are filled only when a creator is known.
        ShortVideoUploadParam param = new ShortVideoUploadParam("2");
        param.entityList = recordModelList;
        param.duration = duration;

        if(liveModel != null && liveModel.creator != null) {
            param.origin_uid = "" + liveModel.creator.id;
            param.live_id = "" + liveModel.id;

        }

        UploadCallback callback = new UploadCallback() {

            @Override
            public void onStart(ShortVideoUploadParam param) {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFeedPublished(FeedUserInfoModel userInfo) {
                int userId = userInfo.uid;
                /**feed的id*/
                long feedId = userInfo.feedId;

                // After publishing, videoPath points to the published copy named uid_feedId
                // (ShortVideoUploadHelper.processUploadedFiles), used by later playVideo and save calls.
                String newPath = VideoPaths.getFinishedVideoDir() + userId + "_" + feedId;
                videoPath = newPath;
                showTip("发布成功");

                // The save item is marked as published with state 1, so taps on it are ignored
                // until resetShareItems runs.
                feedUserInfo = userInfo;
                RoomShareItem item = shareItems.get(0);
                item.setState(1);
                item.setName("已发布");
                shareAdapter.notifyItemChanged(0);
            }

            @Override
            public void onFailure(String error) {
                // State 2 lets the next share tap queue a new upload.
                uploadState = 2;
                ToastUtils.show(error,0);
                EventBus.getDefault().post(new UploadEvent(3));

                // A failure found at the start comes on the queue's io thread: the item is redrawn
                // on the main thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        RoomShareItem item = shareItems.get(0);
                        item.setState(0);
                        item.setName("保存");
                        shareAdapter.notifyItemChanged(0);
                    }
                });

            }
        };
        UploadBusinessModel uploadTask = new UploadBusinessModel(param, callback);
        uploadTask.setNeedSendFeed(false);
        uploadTask.setCallback(new UploadBusinessModel.UploadCallback() {
            @Override
            public void onFileUploaded(ShortVideoUploadFileEntity videoUploadFileEntity) {
                // The file upload is done. effectUrl is replaced only when the response carries an
                // upload address; if it stays empty, the next share tap queues the upload again.
                uploadState = 1;
                if (videoUploadFileEntity != null && videoUploadFileEntity.uploadAddressEntity != null) {
                    effectUrl = videoUploadFileEntity.uploadAddressEntity.effect_url;
                }

                // Clears every uploading mark so the user can tap again.
                resetShareItems();
            }

            @Override
            public void onProgressChanged(String uploadUrl, int progress) {

            }

            @Override
            public void onFileFailed(ShortVideoUploadFileEntity videoUploadFileEntity) {
                uploadState = 2;
                resetShareItems();
            }
        });

        UploadTaskQueue.getInstance().addTask(uploadTask);
        currentUpload = uploadTask;
    }

    private void resetShareItems() {
        // Restores every item to state 0 with its original label, including a saved or published
        // save item; the saved flag still blocks a second save. The labels must follow
        // createShareItems' order.
        for (int i = 0; i < shareItems.size(); i++) {
            RoomShareItem item = shareItems.get(i);
            item.setState(0);
            switch (i) {
                case 0:
                    item.setName("保存");
                    break;
                case 1:
                    item.setName("朋友圈");
                    break;
                case 2:
                    item.setName("微信");
                    break;
                case 3:
                    item.setName("QQ");
                    break;
                case 4:
                    item.setName("QQ空间");
                    break;
            }

        }
        shareAdapter.notifyDataSetChanged();
    }
    /**
     * 分享打点
     */
    private void trackShare(String platform,String type) {
        // The same timestamp goes to ShareTracker and to the event; the stage rec and method 0 are
        // fixed for this view.
        TrackShareAction event = new TrackShareAction();
        String timestamp = String.valueOf(System.currentTimeMillis());
        ShareTracker.setLastTimestamp(timestamp);
        event.type = type;
        event.stage = "rec";
        event.obj_id = LiveIdentity.getLiveId(liveModel);
        event.obj_uid = LiveIdentity.getCreatorId(liveModel);
        event.role = LiveIdentity.getShareRole(liveModel);
        event.platform = platform;
        event.method = "0";
        event.timestamp = timestamp;
        Trackers.getTracker().trackEvent(event);
    }
    /**
     * Each call schedules its own hide after 2000 ms and cancels none of the earlier ones, so a
     * tip shown 1500 ms after another disappears only 500 ms later.
     */
    public void showTip(String text) {
        tipText.setText(text);
        tipContainer.setVisibility(View.VISIBLE);
        tipContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipContainer.setVisibility(View.GONE);
            }
        }, 2000);
    }
    /**
     * The offsets are raw pixels, not dp, and apply to both sides of every item.
     */
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;
        public SpaceItemDecoration(int space) {
            this.space = space;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            super.getItemOffsets(outRect, view, parent, state);
            outRect.left = space;
            outRect.right = space;

        }
    }
    /**
     *确定用哪种方案去分享mp4的资源
     */
    private void shareAfterUpload(String effect_url) {
        // Needs a creator and a pending platform. A request error or a nonzero dm_error sets
        // uploadState to 2 through showError, so the next tap uploads again before asking for the
        // address.
        if (liveModel != null && liveModel.creator != null && pendingPlatform != -1) {
            /**从网路请求获取数据*/
            RoomSocketSender.requestShareAddr("",1,effect_url, liveModel).subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                }
                @Override
                public void onError(Throwable e) {
                    showError(ResourceUtils.getAppContext().getResources().getString(R.string.account_upload_fail));
                    ThrowableExtension.printStackTrace(e);
                }

                @Override
                public void onNext(Object object) {

                    handleShareResponse((ObjectResponse<ShareResultModel>) object);
                }
                // Maps the pending index to the tracking platform name and the matching share
                // call. An index outside 1 to 4 shares nothing and is tracked with an empty
                // platform.
                public void handleShareResponse(ObjectResponse<ShareResultModel> response) {
                    ShareResultModel result = response.getData();
                    if (result.dm_error != 0) {
                        showError(ResourceUtils.getAppContext().getResources().getString(R.string.account_upload_fail));
                    } else {
                        String platform = "";
                        switch (pendingPlatform) {
                            case 1:
                                platform = "weixin_zone";
                                shareToWeixinMoments(result.title, result.content, result.share_addr);
                                break;
                            case 2:
                                platform = "weixin";
                                shareToWeixin(result.title, result.content, result.share_addr);
                                break;
                            case 3:
                                platform = "qq";
                                shareToQq(result.title, result.content, result.share_addr);
                                break;
                            case 4:
                                platform = "qq_zone";
                                shareToQzone(result.title, result.content, result.share_addr);
                                break;
                        }

                        final String btnType = "live";
                        trackShare(platform,btnType);
                    }
                }
            });
        }
    }




    static {
        // The join points are built before TAG is set; onClick uses onClickJp for every click.
        initJoinPoints();
        TAG = RoomRecordShareView.class.getSimpleName();
    }

    private static JoinPoint.StaticPart onClickJp;
    private static void initJoinPoints()
    {
        Factory factory = new Factory("RoomRecordShareView.java", RoomRecordShareView.class);
        // Describes the execution of the public onClick(View) of this class, for the join points
        // made in onClick.
        onClickJp = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.share.record.RoomRecordShareView", "android.view.View", "v", "", "void"), 394);
    }
}
