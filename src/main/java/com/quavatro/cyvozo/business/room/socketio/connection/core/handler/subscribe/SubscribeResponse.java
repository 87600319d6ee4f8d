package com.quavatro.cyvozo.business.room.socketio.connection.core.handler.subscribe;

import com.quavatro.cyvozo.business.room.socketio.connection.core.primitives.UInt16;
import com.quavatro.cyvozo.business.room.socketio.connection.core.utils.ByteCodec;

import io.netty.buffer.aj;
import io.netty.buffer.j;

public final class SubscribeResponse {
    public UInt16 stat;
    private UInt16 domainLen;
    public String domain;
    private UInt16 groupLen;
    public String group;
    private UInt16 topicLen;
    public String topic;
    private UInt16 liveIdLen;
    public String liveId;

    @Override
    public String toString() {
        return "SubscribeResponse{" +
               "stat=" + stat +
               ", domain_len=" + domainLen +
               ", domain='" + domain + '\'' +
               ", group_len=" + groupLen +
               ", group='" + group + '\'' +
               ", topic_len=" + topicLen +
               ", topic='" + topic + '\'' +
               ", liveid_len=" + liveIdLen +
               ", liveid='" + liveId + '\'' +
               '}';
    }

    static SubscribeResponse parse(byte[] bytes) {
        SubscribeResponse subscribeResponse = new SubscribeResponse();
        j byteBuf = aj.b(bytes);
        subscribeResponse.stat = UInt16.b(byteBuf);
        subscribeResponse.domainLen = UInt16.b(byteBuf);
        subscribeResponse.domain = readString(byteBuf, subscribeResponse.domainLen);

        subscribeResponse.groupLen = UInt16.b(byteBuf);
        subscribeResponse.group = readString(byteBuf, subscribeResponse.groupLen);

        subscribeResponse.topicLen = UInt16.b(byteBuf);
        subscribeResponse.topic = readString(byteBuf, subscribeResponse.topicLen);

        subscribeResponse.liveIdLen = UInt16.b(byteBuf);
        subscribeResponse.liveId = readString(byteBuf, subscribeResponse.liveIdLen);

        return subscribeResponse;
    }

    private static String readString(final j byteBuf, final UInt16 string_len) {
        j buffer = aj.a(string_len.a());
        byteBuf.a(buffer);
        byte[] bytes = buffer.Q();
        buffer.release();
        return ByteCodec.decode(bytes);
    }
}
