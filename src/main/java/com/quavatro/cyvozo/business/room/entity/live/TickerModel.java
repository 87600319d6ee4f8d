/*
 * Serializable ticker entry with a link, an image, a deeplink and two stats strings.
 */
package com.quavatro.cyvozo.business.room.entity.live;

import java.io.Serializable;

public class TickerModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public String link;
    public String image;
    public String deeplink_url;
    public String link_stats;
    public String image_stats;

    /**
     * Prints only link and image; deeplink_url and both stats fields are left out.
     */
    @Override
    public String toString() {
        return "TickerModel [link=" + link + ", image=" + image + "]";
    }
}
