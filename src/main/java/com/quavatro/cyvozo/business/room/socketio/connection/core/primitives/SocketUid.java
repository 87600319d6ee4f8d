/*
 * Immutable wrapper for a value from 0 to 4294967295 that reads itself from and writes itself to a
 * Netty ByteBuf and compares by value.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.core.primitives;

import io.netty.buffer.ByteBuf;

/**
 * A user id or session of the room connection's packets: an unsigned 4-byte value, big-endian.
 */
public final class SocketUid {
    private final long value;

    private SocketUid(long value) {
        // Masking keeps only the low 32 bits, so a value outside the range fails: 4294967296 masks
        // to 0 and -1 masks to 4294967295, and both throw.
        if ((value & 0xFFFFFFFFL) != value) {
            throw new IllegalArgumentException("out of range: " + value);
        }
        this.value = value;
    }

    public static SocketUid valueOf(long value) {
        return new SocketUid(value);
    }

    public static SocketUid read(ByteBuf in) {
        return new SocketUid(in.readUnsignedInt());
    }

    public void write(ByteBuf out) {
        // The cast keeps the low 32 bits, so 4294967295 goes out as (int) -1, which is bytes FF FF
        // FF FF, and read turns those bytes back into 4294967295.
        out.writeInt((int) value);
    }

    public long getValue() {
        return value;
    }

    public long longValue() {
        return value;
    }

    public static SocketUid of(long value) {
        return valueOf(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SocketUid && ((SocketUid) o).value == value;
    }

    @Override
    public int hashCode() {
        return (int) (value ^ (value >>> 32));
    }

    @Override
    public String toString() {
        return "SocketUid{" + value + "}";
    }
}
