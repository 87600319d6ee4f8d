/*
 * Fetches pages of live records through HomeFollowModelImpl, fills a list it shares with the view,
 * and tells the view through RecordListViewCallback what to show. bind must run before any load,
 * because every callback uses both the view and the list. The refresh calls restart at offset 0
 * and replace the list. The load-more calls request from the count of held plus skipped items, so
 * dropped entries are not fetched again. appendRecords drops entries that have no creator id and
 * tags each kept one with a view type.
 */
package com.quavatro.cyvozo.record.list;

import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.main.model.HomeFollowModel;
import com.quavatro.cyvozo.business.main.model.HomeFollowModelImpl;
import com.quavatro.cyvozo.business.room.entity.live.LiveRecordListModel;
import com.quavatro.cyvozo.business.room.util.LiveModelChecks;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.http.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class RecordListPresenter {

    private static final String TAG = RecordListPresenter.class.getSimpleName();

    /**
     * Owned by the view and handed in by bind. Every load changes it in place, so the adapter sees
     * the new rows once updateList is called.
     */
    private List<RecyclerItemModel> records = null;

    /**
     * Received items that appendRecords left out of the list; the next offset counts them too.
     */
    private int skippedCount = 0;

    private RecordListViewCallback view;

    private HomeFollowModel dataSource;

    /**
     * Page size sent with every request; the load-more offset advances by items received, not by
     * pages.
     */
    private final int PAGE_SIZE = 20;

    public RecordListPresenter() {
        dataSource = new HomeFollowModelImpl();
    }

    public void bind(RecordListViewCallback view, ArrayList<RecyclerItemModel> data) {
        this.view = view;
        this.records = data;
    }

    /**
     * Loads the first page of the generic list. Only a successful, non-empty reply replaces the
     * list; any other reply leaves the current rows and calls showEmptyView instead.
     */
    public void refresh() {
        final int offset = 0;
        dataSource.loadLiveRecords(offset, this.PAGE_SIZE, new ResultCallback<LiveRecordListModel>() {
            @Override
            public void onResult(LiveRecordListModel o, int code) {
                RecordListPresenter.this.view.hideNoNetwork();
                RecordListPresenter.this.view.finishRefresh();
                if (code == 0 && o != null) {
                    if (o.records != null && o.records.size() > 0) {
                        // The list is cleared in the callback, not before the request, so old rows
                        // stay visible until new ones arrive. skippedCount is reset because the
                        // offset count starts over.
                        RecordListPresenter.this.records.clear();
                        RecordListPresenter.this.skippedCount = 0;
                        RecordListPresenter.this.appendRecords(o.records);
                        RecordListPresenter.this.view.updateList();
                        return;
                    }
                }
                RecordListPresenter.this.view.showEmptyView();
            }

            @Override
            public void onFailure() {
                // On failure the empty view is hidden first, so only the no-network state is
                // shown.
                RecordListPresenter.this.view.hideEmptyView();
                RecordListPresenter.this.view.showNoNetwork();
            }
        });
    }

    /**
     * Per-user counterpart of refresh, with the same rules for replacing the list, showing the
     * empty view and handling failure.
     */
    public void refreshForUser(int id) {
        final int offset = 0;
        dataSource.loadLiveRecordsByType(id, offset, this.PAGE_SIZE, 0, new ResultCallback<LiveRecordListModel>() {
            @Override
            public void onResult(LiveRecordListModel o, int code) {
                RecordListPresenter.this.view.hideNoNetwork();
                RecordListPresenter.this.view.finishRefresh();
                if (code == 0 && o != null) {
                    if (o.records != null && o.records.size() > 0) {
                        RecordListPresenter.this.records.clear();
                        RecordListPresenter.this.skippedCount = 0;
                        RecordListPresenter.this.appendRecords(o.records);
                        RecordListPresenter.this.view.updateList();
                        return;
                    }
                }
                RecordListPresenter.this.view.showEmptyView();
            }

            @Override
            public void onFailure() {
                RecordListPresenter.this.view.hideEmptyView();
                RecordListPresenter.this.view.showNoNetwork();
            }
        });
    }

    public void loadMoreForUser(int id) {
        // Offset is the number of items held plus those skipped, e.g. after one full page of 20
        // the next request starts at 20.
        final int offset = records == null ? 0 : records.size() + skippedCount;
        dataSource.loadLiveRecordsByType(id, offset, this.PAGE_SIZE, 0, new ResultCallback<LiveRecordListModel>() {
            @Override
            public void onResult(LiveRecordListModel o, int code) {
                // A non-zero code, a null reply or an empty page reports false; the view then only
                // clears its loading flag, so a later scroll can try again.
                if (code == 0 && o != null) {
                    if (o.records != null && o.records.size() > 0) {
                        RecordListPresenter.this.appendRecords(o.records);
                        RecordListPresenter.this.view.onLoadMoreFinished(true);
                        RecordListPresenter.this.view.updateList();
                        return;
                    }
                }
                RecordListPresenter.this.view.onLoadMoreFinished(false);
            }

            @Override
            public void onFailure() {
                RecordListPresenter.this.view.onLoadMoreFinished(false);
            }
        });
    }

    /**
     * Generic-list counterpart of loadMoreForUser, using the same offset rule of held plus skipped
     * items.
     */
    public void loadMore() {
        final int offset = records == null ? 0 : records.size() + skippedCount;
        dataSource.loadLiveRecords(offset, this.PAGE_SIZE, new ResultCallback<LiveRecordListModel>() {
            @Override
            public void onResult(LiveRecordListModel o, int code) {
                if (code == 0 && o != null) {
                    if (o.records != null && o.records.size() > 0) {
                        RecordListPresenter.this.appendRecords(o.records);
                        RecordListPresenter.this.view.onLoadMoreFinished(true);
                        RecordListPresenter.this.view.updateList();
                        return;
                    }
                }
                RecordListPresenter.this.view.onLoadMoreFinished(false);
            }

            @Override
            public void onFailure() {
                RecordListPresenter.this.view.onLoadMoreFinished(false);
            }
        });
    }

    /**
     * Adds only entries whose creator has a non-zero id, and counts each dropped entry in
     * skippedCount so the next offset still matches what the server sent. For example, a page of
     * 20 with 3 bad entries adds 17 rows, and the next offset is 17 + 3 = 20. A null or empty
     * input changes nothing.
     */
    private void appendRecords(ArrayList<LiveModel> records) {
        if (CollectionUtils.isEmpty(records)) {
            return;
        }

        for (LiveModel live : records) {
            if (live == null || live.creator == null || live.creator.id == 0) {
                this.skippedCount++;
                continue;
            }

            // 根据直播间类型，选择对应的 view 类型
            int type = 10;
            if (LiveModelChecks.isNotAudioRoom(live)) {
                type = 17;
            }

            this.records.add(new RecyclerItemModel(type, live));
        }
    }

}
