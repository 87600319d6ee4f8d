package com.quavatro.cyvozo.business.main.recommend.presenter.contract;

import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;
import com.quavatro.cyvozo.business.room.entity.live.LiveDislikeReplaceModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;

import rx.Observable;

/**
 * The hot hall's cards as HomeHallRecPresenter asks for them: whole pages, a refresh of the live
 * cards around a position, and the replacements offered for a card the user dislikes.
 */
public interface HomeHallRecService {

    /**
     * Loads a page of cards; slidePos is the position the list had scrolled to.
     */
    Observable<ArrayList<HomeRecCard>> loadCards(int refreshType, int slidePos);

    int getLoadMoreThreshold();

    boolean hasMore();

    /**
     * Refreshes the live cards at the given positions.
     */
    Observable<ArrayList<HomeRecCard>> refreshLiveCards(int type, int[] positions);

    Observable<ObjectResponse<LiveDislikeReplaceModel>> fetchDislikeReplaces();

    /**
     * Puts a replacement in place of the disliked card and returns it, or null when none is left.
     */
    HomeRecCard replaceWithDislikeLive(int dislikePos);
}
