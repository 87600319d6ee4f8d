package com.cyvozo.gift.spine.model;

/**
 * A gift resource's download: type and resourceType tell the engine (spine, SVGA, face),
 * url or zipUrl the zip to fetch, md5 its checksum, giftType the folder it unpacks into.
 */
public class GiftExtraModel extends BaseGiftExtraModel {
    public int resourceType;
    public int giftType;
    public String url;
}
