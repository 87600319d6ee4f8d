/*
 * Fetches connection messages over HTTP while the socket connection is down and feeds them to the
 * normal message dispatcher. Connection callbacks start or stop a loop on one scheduler thread: a
 * connect event or failure arms a start after 4 s, and each run then schedules the next, 200 ms
 * after a reply or 3 s after an error. Subscribe results, state events, close and inactive stop
 * the loop by clearing active and cancelling both futures. Replies are decoded, counted, filtered
 * against the deduplicator shared with the outbound handler, and dispatched.
 */
package com.wellara.conn.extend.sa.backup;

import android.support.annotation.GuardedBy;
import android.text.TextUtils;

import com.wellara.conn.broadcast.BroadcastConnection;
import com.wellara.conn.broadcast.ConnEvent;
import com.wellara.conn.broadcast.ConnStateEvent;
import com.wellara.conn.broadcast.MessageDispatcher;
import com.wellara.conn.core.ConnListener;
import com.wellara.conn.core.ConnectionEvents;
import com.wellara.conn.core.Message2;
import com.wellara.conn.core.address.ConnSocketAddress;
import com.wellara.conn.core.codec.MessageDecoder;
import com.wellara.conn.core.codec.MessageEncoder;
import com.wellara.conn.core.codec.MsgBodyDecodeHandler;
import com.wellara.conn.core.subscribe.SubscribeResultEvent;
import com.wellara.conn.core.session.unique.MsgIdDeduplicator;
import com.wellara.conn.core.session.unique.UniqueInboundHandler;
import com.wellara.conn.core.session.unique.UniqueOutboundHandler;
import com.wellara.conn.core.util.CoreUtils;
import com.wellara.conn.core.util.LogHelper;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.util.ReferenceCountUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import xin.banana.function.Consumer;

/**
 * 通过http备份连接消息，日志tag为“SaBackup”
 */
public class SaBackupTask implements ConnListener {
  /**
   * One thread, so doBackup, encoding and decoding run in order and never overlap; checkThread
   * depends on the name "SaBackup".
   */
  private static final ScheduledExecutorService scheduler =
      Executors.newSingleThreadScheduledExecutor(
          r -> new Thread(r, "SaBackup")
      );
  //过滤重复收到的消息
  private final UniqueInboundHandler filter;
  private final UniqueOutboundHandler transformer;
  private final MessageDecoder decoder;
  private final MsgBodyDecodeHandler statistics;
  private final MessageEncoder encoder;
  private final BroadcastConnection connection;
  /**
   * Counts every message decoded from the last parsed reply, duplicates included; it keeps its old
   * value when parsing fails.
   */
  public static volatile int backupMsgCount;//最近一次补发解析出的消息数
  @GuardedBy("this") //初始化为null
  private Future<?> startTask;
  private volatile Future<?> retryTask = null;
  private volatile boolean active = false;

  public SaBackupTask(BroadcastConnection connection) {
    this.connection = connection;

    // The same deduplicator backs both the inbound filter and the outbound handler, so request and
    // reply handling share one state.
    MsgIdDeduplicator uniquer = connection.createBackoffPolicy();
    decoder = new MessageDecoder();
    statistics = new MsgBodyDecodeHandler(connection);
    filter = new UniqueInboundHandler(uniquer);
    transformer = new UniqueOutboundHandler(uniquer);
    encoder = new MessageEncoder();
  }

  @Override public void onFailure(Throwable cause, long cost) {
    scheduleBackup();
  }

  @Override public void onEvent(Object event) {
    if (event instanceof ConnEvent) {
      scheduleBackup();
    } else if (event instanceof SubscribeResultEvent) {
      cancelBackup();
    } else if (event instanceof ConnStateEvent) {
      cancelBackup();
    }
  }

  private void scheduleBackup() {
    Future<?> task = startTask;
    // Arms a start only when none is pending, so repeated connect events inside the 4 s window do
    // not stack up starts.
    if (task == null || task.isDone()) {
      startTask = scheduler.schedule(() -> {
        active = true;
        doBackup();
      }, 4, TimeUnit.SECONDS);
    }
  }

  @Override public void onClosed() {
    cancelBackup();
  }

  @Override public void onInactive() {
    cancelBackup();
  }

  private void cancelBackup() {
    LogHelper.info("SaBackup", "cancel");
    active = false;
    cancelFuture(startTask);
    // Cancels with interruption, which can cut off a post in progress; a run already past its
    // checks still schedules one more retry, which then stops at the active check.
    cancelFuture(retryTask);
  }

  private void cancelFuture(Future<?> task) {
    if (task != null && !task.isDone()) task.cancel(true);
  }

  /**
   * 通过http补发请求并处理回执。
   */
  private void doBackup() {
    checkThread();
    // Each early return ends the loop, since no retry is scheduled; only a new connect event or
    // failure starts it again.
    if (connection.isShutdown()) {
      LogHelper.debug("SaBackup", "conn hasShutdown");
      return;
    }

    if (connection.isConnected()) {
      LogHelper.debug("SaBackup", "channelActive, no need backup");
      return;
    }

    if (!CoreUtils.isNetworkConnected()) {
      LogHelper.debug("SaBackup", "网络未连接，不发送请求");
      return;
    }

    if (!active) {//cancel可能在线程切换的时候执行了，这里需要检查
      LogHelper.debug("SaBackup", "has canceled");
      return;
    }

    SaBackupConfig config = SaBackupConfig.getConfig();
    String url = config.getServer.apply(connection.createWatchHandler());
    // A null or empty URL also ends the loop without a retry.
    if (TextUtils.isEmpty(url)) return;

    try {
      byte[] requestData = encodeRequest();
      LogHelper.info("SaBackup",
          "backupRequest, slot: " + connection.createWatchHandler() + ", liveId: " + connection.getLiveId());
      byte[] responseData = SaBackupConfig.newHttpChannel().post(url, requestData);
      if (responseData != null) {
        handleResponse(responseData);
      }
      //200ms后再次补发
      retryTask = scheduler.schedule(this::doBackup, 200, TimeUnit.MILLISECONDS);
    } catch (Exception e) {
      LogHelper.error("SaBackup", "http 备份失败", e);
      //失败后3s后重试
      retryTask = scheduler.schedule(this::doBackup, 3, TimeUnit.SECONDS);
    }
  }

  private byte[] encodeRequest() {
    checkThread();
    Message2 request = connection.closeChannel();
    // addMaxId runs before encoding so whatever it adds to the request is part of the bytes
    // posted.
    transformer.addMaxId(request);
    ByteBuf buf = encoder.encodeToBuffer(request);
    return buf.array();
  }

  private void handleResponse(byte[] data) {
    checkThread();
    LogHelper.debug("SaBackup", "success: " + data.length);
    int msgCount;
    try {
      msgCount = decodeAndDispatch(data, msg -> {
        MessageDispatcher.getInstance().dispatch(msg);
      });
    } catch (Exception e) {
      LogHelper.error("SaBackup", "解析回执消息失败", e);
      return;
    }
    backupMsgCount = msgCount;
  }

  private int decodeAndDispatch(byte[] data, Consumer<Message2> handler)
      throws Exception {
    checkThread();
    int msgCount = 0;
    ByteBuf buf = Unpooled.a(data);
    try {
      for (; ; ) {
        // Decodes messages one after another until the decoder returns null; each one is counted
        // and passed to statistics before the duplicate check. Example: a reply of 5 messages, 2
        // already seen, gives a count of 5 and 3 dispatches.
        final Message2 msg = decoder.decodeMessage(null, buf);
        if (null == msg) break;
        msgCount++;
        statistics.decodeBody(msg);
        if (filter.isDuplicate(msg)) continue;
        LogHelper.debug("SaBackup", "http 备份收到msg: " + msg);

        handler.accept(msg);
      }
    } finally {
      ReferenceCountUtil.b(buf);
    }
    return msgCount;
  }

  private void checkThread() {
    // The private steps share decoder and handler state without locks, so any call off the
    // scheduler thread is refused with an exception.
    if (!Thread.currentThread().getName().equals("SaBackup")) {
      throw new RuntimeException("impossible-validate-thread-contract");
    }
  }

  /**
   * These remaining callbacks only forward to ConnectionEvents with this task as the source.
   */
  @Override public void onTrace(ConnSocketAddress address, long traceId) {
    ConnectionEvents.onConnectSuccess(this, address, traceId);
  }

  @Override public void onMessage(Message2 msg) {
    ConnectionEvents.onMessageDispatch(this, msg);
  }

  @Override public void onException(Throwable cause) {
    ConnectionEvents.onErrorEvent(this, cause);
  }

  @Override public void onStart() {
    ConnectionEvents.onConnectFinish(this);
  }

  @Override public void onTraceEnd(ConnSocketAddress address, long traceId) {
    ConnectionEvents.onConnectAttempt(this, address, traceId);
  }

  @Override public void onDestroy() {
    ConnectionEvents.onShutdown(this);
  }
}
