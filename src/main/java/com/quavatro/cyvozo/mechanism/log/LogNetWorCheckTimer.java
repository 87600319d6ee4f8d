/*
 * A singleton runs two repeating timers: a network check 5 s after start and then every minute,
 * and a share-template refresh at once and then every ten minutes. The timer tasks only post
 * message 1 or 2 to a Handler, and the handler's thread runs the actual work. Each check first
 * sends a heartbeat, then a network-check request through IKLogNetManager. startIpTimer and
 * stopIpTimer replace the check task with a new delay. The Handler is built with the no-argument
 * constructor, so it binds to the Looper of the thread that first calls getInstance. That thread
 * must therefore have a Looper.
 */
package com.quavatro.cyvozo.mechanism.log;

import android.os.Handler;
import android.os.Message;

import com.quavatro.inke.base.track.SessionManager;
import com.quavatro.cyvozo.base.utils.concurrent.timer.RepeatingTimer;
import com.quavatro.cyvozo.base.utils.concurrent.timer.TimerTask2;
import com.quavatro.cyvozo.mechanism.newshare.template.TemplateManager;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackBasicHeartbeat;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class LogNetWorCheckTimer {

    /**
     * Static and volatile because the heartbeat is sent from the handler's thread. It starts at 1,
     * so the first out-of-session check still sends a heartbeat.
     */
    private static volatile int lastAction = 1;

    private NetCheckTask netCheckTask;

    private TemplateRefreshTask templateRefreshTask;

    /**
     * Separate timers let the check be rescheduled without touching the template refresh.
     */
    private final RepeatingTimer netCheckTimer = new RepeatingTimer();
    private final RepeatingTimer templateTimer = new RepeatingTimer();
    /**
     * Only a weak reference to the owner is held, so queued messages do not keep it reachable.
     */
    private final WeakTimerHandler handler = new WeakTimerHandler(this);

    private LogNetWorCheckTimer() {
    }

    public static LogNetWorCheckTimer getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void start() {
        startNetCheck();
        startTemplateRefresh();
    }

    private void startNetCheck() {
        try {
            this.netCheckTask = new NetCheckTask();
            // First run after 5000 ms, then every 60000 ms, which is one minute. Failures are
            // printed and swallowed.
            this.netCheckTimer.schedule(this.netCheckTask, 5000L, 60000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entering a room: the network check runs at once, then every minute.
     */
    public void startIpTimer() {
        restartNetCheck(0L);
    }

    /**
     * Leaving the room: the check goes on at its usual pace, its next run reporting the change of
     * session.
     */
    public void stopIpTimer() {
        restartNetCheck(5000L);
    }

    /**
     * The current task is cancelled before the replacement is scheduled, so the earlier check task
     * does not keep firing alongside the new one.
     */
    private void restartNetCheck(long delayMs) {
        try {
            if (this.netCheckTask != null) {
                this.netCheckTask.cancel();
            }
            this.netCheckTask = new NetCheckTask();
            this.netCheckTimer.schedule(this.netCheckTask, delayMs, 60000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startTemplateRefresh() {
        try {
            this.templateRefreshTask = new TemplateRefreshTask();
            // First run at 0 ms, then every 600000 ms, which is ten minutes.
            this.templateTimer.schedule(this.templateRefreshTask, 0L, 600000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestNetworkCheck() {
        // The heartbeat is sent before the request, with errcode 0 and duration "0".
        sendHeartbeat(0, String.valueOf(0), getAction());
        // Coordinates are blanked before sending. logNetworkCheck then adds the live id, and
        // subscribing to DefaultSubscriber starts the chain.
        Observable.just(new IKLogNetManager.ReqLogNetWorkParam()).doOnNext(new Action1<IKLogNetManager.ReqLogNetWorkParam>() {
            @Override
            public void call(IKLogNetManager.ReqLogNetWorkParam reqLogNetWorkParam) {
                reqLogNetWorkParam.l_lati = "";
                reqLogNetWorkParam.l_long = "";
            }
        }).flatMap(new Func1<IKLogNetManager.ReqLogNetWorkParam, Observable<BeanResponse<String>>>() {
            @Override
            public Observable<BeanResponse<String>> call(IKLogNetManager.ReqLogNetWorkParam reqLogNetWorkParam) {
                return IKLogNetManager.logNetworkCheck(reqLogNetWorkParam, new NetCheckCallback());
            }
        }).subscribe(new DefaultSubscriber("LogNetWorCheckTimer requestLogNetWorCheckData()->IKLogNetManager.logNetworkCheck()"));
    }

    private int getAction() {
        // Returns 1 inside a session and 2 outside.
        return SessionManager.isInSession() ? 1 : 2;
    }

    private static void sendHeartbeat(int state, String responseTime, int action) {
        // Consecutive out-of-session checks send only the first heartbeat
        if (action == 2 && lastAction == 2) {
            lastAction = action;
            return;
        }
        lastAction = action;
        TrackBasicHeartbeat trackBasicHeartbeat = new TrackBasicHeartbeat();
        trackBasicHeartbeat.action = String.valueOf(action);
        trackBasicHeartbeat.duration_ms = responseTime;
        trackBasicHeartbeat.errcode = String.valueOf(state);
        trackBasicHeartbeat.latitude = "";
        trackBasicHeartbeat.longitude = "";
        Trackers.sendTrackData(trackBasicHeartbeat);
    }

    private static class WeakTimerHandler extends Handler {
        private WeakReference<LogNetWorCheckTimer> owner;

        private WeakTimerHandler(LogNetWorCheckTimer input) {
            this.owner = new WeakReference<>(input);
        }

        @Override
        public void handleMessage(Message message) {
            if (this.owner == null || this.owner.get() == null) {
                return;
            }
            LogNetWorCheckTimer logNetWorCheckTimer = this.owner.get();
            switch (message.what) {
                // 1 runs the network check and 2 the template refresh, matching what NetCheckTask
                // and TemplateRefreshTask post.
                case 1:
                    logNetWorCheckTimer.requestNetworkCheck();
                    break;
                case 2:
                    TemplateManager.getInstance().fetchShareTips();
                    break;
                default:
                    break;
            }
            super.handleMessage(message);
        }
    }

    private class TemplateRefreshTask extends TimerTask2 {
        @Override
        public void run() {
            if (LogNetWorCheckTimer.this.handler != null) {
                LogNetWorCheckTimer.this.handler.sendEmptyMessage(2);
            }
        }
    }

    private class NetCheckTask extends TimerTask2 {
        @Override
        public void run() {
            if (LogNetWorCheckTimer.this.handler != null) {
                // Removing a pending 1 first leaves at most one check queued when the handler
                // falls behind.
                LogNetWorCheckTimer.this.handler.removeMessages(1);
                LogNetWorCheckTimer.this.handler.sendEmptyMessage(1);
            }
        }
    }

    private class NetCheckCallback implements HttpCallback<BeanResponse<String>> {

        /**
         * Set when the callback is constructed, which is inside flatMap just before the request is
         * sent.
         */
        long startTime = System.currentTimeMillis();

        NetCheckCallback() {
        }

        @Override
        public void onSuccess(BeanResponse<String> beanResponse) {
            long requestResponseTime = System.currentTimeMillis() - this.startTime;
        }

        @Override
        public void onFail(int code, String msg) {
            long requestResponseTime = System.currentTimeMillis() - this.startTime;
        }
    }

    private static class SingletonHolder {
        /**
         * Created on the first getInstance call; JVM class initialisation makes the creation
         * happen once.
         */
        private static final LogNetWorCheckTimer INSTANCE = new LogNetWorCheckTimer();
    }
}
