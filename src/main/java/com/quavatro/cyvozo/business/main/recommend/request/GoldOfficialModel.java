package com.quavatro.cyvozo.business.main.recommend.request;

import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;

import java.util.ArrayList;

import rx.Observable;

/**
 * GoldOfficialModel
 */
public interface GoldOfficialModel {

    /**
     * Takes only a gps value and no paging position, unlike HomeHallRecService.loadCards.
     */
    Observable<ArrayList<HomeRecCard>> loadCards(int gps);
}
