/*
 * Declares the change-type API, fetching the types for a cuid and switching to one by name as
 * RxJava Observables, plus a callback for the loaded type list.
 */
package com.quavatro.cyvozo.business.audio.makefriend.contract;

import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendChangeTypeModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import rx.Observable;

public interface ChangeTypeContract {

    interface ChangeTypeApi{

        Observable<MakeFriendChangeTypeModel> getChangeTypes(String cuid);

        Observable<BaseModel> changeType(String cuid, String name);
    }

    interface ChangeTypeCallback
    {
        void onChangeTypeLoaded(MakeFriendChangeTypeModel model);
    }
}
