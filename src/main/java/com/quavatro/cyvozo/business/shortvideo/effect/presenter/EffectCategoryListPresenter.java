/*
 * Loads the effect category list for an EffectCategoryListView. It takes the list held by the
 * shared EffectDataCenter instance when that list is non-empty, and otherwise requests it
 * asynchronously. The view's loading indicator is shown only while that request runs and is hidden
 * on both success and failure.
 */
package com.quavatro.cyvozo.business.shortvideo.effect.presenter;

import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.shortvideo.effect.EffectDataCenter;
import com.quavatro.cyvozo.business.shortvideo.effect.view.EffectCategoryListView;
import com.quavatro.cyvozo.business.shortvideo.entity.EffectCategoryEntity;

import java.util.List;

public class EffectCategoryListPresenter {
    private EffectCategoryListView view;

    public EffectCategoryListPresenter(EffectCategoryListView view) {
        this.view = view;
    }

    public void loadCategories() {
        List<EffectCategoryEntity> effectCategoryEntities = EffectDataCenter.getInstance().getCategoryList();
        // A held list that is null or empty is handled the same way, so either case starts a new
        // load on each call.
        if (!CollectionUtils.isEmpty(effectCategoryEntities)) {
            view.setEffectCategory(effectCategoryEntities);
            view.hideLoading();
        } else {
            view.showLoading();
            EffectDataCenter.getInstance().loadEffectCategories(new EffectDataCenter.EffectCallback<List<EffectCategoryEntity>>() {
                @Override
                public void onSuccess(List<EffectCategoryEntity> data) {
                    view.setEffectCategory(data);
                    view.hideLoading();
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    // On failure the view receives no list and keeps whatever categories it
                    // already shows; the error code and message are dropped.
                    view.hideLoading();
                }
            });
        }
    }
}
