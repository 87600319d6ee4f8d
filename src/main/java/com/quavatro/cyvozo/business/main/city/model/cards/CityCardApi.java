/*
 * Declares two ways to fetch home recommendation cards: an RxJava Observable over a min/max
 * position range, and a callback form that takes an explicit array of positions.
 */
package com.quavatro.cyvozo.business.main.city.model.cards;

import com.quavatro.cyvozo.business.main.recommend.request.RecommendCallback;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;

import java.util.ArrayList;

import rx.Observable;

public interface CityCardApi {
    Observable<ArrayList<HomeRecCard>> fetchCards(int useCache, int min_pos, int max_pos);

    void fetchCardsAsync(int useCache, int[] positions, RecommendCallback<ArrayList<HomeRecCard>> callback);
}
