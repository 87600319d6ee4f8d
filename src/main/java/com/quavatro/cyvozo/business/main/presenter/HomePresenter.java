package com.quavatro.cyvozo.business.main.presenter;

import com.quavatro.cyvozo.business.main.model.HallTag;
import com.quavatro.cyvozo.business.main.model.HallTagImpl;
import com.quavatro.cyvozo.business.main.model.SessionCommentModel;
import com.quavatro.cyvozo.business.main.model.SessionCommentModelImpl;
import com.quavatro.cyvozo.business.main.ui.callback.HomeView;

/**
 * Holds the view and a HallTagImpl model, and asks for the login session to be checked again.
 */
public class HomePresenter {

    private HomeView view;
    private HallTag model = new HallTagImpl();
    private SessionCommentModel sessionModel = new SessionCommentModelImpl();

    public HomePresenter(HomeView view) {
        this.view = view;
    }

    /**
     * Checks the session once its stored expiry has passed; the result is not awaited here.
     */
    public void recheckSession() {
        sessionModel.checkSession(null);
    }
}
