/*
 * Strategy MessageSender uses to stamp an id into outgoing request data and recognise the reply
 * that carries it.
 */
package com.wellara.conn.extend.request;

import android.support.annotation.NonNull;

import org.json.JSONObject;

public interface ResponseMatcher {

    /**
     * 判断收到的消息是否与msg对应
     */
    boolean matches(Request2 msg, JSONObject response);

    /**
     * 向消息中插入或修改id
     */
    void attachId(@NonNull Request2 msg, @NonNull String someId);
}
