/*
 * Callback contract for a sent request: onFailure receives a negative code and an optional cause,
 * and onResponse receives the matched reply.
 */
package com.wellara.conn.extend.request;

import android.support.annotation.Nullable;

import org.json.JSONObject;

/**
 * 收发消息的回调。发送失败或超时未回复时回调{@link MessageCallback#onFailure(int, Throwable)}，
 * 收到匹配的回复时回调{@link MessageCallback#onResponse(JSONObject)}
 */
public interface MessageCallback {

    /**
     * No-op callback used as the builder's default, so senders can invoke it without null checks.
     */
    MessageCallback EMPTY = new MessageCallback() {
        @Override
        public void onFailure(int code, @Nullable Throwable cause) {
        }

        @Override
        public void onResponse(JSONObject data) {

        }
    };

    /**
     * 错误码：-1 没有可用连接，-2 发送失败，-3 超时未回复
     */
    void onFailure(int code, @Nullable Throwable cause);

    /**
     * 收到匹配的回复后回调这个方法
     */
    void onResponse(JSONObject data);
}
