/*
 * Builds the two gift-package HTTP requests. Each method creates a fresh param object and an
 * ObjectResponse typed to the expected model class, which the requester uses to parse the reply,
 * then hands both to the HttpRequester obtained with the application context. The info query is
 * sent as GET and the diamond claim as POST. Neither passes a callback, so the returned Observable
 * is the caller's only handle on the result.
 */
package com.quavatro.cyvozo.business.user.account.model.manager;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.user.account.entity.MyGiftPackageGetModel;
import com.quavatro.cyvozo.business.user.account.entity.MyGiftPackageInfoModel;
import com.quavatro.cyvozo.business.user.account.model.req.GetGiftPackageDiamondsParam;
import com.quavatro.cyvozo.business.user.account.model.req.ReqGiftPackageInfosParam;
import com.quavatro.cyvozo.network.http.HttpRequester;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class MyGiftPackageNetManager {

    public static Observable<ObjectResponse<MyGiftPackageInfoModel>> reqPackageInfo() {
        ReqGiftPackageInfosParam param = new ReqGiftPackageInfosParam();
        ObjectResponse<MyGiftPackageInfoModel> rspInkeDefault = new ObjectResponse(MyGiftPackageInfoModel.class);
        return HttpRequester.getInstance(ResourceUtils.getContext()).requestGet(param, rspInkeDefault, null, (byte) 0);
    }

    public static Observable<ObjectResponse<MyGiftPackageGetModel>> getGiftPackageDiamonds(int gift_id) {
        GetGiftPackageDiamondsParam param = new GetGiftPackageDiamondsParam();
        // The gift id goes into the param's type field, not a field named after an id.
        param.type = gift_id;
        ObjectResponse<MyGiftPackageGetModel> rspInkeDefault = new ObjectResponse(MyGiftPackageGetModel.class);
        return HttpRequester.getInstance(ResourceUtils.getContext()).requestPost(param, rspInkeDefault, null, (byte) 0);
    }
}
