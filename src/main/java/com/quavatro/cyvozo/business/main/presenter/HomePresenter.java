package com.quavatro.cyvozo.business.main.presenter;

import com.quavatro.cyvozo.business.main.model.HallTag;
import com.quavatro.cyvozo.business.main.model.HallTagImpl;
import com.quavatro.cyvozo.business.main.ui.callback.HomeView;

/**
 * Holds the view and a HallTagImpl model; it adds no behaviour.
 */
public class HomePresenter {

    private HomeView view;
    private HallTag model = new HallTagImpl();

    public HomePresenter(HomeView view) {
        this.view = view;
    }

}
