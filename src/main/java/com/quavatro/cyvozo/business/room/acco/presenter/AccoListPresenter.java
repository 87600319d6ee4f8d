/*
 * Drives a paged acco list view: loadFirstPage and loadNextPage request pages of 50 items of type
 * 0 through AccoModelImpl, and two callbacks turn the returned tracks into AccoModel items for
 * setData or addData. Paging state lives in lastPgKey, hasMore and loading. onStart sets loading
 * and onResult clears it, which keeps next-page requests from overlapping.
 */
package com.quavatro.cyvozo.business.room.acco.presenter;

import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.room.acco.view.AccoListView;
import com.quavatro.cyvozo.business.room.acco.model.AccoDataSource;
import com.quavatro.cyvozo.business.room.acco.model.AccoModelImpl;
import com.quavatro.cyvozo.common.audio.StringUtils;
import com.quavatro.cyvozo.entity.acco.AccoListModel;
import com.quavatro.cyvozo.entity.acco.AccoModel;
import com.quavatro.cyvozo.entity.acco.AccoTrackModel;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;

import java.util.ArrayList;
import java.util.List;

public class AccoListPresenter {
    private AccoListView<AccoModel> view;
    private String lastPgKey = null;
    private boolean hasMore = true;
    private boolean loading = false;
    private AccoDataSource model;

    public AccoListPresenter(AccoListView<AccoModel> view) {
        this.view = view;
        this.model = new AccoModelImpl();
    }

    /**
     * Clearing lastPgKey keeps loadNextPage idle until a first page succeeds with a non-blank key.
     */
    public void loadFirstPage() {
        lastPgKey = null;
        model.loadAccoList(0, null, 50, firstPageListener);
    }

    public void loadNextPage() {
        if (hasMore && !StringUtils.isBlank(lastPgKey) && !loading) {
            model.loadAccoList(0, lastPgKey, 50, nextPageListener);
        }
    }

    /**
     * Must run before lastPgKey is replaced, since it compares the new key with the previous one
     * ignoring case. E.g. previous 'p1' with new 'p2' gives hasMore true, while new 'P1' or null
     * gives false. On the first page the previous key is null, so any non-null key gives true.
     */
    private void updatePagingState(final AccoListModel dataModel) {
        if (dataModel.pgKey != null
                && !dataModel.pgKey.equalsIgnoreCase(lastPgKey)) {
            hasMore = true;
        } else {
            hasMore = false;
        }
    }

    private HttpCallback<AccoListModel> firstPageListener = new HttpCallback<AccoListModel>(){
        @Override
        public void onResult(AccoListModel model, int errCode) {
            if(model != null && model.isSuccess()) {
                List<AccoTrackModel> tracks = model.tracks;
                if(!CollectionUtils.isEmpty(tracks)) {
                    view.setData(toAccoModels(tracks));
                } else {
                    view.setData(null);
                }
                updatePagingState(model);
                lastPgKey = model.pgKey;
            } else {
                // A failed first page clears the view and stops further paging.
                hasMore = false;
                view.setData(null);
            }
            loading = false;

        }

        @Override
        public void onStart() {
            loading = true;
        }
    };

    private HttpCallback<AccoListModel> nextPageListener = new HttpCallback<AccoListModel>(){
        @Override
        public void onResult(AccoListModel model, int errCode) {
            if(model != null && model.isSuccess()) {
                List<AccoTrackModel> tracks = model.tracks;
                if(!CollectionUtils.isEmpty(tracks)) {
                    view.addData(toAccoModels(tracks));
                }
                updatePagingState(model);
                lastPgKey = model.pgKey;
            } else {
                // A failed next page keeps hasMore true and leaves lastPgKey unchanged, so the
                // same page can be requested again.
                hasMore = true;
            }
            loading = false;
        }

        @Override
        public void onStart() {
            loading = true;
        }
    };

    /**
     * Wraps each track in a new AccoModel, keeping the order.
     */
    private List<AccoModel> toAccoModels(List<AccoTrackModel> tracks) {
        List<AccoModel> models = null;
        int size = tracks.size();
        models = new ArrayList<>(size);
        for (int i = 0; i < size; i ++) {
            AccoModel accoModel = new AccoModel();
            accoModel.track = tracks.get(i);
            models.add(accoModel);
        }
        return models;
    }

}
