/*
 * Lets an effect picker report a chosen effect, read the effect list and current index, and add an
 * effect.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.listener;

import com.quavatro.cyvozo.business.shortvideo.entity.EffectEntity;

import java.util.List;

public interface EffectSelectListener {
    void onEffectSelected(EffectEntity effectEntity);

    List<EffectEntity> getEffects();

    int getCurrentIndex();

    void addEffect(EffectEntity effectEntity);
}
