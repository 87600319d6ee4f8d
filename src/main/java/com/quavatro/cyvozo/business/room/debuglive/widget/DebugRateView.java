/*
 * A debug panel for a live room with two text blocks: pull-side SDK info read from the VideoPlayer
 * by one timer task, and push-side status fetched from the server through DebugRatePresenter by
 * another. startRefresh starts both timers, and stopRefresh cancels them and also runs on detach.
 * bindLive must supply the player and ids first, or the tasks show empty text and skip the fetch.
 * Clicks on either block are wrapped in a closure whose run calls copyOnClick, which copies that
 * block's text to the clipboard, and are handed to RoomVisitorAspect. The view is registered on
 * the EventBus while attached.
 */
package com.quavatro.cyvozo.business.room.debuglive.widget;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.concurrent.timer.DelayedRunnable;
import com.quavatro.cyvozo.base.utils.concurrent.timer.DelayedTaskRunner;
import com.quavatro.cyvozo.business.room.debuglive.event.DebugStatusEvent;
import com.quavatro.cyvozo.business.room.debuglive.event.LiveHostStreamStatusEvent;
import com.quavatro.cyvozo.business.room.debuglive.event.PullStatusEvent;
import com.quavatro.cyvozo.business.room.debuglive.event.PushStatusEvent;
import com.quavatro.cyvozo.business.room.debuglive.presenter.DebugRatePresenter;
import com.quavatro.cyvozo.business.room.debuglive.model.LiveStreamPushStatusCustomModel;
import com.quavatro.cyvozo.business.room.debuglive.model.LiveStreamPushStatusModel;
import com.quavatro.cyvozo.business.room.debuglive.model.PushStreamInfo;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.meelivevideo.VideoPlayer;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import de.greenrobot.event.EventBus;

public class DebugRateView extends LinearLayout implements View.OnClickListener {

    /**
     * Static description of onClick's execution, built once in the static initializer and combined
     * with the target and argument on each click.
     */
    private static JoinPoint.StaticPart onClickJoinPoint;

    private DebugRatePresenter presenter;
    private VideoPlayer player;
    private TextView pullEventView;
    private TextView pushEventView;
    /**
     * Both ids stay null until bindLive; uploadLog needs both to be non-empty.
     */
    private String liveId = null;
    private String hostId = null;
    /**
     * Taken from the context ResourceUtils supplies, not from the view's own context.
     */
    private ClipboardManager clipboard;
    /**
     * One instance is reused; each updatePushStatus overwrites its fields in place, so a parse
     * that fails partway leaves old and new values mixed.
     */
    private PushStreamInfo pushStreamInfo;

    public DebugRateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DebugRateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // The presenter keeps this view only weakly, so creating it here adds no strong back
        // reference.
        presenter = new DebugRatePresenter(this);
        pushStreamInfo = new PushStreamInfo();
        // Inflating with this view as root attaches the layout's children to it, which lets the
        // findViewById calls below find both text views.
        LayoutInflater.from(context).inflate(R.layout.live_debug_rate, this);
        pullEventView = (TextView) findViewById(R.id.tv_pull_event);
        pushEventView = (TextView) findViewById(R.id.tv_push_event);
        clipboard = (ClipboardManager) ResourceUtils.getContext().getSystemService(Context.CLIPBOARD_SERVICE);

        pullEventView.setOnClickListener(this);
        pushEventView.setOnClickListener(this);
    }


    /**
     * Sets the inputs both timer tasks read; a task that runs before this sees a null player or
     * null ids.
     */
    public void bindLive(VideoPlayer player, String liveId, String hostId) {
        this.player = player;
        this.liveId = liveId;
        this.hostId = hostId;
    }

    public void setVideoPlayer(VideoPlayer player) {
        this.player = player;
    }

    /**
     * EventBus finds onEventMainThread methods by name and delivers on the main thread; these
     * bodies are empty, so delivery has no effect.
     */
    public void onEventMainThread(DebugStatusEvent e) {

    }

    public void onEventMainThread(PullStatusEvent e) {

    }

    public void onEventMainThread(PushStatusEvent e) {

    }

    public void onEventMainThread(LiveHostStreamStatusEvent e) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check prevents EventBus from throwing on a second register if the view is attached
        // again without an unregister in between.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering and stopping the timers here keeps a removed view from receiving events or
        // polling.
        EventBus.getDefault().unregister(this);
        stopRefresh();
    }

    /**
     * 更新主播推流状态
     */
    public void updatePushStatus(LiveStreamPushStatusModel data) {
        if (data == null) {
            return;
        }
        try {
            final String customStr = data.custom;

            // For a null or empty custom string Gson returns null, so the next line throws; the
            // catch then leaves pushStreamInfo as it was.
            LiveStreamPushStatusCustomModel custom = new Gson().fromJson(customStr, LiveStreamPushStatusCustomModel.class);

            pushStreamInfo.playSize = custom.width + "*" + custom.height;
            pushStreamInfo.model = custom.device_identifier;
            pushStreamInfo.system = custom.os_version;
            pushStreamInfo.clientVersion = custom.client_version;
            pushStreamInfo.codeBitRrate = custom.encoder + "K/S";
            pushStreamInfo.transBitRate = (custom.bitrate) + "K/S";
            pushStreamInfo.codeFrameRate = String.valueOf(custom.fps);
            pushStreamInfo.pushSize = custom.capturew + "*" + custom.captureh;
            pushStreamInfo.totalTime = String.valueOf(custom.delaytime);
            pushStreamInfo.host = custom.domain;
            pushStreamInfo.preference = String.valueOf(custom.optimal_status);
            pushStreamInfo.faceLift = String.valueOf(custom.facethin);
            pushStreamInfo.largeEye = String.valueOf(custom.largeeye);
            pushStreamInfo.exposureValue = String.valueOf(custom.exposure_value);
            pushStreamInfo.exposurePoint = custom.exposure_point;
            pushStreamInfo.logInfo = String.valueOf(custom.sdk_log);
            pushStreamInfo.pkEvent = custom.pkevent_info;
            // liveId comes from the outer response, not from the custom JSON.
            pushStreamInfo.liveId = String.valueOf(data.live);

            pushStreamInfo.ip = custom.server_ip;
            pushStreamInfo.pushFrameRate = String.valueOf(custom.capturefps);

        } catch (Throwable ex) {
            ThrowableExtension.printStackTrace(ex);
        }

        // post queues the text update on the UI thread; it runs even after a failed parse and then
        // shows the previous values.
        pushEventView.post(new Runnable() {
            @Override
            public void run() {
                if (pushStreamInfo != null) {
                    pushEventView.setText(pushStreamInfo.toString());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Bundles this view, the clicked view and a join point for this call into a closure and
        // hands it to RoomVisitorAspect's around advice; running the closure is what invokes
        // copyOnClick.
        RoomVisitorAspect.getInstance().aroundOnClick(new DebugRateViewClickClosure(new Object[]{this, v, Factory.makeJP(onClickJoinPoint, this, this, v)}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Static and package-private so the closure class in the same package can call it with the
     * view passed in; being inside this class, it can still read the view's private fields.
     */
    static final void copyOnClick(DebugRateView rateView, View view, JoinPoint joinPoint) {
        switch (view.getId()) {
            case R.id.tv_pull_event:

                // Copies whatever the block shows now, which is empty before its first refresh.
                rateView.clipboard.setPrimaryClip(ClipData.newPlainText("text", rateView.pullEventView.getText().toString()));
                ToastUtils.show("复制成功");
                break;
            case R.id.tv_push_event:

                rateView.clipboard.setPrimaryClip(ClipData.newPlainText("text", rateView.pushEventView.getText().toString()));
                ToastUtils.show("复制成功");
                break;
            default:
                break;
        }
    }

    /**
     * Called by RateRefreshTask; the player is read on whatever thread runs the task, and only
     * setText is posted to the UI thread. With no player bound, the block is set to an empty
     * string.
     */
    private void updateSdkInfo() {
        String content = "";
        if (player != null) {
            content = player.getSdkDebugInfo();
        }
        // The final copy lets the anonymous Runnable capture the value.
        final String result = content;
        pullEventView.post(new Runnable() {
            @Override
            public void run() {
                pullEventView.setText(result);
            }
        });

    }

    private void uploadLog() {
        // Skips the fetch until bindLive has supplied both ids; a null or empty id sends no
        // request.
        if (TextUtils.isEmpty(liveId) || TextUtils.isEmpty(hostId)) {
            return;
        }
        presenter.fetchPushStatus(hostId, liveId);
    }

    /**
     * Each timer is paired with its task; both are created lazily in startRefresh and set to null
     * in stopRefresh.
     */
    private DelayedTaskRunner rateTimer = null;
    private RateRefreshTask rateRefreshTask = null;

    private DelayedTaskRunner logTimer = null;
    private LogUploadTask logUploadTask = null;

    /**
     * Calling this again cancels an existing timer and reuses the existing task before scheduling
     * anew. SDK info is scheduled with 300 and 300, the push-status fetch with 0 and 5 * 1000,
     * that is 5000.
     */
    public void startRefresh() {
        if (rateTimer == null) {
            rateTimer = new DelayedTaskRunner();
        } else {
            rateTimer.cancel();
        }
        if (rateRefreshTask == null) {
            rateRefreshTask = new RateRefreshTask();
        }
        rateTimer.schedule(rateRefreshTask, 300, 300);

        if (logTimer == null) {
            logTimer = new DelayedTaskRunner();
        } else {
            logTimer.cancel();
        }
        if (logUploadTask == null) {
            logUploadTask = new LogUploadTask();
        }
        logTimer.schedule(logUploadTask, 0, 5 * 1000);
    }

    /**
     * Cancels and drops the timers and tasks so the next startRefresh builds new ones; with
     * nothing running, it does nothing.
     */
    public void stopRefresh() {
        if (rateTimer != null) {
            rateTimer.cancel();
            rateTimer = null;
        }
        if (rateRefreshTask != null) {
            rateRefreshTask.cancel();
            rateRefreshTask = null;
        }
        if (logTimer != null) {
            logTimer.cancel();
            logTimer = null;
        }
        if (logUploadTask != null) {
            logUploadTask.cancel();
            logUploadTask = null;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Only delegates; changing visibility neither starts nor stops the timers.
        super.setVisibility(visibility);
    }

    /**
     * Task run by rateTimer; as an inner class it reaches this view's updateSdkInfo.
     */
    private class RateRefreshTask extends DelayedRunnable {

        @Override
        public void run() {
            updateSdkInfo();
        }
    }

    /**
     * Task run by logTimer; each run asks the presenter for a fresh push status.
     */
    private class LogUploadTask extends DelayedRunnable {

        @Override
        public void run() {
            uploadLog();
        }

    }

    /**
     * Builds the static join point describing onClick's signature once per class load; onClick
     * reuses it on every click.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("DebugRateView.java", DebugRateView.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.debuglive.widget.DebugRateView", "android.view.View", "v", "", "void"), 154);
    }

    static {
        // Runs at class load, so onClickJoinPoint is set before any click.
        initJoinPoints();
    }
}
