/*
 * Contract through which a presenter pushes a full card list, or the cards for a range of
 * positions, and toggles a loading state.
 */
package com.quavatro.cyvozo.business.main.channel.view.contract;

import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;

import java.util.ArrayList;

public interface HomeRecCardView {

    void setDataList(ArrayList<HomeRecCard> arrayList);

    void setDataListAt(ArrayList<HomeRecCard> dataList, int cardNum, int positionStart);

    void hideLoading();

    void showLoading();
}
