/*
 * Callbacks that EffectSetPresenter uses to toggle a loading indicator and hand over one
 * category's effect set.
 */
package com.quavatro.cyvozo.business.shortvideo.effect.view;

import com.quavatro.cyvozo.business.shortvideo.entity.EffectSetEntity;

/**
 * 特效 设置(子)
 */
public interface EffectSetView {
    void showLoading();

    void hideLoading();

    void setEffectCategory(EffectSetEntity effectSetEntity);
}
