/*
 * Shows a red-packet entry icon in a live room and drives its timing: packet lists arrive from the
 * presenter through showData or from pushRedPacketList, refreshShow picks the packet with the
 * earliest start time, and showRedPacket displays its icon and starts a per-second countdown. The
 * countdown shares remainSeconds, showCountDown and currentModel with the display code; it shows a
 * countdown text before the start, shakes the icon when the packet becomes grabbable, and hides
 * the view and reloads the list when it expires. A click goes through RoomVisitorAspect's around
 * advice, which reaches handleClick via ToCRedPacketViewClickClosure and opens a
 * CommonRedPacketDialog whose URL carries room and packet parameters. While that dialog is open,
 * pushed lists are ignored, and dismissing it asks the presenter for a fresh list.
 */
package com.quavatro.cyvozo.business.commercial.room.toc.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.commercial.room.toc.RedPacketContract;
import com.quavatro.cyvozo.business.commercial.room.toc.model.TocRedPacketModel;
import com.quavatro.cyvozo.business.commercial.room.toc.model.TocRedPacketRequstModel;
import com.quavatro.cyvozo.business.room.roompk.CountdownHelper;
import com.quavatro.cyvozo.business.room.ui.dialog.CommonRedPacketDialog;
import com.quavatro.cyvozo.business.room.util.LiveIdentity;
import com.quavatro.cyvozo.business.room.util.LiveModelChecks;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRedbagLiveRecv;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.Subscription;

/**
 * TOC的红包入口，点击后打开CommonRedPacketDialog
 */
public class ToCRedPacketView extends CustomBaseViewRelative implements View.OnClickListener, RedPacketContract.ToCRedPacketContract {
    /**
     * Join-point descriptor for onClick, built once in the static initializer and passed to
     * Factory.makeJP on every click.
     */
    private static JoinPoint.StaticPart onClickStaticPart;
    private static final String TAG = ToCRedPacketView.class.getSimpleName();
    private SimpleDraweeView packetImage;
    private TextView timeText;
    private RedPacketContract.RedPacketPresenter presenter;
    private ObjectAnimator shakeAnimator;
    /**
     * Seconds until the shown packet ends (e_t - n_t); the ticker decrements it, and at zero or
     * below the packet is treated as expired.
     */
    private int remainSeconds;
    private Subscription countDownSubscription;
    /**
     * Seconds until the shown packet opens (s_t - n_t); a positive value shows the countdown text,
     * and exactly zero from the ticker triggers the shake.
     */
    private int showCountDown;
    /**
     * True from opening the dialog until a dismissal that happens while liveModel is set; while
     * true, pushRedPacketList drops incoming lists.
     */
    private boolean dialogShowing = false;
    /**
     * Candidate packets; refreshShow displays the one with the smallest s_t, and showLoadError
     * empties it.
     */
    private ArrayList<TocRedPacketModel> redPacketList = new ArrayList<>();
    private boolean avail = false;
    private CommonRedPacketDialog redPacketDialog;
    private LiveModel liveModel;
    /**
     * Packet on display; refreshShow compares its bonus_id so the same packet is not restarted,
     * and handleClick reads its grab_url.
     */
    private TocRedPacketModel currentModel;
    private SimpleDateFormat timeFormat;

    static {
        initStaticParts();
    }

    /**
     * 初始化onClick的切面连接点
     */
    private static void initStaticParts() {
        // The factory records the source file and class; makeSJP then describes the execution of
        // onClick(View) returning void.
        Factory factory = new Factory("ToCRedPacketView.java", ToCRedPacketView.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.quavatro.cyvozo.business.commercial.room.toc.view.ToCRedPacketView", "android.view.View", "", "",
                        "void"), 291);
    }

    public ToCRedPacketView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_toc_red_packet;
    }

    @Override
    protected void initViews2() {
        //  先隐藏之
        hideView();
        timeText = (TextView) findViewById(R.id.toc_red_packet_time);
        packetImage = (SimpleDraweeView) findViewById(R.id.toc_red_packet_image);
        packetImage.setOnClickListener(this);
        String pattern = "";
        timeFormat = new SimpleDateFormat(pattern);
        timeFormat.setTimeZone(TimeZone.getTimeZone(""));
        // Built after findViewById because the animator targets packetImage.
        initShakeAnimator();
    }

    /*
    * 初始化抖动动画
    * */
    private void initShakeAnimator() {
        // One cycle rotates 10°, 0, -10°, 0 over 150 ms; the repeat count set here is overwritten
        // by startShake before each start.
        shakeAnimator = ObjectAnimator.ofPropertyValuesHolder
                (packetImage,
                        PropertyValuesHolder.ofFloat(View.ROTATION, 10f, 0, -10f, 0));
        shakeAnimator.setInterpolator(new LinearInterpolator());
        shakeAnimator.setRepeatMode(ObjectAnimator.RESTART);
        shakeAnimator.setRepeatCount(5);
        shakeAnimator.setDuration(150);
    }

    /**
     * 刷新显示当前控件
     */
    public void refreshShow() {
        // An empty list hides the entry, marks it unavailable and stops any running ticker.
        if (redPacketList == null || redPacketList.size() == 0) {
            setVisibility(View.INVISIBLE);
            setAvail(false);
            stopCountDown();
            Logger.infoRecord(true, "%s refreshNowShow list.size == 0", TAG);
            return;
        }

        setAvail(true);
        setVisibility(View.VISIBLE);
        // Linear scan for the smallest start time; for s_t values 50, 20 and 80 the second packet
        // is chosen.
        TocRedPacketModel newModel = redPacketList.get(0);
        for (TocRedPacketModel model : redPacketList) {
            if (model != null && newModel.s_t > model.s_t) {
                newModel = model;
            }
        }
        // The same packet is already on display, so returning keeps its running countdown instead
        // of restarting it.
        if (currentModel != null && newModel != null && currentModel.bonus_id.equals(newModel.bonus_id)) {
            Logger.infoRecord(true, "%s refreshNowShow nowShowModel.bonus_id== %s , newModel.bonus_id== %s", TAG, currentModel.bonus_id, newModel.bonus_id);
            return;
        }
        currentModel = newModel;

        showRedPacket(currentModel);
    }


    /**
     * 显示红包程序
     *
     * @param model1 当前的红包
     */
    public void showRedPacket(TocRedPacketModel model1) {
        if (model1 == null) {
            setVisibility(View.INVISIBLE);
            stopCountDown();
            Logger.infoRecord(true, "%s showRedPacketOrShowTime model is null ", TAG);
            return;
        }
        // Only icon strings starting with "http" are loaded from the network; anything else falls
        // back to the local drawable.
        if (!TextUtils.isEmpty(model1.bonus_icon) && model1.bonus_icon.startsWith("http")) {
            ImageLoader.displayUrl(packetImage, model1.bonus_icon, ImageRequest.CacheChoice.DEFAULT);
        } else {
            ImageLoader.displayResource(packetImage, R.drawable.toc_red_packet_close_bg, false);
        }
        // Example: n_t=100, s_t=130, e_t=160 gives remainSeconds 60 and showCountDown 30.
        remainSeconds = model1.e_t - model1.n_t;
        showCountDown = model1.s_t - model1.n_t;
        // Anchors the start time to the device clock (now + showCountDown), so the ticker can
        // later correct its drift against it.
        currentModel.localStartTime = (int) (System.currentTimeMillis() / 1000) + showCountDown;
        // An expired packet is dropped from the list and the view hidden; the presenter is asked
        // for a new list only if the room is known.
        if (remainSeconds <= 0) {
            redPacketList.remove(model1);
            setVisibility(View.INVISIBLE);
            stopCountDown();
            Logger.infoRecord(true, "%s showRedPacketOrShowTime redpacket is timeout ", TAG);
            //  红包消失了过后请求新的红包列表
            if (liveModel != null) {
                notifyPresenter(liveModel.id);
            }
            return;
        }

        // Zero or a negative value means the packet is already grabbable, so the text is hidden
        // and the icon shakes.
        if (showCountDown <= 0) {
            timeText.setText("");
            timeText.setVisibility(View.GONE);
            hideCountDown();
            Logger.infoRecord(true, "%s showRedPacketOrShowTime countDownTime hide", TAG);
        } else {
            timeText.setText(formatCountDown(showCountDown));
            timeText.setVisibility(View.VISIBLE);
            Logger.infoRecord(true, "%s showRedPacketOrShowTime countDownTime show", TAG);

        }
        // The ticker runs for remainSeconds, which covers both the wait before the start and the
        // grab phase.
        startCountDown(remainSeconds);
    }


    /**
     * 隐藏倒计时显示
     */
    public void hideCountDown() {
        timeText.setText("");
        timeText.setVisibility(View.GONE);
        startShake();
    }

    /**
     * 开启抖动
     */
    private void startShake() {
        if (shakeAnimator != null) {
            // Five repeats when the ticker has just reached the start (exactly 0); one repeat
            // otherwise, such as when showRedPacket is entered after the start and the value is
            // negative.
            if (showCountDown == 0) {
                shakeAnimator.setRepeatCount(5);
                Logger.debug(shakeAnimator.getRepeatCount() + "");
            } else {
                shakeAnimator.setRepeatCount(1);
                Logger.debug(shakeAnimator.getRepeatCount() + "");
            }
            shakeAnimator.start();
        }
    }

    /**
     * 隐藏当前view
     */
    private void hideView() {
        setVisibility(View.INVISIBLE);
    }

    /**
     * 通知presenter获取红包列表
     *
     * @param liveId live的ID
     */
    private void notifyPresenter(String liveId) {
        if (presenter != null) {
            presenter.loadRedPacketList(liveId);
        }
    }

    //  开始倒计时
    private void startCountDown(int timeSecond) {
        Logger.infoRecord(true, "%s startCountDown timeSecond== %s", TAG, timeSecond);
        // Cancels the previous ticker so that two subscriptions never decrement the same counters.
        if (countDownSubscription != null) {
            countDownSubscription.unsubscribe();
        }

        countDownSubscription = CountdownHelper.startCountdown(timeSecond, new CountdownHelper.CountdownCallback() {

            @Override
            public void onCountDown(Integer seconds) {
                // 剩余时间倒计时检测逻辑
                remainSeconds--;
                showCountDown--;
                // When showCountDown ends in 3 or 7 (27, 23, 17…), it is recomputed as
                // localStartTime minus the device time; e.g. 23 becomes 25 if the clock says 25
                // seconds remain. Only a non-negative result replaces it, so after the start it
                // keeps counting down freely.
                if (showCountDown % 10 == 3 || showCountDown % 10 == 7) {
                    int serverTime2BeginTime = currentModel.localStartTime - (int) (System.currentTimeMillis() / 1000);
                    if (serverTime2BeginTime >= 0) {
                        showCountDown = serverTime2BeginTime;
                    }
                }

                // Expiry is checked first, so a packet whose end arrives on the same tick as its
                // start is hidden rather than shaken; negative showCountDown values update
                // nothing.
                if (remainSeconds <= 0) {
                    stopCountDown();
                    setVisibility(View.INVISIBLE);
                    // 请求新的红包
                    notifyPresenter(liveModel.id);
                } else if (showCountDown == 0) {
                    // 时间到了可以领取的时候
                    hideCountDown();
                } else if (showCountDown > 0) {
                    timeText.setVisibility(VISIBLE);
                    timeText.setText(formatCountDown(showCountDown));
                }

            }
        });

    }

    //  停止倒计时
    private void stopCountDown() {
        Logger.infoRecord(true, TAG, "stopCountDown");
        // Unsubscribes only an active ticker, but clears the field either way so startCountDown
        // finds no leftover.
        if (countDownSubscription != null && !countDownSubscription.isUnsubscribed()) {
            countDownSubscription.unsubscribe();
        }
        countDownSubscription = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * 点击的实际处理，由切面放行后执行
     */
    static final void handleClick(ToCRedPacketView redPacketView, View view, JoinPoint point) {
        // Only the packet image opens the dialog, and with no current packet the method returns
        // before tracking.
        if (view.getId() == R.id.toc_red_packet_image) {
            if (redPacketView.currentModel == null) {
                return;
            }
            String url = redPacketView.currentModel.grab_url;
            redPacketView.openRedPacketDialog(url);
        }

        // Sends a receive-tracking event with the room id, the creator's uid (empty if there is no
        // creator) and the share role, but only for rooms that are not audio rooms.
        if (LiveModelChecks.isNotAudioRoom(redPacketView.liveModel)) {
            TrackRedbagLiveRecv redbagLiveRecv = new TrackRedbagLiveRecv();
            redbagLiveRecv.live_id = redPacketView.liveModel.id;
            redbagLiveRecv.live_uid = redPacketView.liveModel.creator != null ? String.valueOf(redPacketView.liveModel.creator.id) : "";
            redbagLiveRecv.role = LiveIdentity.getShareRole(redPacketView.liveModel);
            Trackers.sendTrackData(redbagLiveRecv);
        }
    }

    @Override
    public void onClick(View view) {
        // The click body does not run here: the closure is handed to RoomVisitorAspect's around
        // advice, and handleClick runs only if that advice proceeds.
        JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, view);
        RoomVisitorAspect aspect = RoomVisitorAspect.aspectOf();
        Object[] args = {this, view, point};
        aspect.aroundVisitorClick(new ToCRedPacketViewClickClosure(args).linkClosureAndJoinPoint(69648));
    }

    public String formatCountDown(long countDown) {
        // Seconds are turned into milliseconds for SimpleDateFormat, and Math.abs makes a negative
        // count format the same as a positive one.
        return timeFormat.format(Math.abs(countDown) * 1000);
    }

    /**
     * 设置有效状态
     *
     * @param isAvail 是否有效
     */
    public void setAvail(boolean isAvail) {
        avail = isAvail;
    }

    /**
     * 打开红包窗口
     *
     * @param url 需要的网页的URL
     */
    private void openRedPacketDialog(String url) {
        // An empty grab URL makes the click do nothing; the dialog is created lazily and then
        // reused.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (redPacketDialog == null) {
            redPacketDialog = new CommonRedPacketDialog(getContext());
        }

        // A click while the dialog is already showing is ignored.
        if (!redPacketDialog.isShowing()) {
            // On dismissal the list is reloaded and dialogShowing cleared, both only when
            // liveModel is set.
            redPacketDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {//网页退出
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (liveModel != null) {
                        notifyPresenter(liveModel.id);
                        dialogShowing = false;
                    }
                }
            });
            if (liveModel != null && liveModel.creator != null && currentModel != null) {
                // Parameters are joined with "&" if the URL already has a query and with "?"
                // otherwise; only non-audio rooms also get bonus_source, and countdown passes the
                // current showCountDown.
                boolean hasQuery = url.contains("?");//原URL中是否已有参数
                if (LiveModelChecks.isNotAudioRoom(liveModel)) {
                    url += (hasQuery ? "&" : "?") + "liveid=" + liveModel.id
                            + "&publisher=" + liveModel.creator.id + "&bonus_source="
                            + 1700 + "&rpid=" + currentModel.bonus_id + "&countdown=" + showCountDown;
                } else {
                    url += (hasQuery ? "&" : "?") + "liveid=" + liveModel.id
                            + "&publisher=" + liveModel.creator.id + "&rpid=" + currentModel.bonus_id + "&countdown=" + showCountDown;
                }
            }
            WebKitParam params = new WebKitParam(url);
            redPacketDialog.loadWebParam(params);
            // The entry hides while the dialog is open, and dialogShowing makes pushRedPacketList
            // drop new lists until dismissal.
            setVisibility(INVISIBLE);
            redPacketDialog.show();
            dialogShowing = true;

        }
    }

    @Override
    public void setPresenter(RedPacketContract.RedPacketPresenter presenter) {
        this.presenter = presenter;
    }

    public void pushRedPacketList(ArrayList<TocRedPacketModel> newList) {
        // New packets are appended rather than replacing the list, so refreshShow picks the
        // earliest start across old and new entries.
        if (dialogShowing || newList.size() == 0) {
            Logger.infoRecord(true, "%s pushRedPacket list.size == 0", TAG);
            return;
        }
        Logger.infoRecord(true, "%s onEventMainThread event.bonus_list== %s", TAG, newList.size());
        if (redPacketList == null) {
            redPacketList = new ArrayList<>();
        }
        redPacketList.addAll(newList);
        refreshShow();
    }

    public void setLiveModel(LiveModel liveModel) {
        // A model without a creator is rejected and the previous liveModel is kept.
        if (liveModel == null || liveModel.creator == null) {
            return;
        }
        this.liveModel = liveModel;
    }


    @Override
    public void showLoadError() {
        // Empties the candidate list; showData uses it to clear before refilling, and hideContent
        // uses it during teardown.
        if (redPacketList != null) {
            redPacketList.clear();
        }
    }

    @Override
    public void showData(BaseModel data) {
        Logger.infoRecord(true, "%s refreshData data== %s", TAG, JsonUtils.toJson((data)));
        // The data must be a TocRedPacketRequstModel, or the cast throws; a null value passes
        // through and is handled below.
        TocRedPacketRequstModel tocRedPacketRequstModel = (TocRedPacketRequstModel) data;
        // Clearing first makes the server response replace the list; currentModel is kept, so an
        // unchanged bonus_id does not restart the display.
        showLoadError();
        if (tocRedPacketRequstModel == null || tocRedPacketRequstModel.data == null
                || tocRedPacketRequstModel.data.bonus_list == null || tocRedPacketRequstModel.data.bonus_list.size() == 0) {
            setAvail(false);
            setVisibility(INVISIBLE);
            stopCountDown();
            return;
        }
        redPacketList.addAll(tocRedPacketRequstModel.data.bonus_list);
        refreshShow();
    }

    public void onStart() {

    }

    public void onStop() {

    }

    public void onRelease() {

    }

    @Override
    public void hideContent() {
        // Teardown stops the ticker, clears the list, hides the entry and dismisses an open
        // dialog, catching and printing any exception from dismiss.
        stopCountDown();
        showLoadError();
        setVisibility(INVISIBLE);
        if (redPacketDialog != null && redPacketDialog.isShowing()) {
            try {
                redPacketDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
