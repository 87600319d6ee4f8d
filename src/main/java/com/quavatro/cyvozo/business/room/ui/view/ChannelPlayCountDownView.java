/*
 * Drives a channel broadcast panel through four screens: a start notice with the start clock time,
 * a seconds countdown, a running play timer, and an end screen with income figures. Outside code
 * feeds it through onCountDownEvent, onStartEvent and onPlayingEvent. All timers share one
 * subscription field, so starting a new one unsubscribes the old. The playing flag and the pending
 * tip and duration let a play-time event that arrives before the countdown ends be replayed when a
 * start countdown reaches zero. showPlayEnd resets that state and requests income with the
 * channelId stored by onCountDownEvent, and cancelTimer stops whichever timer is running.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.concurrent.task.DelayedTaskRunner;
import com.quavatro.cyvozo.business.room.entity.ChannelLiveIncomModel;
import com.quavatro.cyvozo.business.room.roompk.CountdownHelper;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.mechanism.event.ChannelShowTimeEvent;
import com.quavatro.cyvozo.mechanism.event.ChannelStartEvent;
import com.quavatro.cyvozo.mechanism.event.CountDownEvent;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.text.SimpleDateFormat;
import java.util.Date;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class ChannelPlayCountDownView extends CustomBaseViewRelative implements View.OnClickListener {

    private RelativeLayout countdownContainer;
    private RelativeLayout incomeContainer;
    /**
     * The only active timer; startPlaying and startCountDown unsubscribe it before replacing it.
     */
    private Subscription subscription;
    private TextView channelNameText;
    private TextView playStatusText;
    private TextView countdownTimeText;
    private ImageView closeButton;
    /**
     * Taken from the last ChannelStartEvent and sent by requestIncome; it stays 0 if no such event
     * arrived.
     */
    private int channelId;

    private TextView viewNumText;
    private TextView newFansText;
    private TextView ticketText;
    private DelayedTaskRunner ticker;
    /**
     * Turns true only when a countdown started with start true reaches zero, and goes back to
     * false in showPlayEnd.
     */
    private boolean playing = false;
    /**
     * Tip and duration saved by startPlaying while not yet playing, so the play timer can be
     * started later; a duration of 0 means nothing is queued.
     */
    private String pendingTip;
    private long pendingDuration;

    public ChannelPlayCountDownView(Context context) {
        super(context);
    }

    public ChannelPlayCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.channel_play_count_down;
    }


    @Override
    protected void initViews() {
        closeButton = (ImageView) findViewById(R.id.countdown_close);
        closeButton.setOnClickListener(this);
        channelNameText = (TextView) findViewById(R.id.channel_name);
        playStatusText = (TextView) findViewById(R.id.play_status);
        countdownContainer = (RelativeLayout) findViewById(R.id.countdown_container);
        countdownTimeText = (TextView) findViewById(R.id.countdown_time);
        incomeContainer = (RelativeLayout) findViewById(R.id.income_container);
        viewNumText = (TextView) findViewById(R.id.view_num_value);
        newFansText = (TextView) findViewById(R.id.new_fans_value);
        ticketText = (TextView) findViewById(R.id.ticket_value);
    }


    /**
     * The start time is in epoch seconds; its HH:mm form is placed before the tip, and the
     * countdown and income sections are hidden.
     */
    private void showCountDown(String name, String tip, long time) {

        channelNameText.setVisibility(View.VISIBLE);
        playStatusText.setVisibility(View.VISIBLE);
        channelNameText.setText(name);
        String date = formatClock(time);
        String countdownTip = date + tip;
        playStatusText.setText(countdownTip);
        countdownContainer.setVisibility(View.GONE);
        incomeContainer.setVisibility(View.GONE);

    }

    /**
     * Before the countdown finishes, only stores the arguments; once playing, replaces any timer
     * with one that shows each tick through formatPeriod.
     */
    private void startPlaying(String name, long showTime) {
        if (!playing) {
            pendingTip = name;
            pendingDuration = showTime;
        } else {
            if (ticker != null) {
                ticker.cancel();
                ticker = null;
            }
            channelNameText.setVisibility(View.VISIBLE);
            playStatusText.setVisibility(View.VISIBLE);
            channelNameText.setText(name);
            countdownContainer.setVisibility(View.GONE);
            incomeContainer.setVisibility(View.GONE);
            if (subscription != null) subscription.unsubscribe();
            // Ticks are buffered up to 1000, and backpressure past that point drops values, so a
            // slow UI thread loses ticks instead of queueing them without limit.
            subscription = CountdownHelper.createCountdown(showTime)
                    .onBackpressureBuffer(1000)
                    .onBackpressureDrop()
                    .doOnNext(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            onTick(aLong);
                        }

                        public void onTick(Long aLong) {
                            String time = formatPeriod(aLong);
                            String playExpression = ResourceUtils.getString(R.string.channel_playing, time);
                            playStatusText.setText(playExpression);
                        }
                    })
                    .subscribe(new DefaultSubscriber("ChannelPlayCountDownView onPlaying"));
        }

    }

    /**
     * The start flag sets what reaching zero means: false shows the end screen, true switches to
     * the play timer.
     */
    private void startCountDown(int countDown, String tip, boolean start) {
        if (ticker != null) {
            ticker.cancel();
            ticker = null;
        }
        channelNameText.setVisibility(View.VISIBLE);
        channelNameText.setText(tip);
        countdownContainer.setVisibility(View.VISIBLE);
        incomeContainer.setVisibility(View.GONE);
        if (subscription != null) subscription.unsubscribe();
        subscription = CountdownHelper.createCountdown(countDown)
                .onBackpressureBuffer(1000)
                .onBackpressureDrop()
                .doOnNext(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        onTick(aLong);
                    }

                    public void onTick(Long value) {
                        // Zero or less ends the countdown; positive values are shown as seconds.
                        if (value <= 0) {
                            if (!start) {
                                showPlayEnd();
                            } else {
                                playing = true;
                                // A positive pendingDuration means a play-time event arrived
                                // early, for example 3600, and the timer starts now; startPlaying
                                // then replaces this subscription, which stops the countdown.
                                if (pendingDuration > 0) {
                                    startPlaying(pendingTip, pendingDuration);
                                }
                            }
                        } else {
                            // For example 7 shows "00:07" and 45 shows "00:45".
                            String countdown = formatCountDown(value);
                            countdownTimeText.setText(countdown);
                        }
                    }
                })
                .subscribe(new DefaultSubscriber("ChannelPlayCountDownView onPlaying"));
    }

    public void showPlayEnd() {
        channelNameText.setVisibility(View.VISIBLE);
        String playEndStr = ResourceUtils.getString(R.string.channel_play_end);
        channelNameText.setText(playEndStr);

        playStatusText.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        incomeContainer.setVisibility(View.VISIBLE);
        countdownContainer.setVisibility(View.GONE);

        // Cleared so a later countdown cannot replay an old show, and playing is reset so a new
        // play event is queued again.
        pendingTip = null;
        pendingDuration = 0;
        playing = false;
        // Uses the channelId stored by the last start event.
        requestIncome(new IncomeCallback()).subscribe(new DefaultSubscriber(" ChannelPlayCountDownView getChannelLiveIncome"));
    }

    private class IncomeCallback implements HttpCallback {

        @Override
        public void onSuccess(BaseHttpResponse rsp) {
            ObjectResponse<ChannelLiveIncomModel> response = (ObjectResponse) rsp;
            updateIncome(response);
        }

        public void updateIncome(ObjectResponse<ChannelLiveIncomModel> rsp) {
            // Without data the three figures keep their previous text; new fans and points both
            // use the same increase format string.
            if (rsp.getData() != null) {
                ChannelLiveIncomModel model = rsp.getData();
                viewNumText.setText(String.valueOf(model.audience_num));
                String newFans = String.valueOf(model.new_fans_num);
                String newFansValue = ResourceUtils.getString(R.string.channel_income_increase, newFans);
                newFansText.setText(newFansValue);

                String newPoint = String.valueOf(model.new_point);
                String newPointValue = ResourceUtils.getString(R.string.channel_income_increase, newPoint);
                ticketText.setText(newPointValue);
            }
        }

        @Override
        public void onFail(int statusCode, String error) {

        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Stores the channel id for the later income request before showing the notice.
     */
    public void onCountDownEvent(ChannelStartEvent startEvent) {
        channelId = startEvent.channelId;
        showCountDown(startEvent.channelName, startEvent.startTip, startEvent.startTime);
    }

    /**
     * Always uses the fixed playing tip string as the name, with the event's show time as the
     * duration.
     */
    public void onPlayingEvent(ChannelShowTimeEvent event) {
        startPlaying(ResourceUtils.getString(R.string.channel_playing_tip), event.showTime);
    }

    public void onStartEvent(CountDownEvent event) {
        startCountDown(event.countDown, event.tip, event.start);
    }

    /**
     * Minutes are always printed as 00 and only the seconds change, so 5 becomes "00:05" and 30
     * becomes "00:30".
     */
    private String formatCountDown(long value) {
        String ret = "";
        if (value < 10) {
            ret = "00:0" + value;
        } else {
            ret = "00:" + value;
        }
        return ret;
    }

    /**
     * Splits seconds into minutes and seconds, adding hours from 3600 upward: 125 gives gap 2 and
     * "02:05"; 3725 gives gap 62, hours 1, gap 2, sec 3725-3600-120=5 and "01:02:05". Zero or
     * negative values give "00:00", and 360000 seconds or more are capped at "99:59:59".
     */
    public static String formatPeriod(long value) {

        String from = "00:00";
        if (value <= 0) {

        } else {
            String min;
            String sec;
            long gap = value / 60;
            if (gap < 60) {
                min = padTwoDigits(gap);
                sec = padTwoDigits(value % 60);
                from = min + ":" + sec;
            } else {
                long hours = gap / 60;
                if (hours > 99) return "99:59:59";
                gap = gap % 60;
                min = padTwoDigits(gap);
                sec = padTwoDigits(value - hours * 3600 - gap * 60);
                if (hours == 0) {
                    from = min + ":" + sec;
                } else {
                    from = padTwoDigits(hours) + ":" + min + ":" + sec;
                }
            }
        }


        return from;
    }

    /**
     * Pads only 0 to 9, so 7 gives "07", while 123 and negative values are printed as they are.
     */
    public static String padTwoDigits(long value) {
        String ret = "";
        if (value >= 0 && value < 10) {
            ret = "0" + Long.toString(value);
        } else {
            ret = "" + value;
        }
        return ret;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.countdown_close:
                // Hides the panel but leaves any running timer subscribed.
                this.setVisibility(GONE);
                break;
        }
    }

    /**
     * Unlike the finish view, the uid is sent here as an int, matching the int fields of the
     * request.
     */
    public Observable<ObjectResponse<ChannelLiveIncomModel>> requestIncome(HttpCallback callback) {
        RequestChannelIncomeParam param = new RequestChannelIncomeParam();
        param.channel_id = this.channelId;
        param.uid = UserManager.getInstance().getUid();
        ObjectResponse<ChannelLiveIncomModel> response = new ObjectResponse<>(ChannelLiveIncomModel.class);
        return HttpRequester.request(param, response, callback, (byte) 0);
    }

    /**
     * The address comes from the PUBLIC_LIVE_USER_PROFITS key resolved by InkeDefaultURLBuilder.
     */
    @RequestAnnotations.ApiEndpoint(urlBuilder = InkeDefaultURLBuilder.class, urlKey = "PUBLIC_LIVE_USER_PROFITS", enabled = true)
    private static class RequestChannelIncomeParam extends ParamEntity {

        public int channel_id;
        public int uid;
    }

    /**
     * Takes epoch seconds, converts them to milliseconds, and formats them in the device's default
     * time zone as 24-hour HH:mm.
     */
    private String formatClock(long value) {
        SimpleDateFormat hour_sdf = new SimpleDateFormat("HH:mm");
        Date date = new Date(value * 1000);

        String hour = hour_sdf.format(date);

        return hour;
    }

    /**
     * Stops the current timer; the field keeps its reference, so the next start unsubscribes it
     * again before replacing it.
     */
    public void cancelTimer() {
        if (subscription != null) subscription.unsubscribe();
    }

}
