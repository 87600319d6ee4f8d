/*
 * Links the account info screen's AccountInfoCallback, held weakly, to a MyViewModelImpl that is
 * constructed with this presenter. onStart, onResume and onPause do nothing, destroy releases the
 * model, and getView returns null after the view is collected.
 */
package com.quavatro.cyvozo.business.user.account.presenter;

import com.quavatro.cyvozo.business.user.account.model.MyViewModelImpl;
import com.quavatro.cyvozo.business.user.account.ui.view.AccountInfoCallback;
import com.quavatro.cyvozo.business.room.roompk.presenter.BasePresenter;

import java.lang.ref.WeakReference;

public class MyPresenter extends BasePresenter {
    private static final String TAG = MyPresenter.class.getSimpleName();

    private WeakReference<AccountInfoCallback> viewRef;

    private MyViewModelImpl model;

    public MyPresenter(AccountInfoCallback IMyView) {
        this.viewRef = new WeakReference(IMyView);
        this.model = new MyViewModelImpl(this);
    }

    public AccountInfoCallback getView() {
        return (this.viewRef == null || this.viewRef.get() == null) ? null : this.viewRef.get();
    }

    public MyViewModelImpl getModel() {
        return this.model;
    }

    public void onStart() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void destroy() {
        model.release();
    }

}
