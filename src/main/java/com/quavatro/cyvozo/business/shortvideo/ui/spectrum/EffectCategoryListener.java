/*
 * Single-method listener that receives the selected effect category entity.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.spectrum;

import com.quavatro.cyvozo.business.shortvideo.entity.EffectCategoryEntity;

public interface EffectCategoryListener
{
    void onCategorySelected(EffectCategoryEntity bean);
}
