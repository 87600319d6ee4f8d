/*
 * Describes one downloadable effect item with its download metadata and local UI state. Identity
 * rests on id alone: equals and hashCode compare only id, isNoEffect marks the sentinel entry
 * whose id is NO_EFFECT_ID, and isValid requires id, md5 and url to be non-empty.
 */
package com.quavatro.cyvozo.business.shortvideo.entity;

import com.quavatro.cyvozo.base.utils.text.StringUtils;

import java.io.Serializable;

public class EffectEntity implements Serializable {

    public static final int EFFECT_TYPE_MUSIC = 1;
    /**
     * TYPE_WORDS has the same value 1 as EFFECT_TYPE_MUSIC, so the two constants cannot be told
     * apart by value.
     */
    public static final int TYPE_WORDS = 1;
    public static final int TYPE_STICKER = 2;
    public static final int TYPE_EFFECT = 3;
    public static final String NO_EFFECT_ID = "no_effect";
    public String md5;
    public String id;
    public String icon;
    public String url;
    public String gif_url;
    public String words_name;
    public String effect_name;
    public String key = "";
    public int pos = 0;
    public boolean isSelected = false;
    public boolean isDownLoading = false;
    public int type = 0;
    public int resources = -1;
    public boolean isLocalDrawable = false;
    public int effect_type;
    
    public boolean isNoEffect()
    {
        // Calling equals on the constant handles a null id by returning false.
        return NO_EFFECT_ID.equals(id);
    }


    @Override
    public String toString() {
        return "EffectEntity{" +
                "url='" + url + '\'' +
                ", icon='" + icon + '\'' +
                ", id='" + id + '\'' +
                ", md5='" + md5 + '\'' +
                '}';
    }

    public boolean isValid()
    {
        return !StringUtils.isEmpty(id) && !StringUtils.isEmpty(md5) && !StringUtils.isEmpty(url);
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EffectEntity that = (EffectEntity) o;

        // Two entities with null ids are equal here, unlike EffectCategoryEntity where a null id
        // never matches another instance.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
