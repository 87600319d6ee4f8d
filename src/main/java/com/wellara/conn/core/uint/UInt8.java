/*
 * Holds an 8-bit unsigned value as a signed byte, read from and written to Netty buffers as one
 * byte; of returns cached instances for 0, 1 and 2 and checks any other value against 0..255.
 */
package com.wellara.conn.core.uint;

import com.wellara.conn.core.util.CoreUtils;

import io.netty.buffer.ByteBuf;

public final class UInt8 {
    private static final UInt8[] CACHE = {
            new UInt8((byte)0),
            new UInt8((byte)1),
            new UInt8((byte)2)
    };

    private final byte value;

    private UInt8(byte value) {
        this.value = value;
    }

    public static UInt8 of(int value) {
        UInt8 result;
        // Values 0 to 2 skip the range check and index straight into CACHE.
        if(value < CACHE.length && value >= 0) {
            result = CACHE[value];
        } else {
            // ensure the value is in range 0 - 255;
            CoreUtils.checkArgument((value & 0xFF) == value);
            // The byte cast keeps the bits, so 200 is stored as -56 and toInt masks it back to
            // 200.
            byte truncatedValue = (byte) value;
            truncatedValue = (byte) (truncatedValue & 0xFF);
            result = new UInt8(truncatedValue);
        }
        return result;
    }

    public int toInt() {
        return value & 0xFF;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        UInt8 other = (UInt8) o;
        return value == other.value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return "UInt8{" + value+ "}";
    }

    public void writeTo(ByteBuf out) {
        out.writeByte(value);
    }

    public static UInt8 readFrom(ByteBuf in) {
        // readUnsignedByte yields 0..255, so of accepts every value read here.
        return of(in.readUnsignedByte());
    }
}
