/*
 * Random-match waiting screen that starts a match request, animates while waiting and then carries
 * the user into the matched room. init reads playId from the view params, binds the views, starts
 * the wave and asks the presenter to begin matching; onResume starts a one-second elapsed-time
 * ticker. The match result arrives as an EventBus PushModel.LiveInfo event (registered while
 * attached), which stores liveInfo and runs three chained animation stages: hide the placeholder,
 * slide the two users in, then after a one-second pause fade them out, check permissions and enter
 * the room. Cancel tells the presenter the match failed and finishes the host activity, which must
 * be a CyvoZoBaseActivity because every finish path casts the context to it.
 */
package com.quavatro.cyvozo.business.audio.makefriend;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.business.audio.makefriend.contract.RandomRoomContract;
import com.quavatro.cyvozo.business.audio.makefriend.presenter.RandomEnterRoomPresenter;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendDestroyEvent;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendPlaceholder;
import com.quavatro.cyvozo.business.audio.makefriend.model.RandomEnterRoomModel;
import com.quavatro.cyvozo.business.push.passthrough.PushModel;
import com.quavatro.cyvozo.business.room.bottomvp.RoomLiveTimeView;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRadioLianmaiWaitCancel;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import de.greenrobot.event.EventBus;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Class Description.//匹配页面
 */
public class MakeFriendMatchView extends CyvoZoBaseView implements View.OnClickListener, RandomRoomContract.RandomRoomView {

    /**
     * Holds the titles and timer; playHideAnimation moves it up 700px while fading it out.
     */
    private LinearLayout topContainer;
    //取消按钮
    private Button cancelButton;
    //底部背景按钮
    private Button cancelBgButton;
    //对应上下用户
    private MakeFriendMatchUserView user1View;
    private MakeFriendMatchUserView user2View;
    //匹配成功按钮
    private Button succeedButton;
    //匹配title
    private TextView title1Text;
    private TextView title2Text;
    //计时
    private TextView timeText;
    //当前登陆头像
    private SimpleDraweeView portraitView;
    //头像背景
    private View headBgView;
    //波纹图形
    private WaveView waveView;
    //顶部图片
    private ImageView titleBgImage;
    //匹配presenter
    private RandomRoomContract.RandomRoomCallback presenter;
    /**
     * Read from the view extras in init; passed to the presenter on start and cancel, and appended
     * to the "discovery_random_" source tag in enterRoom.
     */
    private String playId;
    //直播间信息
    private PushModel.LiveInfo liveInfo;
    private ViewParam viewParam;
    //计时
    private long liveDuration = 0;
    private String liveTimeText = "";
    /**
     * Main-looper handler used only for the delayed permission-and-enter step, so
     * onDetachedFromWindow can drop that step with removeCallbacksAndMessages.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each run adds 1000 ms, shows the formatted total and reposts itself, so it ticks once a
     * second until removeTimerCallbacks; after three ticks liveDuration is 3000.
     */
    private Runnable timerRunnable = new Runnable() {
        public void run() {

            liveDuration += 1000;
            liveTimeText = RoomLiveTimeView.formatTime(liveDuration);
            timeText.setText(liveTimeText);
            scheduleTimer();
        }
    };

    public MakeFriendMatchView(Context context) {
        super(context);
    }

    public MakeFriendMatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     *  @功能描述  初始化view
     */
    @Override
    public void init() {
        // setContentView has to come before the findViewById calls below, which otherwise find no
        // views.
        super.init();
        setContentView(R.layout.view_make_friend_match);
        //获取PlayId
        viewParam = getViewParam();
        // Without params or extras playId stays null and is still passed to the presenter.
        if(viewParam!=null&&viewParam.extras!=null){
            playId=viewParam.extras.getString("playId");
        }
        //控件初始化
        titleBgImage=(ImageView)findViewById(R.id.title_bg);
        // Keeps the title image at a 375:334 width-to-height ratio of the screen; with integer
        // maths a 1080px-wide screen gives 1080*334/375 = 961px.
        titleBgImage.getLayoutParams().height=(DensityUtils.getScreenWidth(getContext()))*334/375;
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        cancelBgButton=(Button)findViewById(R.id.btn_cancel_bg);
        user1View = (MakeFriendMatchUserView) findViewById(R.id.user1);
        user2View = (MakeFriendMatchUserView) findViewById(R.id.user2);
        succeedButton = (Button) findViewById(R.id.btn_succeed);
        title1Text = (TextView) findViewById(R.id.tv_title1);
        title2Text = (TextView) findViewById(R.id.tv_title2);
        timeText = (TextView) findViewById(R.id.tv_time);
        topContainer = (LinearLayout) findViewById(R.id.top_container);
        portraitView = (SimpleDraweeView) findViewById(R.id.portraits);
        UserModel currentUser = UserManager.getInstance().getCurrentUser();
        // A missing current user passes a null url instead of throwing here, leaving the loader
        // with only default_head.
        ImageLoader2.displayBannerDp(currentUser == null ? null : currentUser.getPortrait(),portraitView,R.drawable.default_head,60,60);
        headBgView = findViewById(R.id.head_bg);
        //匹配presenter实例化
        presenter = new RandomEnterRoomPresenter(this);
        //开启匹配
        presenter.onSuccess(playId);
        //波纹
        waveView = (WaveView) findViewById(R.id.wave_view);
        // The wave fills circles in the colour #A20074 growing from radius 144 to 1030 and keeps
        // running until the hide animation ends and stops it.
        waveView.setDuration(8000);
        waveView.setStyle(Paint.Style.FILL);
        waveView.setColor(Color.parseColor("#A20074"));
        waveView.setInterpolator(new LinearOutSlowInInterpolator());
        waveView.setInitialRadius(144F);
        waveView.setMaxRadius(1030);
        waveView.setSpeed(800);
        waveView.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starting the ticker here rather than in init makes it restart on every resume;
        // startTimer removes any pending tick first.
        startTimer();
    }

    @Override
    public void onClick(View view) {
        // The click is wrapped in a closure carrying this view, the clicked view and a join point
        // built from onClickStaticPart, and handed to RoomVisitorAspect; the handling itself lives
        // in onClickAdvice.
        RoomVisitorAspect.getInstance().aroundOnClick(new MatchViewClickClosure(new Object[]{this, view, Factory.makeJP(onClickStaticPart, this, this, view)}).linkClosureAndJoinPoint(69648));
    }

    static final void onClickAdvice(MakeFriendMatchView makeFriendMatchView, View v, JoinPoint joinPoint) {
        // Only btn_cancel gets this listener in init, so it is the only id handled.
        switch (v.getId()){
            case R.id.btn_cancel://点击取消按钮，关闭当前页面
                // The presenter is told of the cancel before the activity finishes, and the cancel
                // tracking event is sent last.
                makeFriendMatchView.presenter.onFailure(makeFriendMatchView.playId);
                ((CyvoZoBaseActivity) makeFriendMatchView.getContext()).finish();
                //埋点统计MakeFriendMatchView
                TrackRadioLianmaiWaitCancel trackRadioLianmaiWaitCancel=new TrackRadioLianmaiWaitCancel();
                Trackers.sendTrackData(trackRadioLianmaiWaitCancel);
                break;
        }
    }

    //绑定数据
    private void bindData(){
        // Top card is the matched user from liveInfo, bottom card the logged-in user; both
        // liveInfo and the current user must be non-null here.
        user1View.setData(liveInfo.portrait,liveInfo.nick,liveInfo.gender);
        user2View.setData(UserManager.getInstance().getCurrentUser().getPortrait(), UserManager.getInstance().getCurrentUser().nick, UserManager.getInstance().getCurrentUser().gender);
        //fakeview消失，显示用户动画
        playHideAnimation();
    }

    /**
     *  @功能描述 fakeview消失，显示用户动画
     */
    public void playHideAnimation(){
        //top，bottom隐藏
        ObjectAnimator animatorTop = ObjectAnimator.ofFloat(topContainer, View.TRANSLATION_Y, 0, -700).setDuration(300);
        ObjectAnimator animatorTopAlpha = ObjectAnimator.ofFloat(topContainer, View.ALPHA, 1, 0).setDuration(300);
        ObjectAnimator animatorBottom = ObjectAnimator.ofFloat(cancelButton, View.TRANSLATION_Y, 0, 500).setDuration(300);
        ObjectAnimator animatorBottomAlpha = ObjectAnimator.ofFloat(cancelButton, View.ALPHA, 1, 0).setDuration(300);
        ObjectAnimator animatorBottom1 = ObjectAnimator.ofFloat(cancelBgButton, View.TRANSLATION_Y, 0, 500).setDuration(300);
        ObjectAnimator animatorBottomAlpha1 = ObjectAnimator.ofFloat(cancelBgButton, View.ALPHA, 1, 0).setDuration(300);
        ObjectAnimator animatorHeadBg = ObjectAnimator.ofFloat(portraitView, View.ALPHA, 1, 0).setDuration(300);
        ObjectAnimator animatorHeadBg1 = ObjectAnimator.ofFloat(headBgView, View.ALPHA, 1, 0).setDuration(300);
        final AnimatorSet tipAnim = new AnimatorSet();
        // All eight animators run together for 300 ms: the top container rises 700px, both cancel
        // buttons drop 500px, and they fade along with the portrait and its background.
        tipAnim.play(animatorTop).with(animatorBottom).with(animatorTopAlpha).with(animatorBottomAlpha).with(animatorHeadBg).with(animatorBottom1).with(animatorBottomAlpha1).with(animatorHeadBg1);
        tipAnim.addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
            }
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // The user cards only slide in once the placeholder is gone, and the wave is
                // stopped at the same moment.
                playUserEntryAnimation();
                waveView.stop();
            }
            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
            }
            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
            }
        });

        tipAnim.start();
    }

    /**
     *  @功能描述 显示用户动画
     */
    public void playUserEntryAnimation(){
        // One third of the screen height is the slide distance; on a 1920px-tall screen user1
        // moves down 640px and user2 up 640px, so the cards move toward each other over 700 ms
        // while fading in over 300 ms.
        int height = DensityUtils.getScreenHeight(getContext())/3;
        ObjectAnimator animatorTop = ObjectAnimator.ofFloat(user1View, View.TRANSLATION_Y, 0, height).setDuration(700);
        ObjectAnimator animatorTopAlpha = ObjectAnimator.ofFloat(user1View, View.ALPHA, 0, 1).setDuration(300);
        ObjectAnimator animatorBottom = ObjectAnimator.ofFloat(user2View, View.TRANSLATION_Y, 0, -height).setDuration(700);
        ObjectAnimator animatorBottomAlpha = ObjectAnimator.ofFloat(user2View, View.ALPHA, 0, 1).setDuration(300);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(succeedButton, View.ALPHA, 0, 1).setDuration(500);
        final AnimatorSet tipAnim = new AnimatorSet();
        tipAnim.play(animatorTop).with(animatorBottom).with(animatorTopAlpha).with(animatorBottomAlpha).with(animatorAlpha);
        tipAnim.addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
                // Alpha is set to 0 before making the button visible so it does not flash at full
                // opacity before its 500 ms fade-in.
                succeedButton.setAlpha(0);
                succeedButton.setVisibility(VISIBLE);
            }
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // Posting through the handler gives a one-second pause before the next stage and
                // lets onDetachedFromWindow cancel it if the view goes away.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkPermissionAndEnter();
                    }
                },1000);

            }
            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
            }
            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
            }
        });
        tipAnim.start();
    }
    /**
     *  @功能描述 用户动画消失后检查权限，再进入房间
     */
    public void checkPermissionAndEnter(){
        // Clears any view Animation left on the three views before they fade out over 300 ms.
        user1View.clearAnimation();
        user2View.clearAnimation();
        succeedButton.clearAnimation();
        ObjectAnimator animatorTopAlpha = ObjectAnimator.ofFloat(user1View, View.ALPHA, 1, 0).setDuration(300);
        ObjectAnimator animatorBottomAlpha = ObjectAnimator.ofFloat(user2View, View.ALPHA, 1, 0).setDuration(300);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(succeedButton, View.ALPHA, 1, 0).setDuration(300);
        final AnimatorSet tipAnim = new AnimatorSet();
        tipAnim.play(animatorTopAlpha).with(animatorBottomAlpha).with(animatorAlpha);
        tipAnim.addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
            }
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // With permissions missing, only the denied ones are requested with request code
                // 300 and this method does not enter the room; if the denied list comes back empty
                // nothing happens at all.
                if (!InkePermission.hasPermissions(PermissionHelper.PERMISSIONS)) {
                    String[] denied_permissions = PermissionHelper.getDeniedPermissions(getContext(), PermissionHelper.PERMISSIONS);
                    if (denied_permissions != null && denied_permissions.length > 0) {
                        InkePermission.requestPermissions(getContext(), ResourceUtils.getString(R.string.apply_for_permission), 300, denied_permissions);
                    }
                } else {
                    enterRoom();
                }
            }
            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
            }
            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
            }
        });
        tipAnim.start();
    }


    //进入房间
    public void enterRoom(){
        //调往直播间
        DMGT.enterRoom(getContext(), liveInfo.liveid, "discovery_random_" + playId, 0, liveInfo.friend_rand_id);
    }
    /**
     *  @功能描述 设置标题语
     */
    @Override
    public void setRoomTitle(RandomEnterRoomModel datas) {
        // An empty title or content keeps whatever text the layout already shows.
        if(datas!=null&&datas.data!=null){
            if(!TextUtils.isEmpty(datas.data.title)){
                title1Text.setText(datas.data.title);
            }
            if(!TextUtils.isEmpty(datas.data.content)){
                title2Text.setText(datas.data.content);
            }
        }
    }
    /**
     *  @功能描述 进入房间
     */
    @Override
    public void onEnterRoomResult(BaseModel datas) {
        // Any non-null result finishes the host activity, whatever its contents.
        if(datas!=null){
            ((CyvoZoBaseActivity) getContext()).finish();//finish当前页面
        }
    }
    /**
     * 打开定时器
     */
    public void startTimer() {
        // Removing the pending tick first keeps repeated onResume calls from stacking runnables
        // and speeding up the count.
        if (timerRunnable != null) {
            removeTimerCallbacks();
        }

        scheduleTimer();
    }
    /**
     *  @功能描述 关闭定时器
     */
    public void stopTimer() {
        if (timerRunnable != null) {
            removeTimerCallbacks();
        }
    }
    /**
     *  @功能描述 移除定时器
     */
    public void removeTimerCallbacks() {
        // The timer is posted on the View's own queue, not on handler, so only this call removes
        // it.
        removeCallbacks(timerRunnable);
    }
    /**
     *  @功能描述 开启定时器
     */
    private void scheduleTimer() {
        // Used for both the first tick and every re-post from timerRunnable.
        postDelayed(timerRunnable, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching stops the ticker, unregisters from EventBus and drops the delayed enter step,
        // so no event or callback reaches a view that has left the window.
        stopTimer();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered check keeps a second attach from registering this view twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    /**
     *  @功能描述 匹配成功，拿到直播间信息
     */
    public void onEventMainThread(PushModel.LiveInfo event) {
        // Events with an empty liveid are ignored; a second valid event replaces liveInfo and
        // replays all the animations.
        if(event!=null&&!TextUtils.isEmpty(event.liveid)){
            this.liveInfo=event;
            //绑定数据
            bindData();
        }
    }
    /**
     *  @功能描述 关闭页面
     */
    public void onEventMainThread(MakeFriendDestroyEvent event) {
        ((CyvoZoBaseActivity) getContext()).finish();
    }
    /**
     *  @功能描述 直接进入房间
     */
    public void onEventMainThread(MakeFriendPlaceholder event) {
        // Enters the room at once, skipping the animations and the permission check.
        if(event!=null){
            enterRoom();
        }
    }

    /**
     * Static join-point description of onClick, built once at class load by _clinit_ and reused
     * for every click.
     */
    private static JoinPoint.StaticPart onClickStaticPart;

    static {
        _clinit_();
    }

    private static void _clinit_() {
        Factory factory = new Factory("MakeFriendMatchView.java", MakeFriendMatchView.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.audio.makefriend.MakeFriendMatchView", "android.view.View", "view", "", "void"), 162);
    }
}
