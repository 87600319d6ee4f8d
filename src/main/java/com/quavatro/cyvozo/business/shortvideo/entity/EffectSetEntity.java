/*
 * Groups the effects of one category; equality and hashing use category_id only, so effect_list
 * contents are ignored.
 */
package com.quavatro.cyvozo.business.shortvideo.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class EffectSetEntity implements Serializable {
    public String category_id;
    public ArrayList<EffectEntity> effect_list;

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        EffectSetEntity that = (EffectSetEntity) o;
        if(category_id!=null)
            return category_id.equals(that.category_id);
        // A null category_id compares unequal to every other instance, including one that also has
        // a null id.
        return false;
    }

    @Override
    public int hashCode() {
        return category_id == null?0:category_id.hashCode();
    }
}
