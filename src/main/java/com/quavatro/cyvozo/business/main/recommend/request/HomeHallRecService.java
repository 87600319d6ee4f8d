/*
 * Describes a paged source of hot recommendation cards: its count, whether more remain and lookup
 * by index, plus Rx loads of cards by position and gps, by position with excluded ids, and dislike
 * replacements.
 */
package com.quavatro.cyvozo.business.main.recommend.request;

import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;
import com.quavatro.cyvozo.business.room.entity.live.LiveDislikeReplaceModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;

import rx.Observable;

/**
 * 热门推荐服务
 */

public interface HomeHallRecService {

    int getCardCount();

    boolean hasMore();

    HomeRecCard getCard(int index);

    Observable<ArrayList<HomeRecCard>> loadCards(int position, int gps);

    Observable<ArrayList<HomeRecCard>> loadCardsByIds(int position, int[] excludeCids);

    Observable<ObjectResponse<LiveDislikeReplaceModel>> loadDislikeReplace();
}
