/*
 * Presenter that requests near-official data, reduces the response to its first entry, and hands
 * that entry to NearOfficialView on the main thread. Each call to loadNearOfficial starts a new
 * request.
 */
package com.quavatro.cyvozo.business.main.presenter;

import com.quavatro.cyvozo.business.main.entity.NearOfficialResponseModel;
import com.quavatro.cyvozo.business.main.model.NearOfficialModel;
import com.quavatro.cyvozo.business.main.model.NearOfficialDataSourceImpl;
import com.quavatro.cyvozo.business.main.ui.listener.NearOfficialView;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NearOfficialPresenter {
    private NearOfficialModel model;
    private NearOfficialView view;

    public NearOfficialPresenter(NearOfficialView view) {
        this.view = view;
        this.model = new NearOfficialDataSourceImpl();
    }

    public void loadNearOfficial(int where) {
        // Because subscribeOn(io) applies upstream, this map runs on an io thread.
        this.model.getNearOfficial(where).map(new Func1<Object, NearOfficialResponseModel.NearOfficialData>() {
            public NearOfficialResponseModel.NearOfficialData extractData(ObjectResponse<NearOfficialResponseModel> inkeDefault) {
                NearOfficialResponseModel.NearOfficialData data = null;
                // Null comes back for a failed response, a missing body or list, an empty list, or
                // a null first element. Example: a successful response with an empty data list
                // gives null.
                if (inkeDefault != null && inkeDefault.isSuccess() && inkeDefault.getData() != null) {
                    NearOfficialResponseModel resultEntity = inkeDefault.getData();
                    // The size check comes before get(0), so an empty list cannot throw
                    // IndexOutOfBoundsException.
                    if (resultEntity.data != null && resultEntity.data.size() >= 1 && resultEntity.data.get(0) != null) {
                        data = inkeDefault.getData().data.get(0);
                    }
                }

                return data;
            }

            @Override
            public NearOfficialResponseModel.NearOfficialData call(Object o) {
                return extractData((ObjectResponse<NearOfficialResponseModel>) o);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber("NearOfficialPresenter ----> reqNearOfficialData") {
                    public void deliverNearOfficial(NearOfficialResponseModel.NearOfficialData nearOfficialData) {
                        // A null result still reaches setNearOfficial, so the view must handle an
                        // empty result. Only a null view is skipped.
                        if (view != null) {
                            view.setNearOfficial(nearOfficialData);
                        }

                    }

                    @Override
                    public void onNext(Object o) {
                        deliverNearOfficial((NearOfficialResponseModel.NearOfficialData) o);
                    }
                });

    }
}
