package com.quavatro.cyvozo.business.main.recommend.request;

import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;

import java.util.ArrayList;

import rx.Observable;

/**
 * GoldOfficialModel
 */
public interface GoldOfficialModel {

    /**
     * Takes only the entry page and no paging position, unlike HomeHallRecService.loadCards.
     */
    Observable<ArrayList<HomeRecCard>> getCards(int entry_page);
}
