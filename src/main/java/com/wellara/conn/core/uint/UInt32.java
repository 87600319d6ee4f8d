/*
 * Holds a 32-bit unsigned value in a signed int field and moves it through Netty buffers as four
 * bytes; of validates a long against 0..0xFFFF_FFFF and shares one zero instance.
 */
package com.wellara.conn.core.uint;

import com.wellara.conn.core.util.CoreUtils;

import io.netty.buffer.ByteBuf;

public final class UInt32 {
    private static final UInt32 ZERO = new UInt32(0);

    public static UInt32 of(long value) {
        UInt32 result;
        if(value == 0) {
            result = ZERO;
        } else {
            // ensure the value is in range 0 - 0xFFFF_FFFF;
            CoreUtils.checkArgument((value & 0xFFFF_FFFFL) == value);
            // The cast keeps the bit pattern, so 0xFFFF_FFFFL is stored as -1 and toLong masks it
            // back to 4294967295.
            int truncatedValue = (int) value;
            truncatedValue = (int) (truncatedValue & 0xFFFF_FFFFL);
            result = new UInt32(truncatedValue);
        }
        return result;
    }

    public final int value;

    private UInt32(int value) {
        this.value = value;
    }
    
    public long toLong() {
        return value & 0xFFFF_FFFFL;
    }

    public void writeTo(ByteBuf out) {
        out.writeInt(value);
    }

    public static UInt32 readFrom(ByteBuf in) {
        // readUnsignedInt returns a non-negative long below 2^32, which of accepts without
        // throwing.
        return of(in.readUnsignedInt());
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        UInt32 other = (UInt32) o;
        return value == other.value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return "UInt32{" + value + "}";
    }
}
