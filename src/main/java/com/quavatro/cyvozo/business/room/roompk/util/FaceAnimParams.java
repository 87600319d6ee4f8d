/*
 * Immutable holder of face animation data plus uid, live id, liver id and opponent id, filled
 * through FaceAnimParamsBuilder. Callers chain the builder's setters and then call build(), which
 * passes the builder to a constructor that copies every field into final fields. Because that
 * constructor is package-private, code outside this package has to use the builder.
 */
package com.quavatro.cyvozo.business.room.roompk.util;

import com.quavatro.cyvozo.business.room.roompk.entity.FaceAnimEntity;

/**
 * Face animation param object
 */

public class FaceAnimParams {
    private final FaceAnimEntity.FaceAnimData animData;
    private final int uid;
    private final String liveId;
    private final int liverId;
    private final int opponentId;

    /**
     * Values are copied at build time, so later setter calls on the same builder leave objects
     * already built unchanged, but the animData object itself is shared rather than copied.
     */
    FaceAnimParams(FaceAnimParamsBuilder builder) {
        this.animData = builder.animData;
        this.uid = builder.uid;
        this.liveId = builder.liveId;
        this.liverId = builder.liverId;
        this.opponentId = builder.opponentId;
    }

    public FaceAnimEntity.FaceAnimData getAnimData() {
        return animData;
    }

    public int getUid() {
        return uid;
    }

    public String getLiveId() {
        return liveId;
    }

    public int getLiverId() {
        return liverId;
    }

    public int getOpponentId() {
        return opponentId;
    }

    /**
     * Unset fields keep Java defaults, which are 0 for the ids and null for animData and liveId,
     * and build() checks nothing.
     */
    public static class FaceAnimParamsBuilder {
        private FaceAnimEntity.FaceAnimData animData;
        private int uid;
        private String liveId;
        private int liverId;
        private int opponentId;

        public FaceAnimParamsBuilder setAnimData(FaceAnimEntity.FaceAnimData animData) {
            this.animData = animData;
            return this;
        }

        public FaceAnimParamsBuilder setUid(int uid) {
            this.uid = uid;
            return this;
        }

        public FaceAnimParamsBuilder setLiveId(String liveid) {
            this.liveId = liveid;
            return this;
        }

        public FaceAnimParamsBuilder setLiverId(int liver_id) {
            this.liverId = liver_id;
            return this;
        }

        public FaceAnimParamsBuilder setOpponentId(int opponentId) {
            this.opponentId = opponentId;
            return this;
        }

        public FaceAnimParams build() {
            return new FaceAnimParams(this);
        }
    }
}
