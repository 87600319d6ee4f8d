/*
 * Answers identity validation started by the server on a connection. A message whose command is
 * VALIDATE_REQUEST has its body parsed into a ValidateRequest, and a reply holding the
 * connection's uid and ConnectionManager.sign of that request is sent back with command
 * VALIDATE_RESPONSE; incoming VALIDATE_RESPONSE messages are only logged. Every failure on the
 * reply path is logged instead of thrown, so none escapes replyValidate. All other listener
 * callbacks are forwarded unchanged to ConnectionEvents.
 */
package com.wellara.conn.core.session.validate;

import android.support.annotation.Nullable;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.ConnListener;
import com.wellara.conn.core.ConnectionEvents;
import com.wellara.conn.core.InkeConnection;
import com.wellara.conn.core.Message2;
import com.wellara.conn.core.address.ConnSocketAddress;
import com.wellara.conn.core.flags.HandshakeConfig;
import com.wellara.conn.core.util.CoreUtils;
import com.wellara.conn.core.util.LogHelper;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateHandler implements ConnListener {

    private final InkeConnection conn;

    public ValidateHandler(InkeConnection conn) {
        this.conn = conn;
    }

    @Override
    public void onMessage(Message2 msg) {
        // Calling equals on the constant lets a null command match neither branch.
        if (HandshakeConfig.VALIDATE_REQUEST.equals(msg.command)) {
            LogHelper.info("Validate", "服务端发起身份验证");
            replyValidate(msg);
        } else if (HandshakeConfig.VALIDATE_RESPONSE.equals(msg.command)) {
            LogHelper.info("Validate", "" + msg);
        }
    }

    private void replyValidate(Message2 msg) {
        try {
            ValidateRequest request = parseValidateRequest(msg);
            JSONObject data = buildResponse(request);
            // The outcome arrives through this callback, which only logs it; nothing is retried.
            conn.sendRequest(HandshakeConfig.VALIDATE_RESPONSE, data, new InkeConnection.Callback2() {
                @Override
                public void onFailure(int code, @Nullable Throwable cause) {
                    LogHelper.error("Validate", "" + code, cause);
                }

                @Override
                public void onSuccess() {
                    LogHelper.info("Validate", "身份验证回执消息发送成功");
                }
            });
        } catch (Exception e) {
            LogHelper.error("Validate", "responseValidate", e);
        }

    }

    private ValidateRequest parseValidateRequest(Message2 msg) {
        // The AtomicReference serves as a holder the lambda can set; compareAndSet from null keeps
        // only the first JSONObject that parseJson supplies.
        AtomicReference<ValidateRequest> ref = new AtomicReference<>(null);
        CoreUtils.parseJson(msg.decodedBody, json -> ref.compareAndSet(null, ValidateRequest.fromJson(json)));
        ValidateRequest client = ref.get();
        // When parseJson supplied nothing, the check is given false, and anything thrown is caught
        // and logged in replyValidate.
        CoreUtils.checkStateWithMessage(client != null, "");
        return client;
    }

    private JSONObject buildResponse(ValidateRequest request) throws JSONException {
        JSONObject data = new JSONObject();
        // The JSONException declared by put propagates to replyValidate's catch.
        data.put("uid", conn.getUid().value);
        data.put("sign", ConnectionManager.sign(request));
        return data;
    }

    @Override
    public void onConnectStart() {
        ConnectionEvents.onConnectStart(this);
    }

    @Override
    public void onConnectSuccess(ConnSocketAddress address, long cost) {
        ConnectionEvents.onConnectSuccess(this, address, cost);
    }

    @Override
    public void onEventDispatch(Object event) {
        ConnectionEvents.onEventDispatch(this, event);
    }

    @Override
    public void onErrorEvent(Throwable theError) {
        ConnectionEvents.onErrorEvent(this, theError);
    }

    @Override
    public void onConnectFail(Throwable throwable, long cost) {
        ConnectionEvents.onConnectFail(this, throwable, cost);
    }

    @Override
    public void onConnectFinish() {
        ConnectionEvents.onConnectFinish(this);
    }

    @Override
    public void onConnectAttempt(ConnSocketAddress address, long cost) {
        ConnectionEvents.onConnectAttempt(this, address, cost);
    }

    @Override
    public void onDisconnect() {
        ConnectionEvents.onDisconnect(this);
    }

    @Override
    public void onShutdown() {
        ConnectionEvents.onShutdown(this);
    }
}
