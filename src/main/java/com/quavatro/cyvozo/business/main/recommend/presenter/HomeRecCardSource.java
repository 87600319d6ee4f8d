/*
 * Fetches the gold official card list for an entry page and turns it into cards ready to show: it
 * drops cards the UI cannot draw or must hide and numbers the rest in order. Network work runs on
 * the io scheduler and results arrive on the Android main thread.
 */
package com.quavatro.cyvozo.business.main.recommend.presenter;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecResultModel;
import com.quavatro.cyvozo.business.main.recommend.manager.HomeHallRecNetManager;
import com.quavatro.cyvozo.business.main.recommend.request.GoldOfficialModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;
import java.util.Iterator;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HomeRecCardSource implements GoldOfficialModel {

    @Override
    public Observable<ArrayList<HomeRecCard>> getCards(final int entry_page) {

        return HomeHallRecNetManager.getGoldOfficial(entry_page)
                .map(new Func1<ObjectResponse<HomeRecResultModel>, ArrayList<HomeRecCard>>() {
                    @Override
                    public ArrayList<HomeRecCard> call(ObjectResponse<HomeRecResultModel> response) {
                        return this.toCards(response);
                    }

                    public ArrayList<HomeRecCard> toCards(ObjectResponse<HomeRecResultModel> response) {
                        HomeRecResultModel resultEntity;
                        Iterator iterator;
                        // Stays null when the response failed, had no data or had no cards list,
                        // so subscribers receive null in those cases.
                        ArrayList<HomeRecCard> cards = null;
                        if (response != null && response.isSuccess() && response.getData() != null) {
                            resultEntity = response.getData();
                            if (resultEntity.cards != null) {
                                // Filters the response's own list in place rather than a copy,
                                // removing through the iterator so the loop stays valid.
                                cards = response.getData().cards;
                                iterator = cards.iterator();
                                // Positions count only kept cards and start at 1.
                                int position = 1;

                                while (iterator.hasNext()) {
                                    HomeRecCard card = (HomeRecCard) iterator.next();
                                    // Cover and data are read below, so cards missing either are
                                    // removed first.
                                    if (card == null || card.cover == null || card.data == null) {
                                        iterator.remove();
                                        continue;
                                    }
                                    //屏蔽狼人杀
                                    if (card.data != null && !CollectionUtils.isEmpty(card.data.ticker)
                                            && card.data.ticker.get(0) != null
                                            && TextUtils.equals(card.data.ticker.get(0).link,
                                            "blive://pname=werewolf")) {
                                        // Cards whose first ticker entry links to exactly that
                                        // address are removed.
                                        iterator.remove();
                                        continue;
                                    }

                                    // Only styles 1 to 5 are kept: for styles 2, 7 and 3 the card
                                    // with 7 is removed and the others get positions 1 and 2.
                                    int card_style = card.cover.style;
                                    if (card_style < 1 || card_style > 5) {
                                        iterator.remove();
                                        continue;
                                    }
                                    card.position = position;
                                    position++;
                                }

                            }
                        }
                        return cards;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
