/*
 * Declares the three roles of the category list screen. The view renders hall items, toggles the
 * empty state and reports its visible row range. The model fetches the list and refreshes live
 * data for a range. The presenter drives loading and the periodic refresh timers.
 */
package com.quavatro.cyvozo.business.content.discover.category;

import com.quavatro.cyvozo.business.room.entity.live.HallItemModel;

import java.util.ArrayList;

import rx.Observable;

public interface ContentCategoryContract {

    interface CategoryView {
        void refreshVisibleItems();
        void showItems(ArrayList<HallItemModel> dataList);
        void finishRefresh();
        void showEmpty();
        void hideEmpty();
        /**
         * Returns [first, last] item positions with banner rows excluded, or null when there is no
         * list view yet.
         */
        int[] getVisibleRange();
    }

    interface CategoryModel {
        /**
         * Emits true when live data for the rows was replaced. An implementation may return null
         * instead of an observable.
         */
        Observable<Boolean> loadLiveRange(int firstPos, int lastPos);
        Observable<ArrayList<HallItemModel>> loadHallItems(String kewword);
    }

    interface CategoryPresenter {
        void refresh();
        void refreshLiveRange(int firstPos, int lastPos);
        void setKeyword(String keyword);
        void loadItems();
        void startPartTimer2();
        void stopTimers();
    }
}
