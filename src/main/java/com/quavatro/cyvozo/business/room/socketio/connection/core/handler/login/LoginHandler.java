/*
 * Logs the user in as soon as the channel becomes active by writing a login request whose body
 * wraps the userAtom text, then reacts to server replies as they pass through the pipeline. A
 * successful login reply has its first JSON array entry parsed into a LoginResult for the success
 * callback, followed by a UaLoginSuccessEvent. A failed one fires LoginFailEvent and schedules a
 * delayed retry. Status 113 makes the next request carry an is_reload flag, and status 114 resends
 * the login at once. After these checks each message goes on to the next inbound handler.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.core.handler.login;

import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.business.room.socketio.connection.core.BusBufJson;
import com.quavatro.cyvozo.business.room.socketio.connection.core.SeqGenerator;
import com.quavatro.cyvozo.business.room.socketio.connection.core.handler.Stoppable;
import com.quavatro.cyvozo.business.room.socketio.connection.core.message.ProtocolConstants;
import com.quavatro.cyvozo.business.room.socketio.connection.core.message.ProtocolMessage;
import com.quavatro.cyvozo.business.room.socketio.connection.core.primitives.SocketUid;
import com.quavatro.cyvozo.business.room.socketio.connection.core.utils.ByteCodec;
import com.quavatro.cyvozo.business.room.socketio.connection.core.utils.ChannelUtils;
import com.quavatro.cyvozo.mechanism.helper.Contracts;

import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.ChannelHandlerContext;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.functions.Action1;

public class LoginHandler extends SimpleChannelInboundHandler<Object> implements Stoppable {

    /**
     * Sent either unchanged or rebuilt as a JSON object with is_reload added, so it must parse as
     * a JSON object whenever a status 113 reply arrives.
     */
    private final String userAtom;
    private final SocketUid uid;
    private final Action1<LoginResult> loginSuccessCallback;

    // guards against scheduling more than one delayed re-login
    private volatile boolean reconnecting = false;

    /**
     * The ProtocolMessage type given to the constructor makes Netty route only ProtocolMessage
     * instances here, so this cast cannot fail.
     */
    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
        handleMessage(ctx, (ProtocolMessage) msg);
    }

    public LoginHandler(final String userAtom, SocketUid uid, Action1<LoginResult> loginSuccessCallback) {
        super(ProtocolMessage.class);
        this.userAtom = userAtom;
        this.uid = uid;
        this.loginSuccessCallback = loginSuccessCallback;
    }

    @Override
    public void stop() {

    }

    /**
     * Sends the first login on every new connection; the super call first passes the active event
     * on down the pipeline.
     */
    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        sendLoginRequest(ctx);
    }

    protected void handleMessage(ChannelHandlerContext ctx, final ProtocolMessage msg) {
        // These three checks are separate ifs, so one reply can set the reload flag, trigger an
        // immediate resend and also be handled as a login reply.
        if (msg.rescode.equals(ProtocolConstants.StatusCodes.STATUS_113)) { // the next login carries the reload flag
            reloadRequested = true;
        }
        if (msg.rescode.equals(ProtocolConstants.StatusCodes.STATUS_114)) { // log in again right away
            sendLoginRequest(ctx);
        }
        if (msg.cmd.equals(ProtocolConstants.CommandCodes.CMD_TERTIARY)) {
            if (msg.rescode.equals(ProtocolConstants.StatusCodes.STATUS_OK)) {
                Logger.debug("", new Object[]{});
                handleLoginResult(msg);
                // Fired even when the reply's array is missing or empty, in which case the success
                // callback was skipped.
                ctx.fireUserEventTriggered(new UaLoginSuccessEvent());
            } else {
                Logger.warnRecord(true, "", new Object[]{msg.rescode, msg});
                ctx.fireUserEventTriggered(new LoginFailEvent(msg));
                scheduleRelogin(ctx); // retry the login after a delay
            }
        }
        // Reached for every reply unless handleLoginResult throws, so later handlers see login
        // replies too.
        ctx.fireChannelRead(msg);
    }

    /**
     * Set by status 113 and cleared by the next sendLoginRequest, so it affects exactly one
     * request.
     */
    private boolean reloadRequested = false;

    /**
     * Only one delayed retry is pending at a time: any failure during the three-second wait
     * returns here without scheduling another.
     */
    private void scheduleRelogin(final ChannelHandlerContext ctx) {
        if (reconnecting) {
            return;
        }
        reconnecting = true;
        RxExecutors.Computation.delay((Runnable) () -> {
            Contracts.assertValid(reconnecting);
            try {
                // Skips the retry if the channel closed in the meantime; the finally block clears
                // the flag either way, so a later failure can schedule again.
                if (ChannelUtils.isConnected(ctx)) {
                    Logger.warnRecord(true, "", new Object[0]);
                    sendLoginRequest(ctx);
                }
            } finally {
                reconnecting = false;
            }
            Contracts.assertValid(!reconnecting);
        }, 3, TimeUnit.SECONDS);
    }

    private void handleLoginResult(final ProtocolMessage msg) {
        JSONArray jsonArray = BusBufJson.parseBusBufArray(msg);
        // A null or empty array leaves the callback uncalled and raises no error.
        if (jsonArray != null && jsonArray.length() > 0) {
            String authInfoJson = null;
            try {
                authInfoJson = jsonArray.getString(0);
                LoginResult loginResult = JsonUtils.fromJson(authInfoJson, LoginResult.class);
                Contracts.assertWithMessage(loginResult != null, "");
                // Any failure in reading, parsing or the callback itself is rethrown as
                // RuntimeException, which stops handleMessage before it forwards the message.
                loginSuccessCallback.call(loginResult);
            } catch (Exception e) {
                throw new RuntimeException("impossible: 解析login result 失败", e);
            }
        }
    }

    private void sendLoginRequest(final ChannelHandlerContext ctx) {
        ProtocolMessage msg = new ProtocolMessage();
        msg.basic = ProtocolConstants.BasicCodes.TYPE_NONE;
        msg.cmd = ProtocolConstants.CommandCodes.CMD_TERTIARY;
        msg.rescode = ProtocolConstants.StatusCodes.STATUS_NONE;
        msg.uid = uid;
        msg.seq = SeqGenerator.nextSeq();
        // The flag is read and cleared before the write, so a later retry sends the plain userAtom
        // again.
        String authInfo = reloadRequested ? addReloadFlag(userAtom) : userAtom;
        reloadRequested = false;
        msg.body = BusBufJson.toJsonBytes(uid, ByteCodec.encodeText(authInfo));
        // Listeners get LoginStartEvent before each login is written, whether it is the first one,
        // an immediate resend or a delayed retry.
        ctx.fireUserEventTriggered(new LoginStartEvent());
        ctx.writeAndFlush(msg);
    }

    /**
     * Rebuilds userAtom as a JSON object with an is_reload key set to true; text that is not a
     * JSON object throws RuntimeException, and no request is sent.
     */
    private static String addReloadFlag(final String userAtom) {
        try {
            JSONObject json = new JSONObject(userAtom);
            json.put("is_reload", true);
            return json.toString();
        } catch (Exception e) {
            throw new RuntimeException("userAtom 格式错误，不能添加reload 标志", e);
        }
    }

}
