/*
 * Static pass-through to MyGiftPackageNetManager that returns its Observables unchanged, so
 * callers never build request params or response holders themselves.
 */
package com.quavatro.cyvozo.business.user.account.model.manager;

import com.quavatro.cyvozo.business.user.account.entity.MyGiftPackageGetModel;
import com.quavatro.cyvozo.business.user.account.entity.MyGiftPackageInfoModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class MyGiftPackageDataManager {

    public static Observable<ObjectResponse<MyGiftPackageInfoModel>> reqPackageInfo() {
        return MyGiftPackageNetManager.reqPackageInfo();
    }

    /**
     * gift_id is forwarded as is; the net layer sends it in the param's type field.
     */
    public static Observable<ObjectResponse<MyGiftPackageGetModel>> getGiftPackageDiamonds(int gift_id) {
        return MyGiftPackageNetManager.getGiftPackageDiamonds(gift_id);
    }

}
