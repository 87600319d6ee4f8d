/*
 * Holds an image and a link. Equality and hash code depend only on image, so two cells with the
 * same image but different links count as duplicates.
 */
package com.quavatro.cyvozo.business.main.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class HofPicCell extends BaseModel {

    private static final long serialVersionUID = 1L;

    public String image;
    public String link;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HofPicCell)) return false;

        HofPicCell hofPicCell = (HofPicCell) o;

        // image must not be null on this object, or this call throws.
        return image.equals(hofPicCell.image);

    }

    @Override
    public int hashCode() {
        return image.hashCode();
    }
}
