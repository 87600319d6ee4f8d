/*
 * Declares a tip view that shows text and takes an int visibility state, and a tip presenter that
 * attaches a concrete RoomPKTipView and then updates or dismisses the tip.
 */
package com.quavatro.cyvozo.business.room.roompk.contract;

import com.quavatro.cyvozo.business.room.roompk.ui.RoomPKTipView;

/**
 * Room PK Tip View And Presenter
 */

public interface TipContract {
    public interface TipView {
        public void showTip(String text);
        public void setTipVisibility(int state);
    }

    public interface TipPresenter {
        public void attachTipView(RoomPKTipView tipView);
        public void updateTip(String text);
        public void dismissTip();
    }
}
