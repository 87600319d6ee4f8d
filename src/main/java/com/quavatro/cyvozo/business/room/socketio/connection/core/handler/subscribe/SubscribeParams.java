package com.quavatro.cyvozo.business.room.socketio.connection.core.handler.subscribe;

import com.quavatro.cyvozo.business.room.socketio.connection.core.primitives.UInt16;
import com.quavatro.cyvozo.business.room.socketio.connection.core.utils.ByteCodec;

import io.netty.buffer.aj;
import io.netty.buffer.j;

public final class SubscribeParams {
    private String domain = "domain";
    private String group = "group";
    private String topic = "";
    private String liveId;

    public static SubscribeParams create(final String liveid) {
        SubscribeParams subscribeParams = new SubscribeParams();
        subscribeParams.liveId = liveid;
        subscribeParams.topic = "topic_" + lastTwoChars(liveid);
        return subscribeParams;
    }

    private static String lastTwoChars(final String s) {
        int length = s.length();
        return length > 2 ? s.substring(length - 2, length) : s;
    }

    static byte[] encode(final UInt16 action, SubscribeParams subscribeParams) {
        byte[] domainBytes = ByteCodec.encode(subscribeParams.domain);
        UInt16 domain_len = UInt16.a(domainBytes.length);

        byte[] groupBytes = ByteCodec.encode(subscribeParams.group);
        UInt16 group_len = UInt16.a(groupBytes.length);

        byte[] topicBytes = ByteCodec.encode(subscribeParams.topic);
        UInt16 topic_len = UInt16.a(topicBytes.length);

        byte[] liveidBytes = ByteCodec.encode(subscribeParams.liveId);
        UInt16 liveid_len = UInt16.a(liveidBytes.length);

        // action plus four length prefixes, two bytes each
        int size = 2 + 2 + domain_len.a() + 2 + group_len.a() + 2 + topic_len.a() + 2 + liveid_len.a();
        j body = aj.a(size);

        action.a(body);
        domain_len.a(body);
        body.b(domainBytes);
        group_len.a(body);
        body.b(groupBytes);
        topic_len.a(body);
        body.b(topicBytes);
        liveid_len.a(body);
        body.b(liveidBytes);

        byte[] bytes = body.Q();
        body.release();
        return bytes;
    }

    @Override
    public String toString() {
        return "SubscribeParams{" +
               "domain='" + domain + '\'' +
               ", group='" + group + '\'' +
               ", topic='" + topic + '\'' +
               ", liveid='" + liveId + '\'' +
               '}';
    }
}
