package com.quavatro.cyvozo.business.room.share.record;

/**
 * A screen recording of the room to share: the blurred cover and the mp4 made of it.
 */
public class RecordShareEntity {
    public String blurCoverPath;
    public String mp4Path;
}
