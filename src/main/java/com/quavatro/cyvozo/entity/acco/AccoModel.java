/*
 * Serializable accompaniment record whose identity rests only on its track: equals and hashCode
 * both use track.id when a track is present.
 */
package com.quavatro.cyvozo.entity.acco;

import java.io.Serializable;

/**
 * 伴奏
 */
public class AccoModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int match;
    public long createTime;

    public AccoTrackModel track;

    @Override
    public String toString() {
        return "AccoModel [match=" + match + ", createTime=" + createTime + ", track=" + track + "]";
    }


    /**
     * Two models are equal only when both have a non-null track with the same id, so match and
     * createTime never take part; if either track is null, only the same instance counts as equal.
     */
    @Override
    public boolean equals(Object o) {

        if (o == this) {
            return true;
        }
        if (!(o instanceof AccoModel)) {
            return false;
        }

        AccoModel m = (AccoModel) o;
        if ((m.track != null) && (track != null)) {
            return m.track.id == track.id;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Hashing by track.id keeps equal models in the same bucket; without a track it falls back
        // to identity hashing, which matches equals accepting only the same instance then.
        if (track != null) {
            return track.id;
        } else {
            return super.hashCode();
        }
    }


}
