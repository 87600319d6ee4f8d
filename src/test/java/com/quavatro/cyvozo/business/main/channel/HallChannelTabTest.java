/*
 * Builds a channel presenter over a view whose methods do nothing, then swaps its model for a stub
 * that records each positions array passed to refreshPartial. It runs a resume, pause, resume
 * sequence and checks only the latest refresh request, so whatever the first resume asks for does
 * not affect the result.
 */
package com.quavatro.cyvozo.business.main.channel;

import android.app.Application;

import com.quavatro.cyvozo.business.main.channel.hall.HomeHallChannel;
import com.quavatro.cyvozo.business.main.channel.presenter.HomeHallChannelPresenter;
import com.quavatro.cyvozo.business.main.channel.view.contract.HomeRecCardView;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecResultModel;
import com.quavatro.cyvozo.business.main.recommend.request.RecommendCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

import static org.junit.Assert.assertArrayEquals;

/**
 * A channel tab of the hall: back on it within three minutes, its presenter refreshes the cards
 * the view shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HallChannelTabTest {

    @Test
    public void aQuickReturnRefreshesTheVisibleCards() {
        final List<int[]> asked = new ArrayList<>();
        HomeHallChannelPresenter presenter = new HomeHallChannelPresenter(new HomeRecCardView() {
            @Override
            public void setDataList(ArrayList<HomeRecCard> arrayList) {
            }

            @Override
            public void setDataListAt(ArrayList<HomeRecCard> dataList, int cardNum, int positionStart) {
            }

            @Override
            public void hideLoading() {
            }

            @Override
            public void showLoading() {
            }
        }, "music");
        // The field is found by the name "channelModel" after construction;
        // ReflectionHelpers.setField throws if that field is renamed. fetchRecommend returns an
        // empty Observable, so any full fetch completes at once with no cards and no network call.
        ReflectionHelpers.setField(presenter, "channelModel", new HomeHallChannel() {
            @Override
            public Observable<HomeRecResultModel> fetchRecommend(int refreshType, int slidePos, int type, String tabkey) {
                return Observable.empty();
            }

            @Override
            public void refreshPartial(int refreshType, int[] positions, RecommendCallback<HomeRecResultModel> listener) {
                asked.add(positions);
            }
        });
        // Traced: first shown range 0..4, a pause, then 3..9; the expected {3, 9} is the two
        // arguments of the second onResume, passed through as the refresh positions.
        presenter.onResume(0, 4);
        presenter.onPause();
        presenter.onResume(3, 9);
        assertArrayEquals(new int[]{3, 9}, asked.get(asked.size() - 1));
    }
}
