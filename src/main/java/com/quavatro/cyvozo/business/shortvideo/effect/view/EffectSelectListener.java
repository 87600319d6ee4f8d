/*
 * Receives effect events from a category grid, with the effect, its category and that category's
 * pager position; a selection and a click are reported separately.
 */
package com.quavatro.cyvozo.business.shortvideo.effect.view;

import com.quavatro.cyvozo.business.shortvideo.entity.EffectCategoryEntity;
import com.quavatro.cyvozo.business.shortvideo.entity.EffectEntity;

public interface EffectSelectListener {
    void onEffectSelected(EffectEntity model, EffectCategoryEntity categoryEntity, int categoryPosition);

    void onEffectClicked(EffectEntity model, EffectCategoryEntity categoryEntity, int categoryPosition);
}
