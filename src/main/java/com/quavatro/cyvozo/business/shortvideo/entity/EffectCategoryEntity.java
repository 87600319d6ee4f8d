/*
 * Describes one effect category; equality and hashing depend on category_id alone, so icon, name
 * and selection state do not affect set or map lookups.
 */
package com.quavatro.cyvozo.business.shortvideo.entity;

import java.io.Serializable;

public class EffectCategoryEntity implements Serializable {
    public String icon;
    public String update_time;
    public String category_id;
    public String category_name;
    public boolean isSelected = false;

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        EffectCategoryEntity that = (EffectCategoryEntity) o;

        // A null category_id makes every comparison false except the identity check above.
        return category_id != null ? category_id.equals(that.category_id) : false;

    }

    @Override
    public int hashCode() {
        return category_id != null ? category_id.hashCode() : 0;
    }
}
