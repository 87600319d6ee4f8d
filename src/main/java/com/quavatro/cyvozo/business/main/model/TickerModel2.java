package com.quavatro.cyvozo.business.main.model;

import com.quavatro.cyvozo.business.room.entity.live.TickerModel;

import java.util.ArrayList;

import rx.Observable;

/**
 * Where the hall's tickers come from: the general list, or the list of one tab.
 */
public interface TickerModel2 {
    Observable<ArrayList<TickerModel>> getTickers();

    Observable<ArrayList<TickerModel>> getTickers(String tabKey);
}
