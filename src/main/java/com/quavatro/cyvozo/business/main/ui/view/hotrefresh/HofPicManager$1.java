/*
 * Adapts an Rx Action1 callback to HofPicManager: each emitted object is cast to an ObjectResponse
 * and passed through dispatchResponse to the manager field. That field must therefore be set
 * before call runs.
 */
package com.quavatro.cyvozo.business.main.ui.view.hotrefresh;

import com.quavatro.cyvozo.business.main.entity.HofPicList;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.functions.Action1;

class HofPicManager$1 implements Action1 {
    HofPicManager manager;

    @Override
    public void call(Object obj) {
        onResponse((ObjectResponse) obj);
    }

    public void onResponse(ObjectResponse<HofPicList> rspInkeDefault) {
        HofPicManager.dispatchResponse(this.manager, rspInkeDefault);
    }
}
