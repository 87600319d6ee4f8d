/*
 * Immutable wrapper for a value from 0 to 255 that reads from and writes to a Netty ByteBuf and
 * compares by value; of and valueOf both go through the range check.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.core.primitives;

import io.netty.buffer.ByteBuf;

/**
 * An unsigned 1-byte value of the room connection's packets, written and read big-endian.
 */
public final class UInt8 {
    private final int value;

    private UInt8(int value) {
        // 256 masks to 0 and -1 masks to 255, so both throw, while every value from 0 to 255
        // passes.
        if ((value & 0xFF) != value) {
            throw new IllegalArgumentException("out of range: " + value);
        }
        this.value = value;
    }

    public static UInt8 valueOf(int value) {
        return new UInt8(value);
    }

    public static UInt8 of(int value) {
        return valueOf(value);
    }

    public static UInt8 read(ByteBuf in) {
        return new UInt8(in.readUnsignedByte());
    }

    public void write(ByteBuf out) {
        // writeByte keeps the low 8 bits, so 200 goes out as 0xC8 and comes back as 200 through
        // readUnsignedByte.
        out.writeByte(value);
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
        return o instanceof UInt8 && (((UInt8) o).value == value);
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return "UInt8{0x" + Integer.toHexString(value) + "}";
    }
}
