package com.quavatro.cyvozo.business.room.entity;

/**
 * What the room share sends: "live" for the room, "record" for a screen recording, "hq" for the
 * high-quality picture; the share handlers report it.
 */
public class RoomRecordShareTypeModel {

    private static final RoomRecordShareTypeModel INSTANCE = new RoomRecordShareTypeModel();

    private String shareType = "live";

    public static RoomRecordShareTypeModel getInstance() {
        return INSTANCE;
    }

    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }
}
