/*
 * Adapts PackersRepository to PackersContract: the constructor stores the from value in netParam,
 * and fetchPackersList passes the parameter it receives to the shared repository.
 */
package com.cyvozo.gift.giftwall.delegate.model.manager.packers;

import com.cyvozo.gift.giftwall.delegate.PackersContract;
import com.cyvozo.gift.giftwall.delegate.model.PackersListModel;

import rx.Observable;

public class PackersNetDataSource implements PackersContract.PackersModelApi {

    public PackersParam netParam;

    public PackersNetDataSource(int from) {
        netParam = new PackersParam(from);
    }

    @Override
    public Observable<PackersListModel> fetchPackersList(PackersParam packersWallNetParam) {
        return PackersRepository.getInstance().fetchPackersList(packersWallNetParam);
    }
}
