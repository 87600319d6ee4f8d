/*
 * Builds the binary body of a subscribe request from fixed domain and group names, a topic derived
 * from the live id's last two characters, and the live id itself. encode writes a two-byte action,
 * then each string as a two-byte length followed by its encoded bytes.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.core.handler.subscribe;

import com.quavatro.cyvozo.business.room.socketio.connection.core.primitives.UInt16;
import com.quavatro.cyvozo.business.room.socketio.connection.core.utils.ByteCodec;

import io.netty.buffer.Unpooled;
import io.netty.buffer.ByteBuf;

public final class SubscribeParams {
    private String domain = "domain";
    private String group = "group";
    private String topic = "";
    private String liveId;

    /**
     * Topic example: liveid "room8817" gives "topic_17"; a null liveid throws NullPointerException
     * in lastTwoChars.
     */
    public static SubscribeParams create(final String liveid) {
        SubscribeParams subscribeParams = new SubscribeParams();
        subscribeParams.liveId = liveid;
        subscribeParams.topic = "topic_" + lastTwoChars(liveid);
        return subscribeParams;
    }

    /**
     * Strings of two characters or fewer come back whole, so "7" gives "7" and the topic
     * "topic_7".
     */
    private static String lastTwoChars(final String s) {
        int length = s.length();
        return length > 2 ? s.substring(length - 2, length) : s;
    }

    /**
     * Writes the action, then domain, group, topic and liveId, each preceded by its byte length;
     * SubscribeResponse.parse reads the same layout, with a two-byte stat where the action is.
     */
    static byte[] encode(final UInt16 action, SubscribeParams subscribeParams) {
        byte[] domainBytes = ByteCodec.encode(subscribeParams.domain);
        UInt16 domain_len = UInt16.valueOf(domainBytes.length);

        byte[] groupBytes = ByteCodec.encode(subscribeParams.group);
        UInt16 group_len = UInt16.valueOf(groupBytes.length);

        byte[] topicBytes = ByteCodec.encode(subscribeParams.topic);
        UInt16 topic_len = UInt16.valueOf(topicBytes.length);

        byte[] liveidBytes = ByteCodec.encode(subscribeParams.liveId);
        UInt16 liveid_len = UInt16.valueOf(liveidBytes.length);

        // action plus four length prefixes, two bytes each
        int size = 2 + 2 + domain_len.getValue() + 2 + group_len.getValue() + 2 + topic_len.getValue() + 2 + liveid_len.getValue();
        // size must equal the bytes written, because array() below returns the whole backing
        // array; with strings of 6, 5, 8 and 5 bytes it is 10 + 24 = 34.
        ByteBuf body = Unpooled.buffer(size);

        action.write(body);
        domain_len.write(body);
        body.writeBytes(domainBytes);
        group_len.write(body);
        body.writeBytes(groupBytes);
        topic_len.write(body);
        body.writeBytes(topicBytes);
        liveid_len.write(body);
        body.writeBytes(liveidBytes);

        byte[] bytes = body.array();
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
