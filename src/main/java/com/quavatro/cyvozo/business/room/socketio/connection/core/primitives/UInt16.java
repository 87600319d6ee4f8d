/*
 * Immutable wrapper for a value from 0 to 65535 that reads from and writes to a Netty ByteBuf and
 * compares by value; getValue, intValue and value all return the same int.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.core.primitives;

import io.netty.buffer.ByteBuf;

/**
 * An unsigned 2-byte value of the room connection's packets, written and read big-endian.
 */
public final class UInt16 {
    private final int value;

    private UInt16(int value) {
        // Any bit above the low 16 fails: 65536 masks to 0 and -1 masks to 65535, so both throw.
        if ((value & 0xFFFF) != value) {
            throw new IllegalArgumentException("out of range: " + value);
        }
        this.value = value;
    }

    public static UInt16 valueOf(int value) {
        return new UInt16(value);
    }

    public static UInt16 of(int value) {
        return valueOf(value);
    }

    public static UInt16 read(ByteBuf in) {
        // readUnsignedShort yields a value from 0 to 65535, so a read never trips the range check.
        return new UInt16(in.readUnsignedShort());
    }

    public void write(ByteBuf out) {
        out.writeShort(value);
    }

    public int getValue() {
        return value;
    }

    public int intValue() {
        return value;
    }

    public int value() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UInt16 && (((UInt16) o).value == value);
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        // Prints hex with no padding, so 258 prints as UInt16{0x102}.
        return "UInt16{0x" + Integer.toHexString(value) + "}";
    }
}
