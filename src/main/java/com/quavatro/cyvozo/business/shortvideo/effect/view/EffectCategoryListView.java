/*
 * Callbacks that EffectCategoryListPresenter uses to toggle a loading indicator and deliver the
 * loaded category list.
 */
package com.quavatro.cyvozo.business.shortvideo.effect.view;

import com.quavatro.cyvozo.business.shortvideo.entity.EffectCategoryEntity;

import java.util.List;

/**
 * 特效 类别（父)
 */
public interface EffectCategoryListView {
    void showLoading();
    void hideLoading();
    void setEffectCategory(List<EffectCategoryEntity> effectCategoryEntityList);
}
