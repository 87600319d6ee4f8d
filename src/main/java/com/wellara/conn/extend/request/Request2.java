package com.wellara.conn.extend.request;

import android.support.annotation.NonNull;

import com.wellara.conn.core.uint.UInt16;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 收发请求
 * <p>
 * 需要回复的消息按一定方式（见{@link ResponseMatcher}）来匹配请求与回复
 */
public class Request2 {

    @NonNull
    public final JSONObject data;
    @NonNull
    public final UInt16 cmd;
    /**
     * Volatile and non-final because MessageSender swaps in a retry wrapper that other threads
     * then invoke.
     */
    @NonNull
    public volatile MessageCallback callback;
    /**
     * Without an id MessageSender attaches nothing and waits for no reply.
     */
    public final String id;
    public final int timeoutInSec;
    public final boolean needRetry;
    public final int maxRetryTimes;
    public final int minRetryIntervalInSec;

    Request2(@NonNull UInt16 cmd, @NonNull JSONObject message, @NonNull MessageCallback callback,
             String id, int timeoutInSec, boolean needRetry, int maxRetryTimes, int minRetryIntervalInSec) {
        this.data = message;
        this.cmd = cmd;
        this.callback = callback;
        this.id = id;

        // 超过timeoutInSec后，将认为消息发送失败
        this.timeoutInSec = timeoutInSec;
        // 失败后，是否需要重发
        this.needRetry = needRetry;
        // 如果需要重发的话，最大重试次数
        this.maxRetryTimes = maxRetryTimes;
        // 如果需要重发的话，最短重试间隔
        this.minRetryIntervalInSec = minRetryIntervalInSec;
    }

    public static Builder newBuilder(@NonNull UInt16 cmd, @NonNull JSONObject data) {
        return new Builder(cmd, data);
    }

    public static class Builder {
        /**
         * Shared by all builders, so ids differ across the process: the first is "conn-msg-0", the
         * next "conn-msg-1".
         */
        private static final AtomicInteger ID_COUNTER = new AtomicInteger(0);
        private boolean needRetry = false;
        private int maxRetryTimes = 3;
        private int minRetryIntervalInSec = 1;
        private int timeoutInSec = 3;
        /**
         * The id is fixed when the builder is created, so building twice from one builder yields
         * requests with the same id.
         */
        private String id = generateId();
        private MessageCallback callback = MessageCallback.EMPTY;

        @NonNull
        private final UInt16 cmd;
        @NonNull
        private final JSONObject data;

        Builder(@NonNull UInt16 cmd, @NonNull JSONObject data) {
            this.cmd = cmd;
            this.data = data;
        }

        private String generateId() {
            int id = ID_COUNTER.getAndIncrement();
            return "conn-msg-" + id;
        }

        public Builder setNeedRetry(boolean needRetry) {
            this.needRetry = needRetry;
            return this;
        }

        public Builder setMaxRetryTimes(int maxRetryTimes) {
            this.maxRetryTimes = maxRetryTimes;
            return this;
        }

        public Builder setMinRetryIntervalInSec(int minRetryIntervalInSec) {
            this.minRetryIntervalInSec = minRetryIntervalInSec;
            return this;
        }

        // 0表示无限超时
        public Builder setTimeoutInSec(int timeoutInSec) {
            // A value of 0 also fails the state check in sendWithRetry, so retrying requests need
            // a positive timeout.
            this.timeoutInSec = timeoutInSec;
            return this;
        }

        public Builder callback(MessageCallback callback) {
            this.callback = callback;
            return this;
        }

        public Request2 build() {
            // The payload object is passed through, not copied, so id attachment changes the
            // caller's JSONObject.
            return new Request2(cmd, data, callback, id, timeoutInSec, needRetry, maxRetryTimes, minRetryIntervalInSec);
        }
    }
}
