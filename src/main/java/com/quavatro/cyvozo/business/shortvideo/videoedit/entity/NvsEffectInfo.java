/*
 * Describes one effect on a timeline, with its id, kind key, type, in and out points, license and
 * resource paths, caption text and caption scale, rotation, anchor and position, and can be passed
 * between Android components as a Parcelable. writeToParcel defines the byte order and CREATOR's
 * readFromParcel rebuilds an instance by reading the same sequence back through the setters.
 * Identity rests on effectId alone: hashCode folds the long into an int and equals treats any two
 * objects with the same id as equal, whatever their other fields.
 */
package com.quavatro.cyvozo.business.shortvideo.videoedit.entity;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

public class NvsEffectInfo implements Parcelable {
    private long effectId;   //特效ID
    private String effectKey;//特效种类内容标志
    private int type = 0;//效果类型
    private long inPoint = 0;//起始位置
    private long outPoint = 0;//结束位置
    private String licensePath;//授权文件
    private String resourcePath; //特效资源路径
    private String caption = ""; //字幕内容
    private float scaleX = 1.0f; //字幕缩放
    private float scaleY = 1.0f;
    private float rotation = 0.0f; //字幕旋转角度
    private PointF anchor;
    private PointF position;

    public long getEffectId() {
        return effectId;
    }

    public void setEffectId(long effectId) {
        this.effectId = effectId;
    }

    public void setEffectKey(String effectKey) {
        this.effectKey = effectKey;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setInPoint(long inPoint) {
        this.inPoint = inPoint;
    }

    public void setOutPoint(long outPoint) {
        this.outPoint = outPoint;
    }

    public void setLicensePath(String licensePath) {
        this.licensePath = licensePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write sequence is the wire format: readFromParcel reads the same fields in the same
        // order, so adding, removing or reordering a field here without the same change there
        // shifts every later value into the wrong field.
        dest.writeLong(effectId);
        dest.writeString(effectKey);
        dest.writeInt(type);
        dest.writeLong(inPoint);
        dest.writeLong(outPoint);
        dest.writeString(licensePath);
        dest.writeString(resourcePath);
        dest.writeString(caption);
        dest.writeFloat(scaleX);
        // Rotation sits between scaleX and scaleY, not in declaration order; the reader follows
        // this same order, so both must change together.
        dest.writeFloat(rotation);
        dest.writeFloat(scaleY);
        dest.writeParcelable(anchor, 2);
        dest.writeParcelable(position, PARCELABLE_WRITE_RETURN_VALUE);
    }

    public static final Parcelable.Creator<NvsEffectInfo> CREATOR = new Parcelable.Creator<NvsEffectInfo>() {
        @Override
        public NvsEffectInfo createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public NvsEffectInfo[] newArray(int size) {
            return createArray(size);
        }

        // Builds a fresh instance and fills it through the setters in exactly the order
        // writeToParcel wrote the values, reading anchor and position with the system class
        // loader.
        public NvsEffectInfo readFromParcel(Parcel source) {
            NvsEffectInfo clipInfo = new NvsEffectInfo();
            clipInfo.setEffectId(source.readLong());
            clipInfo.setEffectKey(source.readString());
            clipInfo.setType(source.readInt());
            clipInfo.setInPoint(source.readLong());
            clipInfo.setOutPoint(source.readLong());
            clipInfo.setLicensePath(source.readString());
            clipInfo.setResourcePath(source.readString());
            clipInfo.setCaption(source.readString());
            clipInfo.setScaleX(source.readFloat());
            clipInfo.setRotation(source.readFloat());
            clipInfo.setScaleY(source.readFloat());
            clipInfo.setAnchor((PointF) source.readParcelable(ClassLoader.getSystemClassLoader()));
            clipInfo.setPosition((PointF) source.readParcelable(ClassLoader.getSystemClassLoader()));
            return clipInfo;
        }

        // Returns an array of the requested size whose slots are all null.
        public NvsEffectInfo[] createArray(int size) {
            return new NvsEffectInfo[size];
        }
    };

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves, e.g. effectId
        // 0x100000002 gives 1 ^ 2 = 3.
        return (int) (effectId ^ (effectId >>> 32));
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument casts to null and returns false; otherwise a matching effectId means
        // equal, and a different id falls back to Object's identity check.
        NvsEffectInfo clipInfo = (NvsEffectInfo) obj;
        if (clipInfo == null) {
            return false;
        } else {
            if (clipInfo.getEffectId() == effectId) {
                return true;
            } else {
                return super.equals(obj);
            }
        }
    }

    public void setPosition(PointF position) {
        this.position = position;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setAnchor(PointF anchor) {
        this.anchor = anchor;
    }

}
