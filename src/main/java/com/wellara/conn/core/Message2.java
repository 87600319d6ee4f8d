package com.wellara.conn.core;

import android.support.annotation.NonNull;

import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.uint.UInt32;
import com.wellara.conn.core.uint.UInt8;
import com.wellara.conn.core.util.LogHelper;

import java.nio.charset.Charset;

/**
 * One packet of the long connection, as MessageEncoder writes it and MessageDecoder reads it:
 * flags(1) version(2) type(1) command(2) subCommand(2) sequenceId(4) timestamp(4) resultCode(2)
 * bodyLength(2) body, then, when the high bit of flags is set, headerLength(4) and the gzipped
 * header. type carries the push flag; decodedBody and decodedHeader are the texts of body and
 * header. uid and session stay on this side: the uid travels in the body's envelope.
 */
public class Message2 {
    public static final Charset CHARSET = Charset.forName("UTF-8");
    /**
     * The sub command of a message that has none.
     */
    public static final UInt16 DEFAULT_TAIL = UInt16.of(0);

    private static final int FIXED_LENGTH = 1 + 2 + 1 + 2 + 2 + 4 + 4 + 2 + 2;

    public UInt8 flags = UInt8.of(0);
    public UInt16 version = UInt16.of(0);
    public UInt8 type = UInt8.of(0);
    public UInt16 command = UInt16.of(0);
    public UInt16 subCommand = DEFAULT_TAIL;
    public UInt32 sequenceId = UInt32.of(0);
    public UInt32 timestamp = UInt32.of(0);
    public UInt16 resultCode = UInt16.of(0);
    public UInt16 bodyLength = UInt16.of(0);
    @NonNull
    public byte[] body = new byte[0];
    public UInt32 headerLength = UInt32.of(0);
    @NonNull
    public byte[] header = new byte[0];
    public String decodedBody;
    public String decodedHeader;

    public UInt32 uid = UInt32.of(0);
    public UInt32 session = UInt32.of(0);

    /**
     * Bytes of the packet with the body and header as they stand; the encoder's buffer grows
     * when a text is encoded later.
     */
    public int totalLength() {
        int length = FIXED_LENGTH + body.length;
        if (header.length > 0) {
            length += 4 + header.length;
        }
        return length;
    }

    public void printDebug() {
        LogHelper.debug("Message2", toString());
    }

    @Override
    public String toString() {
        return "Message2{" +
                "flags=" + flags +
                ", version=" + version +
                ", type=" + type +
                ", command=" + command +
                ", subCommand=" + subCommand +
                ", sequenceId=" + sequenceId +
                ", resultCode=" + resultCode +
                ", bodyLength=" + bodyLength +
                ", decodedBody='" + decodedBody + '\'' +
                ", decodedHeader='" + decodedHeader + '\'' +
                '}';
    }
}
