/*
 * Maps gift wall mode strings to numeric type codes and to source names for reporting, and checks
 * whether a millisecond timestamp is at least one whole day old.
 */
package com.cyvozo.gift.giftwall.config;

public class GiftWallTypes {

    public static boolean enabled = true;

    /**
     * Unknown or null modes fall through to 0, the same code as the room modes. Matching is
     * case-sensitive, so the two GIFT_WALL_GAME_LIVERECORD modes match only in upper case.
     */
    public static int getTypeCode(String mode) {
        int type = 0;
        if ("gift_wall_room".equals(mode))
            type = 0;
        else if ("gift_wall_room_land".equals(mode))
            type = 0;
        else if ("gift_wall_short_video".equals(mode))
            type = 1;
        else if ("gift_wall_game".equals(mode))
            type = 2;
        else if ("gift_wall_multi_room".equals(mode))
            type = 5;
        else if ("gift_wall_social_game".equals(mode))
            type = 9;
        else if ("gift_wall_chat".equals(mode))
            type = 20;
        else if ("gift_wall_liverecord".equals(mode))
            type = 21;
        else if ("gift_wall_game_land".equals(mode))
            type = 30;
        else if ("GIFT_WALL_GAME_LIVERECORD".equals(mode))
            type = 31;
        else if ("GIFT_WALL_GAME_LIVERECORD_LAND".equals(mode))
            type = 32;
        else if ("gift_wall_audio".equals(mode))
            type = 10;
        else if ("gift_wall_audio_record".equals(mode))
            type = 11;
        else if ("gift_wall_newbie_room".equals(mode))
            type = 12;
        return type;
    }

    /**
     * 根据礼物墙类型返回来源名称
     */
    public static String getSourceName(String mode) {
        // Unknown or null modes give "none". Only the social game mode is matched ignoring case,
        // and the rest must match exactly.
        String type = "none";
        if ("gift_wall_room".equals(mode))
            type = "live";
        else if ("gift_wall_room_land".equals(mode))
            type = "live";
        else if ("gift_wall_multi_room".equals(mode))
            type = "mlive";
        else if ("gift_wall_liverecord".equals(mode))
            type = "record";
        else if ("gift_wall_chat".equals(mode))
            type = "mess";
        else if ("gift_wall_game".equals(mode))
            type = "game";
        else if ("gift_wall_game_land".equals(mode))
            type = "game_landscape";
        else if ("GIFT_WALL_GAME_LIVERECORD".equals(mode))
            type = "game_record";
        else if ("GIFT_WALL_GAME_LIVERECORD_LAND".equals(mode))
            type = "game_record_landscape";
        else if ("gift_wall_short_video".equals(mode))
            type = "feed";
        else if ("gift_wall_audio".equals(mode))
            type = "radio";
        else if ("gift_wall_social_game".equalsIgnoreCase(mode))
            type = "live_pk_game";
        else if ("gift_wall_audio_record".equals(mode))
            type = "radio_record";
        else if ("gift_wall_newbie_room".equals(mode))
            type = "newbie";
        return type;
    }

    /**
     * Uses integer division by 86400000 ms, so a gap of 23 h 59 min gives 0 days and false, while
     * 24 h gives true. A lastTime in the future makes the difference negative, so the result is
     * false.
     */
    public static boolean isOverOneDay(long lastTime) {
        boolean isOverOneDay;
        long currentTime = System.currentTimeMillis();
        long dateDiff;
        dateDiff = (currentTime - lastTime);
        long diffDays = dateDiff / (1000 * 24 * 60 * 60);
        isOverOneDay = (diffDays >= 1);
        return isOverOneDay;
    }

}
