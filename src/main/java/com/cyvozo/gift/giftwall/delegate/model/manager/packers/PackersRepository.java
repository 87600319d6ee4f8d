/*
 * Single process-wide entry point for the bag list: it calls PackersNetManager with the param's
 * from value and unwraps the response. Creation uses double-checked locking on a volatile field.
 */
package com.cyvozo.gift.giftwall.delegate.model.manager.packers;

import com.cyvozo.gift.giftwall.delegate.model.PackersListModel;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.functions.Func1;
import rx.Observable;

public final class PackersRepository {

    private static volatile PackersRepository instance = null;

    private PackersRepository() {
    }

    public static PackersRepository getInstance() {
        if (instance == null) {
            synchronized (PackersRepository.class) {
                if (instance == null) {
                    instance = new PackersRepository();
                }
            }
        }
        return instance;
    }

    public Observable<PackersListModel> fetchPackersList(PackersParam packersWallNetParam) {
        return PackersNetManager.fetchPackersList(packersWallNetParam.getFrom())
                .map(new Func1<BeanResponse<PackersListModel>, PackersListModel>() {

                    @Override
                    public PackersListModel call(BeanResponse<PackersListModel> response) {
                        // A failed response maps to null rather than to an error, which RxJava 1
                        // allows, so subscribers must check for null data.
                        return response.success ? response.getData() : null;
                    }
                });
    }

}
