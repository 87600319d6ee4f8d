/*
 * Mutable holder for one protocol message: header fields, raw body bytes and the body as text.
 * Every field is public and preset to a default from ProtocolConstants or to zero.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.core.message;

import com.quavatro.cyvozo.business.room.socketio.connection.core.primitives.SocketUid;
import com.quavatro.cyvozo.business.room.socketio.connection.core.primitives.UInt16;
import com.quavatro.cyvozo.business.room.socketio.connection.core.primitives.UInt8;

import java.util.Arrays;

public final class ProtocolMessage {

    /**
     * 默认口令
     */
    public static final UInt8 MARK_DEFAULT = UInt8.valueOf(0x09);

    /**
     * Shared zero-length array used as the default body, so every message that keeps the default
     * points to this one instance.
     */
    public static final byte[] EMPTY_BODY = new byte[0];

    // 口令
    public UInt8 mark = MARK_DEFAULT;

    // 版本
    public UInt16 version = ProtocolConstants.VersionCodes.VERSION_SECOND;

    // 基础信息
    public UInt8 basic = ProtocolConstants.BasicCodes.TYPE_NONE;

    // 业务ID
    public UInt16 cmd = ProtocolConstants.CommandCodes.CMD_PRIMARY;

    // 序列码
    public UInt16 seq = UInt16.valueOf(0);

    // UID 标识
    public SocketUid uid = SocketUid.valueOf(0L);

    public SocketUid session = SocketUid.valueOf(60000L);

    // 结果码：ret/rc
    public UInt16 rescode = UInt16.valueOf(0);

    /**
     * Body length as declared in the header; getTotalLength reads this value, not body.length, so
     * setting body alone leaves the total unchanged.
     */
    public UInt16 bodyLength = UInt16.valueOf(0);

    // body
    public byte[] body = EMPTY_BODY;


    /**
     * Body as a string; BusBufJson parses its JSON from this field, not from body.
     */
    public String text = "";

    // body 长度加上 20 字节的头部
    public int getTotalLength() {
        // For example, a body length of 100 gives 120.
        return bodyLength.intValue() + 20;
    }

    @Override
    public String toString() {
        return "InkeProtocolMessage{" +
                "mark=" + mark +
                ", seq=" + seq +
                ", cmd=" + cmd +
                ", uid=" + uid +
                ", text=" + text +
                ", bodyLength=" + bodyLength +
                ", rescode=" + rescode +
                ", version=" + version +
                ", basic=" + basic +
                ", session=" + session +
                ", body=" + Arrays.toString(body) +
                '}';
    }

}
