/*
 * Describes one user in the link application list: profile fields plus two UI flags, one marking a
 * footer placeholder row and one tracking selection. getPortrait passes the stored value through
 * ImageUrlBuilder.wrapPortraitUrl before returning it.
 */
package com.quavatro.cyvozo.business.room.multilives.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

public class MultiLinkApplyUserEntity implements ProguardKeep {

    public String portrait;
    public String nick;
    public int gender = 3;
    public String description;
    public int id;
    public int level;
    public int slt;
    public boolean isFooter = false;//是不是footer
    public boolean isSelected = false;//是否被选中

    public MultiLinkApplyUserEntity() {
    }

    /**
     * Builds a row whose profile fields keep their defaults, with only the footer flag chosen.
     */
    public MultiLinkApplyUserEntity(boolean isFooter) {
        this.isFooter = isFooter;
    }

    public String getPortrait() {
        return ImageUrlBuilder.wrapPortraitUrl(portrait);
    }
}
