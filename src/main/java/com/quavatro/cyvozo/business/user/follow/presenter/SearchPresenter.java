/*
 * Drives a keyword search over the user's followings for a FollowListView, filling the shared
 * dataList in pages of 20. search resets the list and asks FollowRemoteModel for the first page.
 * loadMore asks for the next page, using the list size as the offset. init must be called first,
 * since both methods use the view and list it sets.
 */
package com.quavatro.cyvozo.business.user.follow.presenter;

import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanModel;
import com.quavatro.cyvozo.business.user.follow.model.FollowRemoteModel;
import com.quavatro.cyvozo.business.user.follow.model.FollowRemoteSource;
import com.quavatro.cyvozo.business.user.follow.ui.view.FollowListView;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;

import java.util.ArrayList;

public class SearchPresenter {

    private static final int PAGE_SIZE = 20;

    private String keyword;
    private FollowListView view;
    private ArrayList<ListItem> dataList;

    private FollowRemoteSource model = new FollowRemoteModel();

    /**
     * The list is held by reference, so rows added here appear in the caller's list.
     */
    public void init(FollowListView searchListener, ArrayList<ListItem> mData) {
        this.view = searchListener;
        this.dataList = mData;
    }

    public void search(String keyword) {
        // Kept so that loadMore repeats the same query.
        this.keyword = keyword;
        clearResults();
        model.load(keyword, 0, PAGE_SIZE, new HttpCallback() {
            @Override
            public void onStart() {
                view.showLoading();
            }

            @Override
            public void onResult(Object o, int errorCode) {
                view.hideLoading();
                // Code 0 is success, and an empty list then shows the empty state; any other code
                // shows the error state.
                if (errorCode == 0) {
                    ArrayList<UserFollowingOrFanModel> models = (ArrayList<UserFollowingOrFanModel>) o;
                    if (models.size() > 0) {
                        addModels(models);
                        view.showResults();
                    } else {
                        view.showEmpty();
                    }
                } else {
                    view.showError();
                }
            }
        });
    }

    public void loadMore() {
        // dataList.size() works as the offset because addModels appends one item per model: after
        // a first page of 20, the next request starts at 20.
        model.load(keyword, dataList.size(), PAGE_SIZE, new HttpCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(Object object, int errorCode) {
                if (errorCode == 0) {
                    ArrayList<UserFollowingOrFanModel> models = (ArrayList<UserFollowingOrFanModel>) object;
                    if (models.size() > 0) {
                        addModels(models);
                        view.showResults();
                        view.setLoadMoreResult(true);
                    } else {
                        // An empty page reports false, as an error does.
                        view.setLoadMoreResult(false);
                    }
                } else {
                    view.setLoadMoreResult(false);
                }
            }
        });
    }

    private void clearResults() {
        if (dataList != null && dataList.size() > 0) {
            dataList.clear();
        }
        // Called after clearing, so the view is told of the emptied list before the new search
        // answers.
        view.showResults();
    }

    private void addModels(ArrayList<UserFollowingOrFanModel> models) {
        // A null list adds nothing.
        if (models != null) {
            int size = models.size();
            for (int i = 0; i < size; i++) {
                dataList.add(new ListItem(0, models.get(i)));
            }
        }
    }
}
