/*
 * Relays the presenter calls to the model. fetchExpBar hands the fetched data to the view's
 * showExp, together with the model's current total exp. The lifecycle methods have empty bodies.
 */
package com.cyvozo.gift.giftwall.top.expbar;

import com.cyvozo.gift.floating.packet.ResultCallback;

public class ExpBarPresenterImpl implements ExpBarContract.ExpBarPresenter {

    private ExpBarContract.ExpBarView view;
    private ExpBarContract.ExpBarModel model;

    public ExpBarPresenterImpl(ExpBarContract.ExpBarView mExpBarView, ExpBarContract.ExpBarModel mExpBarModel) {
        this.view = mExpBarView;
        this.model = mExpBarModel;
    }

    @Override
    public void stop() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void release() {

    }

    @Override
    public void fetchExpBar(String giftWallType) {
        model.fetchExpBar(new ResultCallback<ExpModel>() {

            @Override
            public void onResult(ExpModel expModel, int errorCode) {
                // The error code is ignored, and a null ExpModel is passed on, which showExp
                // treats as a no-op. The total exp is read when the result arrives, not when the
                // request was made.
                view.showExp(expModel, model.getTotalExp());
            }
        }, giftWallType);
    }

    @Override
    public void setExpModel(ExpModel expModel) {
        model.setExpModel(expModel);
    }

    @Override
    public ExpModel getExpModel() {
        return model.getExpModel();
    }

    @Override
    public int getTotalExp() {
        return model.getTotalExp();
    }

    @Override
    public void setTotalExp(int exp) {
        model.setTotalExp(exp);
    }


}
