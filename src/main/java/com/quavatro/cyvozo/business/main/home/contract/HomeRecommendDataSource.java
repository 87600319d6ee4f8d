/*
 * Loads recommendation list items for a tag id as an observable, plus a release hook.
 */
package com.quavatro.cyvozo.business.main.home.contract;

import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;

import java.util.ArrayList;

import rx.Observable;

public interface HomeRecommendDataSource {
    Observable<ArrayList<ListItem>> loadRecommend(int tagId);
    void release();
}
