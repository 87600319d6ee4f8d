/*
 * Pairs a UserProfileView with an EditHomePageModel that is built with this presenter. getView
 * returns null once the weakly held view has been collected, so callers must null-check it.
 */
package com.quavatro.cyvozo.business.user.account.presenter;

import com.quavatro.cyvozo.business.user.account.model.EditHomePageModel;
import com.quavatro.cyvozo.business.user.account.ui.UserProfileView;

import java.lang.ref.WeakReference;

public class EditHomePagePresenter {

    private WeakReference<UserProfileView> view;

    private EditHomePageModel model;

    public EditHomePagePresenter(UserProfileView view) {
        this.view = new WeakReference(view);
        this.model = new EditHomePageModel(this);
    }

    public UserProfileView getView() {
        return (this.view == null || this.view.get() == null) ? null : this.view.get();
    }

    public EditHomePageModel getModel() {
        return this.model;
    }
}
