/*
 * Persists effect categories as one list in the default Pickle store under a fixed key, reading
 * the whole list and writing it back on each save.
 */
package com.quavatro.cyvozo.business.shortvideo.model.effect;

import com.google.gson.reflect.TypeToken;
import com.quavatro.cyvozo.business.shortvideo.entity.EffectCategoryEntity;
import com.quavatro.cyvozo.mechanism.config.Pickles;

import java.util.ArrayList;
import java.util.List;

public class EffectCategoryCache implements EffectCategoryStore {
    @Override
    public void saveCategory(EffectCategoryEntity c) {
        // Categories that are null or lack a category_id are ignored.
        if (c != null && c.category_id != null) {
            List<EffectCategoryEntity> effectCats = getCategories();
            if (effectCats == null) {
                effectCats = new ArrayList();
            }
            // re-adding moves the category to the end of the list
            if (effectCats.contains(c)) {
                // contains and remove go through EffectCategoryEntity equals, so the stored copy
                // is replaced by the argument.
                effectCats.remove(c);
            }
            effectCats.add(c);
            Pickles.getDefaultPickle().put("EFFECT_CATEGORY_BACKUP_PICKLE_KEY", effectCats);
        }
    }

    @Override
    public List<EffectCategoryEntity> getCategories() {
        return (List) Pickles.getDefaultPickle().get("EFFECT_CATEGORY_BACKUP_PICKLE_KEY", new TypeToken<List<EffectCategoryEntity>>() {
        }.getType());
    }
}
