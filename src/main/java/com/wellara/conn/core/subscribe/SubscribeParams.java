/*
 * Builds and serialises the body of a subscribe request. create fills in the live id and derives
 * the topic from it, while domain and group keep fixed defaults. encode writes a two-byte action,
 * then domain, group, topic and live id, each as a UInt16 byte length followed by UTF-8 bytes.
 */
package com.wellara.conn.core.subscribe;

import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.util.CoreUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 订阅消息内容
 */
public final class SubscribeParams {
    private String domain = "domain";

    private String group = "group";

    private String topic = "";

    private String liveId;

    public static SubscribeParams create(String liveId) {
        final SubscribeParams params = new SubscribeParams();
        params.liveId = liveId;
        // For example, liveId "12345" gives "topic_45" and "7" gives "topic_7"; a null liveId
        // throws in topicSuffix.
        params.topic = "topic_" + topicSuffix(liveId);
        return params;
    }

    private static String topicSuffix(String liveId) {
        final int len = liveId.length();
        // Takes the last two characters when the id is longer than two, otherwise the whole id.
        return len > 2 ? liveId.substring(len - 2, len) : liveId;
    }

    /**
     * Lengths count UTF-8 bytes, not characters; for example, domain 6, group 5, "topic_45" 8 and
     * "12345" 5 give 10 + 24 = 34 bytes.
     */
    static byte[] encode(UInt16 action, SubscribeParams request) {
        final byte[] domain = CoreUtils.encodeUtf8(request.domain);
        final UInt16 domain_len = UInt16.of(domain.length);

        final byte[] group = CoreUtils.encodeUtf8(request.group);
        final UInt16 group_len = UInt16.of(group.length);

        final byte[] topic = CoreUtils.encodeUtf8(request.topic);
        final UInt16 topic_len = UInt16.of(topic.length);

        final byte[] liveid = CoreUtils.encodeUtf8(request.liveId);
        final UInt16 liveid_len = UInt16.of(liveid.length);

        final int size = 2 + 2 + 2 + 2 + 2 // action + domain_len + group_len + topic_len + liveid_len
                + domain_len.toInt() + group_len.toInt() + topic_len.toInt() + liveid_len.toInt();
        // The capacity equals the exact encoded size, so the backing array returned below holds
        // just the written bytes.
        final ByteBuf buf = Unpooled.buffer(size);

        action.writeTo(buf);

        domain_len.writeTo(buf);
        buf.writeBytes(domain);

        group_len.writeTo(buf);
        buf.writeBytes(group);

        topic_len.writeTo(buf);
        buf.writeBytes(topic);

        liveid_len.writeTo(buf);
        buf.writeBytes(liveid);

        final byte[] array = buf.array();
        buf.release();
        return array;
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
