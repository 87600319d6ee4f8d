/*
 * Chooses link-mic stream URLs. While useTestUrl is false, each method returns the caller's
 * tempLinkUrl unchanged. When it is true, the uid is appended to a fixed test base: one publish
 * base, or the publish or play base for the slot.
 */
package com.quavatro.cyvozo.business.audio.link;

/**
 * 连麦url构建器
 */
public class LinkUrlBuilder {
    /**
     * One entry per slot, indexed 0 to 3; playUrls follows the same order.
     */
    private static final String[] publishUrls = {
            "http://testgame.link.example:7788/publish/trans/demogame1/mlinks1_1/",
            "http://testgame.link.example:7788/publish/trans/demogame1/mlinks2_1/",
            "http://testgame.link.example:7788/publish/trans/demogame1/mlinks3_1/",
            "http://testgame.link.example:7788/publish/trans/demogame1/mlinks4_1/"
    };
    private static final String[] playUrls = {
            "pzsp://testgame.link.example:7788/live/ld/trans/demogame1/mlinks1_1/",
            "pzsp://testgame.link.example:7788/live/ld/trans/demogame1/mlinks2_1/",
            "pzsp://testgame.link.example:7788/live/ld/trans/demogame1/mlinks3_1/",
            "pzsp://testgame.link.example:7788/live/ld/trans/demogame1/mlinks4_1/"
    };

    /**
     * While false, the test tables are never read and callers get their own URL back.
     */
    private static boolean useTestUrl = false;

    public static String getPublishUrl(int uid, String tempLinkUrl) {
        return useTestUrl ? "http://testgame.link.example:7788/publish/trans/demogame1/mlinkm/"
                + uid : tempLinkUrl;  //根据链接规则填写，自己的上行流
    }


    /**
     * Same as the int overload, for a uid already held as a string.
     */
    public static String getPublishUrl(String uid, String tempLinkUrl) {
        return useTestUrl ? "http://testgame.link.example:7788/publish/trans/demogame1/mlinkm/"
                + uid : tempLinkUrl;
    }

    /**
     * In test mode, slot 2 with uid 42 gives the third publish entry followed by "42". A slot
     * outside 0 to 3 throws ArrayIndexOutOfBoundsException only in test mode.
     */
    public static String getSlotPublishUrl(int slot, int uid, String tempLinkUrl) {
        return useTestUrl ? publishUrls[slot] + uid : tempLinkUrl;
    }

    /**
     * 获取插槽播放地址
     */
    public static String getSlotPlayUrl(int slot, int uid, String tempLinkUrl) {
        return useTestUrl ? playUrls[slot] + uid : tempLinkUrl;
    }
}
