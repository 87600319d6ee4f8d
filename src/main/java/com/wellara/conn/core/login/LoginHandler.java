/*
 * Runs the login step of a connection. sendLogin posts a LOGIN request built from the atom info
 * and arms a timeout. onMessage routes the LOGIN reply to handleLoginResponse, and notes a reload
 * result code seen on any other command so that the next request carries is_reload. On a reply,
 * the timeout is cancelled and the backoff reset. A matching reply marks the UserConnection logged
 * in and stores the gid; any other reply schedules sendLogin again with backoff. Every reply
 * dispatches a LoginResultEvent. onDisconnect clears the login flag and stops any pending retry or
 * timeout.
 */
package com.wellara.conn.core.login;

import android.support.annotation.Nullable;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.ConnListener;
import com.wellara.conn.core.InkeConnection;
import com.wellara.conn.core.Message2;
import com.wellara.conn.core.flags.HandshakeConfig;
import com.wellara.conn.core.flags.ResCodes;
import com.wellara.conn.core.timer.BackoffDelay;
import com.wellara.conn.core.timer.DelayedRunner;
import com.wellara.conn.core.timer.TimeoutEvent;
import com.wellara.conn.core.util.CoreUtils;
import com.wellara.conn.core.util.LogHelper;
import com.wellara.conn.session.UserConnection;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理登入逻辑
 */
public class LoginHandler implements ConnListener {

    /**
     * The connection requests and events go through; the success path casts it to UserConnection,
     * so it must be one.
     */
    private final InkeConnection connection;

    // 收到 reload 返回码时置 reloadPending = true，下次登入请求时携带参数
    /**
     * @see #sendLogin()
     */
    private volatile boolean reloadPending = false;

    /**
     * Drives the delay of repeated sendLogin calls after failed replies; it is reset on every
     * login reply and cancelled on disconnect.
     */
    private final BackoffDelay retryPolicy;

    /**
     * Start time of the latest attempt, volatile because retries call sendLogin on the executor
     * thread while replies are read elsewhere.
     */
    private volatile long lastLoginTime;

    /**
     * Armed once per sendLogin with the ping timeout, and cancelled by a login reply or a
     * disconnect.
     */
    private final DelayedRunner timeoutTask;

    public LoginHandler(InkeConnection connection) {
        this.connection = connection;
        this.retryPolicy = new BackoffDelay(
                400,
                1.5f,
                2000);
        this.timeoutTask = new DelayedRunner(ConnectionManager.getExecutor(),
                ConnectionManager.getPingTimeout(),
                TimeUnit.MILLISECONDS);
        this.lastLoginTime = CoreUtils.elapsedRealtime();
    }

    public void sendLogin() {
        // Taken before sending so that the reported cost covers the whole round trip of this
        // attempt.
        lastLoginTime = CoreUtils.elapsedRealtime();
        final JSONObject atomInfo = ConnectionManager.getAtomInfo();
        // 如果之前收到 reload 返回码，本次登入请求添加 is_reload 字段
        if (reloadPending) {
            addReloadFlag(atomInfo);
            // Cleared right after use, so only one request carries is_reload for each reload code
            // received.
            reloadPending = false;
        }
        // A send failure is only logged; no retry is scheduled here, and the timeout armed below
        // still fires if no reply comes.
        connection.sendRequest(HandshakeConfig.LOGIN, atomInfo, new InkeConnection.Callback2() {
            @Override
            public void onFailure(int code, @Nullable Throwable cause) {
                LogHelper.error("Login", "login send failed", cause);
            }

            @Override
            public void onSuccess() {
                LogHelper.info("Login", "login send success");
            }
        });
        timeoutTask.schedule(() -> {
            // Kind 1 marks a login timeout and carries the configured timeout length.
            TimeoutEvent event = new TimeoutEvent(1, timeoutTask.getTimeoutMillis());
            connection.dispatchEvent(event);
        });
    }

    private void addReloadFlag(JSONObject atomInfo) {
        try {
            atomInfo.put("is_reload", true);
        } catch (JSONException e) {
            // put with a literal key and a boolean value is not expected to throw, so the checked
            // exception is rethrown unchecked.
            throw new RuntimeException("impossible", e);
        }
    }

    @Override
    public void onMessage(Message2 msg) {
        // A LOGIN reply is handled whatever its result code; the reload code only sets the flag
        // when it arrives on another command.
        if (HandshakeConfig.LOGIN.equals(msg.command)) {
            handleLoginResponse(msg);
        } else if (msg.resultCode.equals(ResCodes.RELOAD_CODE)) {
            // 设置 reload 标志，下次登入请求时添加 is_reload 字段
            reloadPending = true;
        }
    }

    private void handleLoginResponse(Message2 msg) {
        LogHelper.info("Login", "login response: " + msg);
        // Reset before the branch, so a retry scheduled below starts from the policy's first
        // delay.
        retryPolicy.reset();
        timeoutTask.cancel();
        if (CoreUtils.isMatchingType(msg)) {
            ((UserConnection)connection).setLoginSuccess(true);
            handleLoginResult(msg);
        } else {
            // 登入失败，重试
            LogHelper.warn("Login", "login failed, reLogin");
            retryLogin();
        }
        // For example, a request sent at 1000 and answered at 1350 gives a cost of 350; each retry
        // moves the start, so only the last attempt is measured.
        final long cost = CoreUtils.elapsedRealtime() - lastLoginTime;
        // The event's success flag compares the result code with SUCCESS_CODE, which is a separate
        // test from isMatchingType above.
        connection.dispatchEvent(new LoginResultEvent(ResCodes.SUCCESS_CODE.equals(msg.resultCode), msg.resultCode, cost));
    }

    private void retryLogin() {
        // sendLogin later runs on the shared executor and arms a fresh timeout.
        retryPolicy.scheduleWithBackoff(ConnectionManager.getExecutor(), this::sendLogin);
    }

    private void handleLoginResult(Message2 msg) {
        // A missing gid gives an empty string, which is still stored; retcode defaults to 0 and is
        // only logged.
        CoreUtils.parseJson(msg.decodedBody, json -> {
            String gid = json.optString("gid");
            int retCode = json.optInt("retcode");
            LogHelper.info("Login", "login result, gid: " + gid + ", retCode: " + retCode);
            connection.setGid(gid);
        });
    }

    @Override
    public void onDisconnect() {
        ((UserConnection)connection).setLoginSuccess(false);
        retryPolicy.cancel();
        timeoutTask.cancel();
    }

}
