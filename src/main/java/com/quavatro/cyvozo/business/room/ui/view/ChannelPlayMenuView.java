/*
 * Shows a channel's program menu inside a live room: a header with the channel name and queue
 * status, a collapsible list of the channel's lives, and two countdown panels. init resets the
 * view, builds the adapter and requests the list; PlayListCallback passes the response to
 * bindChannelPlay, which fills the header, colors and list, or reports channel info to the
 * callback when the list is empty. Outside countdown events drive either a sliding "next starts"
 * panel or a per-second countdown, which returns to the normal header and reloads when it reaches
 * zero. Expanding and collapsing share one height animator, and several delayed tasks fold the
 * list unless the user has tapped the header.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.concurrent.timer.DelayedRunnable;
import com.quavatro.cyvozo.base.utils.concurrent.timer.DelayedTaskRunner;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.room.entity.live.ChannelInfo;
import com.quavatro.cyvozo.business.room.entity.live.ChannelLiveModel;
import com.quavatro.cyvozo.business.room.entity.live.ChannelPlayModel;
import com.quavatro.cyvozo.business.room.ui.adapter.ChannelPlayListAdapter;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoBaseDialog;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.event.ChannelLiveEvent;
import com.quavatro.cyvozo.mechanism.event.CountDownEvent;
import com.quavatro.cyvozo.mechanism.http.InkeHttpClient;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.log.LegacyTrackers;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserRelationModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.HttpRequester;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.Observable;

public class ChannelPlayMenuView extends CustomBaseViewLinear implements View.OnClickListener {

    private RelativeLayout channelNameContainer;
    private TextView channelNameText;
    private TextView subscribeButton;
    private TextView unsubscribeButton;
    private LinearLayout statusContainer;
    private TextView statusText;
    private ImageView collapseIcon;

    private FrameLayout countdownContainer;
    private TextView countdownTimeText;
    private TextView countdownTipText;

    private RecyclerView playList;
    private FrameLayout playListContainer;
    private ChannelPlayListAdapter playListAdapter;

    private RelativeLayout finishContainer;
    private TextView finishTitleText;
    private TextView finishValueText;

    /**
     * The two views animated in opposite directions by the "next starts" panel, giving a
     * continuous slide effect.
     */
    private View leftOutView;
    private View rightInView;
    private TranslateAnimation rightInAnimation;
    private TranslateAnimation leftOutAnimation;

    /**
     * Non-null only while a numeric countdown runs; cancelCountDown, resetState and the zero tick
     * each cancel it and set it back to null.
     */
    private DelayedTaskRunner countDownRunner;
    /**
     * Seconds left in the countdown. Each tick displays it first and then decrements it.
     */
    private int countDownValue;
    /**
     * Shared by expand and collapse, so neither starts while the other is still running.
     */
    private ValueAnimator heightAnimator;
    /**
     * Null until init creates it. Loads clear and refill this same list, and the adapter is handed
     * this list.
     */
    private List<ChannelLiveModel> liveList = null;
    private UserModel anchorUser;
    /**
     * Starts as the value passed to init and is replaced by the server's channel id in
     * bindChannelPlay. It is sent in list requests and in ChannelLiveEvent.
     */
    private int channelId;
    private ChannelInfo channelInfo;
    private ChannelPlayCallback callback;
    /**
     * Id of the live currently playing in the room. It is compared with the first list entry to
     * mark that entry live and to decide whether to post a switch event.
     */
    private String liveId;
    /**
     * Set by any header tap and cleared by init. While true, collapseIfIdle does nothing, so a
     * list the user opened stays open.
     */
    private boolean userInteracted = false;

    public ChannelPlayMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.channel_play_menu;
    }

    @Override
    protected void initViews() {
        channelNameContainer = (RelativeLayout) findViewById(R.id.channel_play_name_container);
        channelNameText = (TextView) findViewById(R.id.channel_name);
        channelNameText.setOnClickListener(this);

        subscribeButton = (TextView) findViewById(R.id.subscribe);
        subscribeButton.setOnClickListener(this);
        unsubscribeButton = (TextView) findViewById(R.id.unsubscribe);
        unsubscribeButton.setOnClickListener(this);

        statusContainer = (LinearLayout) findViewById(R.id.channel_play_status_container);
        statusContainer.setOnClickListener(this);
        statusText = (TextView) findViewById(R.id.play_status);
        collapseIcon = (ImageView) findViewById(R.id.collapse_fold_play_list);
        collapseIcon.setOnClickListener(this);

        countdownContainer = (FrameLayout) findViewById(R.id.countdown_container);
        countdownContainer.setOnClickListener(this);
        countdownTimeText = (TextView) findViewById(R.id.countdown_time);
        countdownTipText = (TextView) findViewById(R.id.countdown_tip);

        playList = (RecyclerView) findViewById(R.id.play_list);
        playList.setHasFixedSize(true);
        SafeLinearLayoutManager linearLayoutManager = new SafeLinearLayoutManager(getContext());
        playList.setLayoutManager(linearLayoutManager);
        playListContainer = (FrameLayout) findViewById(R.id.play_list_container);

        finishTitleText = (TextView) findViewById(R.id.countdown_for_finish_title);
        finishTitleText.setOnClickListener(this);
        finishContainer = (RelativeLayout) findViewById(R.id.countdown_for_finish_container);
        finishContainer.setOnClickListener(this);
        finishValueText = (TextView) findViewById(R.id.countdown_for_finish_value);

        leftOutView = findViewById(R.id.countdown_container_left_out);
        rightInView = findViewById(R.id.countdown_container_right_in);

        // Both animations move their view by 110 dp over 5 seconds and repeat forever. At density
        // 3 that is 330 px: one view enters from the right while the other leaves to the left.
        int width = DensityUtils.dpToPx(getContext(), 110.0F);
        rightInAnimation = new TranslateAnimation(width, 0, 0, 0);
        rightInAnimation.setRepeatMode(Animation.RESTART);
        rightInAnimation.setRepeatCount(Animation.INFINITE);
        rightInAnimation.setDuration(5000);
        rightInAnimation.setInterpolator(new LinearInterpolator());
        leftOutAnimation = new TranslateAnimation(0, -width, 0, 0);
        leftOutAnimation.setRepeatMode(Animation.RESTART);
        leftOutAnimation.setRepeatCount(Animation.INFINITE);
        leftOutAnimation.setDuration(5000);
        leftOutAnimation.setInterpolator(new LinearInterpolator());

        // When a scroll comes to rest, the 5-second auto-collapse starts over, so the list does
        // not fold while it is being read.
        playList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scheduleAutoCollapse();
                }
            }
        });
    }

    /**
     * Runs 3 seconds after a follow tap. INVISIBLE keeps the button's layout space, so the header
     * does not shift.
     */
    private void hideSubscribe() {
        unsubscribeButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The click is not handled in this method. The view, the clicked child and a join point built
     * from onClickJoinPoint are wrapped in a closure and passed to
     * RoomVisitorAspect.aroundOnClick, which takes control of the click.
     */
    @Override
    public void onClick(View v) {
        RoomVisitorAspect
                .getInstance()
                .aroundOnClick(new ChannelPlayMenuViewClickClosure(new Object[]{this, v, Factory
                        .makeJP(onClickJoinPoint, this, this, v)}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Static description of onClick's signature. The static initializer creates it once, before
     * any instance can receive a click.
     */
    private static JoinPoint.StaticPart onClickJoinPoint;

    static {
        initJoinPoints();
    }

    /**
     * Describes onClick as a public void method taking one View parameter named view, for use by
     * the join point passed in onClick.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("ChannelPlayMenuView.java", ChannelPlayMenuView.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1",
                "onClick",
                "com.quavatro.cyvozo.business.room.ui.view.ChannelPlayMenuView",
                "android.view.View",
                "view", "", "void"), 233);
    }

    /**
     * Static, so it receives the menu instance explicitly. Only the header ids and the follow
     * button are handled; any other id falls through the switch with no effect.
     */
    static final void handleClick(ChannelPlayMenuView channelPlayMenuView, View v, JoinPoint jPoint) {
        final int id = v.getId();
        switch (id) {
            // 1. 点击频道名、倒计时、播放状态--伸缩播放列表
            case R.id.channel_name:
            case R.id.countdown_container:
            case R.id.countdown_for_finish_title:
            case R.id.countdown_for_finish_container:
            case R.id.channel_play_status_container:
                // Visibility decides the direction: only GONE counts as folded, so a visible or
                // invisible list is collapsed.
                if (channelPlayMenuView.playListContainer.getVisibility() == View.GONE) {
                    channelPlayMenuView.expandView(channelPlayMenuView.playListContainer);
                } else {
                    channelPlayMenuView.collapseView(channelPlayMenuView.playListContainer);
                }
                // Marks the tap so that pending auto-collapse tasks leave the list as the user set
                // it.
                channelPlayMenuView.userInteracted = true;
                break;

            // 2. 点击关注
            case R.id.subscribe:
                // anchorUser can be null before the channel is bound; the tracker then receives -1
                // as the target uid.
                UserInfoCtrl.followUser(channelPlayMenuView.anchorUser);
                int toUid = -1;
                if (channelPlayMenuView.anchorUser != null) {
                    toUid = channelPlayMenuView.anchorUser.id;
                }
                LegacyTrackers.sendFollowActionNew(toUid, "1", channelPlayMenuView.liveId, "live", "liver", "");

                // The buttons swap at once, without waiting for the follow result. The unsubscribe
                // label is hidden 3 seconds later through a weakly held runnable.
                channelPlayMenuView.subscribeButton.setVisibility(GONE);
                channelPlayMenuView.unsubscribeButton.setVisibility(VISIBLE);
                channelPlayMenuView.postDelayed(new HideSubscribeRunnable(channelPlayMenuView), 3000);
                break;
        }
    }

    /**
     * Collapses only a VISIBLE list, so a list already folded or mid-animation to GONE is not
     * touched twice.
     */
    public void hidePlayList() {
        if (playListContainer.getVisibility() == View.VISIBLE) {
            collapseView(playListContainer);
        }
    }

    /**
     * Must run before any load. bindChannelPlay and both callbacks write into liveList and
     * playListAdapter, which are created here. The request is sent last so its response finds them
     * ready. Any countdown is stopped and the normal header shown first.
     */
    public void init(ChannelPlayCallback cb, String liveId, int channelId) {
        this.callback = cb;
        this.liveId = liveId;
        this.channelId = channelId;
        userInteracted = false;

        resetState();
        liveList = new ArrayList<ChannelLiveModel>();
        playListAdapter = new ChannelPlayListAdapter(getContext());
        playListAdapter.setPrivateChatListener(privateChatListener);
        requestPlayList();
    }

    /**
     * Builds a GET for this channel, the current user's uid and the origin "room", and returns the
     * Observable. refreshPlayList and requestPlayList subscribe to it with a DefaultSubscriber.
     */
    public Observable<ObjectResponse<ChannelPlayModel>> requestChannelPlay(HttpCallback<ObjectResponse<ChannelPlayModel>> callback) {
        RequestChannelPlayParam request = new RequestChannelPlayParam();
        request.channel_id = channelId;
        request.uid = UserManager.getInstance().getUid();
        request.query_from = "room";
        ObjectResponse<ChannelPlayModel> model = new ObjectResponse<ChannelPlayModel>(ChannelPlayModel.class);
        return InkeHttpClient.requestGet(request, model, callback, (byte) 0);
    }

    /**
     * Request parameters for the channel live-list endpoint, which is marked cacheable. The public
     * fields carry the channel id, user id and origin.
     */
    @RequestAnnotations.ApiEndpoint(name = "PUBLIC_LIVE_LIVE_LIST", cacheable = true, builder = InkeDefaultURLBuilder.class)
    private static class RequestChannelPlayParam extends ParamEntity {
        public int channel_id;

        public int uid;

        public String query_from;
    }

    /**
     * Works out the queue label from waiting_count and the loaded list. Nothing changes if
     * channelInfo is null or the list is empty. With waiting_count 0 the label reads playing. If
     * the first entry is live and the list holds exactly waiting_count entries, the playing one is
     * subtracted: waiting 3 with 3 entries shows 2, and waiting 1 with 1 entry shows playing.
     * Otherwise the raw waiting_count is shown.
     */
    private void updateStatusText(ChannelInfo channelInfo) {
        if (channelInfo == null || CollectionUtils.isEmpty(liveList)) {
            return;
        }
        if (channelInfo.waiting_count == 0) {
            statusText.setText(ResourceUtils.getString(R.string.channel_live_playing));
        } else {
            boolean onLive = false;
            ChannelLiveModel liveModel = liveList.get(0);
            if (liveModel.live_status == 1) {
                onLive = true;
            }
            if (onLive && liveList.size() == channelInfo.waiting_count) {
                int waitingCount = channelInfo.waiting_count - 1;
                if (waitingCount == 0) {
                    statusText.setText(ResourceUtils.getString(R.string.channel_live_playing));
                } else {
                    statusText.setText(ResourceUtils.getString(R.string.channel_play_status, waitingCount));
                }
            } else {
                statusText.setText(ResourceUtils.getString(R.string.channel_play_status, channelInfo.waiting_count));
            }
        }
    }

    /**
     * Full bind after the first load. The header label is set from waiting_count alone here and
     * refined by updateStatusText once the list is known.
     */
    private void bindChannelPlay(ChannelPlayModel channelPlayModel) {
        ChannelInfo channelInfo = channelPlayModel.channel;
        if (channelInfo != null) {
            this.channelInfo = channelInfo;
            channelId = this.channelInfo.channel_id;
            channelNameText.setText(channelInfo.name);
            if (channelInfo.waiting_count == 0) {
                statusText.setText(ResourceUtils.getString(R.string.channel_live_playing));
            } else {
                statusText.setText(ResourceUtils.getString(R.string.channel_play_status, channelInfo.waiting_count));
            }
            // The relation request needs an anchor id, so without an anchor the follow buttons
            // keep their previous state.
            anchorUser = channelInfo.account_info;
            if (anchorUser != null) {
                getRelationWithChannel();
            }
            setChannelColor(channelInfo.bg_image);
            playListAdapter.setChannelColor(channelInfo.bg_image);
        }
        if (!CollectionUtils.isEmpty(channelPlayModel.live_list)) {
            liveList.clear();
            liveList.addAll(channelPlayModel.live_list);
            // The first entry is marked live when it is the room's current live. Other entries
            // keep the status sent by the server.
            ChannelLiveModel channelModel = liveList.get(0);
            if (channelModel != null) {
                if (TextUtils.equals(channelModel.id, liveId)) {
                    channelModel.live_status = 1;
                }
            }
            playListAdapter.setItems(liveList);
            playList.setAdapter(playListAdapter);

            if (channelInfo != null) {
                updateStatusText(channelInfo);
            }

            // The menu is made visible only when the channel has lives; the empty branch leaves
            // visibility as it was.
            setVisibility(VISIBLE);

            // Ten seconds after binding, the list folds unless the user has tapped the header by
            // then.
            postDelayed(new CollapseRunnable(this), 10000);

            // 列表第一个直播不是当前直播时，发出切换直播事件
            ChannelLiveModel currentLive = liveList.get(0);
            if (!TextUtils.equals(liveId, currentLive.id)) {
                postLiveEvent(currentLive);
            }
        } else {
            // No lives: the host receives the channel name and time range through the callback, if
            // one is set.
            notifyChannelInfo();
        }
    }

    /**
     * Holds the view weakly so a pending post does not keep it alive; it does nothing once the
     * view is collected.
     */
    private static class CollapseRunnable implements Runnable {
        WeakReference<ChannelPlayMenuView> channelPlayMenuViewRef;

        CollapseRunnable(ChannelPlayMenuView channelPlayMenuView) {
            this.channelPlayMenuViewRef = new WeakReference<ChannelPlayMenuView>(channelPlayMenuView);
        }

        @Override
        public void run() {
            ChannelPlayMenuView channelPlayMenuView = channelPlayMenuViewRef.get();
            if (channelPlayMenuView != null) {
                channelPlayMenuView.collapseIfIdle();
            }
        }
    }

    /**
     * Folds only when there has been no tap since init and the name header is showing. Both
     * countdown panels hide that header, so no auto-collapse happens during a countdown.
     */
    private void collapseIfIdle() {
        if (!userInteracted && channelNameContainer.getVisibility() == View.VISIBLE) {
            collapseView(playListContainer);
        }
    }

    /**
     * Lighter reload: RefreshCallback replaces only the list and the status label. It leaves the
     * name, colors, visibility and follow state alone and posts no live event.
     */
    public void refreshPlayList() {
        requestChannelPlay(new RefreshCallback()).subscribe(new DefaultSubscriber("ChannelPlayMenuView " +
                "doRefreshChannelPlayRequest"));
    }

    /**
     * Full reload through PlayListCallback and bindChannelPlay, including the header, colors and
     * the possible switch event.
     */
    public void requestPlayList() {
        requestChannelPlay(new PlayListCallback()).subscribe(new DefaultSubscriber("ChannelPlayMenuView " +
                "doRefreshChannelPlayRequest"));
    }

    /**
     * Mutates the passed model, setting live_type to "public", before posting it with channelId on
     * the default EventBus.
     */
    private void postLiveEvent(LiveModel liveModel) {
        if (liveModel == null) {
            return;
        }
        liveModel.live_type = "public";
        EventBus.getDefault().post(new ChannelLiveEvent(channelId, liveModel));
    }

    /**
     * Shows the "next starts" panel and returns to the normal header 10 seconds later.
     */
    private void showFinishCountdown() {
        showNextStartCountdown();
        postDelayed(new HideFinishRunnable(this), 10000);
    }

    private static class HideFinishRunnable implements Runnable {
        WeakReference<ChannelPlayMenuView> channelPlayMenuViewRef;

        HideFinishRunnable(ChannelPlayMenuView channelPlayMenuView) {
            this.channelPlayMenuViewRef = new WeakReference<ChannelPlayMenuView>(channelPlayMenuView);
        }

        @Override
        public void run() {
            ChannelPlayMenuView channelPlayMenuView = channelPlayMenuViewRef.get();
            if (channelPlayMenuView != null) {
                channelPlayMenuView.showNormal();
            }
        }
    }

    /**
     * Runs on the UI thread. The value is shown before it is checked and decremented, so a start
     * value of 3 displays 3, 2, 1 and 0. At 0 the runner is stopped, the header restored and the
     * list reloaded or the channel info reported. countDownValue ends at -1.
     */
    private void onCountDownTick(String tip) {
        showCountDown(tip, countDownValue);

        if (countDownValue <= 0) {
            if (countDownRunner != null) {
                countDownRunner.cancel();
                countDownRunner = null;
            }
            showNormal();
            refreshOrNotify();
        }

        countDownValue--;
    }

    /**
     * UI-thread half of a tick: it calls onCountDownTick with the tip captured when the countdown
     * started.
     */
    private static class PostTextRunnable implements Runnable {
        WeakReference<ChannelPlayMenuView> channelPlayMenuViewRef;
        String tip;

        PostTextRunnable(ChannelPlayMenuView channelPlayMenuView, String tip) {
            this.channelPlayMenuViewRef = new WeakReference<ChannelPlayMenuView>(channelPlayMenuView);
            this.tip = tip;
        }

        @Override
        public void run() {
            ChannelPlayMenuView channelPlayMenuView = channelPlayMenuViewRef.get();
            if (channelPlayMenuView != null) {
                channelPlayMenuView.onCountDownTick(tip);
            }
        }
    }

    /**
     * Periodic task given to DelayedTaskRunner. It never touches the views itself; it posts a
     * PostTextRunnable to the view's message queue, so the tick runs on the UI thread.
     */
    private static class CountDownTask extends DelayedRunnable {
        WeakReference<ChannelPlayMenuView> channelPlayMenuViewRef;
        String tip;

        CountDownTask(ChannelPlayMenuView channelPlayMenuView, String tip) {
            this.channelPlayMenuViewRef = new WeakReference<ChannelPlayMenuView>(channelPlayMenuView);
            this.tip = tip;
        }

        @Override
        public void run() {
            ChannelPlayMenuView channelPlayMenuView = channelPlayMenuViewRef.get();
            if (channelPlayMenuView != null) {
                channelPlayMenuView.post(new PostTextRunnable(channelPlayMenuView, tip));
            }
        }
    }

    /**
     * Refreshes the list and opens it if folded. cancelCountDown runs before the new runner is
     * created, so only one countdown is live. The first delay is a random int in [0, range): range
     * 5 gives 0 to 4, and range 0 gives 0. It is passed to schedule together with a period of
     * 1000.
     */
    private void startCountDown(CountDownEvent event) {
        refreshPlayList();

        if (playListContainer.getVisibility() == View.GONE) {
            expandView(playListContainer);
        }

        countDownValue = event.countDown;
        int range = event.range;
        int mod = (int) (Math.random() * range);
        String tip = event.tip;

        cancelCountDown();
        countDownRunner = new DelayedTaskRunner();
        countDownRunner.schedule(new CountDownTask(this, tip), mod, 1000L);
    }

    /**
     * A countDown of exactly 90 selects the "next starts" panel. Any other value starts the
     * numeric countdown from that value.
     */
    public void onCountDownEvent(CountDownEvent event) {
        if (event.countDown == 90) {
            showFinishCountdown();
        } else {
            startCountDown(event);
        }
    }

    /**
     * Handles the refreshPlayList response. A null result or an empty list leaves everything
     * unchanged. Any exception is printed, sent to the crash reporter and rethrown. Failures are
     * ignored.
     */
    private class RefreshCallback implements HttpCallback<ObjectResponse<ChannelPlayModel>> {
        @Override
        public void onSuccess(ObjectResponse<ChannelPlayModel> response) {
            onRefreshLoaded(response);
        }

        public void onRefreshLoaded(ObjectResponse<ChannelPlayModel> response) {
            try {
                ChannelPlayModel channelPlayModel = response.getResult();
                if (channelPlayModel != null) {
                    ChannelInfo channelInfo = channelPlayModel.channel;
                    if (!CollectionUtils.isEmpty(channelPlayModel.live_list)) {
                        liveList.clear();
                        liveList.addAll(channelPlayModel.live_list);
                        ChannelLiveModel channelModel = liveList.get(0);
                        if (channelModel != null) {
                            if (TextUtils.equals(channelModel.id, liveId)) {
                                channelModel.live_status = 1;
                            }
                        }
                        playListAdapter.setItems(liveList);
                        playList.setAdapter(playListAdapter);

                        if (channelInfo != null) {
                            updateStatusText(channelInfo);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                BuglyLog.e("公共直播间问题排查", Log.getStackTraceString(e), e);
                CrashReport.postCatchedException(new AndroidRuntimeException("排查公共直播间问题", e));
                throw e;
            }
        }

        @Override
        public void onFail(int code, String msg) {
        }
    }

    /**
     * Handles the requestPlayList response. A null result only reports the stored channel info,
     * which is absent on a first load. Otherwise the model goes through the full bind. Failures
     * are ignored.
     */
    private class PlayListCallback implements HttpCallback<ObjectResponse<ChannelPlayModel>> {
        @Override
        public void onSuccess(ObjectResponse<ChannelPlayModel> response) {
            onPlayLoaded(response);
        }

        public void onPlayLoaded(ObjectResponse<ChannelPlayModel> response) {
            if (response.getResult() == null) {
                notifyChannelInfo();
            } else {
                ChannelPlayModel channelPlayModel = response.getResult();
                if (channelPlayModel != null) {
                    bindChannelPlay(channelPlayModel);
                }
            }
        }

        @Override
        public void onFail(int code, String msg) {
        }
    }

    /**
     * Called when a countdown reaches zero. With no lives loaded the host only gets the channel
     * info; otherwise the full list is requested again.
     */
    private void refreshOrNotify() {
        if (CollectionUtils.isEmpty(liveList)) {
            notifyChannelInfo();
        } else {
            requestPlayList();
        }
    }

    /**
     * Hides the name and status headers, shows the countdown panel with fixed texts and starts
     * both endlessly repeating slide animations.
     */
    private void showNextStartCountdown() {
        countdownContainer.setVisibility(View.VISIBLE);
        countdownTipText.setVisibility(View.VISIBLE);
        countdownTimeText.setText(ResourceUtils.getString(R.string.channel_live_next_start));
        countdownTipText.setText(ResourceUtils.getString(R.string.channel_live_will_play));
        channelNameContainer.setVisibility(View.GONE);
        statusContainer.setVisibility(View.GONE);

        leftOutView.startAnimation(leftOutAnimation);
        rightInView.startAnimation(rightInAnimation);
    }

    /**
     * Replaces the header with the finish panel showing countDown as plain digits, for example
     * "15".
     */
    private void showCountDown(String tip, int countDown) {
        countdownContainer.setVisibility(View.GONE);
        countdownTipText.setVisibility(View.GONE);
        channelNameContainer.setVisibility(View.GONE);
        statusContainer.setVisibility(View.GONE);

        finishValueText.setText(String.valueOf(countDown));
        finishTitleText.setVisibility(View.VISIBLE);
        finishContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both countdown panels and shows the name and status headers. It does not change the
     * list's folded state.
     */
    private void showNormal() {
        finishTitleText.setVisibility(View.GONE);
        finishContainer.setVisibility(View.GONE);
        countdownContainer.setVisibility(View.GONE);
        channelNameContainer.setVisibility(View.VISIBLE);
        statusContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Each animated value is written into the view's LayoutParams.height, and setLayoutParams
     * triggers a relayout. No duration is set, so ValueAnimator's default applies.
     */
    private ValueAnimator createHeightAnimator(final View v, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator arg0) {
                int value = (Integer) arg0.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = value;
                v.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Animates from the current height to 0. The view is set to GONE and the icon changed only
     * when the animation ends. A call made while any height animation runs is dropped.
     */
    private void collapseView(final View v) {
        int origHeight = v.getHeight();
        if (heightAnimator == null || !heightAnimator.isRunning()) {
            heightAnimator = createHeightAnimator(v, origHeight, 0);
            heightAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    v.setVisibility(View.GONE);
                    collapseIcon.setImageResource(R.drawable.collapse_play_menu);
                }
            });
            heightAnimator.start();
        }
    }

    /**
     * The view becomes VISIBLE before the animation starts, and even when a running animation
     * causes the call to be dropped. On end, the open icon is set and auto-collapse is scheduled.
     */
    private void expandView(final View v) {
        int top = playListContainer.getTop();
        v.setVisibility(View.VISIBLE);

        if (heightAnimator == null || !heightAnimator.isRunning()) {
            int height = computeExpandHeight(top);
            heightAnimator = createHeightAnimator(v, 0, height);
            heightAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    collapseIcon.setImageResource(R.drawable.open_play_list_icon);
                    scheduleAutoCollapse();
                }
            });
            heightAnimator.start();
        }
    }

    /**
     * Screen height minus 89 dp and 79 dp, minus the container's top. Example: a 1920 px screen at
     * density 3 gives 1920 - 267 - 237 = 1416; with a top of 200 the list grows to 1216 px.
     */
    private int computeExpandHeight(int top) {
        DisplayMetrics metrics = ResourceUtils.getDisplayMetrics();
        int height = metrics.heightPixels;
        int playMenuHeight = height - DensityUtils.dpToPx(ResourceUtils.getAppContext(), 89.0F) -
                DensityUtils.dpToPx(ResourceUtils.getAppContext(), 79.0F);
        return playMenuHeight - top;
    }

    /**
     * What the channel's finish panel hands back: "go back" leaves the channel.
     */
    public interface MenuCallback {
        void goBack();
    }

    /**
     * setChannelInfo receives the channel name, an "HH:mm-HH:mm" range and the channel id as a
     * string.
     */
    public interface ChannelPlayCallback {
        void setChannelInfo(String title, String time, String channelId);

        void onRequestRefresh();
    }

    /**
     * Passed to the adapter only inside init, so it must be set before init to reach the list.
     */
    private RoomUserInfoBaseDialog.OnUserActionListener privateChatListener;

    public void setPrivateChatListener(RoomUserInfoBaseDialog.OnUserActionListener privateChatListener) {
        this.privateChatListener = privateChatListener;
    }

    /**
     * Uses anchorUser.id, so it must run only when an anchor is present, as bindChannelPlay
     * ensures. The result arrives in relationCallback.
     */
    void getRelationWithChannel() {
        GetUserRelationParam param = new GetUserRelationParam();
        param.id = String.valueOf(anchorUser.id);
        ObjectResponse<UserRelationModel> relationRsp = new ObjectResponse<UserRelationModel>(UserRelationModel.class);
        HttpRequester.getInstance(ResourceUtils.getAppContext()).requestGet(param, relationRsp, relationCallback, (byte) 0).subscribe();
    }

    @RequestAnnotations.ApiEndpoint(name = "USER_RELATION_RELATION", builder = InkeDefaultURLBuilder.class)
    private static class GetUserRelationParam extends ParamEntity {
        public String id;
    }

    /**
     * The relation strings "null" and "befollow" show the follow button. Any other relation hides
     * both buttons; unsubscribe stays INVISIBLE to keep its space. A failure or null result leaves
     * the buttons as they were.
     */
    HttpCallback<ObjectResponse<UserRelationModel>> relationCallback = new HttpCallback<ObjectResponse<UserRelationModel>>() {
        @Override
        public void onSuccess(ObjectResponse<UserRelationModel> rsp) {
            onRelationLoaded(rsp);
        }

        @Override
        public void onFail(int code, String statusStr) {

        }

        public void onRelationLoaded(ObjectResponse<UserRelationModel> rsp) {
            UserRelationModel relationModel = rsp.getResult();
            if (relationModel == null) return;

            if ("null".equals(relationModel.relation) || "befollow".equals(relationModel.relation)) {
                subscribeButton.setVisibility(View.VISIBLE);
                unsubscribeButton.setVisibility(GONE);
            } else {
                unsubscribeButton.setVisibility(View.INVISIBLE);
                subscribeButton.setVisibility(GONE);
            }
        }
    };

    /**
     * Treats the value as epoch seconds and formats it in the device's default time zone: 3600
     * gives "01:00" under UTC. A new formatter is built per call.
     */
    public static String formatTime(long seconds) {
        //格式化输出
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        // 秒转换成毫秒
        long time = seconds * 1000;
        Date d = new Date(time);
        return format.format(d);
    }

    /**
     * Needs both a callback and bound channel info. Example output: name, "20:00-22:00", "12".
     */
    private void notifyChannelInfo() {
        if (callback != null && channelInfo != null) {
            callback.setChannelInfo(channelInfo.name, formatTime(channelInfo.start_at) + "-" + formatTime(channelInfo.end_at), String.valueOf(channelInfo.channel_id));
        }
    }

    /**
     * Recognizes four color names. Anything else, null included, falls back to the red
     * backgrounds.
     */
    private void setChannelColor(String color) {
        if (TextUtils.equals(color, "red")) {
            channelNameContainer.setBackgroundResource(R.drawable.channel_name_bg_red);
            statusContainer.setBackgroundResource(R.drawable.channel_play_status_bg_red);
            countdownContainer.setBackgroundResource(R.drawable.channel_countdown_bg_red);
            finishTitleText.setBackgroundResource(R.drawable.channel_name_bg_red);
            finishContainer.setBackgroundResource(R.drawable.countdown_for_finish_bg_red);
        } else if (TextUtils.equals(color, "green")) {
            channelNameContainer.setBackgroundResource(R.drawable.channel_name_bg_green);
            statusContainer.setBackgroundResource(R.drawable.channel_play_status_bg_green);
            countdownContainer.setBackgroundResource(R.drawable.channel_countdown_bg_green);
            finishTitleText.setBackgroundResource(R.drawable.channel_name_bg_green);
            finishContainer.setBackgroundResource(R.drawable.countdown_for_finish_bg_green);
        } else if (TextUtils.equals(color, "purple")) {
            channelNameContainer.setBackgroundResource(R.drawable.channel_name_bg_purple);
            statusContainer.setBackgroundResource(R.drawable.channel_play_status_bg_purple);
            countdownContainer.setBackgroundResource(R.drawable.channel_countdown_bg_purple);
            finishTitleText.setBackgroundResource(R.drawable.channel_name_bg_purple);
            finishContainer.setBackgroundResource(R.drawable.countdown_for_finish_bg_purple);
        } else if (TextUtils.equals(color, "blue")) {
            channelNameContainer.setBackgroundResource(R.drawable.channel_name_bg_blue);
            statusContainer.setBackgroundResource(R.drawable.channel_play_status_bg_blue);
            countdownContainer.setBackgroundResource(R.drawable.channel_countdown_bg_blue);
            finishTitleText.setBackgroundResource(R.drawable.channel_name_bg_blue);
            finishContainer.setBackgroundResource(R.drawable.countdown_for_finish_bg_blue);
        } else {
            channelNameContainer.setBackgroundResource(R.drawable.channel_name_bg_red);
            statusContainer.setBackgroundResource(R.drawable.channel_play_status_bg_red);
            countdownContainer.setBackgroundResource(R.drawable.channel_countdown_bg_red);
            finishTitleText.setBackgroundResource(R.drawable.channel_name_bg_red);
            finishContainer.setBackgroundResource(R.drawable.countdown_for_finish_bg_red);
        }
    }

    /**
     * Same runner stop as cancelCountDown, followed by restoring the normal header.
     */
    private void resetState() {
        if (countDownRunner != null) {
            countDownRunner.cancel();
            countDownRunner = null;
        }

        showNormal();
    }

    public void cancelCountDown() {
        if (countDownRunner != null) {
            countDownRunner.cancel();
            countDownRunner = null;
        }
    }

    /**
     * While the list is visible, the parent is asked not to intercept, so vertical drags reach the
     * list. The event itself is still dispatched normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (playListContainer.getVisibility() == View.VISIBLE) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Weakly held task that hides the unsubscribe label after a follow tap.
     */
    private static class HideSubscribeRunnable implements Runnable {

        WeakReference<ChannelPlayMenuView> channelPlayMenuViewRef;

        HideSubscribeRunnable(ChannelPlayMenuView channelPlayMenuView) {
            channelPlayMenuViewRef = new WeakReference<ChannelPlayMenuView>(channelPlayMenuView);
        }

        @Override
        public void run() {
            ChannelPlayMenuView channelPlayMenuView = channelPlayMenuViewRef.get();

            if (channelPlayMenuView != null) {
                channelPlayMenuView.hideSubscribe();
            }
        }
    }

    /**
     * A single instance, so removeCallbacks in cancelAutoCollapse can find and drop the pending
     * post.
     */
    private final Runnable autoCollapseTask = new Runnable() {
        @Override
        public void run() {
            collapseIfIdle();
        }
    };

    /**
     * Removes any pending run first, so at most one collapse is queued and each call restarts the
     * 5-second wait.
     */
    public void scheduleAutoCollapse() {
        cancelAutoCollapse();
        postDelayed(autoCollapseTask, 5000);
    }

    /**
     * Errors while removing the callback are logged, not thrown.
     */
    public void cancelAutoCollapse() {
        try {
            removeCallbacks(autoCollapseTask);
        } catch (Throwable e) {
            Logger.error(e.getMessage());
        }
    }

}
