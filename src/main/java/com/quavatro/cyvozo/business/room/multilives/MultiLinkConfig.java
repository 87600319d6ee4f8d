/*
 * Static, writable layout settings for linked guests: the 3-column by 2-row grid gives the 6 slots
 * in maxGuests, and topMargin stays 0 until assigned.
 */
package com.quavatro.cyvozo.business.room.multilives;

/**
 * 连麦主播视频为16:9
 */
public class MultiLinkConfig {
    public static double aspectRatio = 4f / 3;

    public static int width = 1024;
    public static int height = 576;
    public static int columnCount = 3;
    public static int rowCount = 2;
    public static int maxGuests = 6;
    public static int defaultMode = 0;
    public static int scaleFactor = 2;
    public static int topMargin;
}
