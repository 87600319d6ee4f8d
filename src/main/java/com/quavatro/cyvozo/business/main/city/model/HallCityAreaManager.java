/*
 * Caches the hall city-area list in one process-wide instance. requestArea fires the GET from
 * CityTabNetManager without a callback, drops failed or empty responses and stores the data, which
 * getAreaResult then reads. getAreaResult returns null until a request has succeeded, and a later
 * failed request keeps the previous result.
 */
package com.quavatro.cyvozo.business.main.city.model;

import com.quavatro.cyvozo.business.main.model.HallAreaResultModel;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class HallCityAreaManager {
    private static HallCityAreaManager instance = null;
    private HallAreaResultModel areaResult = null;

    private HallCityAreaManager() {

    }

    public static HallCityAreaManager getInstance() {
        return instance == null ? InstanceHolder.instance : instance;
    }

    public HallAreaResultModel getAreaResult() {
        return this.areaResult;
    }

    public void requestArea() {
        // Observable.just(0) only seeds the chain; flatMap swaps it for the network Observable, so
        // the request starts when subscribe is called.
        Observable.just(Integer.valueOf(0)).flatMap(new Func1<Integer, Observable<ObjectResponse<HallAreaResultModel>>>() {
            public Observable<ObjectResponse<HallAreaResultModel>> call(Integer aVoid) {
                return CityTabNetManager.requestHallCityArea(null);
            }
        }).filter(new Func1<ObjectResponse<HallAreaResultModel>, Boolean>() {
            public Boolean call(ObjectResponse<HallAreaResultModel> rsp) {
                if (rsp == null || !rsp.success || rsp.getData() == null) {
                    return Boolean.valueOf(false);
                }
                return Boolean.valueOf(true);
            }
        }).doOnNext(new Action1<ObjectResponse<HallAreaResultModel>>() {
            public void call(ObjectResponse<HallAreaResultModel> rsp) {
                HallCityAreaManager.this.areaResult = rsp.getData();
            }
        }).subscribe(new DefaultSubscriber("HallCityAreaManager resultArea"));
    }

    /**
     * The holder class is loaded on the first getInstance call, so the JVM creates the single
     * instance lazily and only once.
     */
    private static class InstanceHolder {
        private static final HallCityAreaManager instance = new HallCityAreaManager();
    }
}
