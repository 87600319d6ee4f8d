/*
 * Data holder for one user in the link apply list, with flags marking list-footer rows and
 * selection; reading the portrait goes through the image proxy.
 */
package com.quavatro.cyvozo.business.audio.club.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

public class LinkApplyUserEntity implements ProguardKeep {
    public String nick;
    public int id;
    public String portrait;
    public int level;
    public int slt;
    public String description;

    public int gender = 3;
    public boolean isFooter = false; // 默认不是footer
    public boolean isSelected = false;


    public LinkApplyUserEntity() {
    }

    public LinkApplyUserEntity(boolean isFooter) {
        this.isFooter = isFooter;
    }

    /**
     * Returns the stored portrait rewritten by ImageUrlBuilder.toProxyUrl, not the raw field.
     */
    public String getPortrait() {
        return ImageUrlBuilder.toProxyUrl(portrait);
    }
}
