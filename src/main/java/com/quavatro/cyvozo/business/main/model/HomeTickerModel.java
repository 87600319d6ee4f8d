/*
 * Declares ticker loading as Rx Observables, once without a key and once with a string key.
 */
package com.quavatro.cyvozo.business.main.model;

import com.quavatro.cyvozo.business.room.entity.live.TickerModel;

import java.util.ArrayList;

import rx.Observable;

public interface HomeTickerModel {
    Observable<ArrayList<TickerModel>> getTickers();

    Observable<ArrayList<TickerModel>> getTickers(String key);
}
