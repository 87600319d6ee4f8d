/*
 * Forwards tip changes to the attached RoomPKTipView: updateTip shows the given text and
 * dismissTip hides the view with View.GONE. Both do nothing until attachTipView has been called.
 */
package com.quavatro.cyvozo.business.room.roompk.presenter;

import android.view.View;

import com.quavatro.cyvozo.business.room.roompk.contract.TipContract;
import com.quavatro.cyvozo.business.room.roompk.ui.RoomPKTipView;

public class RoomPKTipPresenter implements TipContract.TipPresenter {

    private TipContract.TipView view;

    @Override
    public void attachTipView(RoomPKTipView pk_tip_view) {
        view = pk_tip_view;
    }

    @Override
    public void updateTip(String rank) {
        if(view != null){
            view.showTip(rank);
        }
    }

    @Override
    public void dismissTip() {
        if(view != null){
            view.setTipVisibility(View.GONE);
        }
    }
}
