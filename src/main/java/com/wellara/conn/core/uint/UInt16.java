/*
 * Wraps a 16-bit unsigned value so it can be read from and written to Netty buffers as two bytes
 * and passed between Android components as a Parcelable. Instances come from of, readFrom or the
 * Parcel constructor; of checks the range and hands out one shared instance for zero.
 */
package com.wellara.conn.core.uint;

import android.os.Parcel;
import android.os.Parcelable;

import com.wellara.conn.core.util.CoreUtils;

import io.netty.buffer.ByteBuf;

public final class UInt16 implements Parcelable {
    /**
     * Returned by every of(0) call, so a zero value never allocates.
     */
    private static final UInt16 ZERO = new UInt16(0);

    public static UInt16 of(int value) {
        UInt16 result;
        if(value == 0) {
            result =  ZERO;
        } else {
            // ensure the value is in range 0 - 65535
            CoreUtils.checkArgument((value & 0xFFFF) == value);
            // Narrowing to short and masking back with 0xFFFF restores the original value, e.g.
            // 65535 becomes (short) -1 and then 65535 again.
            short truncatedValue = (short) value;
            result = new UInt16(truncatedValue & 0xFFFF);
        }
        return result;
    }
    
    private final int value;
    
    private UInt16(int value) {
        this.value = value;
    }
    
    public int toInt() {
        return value & 0xFFFF;
    }

    public void writeTo(ByteBuf out) {
        // writeShort emits the low 16 bits as two big-endian bytes, matching readUnsignedShort in
        // readFrom.
        out.writeShort(value);
    }
    
    public static UInt16 readFrom(ByteBuf in) {
        // readUnsignedShort yields 0..65535, so the range check in of cannot fail here.
        return of(in.readUnsignedShort());
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        UInt16 other = (UInt16) o;
        return value == other.value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return "UInt16{0x" + Integer.toHexString(value) + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole int; the Parcel constructor reads it back with readInt in the same
        // order.
        dest.writeInt(value);
    }

    protected UInt16(Parcel in) {
        this.value = in.readInt();
    }

    public static final Parcelable.Creator<UInt16> CREATOR = new Parcelable.Creator<UInt16>() {
        @Override
        public UInt16 createFromParcel(Parcel source) {
            return new UInt16(source);
        }

        @Override
        public UInt16[] newArray(int size) {
            return new UInt16[size];
        }
    };
}
