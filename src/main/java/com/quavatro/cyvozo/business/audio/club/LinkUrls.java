/*
 * Chooses the stream address for a link seat: either the caller's url or a fixed per-seat address
 * followed by the user id.
 */
package com.quavatro.cyvozo.business.audio.club;

public class LinkUrls {
    private static boolean useDirectUrl = true;
    private static final String[] httpUrls = new String[]{
            "http://testgame.link.app.example:7788/publish/trans/demogame1/mlinks1_1/",
            "http://testgame.link.app.example:7788/publish/trans/demogame1/mlinks2_1/",
            "http://testgame.link.app.example:7788/publish/trans/demogame1/mlinks3_1/",
            "http://testgame.link.app.example:7788/publish/trans/demogame1/mlinks4_1/"
    };
    private static final String[] pzspUrls = new String[]{
            "pzsp://testgame.link.app.example:7788/live/ld/trans/demogame1/mlinks1_1/",
            "pzsp://testgame.link.app.example:7788/live/ld/trans/demogame1/mlinks2_1/",
            "pzsp://testgame.link.app.example:7788/live/ld/trans/demogame1/mlinks3_1/",
            "pzsp://testgame.link.app.example:7788/live/ld/trans/demogame1/mlinks4_1/"
    };

    /**
     * While useDirectUrl keeps its initial true value, url is returned as given. Otherwise slot
     * indexes the four-entry pzspUrls table, so it must be 0 to 3, and uid is appended in decimal.
     */
    public static String resolveUrl(int slot, int uid, String url) {
        if (!useDirectUrl) {
            return pzspUrls[slot]+uid;
        }

        return url;
    }

}
