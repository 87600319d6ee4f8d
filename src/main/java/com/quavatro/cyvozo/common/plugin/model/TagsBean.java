/*
 * Carries a live cover's three tags through a Parcel, writing posa, posb and posc in that order.
 * The parcel constructor reads them back in the same order through the CREATOR, and PosTag does
 * the same for its text alone.
 */
package com.quavatro.cyvozo.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The tags a live cover shows at its three places (posa, posb, posc).
 */
public class TagsBean implements Parcelable {

    private PosTag posa;

    private PosTag posb;

    private PosTag posc;

    public TagsBean() {
    }

    protected TagsBean(Parcel in) {
        // Reads must follow writeToParcel's order exactly, or each tag lands in the wrong place.
        // PosTag's class loader is what lets Android rebuild the nested Parcelable. A tag that was
        // written as null reads back as null.
        posa = in.readParcelable(PosTag.class.getClassLoader());
        posb = in.readParcelable(PosTag.class.getClassLoader());
        posc = in.readParcelable(PosTag.class.getClassLoader());
    }

    public PosTag getPosa() {
        return posa;
    }

    public PosTag getPosb() {
        return posb;
    }

    public PosTag getPosc() {
        return posc;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(posa, flags);
        dest.writeParcelable(posb, flags);
        dest.writeParcelable(posc, flags);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android needs this static CREATOR to rebuild a TagsBean from a Parcel.
     */
    public static final Creator<TagsBean> CREATOR = new Creator<TagsBean>() {
        @Override
        public TagsBean createFromParcel(Parcel in) {
            return new TagsBean(in);
        }

        @Override
        public TagsBean[] newArray(int size) {
            return new TagsBean[size];
        }
    };

    /**
     * One tag: its text.
     */
    public static class PosTag implements Parcelable {

        private String text;

        public PosTag() {
        }

        protected PosTag(Parcel in) {
            text = in.readString();
        }

        public String getText() {
            return text;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeString also writes a null text, which readString gives back as null.
            dest.writeString(text);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PosTag> CREATOR = new Creator<PosTag>() {
            @Override
            public PosTag createFromParcel(Parcel in) {
                return new PosTag(in);
            }

            @Override
            public PosTag[] newArray(int size) {
                return new PosTag[size];
            }
        };
    }
}
