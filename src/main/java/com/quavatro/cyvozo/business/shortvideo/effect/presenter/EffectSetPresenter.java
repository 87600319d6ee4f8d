/*
 * Fetches one category's effect set for an EffectSetView. It takes the set from EffectDataCenter
 * when one is returned for the id, and otherwise loads it by category id with the view's loading
 * indicator shown until the callback arrives; a failure only hides the indicator.
 */
package com.quavatro.cyvozo.business.shortvideo.effect.presenter;

import com.quavatro.cyvozo.business.shortvideo.effect.EffectDataCenter;
import com.quavatro.cyvozo.business.shortvideo.effect.view.EffectSetView;
import com.quavatro.cyvozo.business.shortvideo.entity.EffectSetEntity;

public class EffectSetPresenter {
    private EffectSetView view;

    public EffectSetPresenter(EffectSetView view) {
        this.view = view;
    }

    public void loadEffectSet(String categoryId) {
        EffectSetEntity effectSetEntity = EffectDataCenter.getInstance().getEffectSet(categoryId);
        // Only null counts as missing, so a returned set whose effect list is empty goes straight
        // to the view without a request.
        if (effectSetEntity != null) {
            view.setEffectCategory(effectSetEntity);
            view.hideLoading();
        } else {
            view.showLoading();
            EffectDataCenter.getInstance().loadEffectSetByCategory(categoryId, new EffectDataCenter.EffectCallback<EffectSetEntity>() {
                @Override
                public void onSuccess(EffectSetEntity data) {
                    view.setEffectCategory(data);
                    view.hideLoading();
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    // No set is passed on failure, so the view keeps the pages it built earlier,
                    // if any.
                    view.hideLoading();
                }
            });
        }
    }
}
