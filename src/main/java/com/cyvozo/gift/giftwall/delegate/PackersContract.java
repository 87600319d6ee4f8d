/*
 * Pairs the bag (packers) presenter, which adds nothing beyond PresenterLifecycle, with the model
 * call that turns a PackersParam into an observable packers list.
 */
package com.cyvozo.gift.giftwall.delegate;

import com.cyvozo.gift.base.PresenterLifecycle;
import com.cyvozo.gift.giftwall.delegate.model.PackersListModel;
import com.cyvozo.gift.giftwall.delegate.model.manager.packers.PackersParam;

import rx.Observable;

public interface PackersContract {
    interface Presenter extends PresenterLifecycle {

    }

    interface PackersModelApi {

        Observable<PackersListModel> fetchPackersList(PackersParam packersParam);
    }
}
