/*
 * Decodes a subscribe reply body, which mirrors the request layout with a two-byte stat in place
 * of the action. Four strings follow, each a UInt16 byte length and then UTF-8 bytes, in the order
 * domain, group, topic and live id. The lengths are kept only for toString.
 */
package com.wellara.conn.core.subscribe;

import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.util.CoreUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 订阅返回内容
 */
public final class SubscribeResponse {
    public UInt16 stat;

    private UInt16 domain_len;
    public String domain;

    private UInt16 group_len;
    public String group;

    private UInt16 topic_len;
    public String topic;

    private UInt16 liveid_len;
    public String liveid;

    @Override
    public String toString() {
        return "SubscribeResponse{" +
                "stat=" + stat
                + ", domain_len=" + domain_len
                + ", domain='" + domain + '\''
                + ", group_len=" + group_len
                + ", group='" + group + '\''
                + ", topic_len=" + topic_len
                + ", topic='" + topic + '\''
                + ", liveid_len=" + liveid_len
                + ", liveid='" + liveid + '\''
                + '}';
    }

    /**
     * Fields are read strictly in order; a body shorter than a declared length makes Netty's
     * readBytes throw, and any bytes left after the live id are ignored.
     */
    static SubscribeResponse parse(byte[] data) {
        final SubscribeResponse response = new SubscribeResponse();
        final ByteBuf byteBuf = Unpooled.wrappedBuffer(data);
        response.stat = UInt16.readFrom(byteBuf);

        response.domain_len = UInt16.readFrom(byteBuf);
        response.domain = readString(byteBuf, response.domain_len);

        response.group_len = UInt16.readFrom(byteBuf);
        response.group = readString(byteBuf, response.group_len);

        response.topic_len = UInt16.readFrom(byteBuf);
        response.topic = readString(byteBuf, response.topic_len);

        response.liveid_len = UInt16.readFrom(byteBuf);
        response.liveid = readString(byteBuf, response.liveid_len);

        return response;
    }

    private static String readString(ByteBuf byteBuf, UInt16 size) {
        // Reads exactly size bytes, because readBytes fills the destination's writable space,
        // which here equals the allocated capacity.
        final ByteBuf temp = Unpooled.buffer(size.toInt());
        byteBuf.readBytes(temp);
        final byte[] bytes = temp.array();
        temp.release();
        return CoreUtils.decodeUtf8(bytes);
    }
}
