/*
 * Presenter that asks HomeRecCardSource for recommendation cards for an entry page and passes each
 * emitted list to the RecommendCardCallback. Each call to loadGoldOfficialData makes a new
 * subscription.
 */
package com.quavatro.cyvozo.business.main.presenter;

import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;
import com.quavatro.cyvozo.business.main.recommend.presenter.HomeRecCardSource;
import com.quavatro.cyvozo.business.main.recommend.request.GoldOfficialModel;
import com.quavatro.cyvozo.business.main.recommend.view.callback.RecommendCardCallback;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.util.List;

public class HomeHallRecPresenter {
    private GoldOfficialModel model;
    private RecommendCardCallback view;

    public HomeHallRecPresenter(RecommendCardCallback goldOfficialView) {
        this.view = goldOfficialView;
        this.model = new HomeRecCardSource();
    }

    /**
     * There is no observeOn here, so onCardsLoaded runs on whatever thread getCards
     * emits on. The view is not null-checked.
     */
    public void loadGoldOfficialData(int entry_page) {
        this.model.getCards(entry_page).subscribe(new DefaultSubscriber("HomeHallRecPresenter -> reqGoldOfficialData") {
            public void deliverCards(List<HomeRecCard> cards) {
                view.onCardsLoaded(cards);
            }

            @Override
            public void onNext(Object o) {
                // The cast assumes getCards emits a List<HomeRecCard>; any other type throws a
                // ClassCastException inside onNext.
                deliverCards((List<HomeRecCard>) o);
            }
        });
    }
}
