/*
 * Declares reading the full list of saved effect categories and saving a single one.
 */
package com.quavatro.cyvozo.business.shortvideo.model.effect;

import com.quavatro.cyvozo.business.shortvideo.entity.EffectCategoryEntity;

import java.util.List;

public interface EffectCategoryStore {
    List<EffectCategoryEntity> getCategories();

    void saveCategory(EffectCategoryEntity effectCategoryEntity);
}
