/*
 * Decodes the body of a successful subscribe reply: a two-byte stat followed by domain, group,
 * topic and liveId. Each string is stored as a two-byte length and that many bytes, decoded by
 * ByteCodec. The lengths are kept in private fields.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.core.handler.subscribe;

import com.quavatro.cyvozo.business.room.socketio.connection.core.primitives.UInt16;
import com.quavatro.cyvozo.business.room.socketio.connection.core.utils.ByteCodec;

import io.netty.buffer.Unpooled;
import io.netty.buffer.ByteBuf;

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

    /**
     * Reads fields strictly in wire order and ignores any bytes after liveId; a body too short for
     * a prefix or a string makes Netty throw IndexOutOfBoundsException.
     */
    static SubscribeResponse parse(byte[] bytes) {
        SubscribeResponse subscribeResponse = new SubscribeResponse();
        ByteBuf byteBuf = Unpooled.wrappedBuffer(bytes);
        subscribeResponse.stat = UInt16.read(byteBuf);
        subscribeResponse.domainLen = UInt16.read(byteBuf);
        subscribeResponse.domain = readString(byteBuf, subscribeResponse.domainLen);

        subscribeResponse.groupLen = UInt16.read(byteBuf);
        subscribeResponse.group = readString(byteBuf, subscribeResponse.groupLen);

        subscribeResponse.topicLen = UInt16.read(byteBuf);
        subscribeResponse.topic = readString(byteBuf, subscribeResponse.topicLen);

        subscribeResponse.liveIdLen = UInt16.read(byteBuf);
        subscribeResponse.liveId = readString(byteBuf, subscribeResponse.liveIdLen);

        return subscribeResponse;
    }

    /**
     * readBytes fills a buffer sized to the length prefix, copying exactly that many bytes and
     * advancing the source, so a length of 3 consumes three bytes and decodes them as one string.
     */
    private static String readString(final ByteBuf byteBuf, final UInt16 string_len) {
        ByteBuf buffer = Unpooled.buffer(string_len.getValue());
        byteBuf.readBytes(buffer);
        byte[] bytes = buffer.array();
        buffer.release();
        return ByteCodec.decode(bytes);
    }
}
