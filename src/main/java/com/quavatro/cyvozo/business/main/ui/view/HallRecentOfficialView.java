/*
 * Full-screen two-column grid of live rooms, opened with title, from and tabkey extras. init
 * builds the title bar, grid, spacing and adapter, asks the presenter for data and logs an entry
 * event. setNearOfficial numbers the non-null lives from 1 and hands them to the adapter. An
 * exposure pass is then scheduled, and another each time scrolling stops. reload reports the rows
 * that are currently visible together with the length of the last scroll.
 */
package com.quavatro.cyvozo.business.main.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.entity.NearOfficialResponseModel;
import com.quavatro.cyvozo.business.main.presenter.ElementPVPresenter;
import com.quavatro.cyvozo.business.main.presenter.NearOfficialPresenter;
import com.quavatro.cyvozo.business.main.ui.adapter.HallRecentOfficialAdapter;
import com.quavatro.cyvozo.business.main.ui.listener.NearOfficialView;
import com.quavatro.cyvozo.business.main.ui.listener.ReloadView;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRadioSocial;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRadioSocialShow;

import java.util.ArrayList;
import java.util.List;

public class HallRecentOfficialView extends CyvoZoBaseView implements ReloadView, NearOfficialView {

    private GlobalTitleBar titleBar;

    private NearOfficialPresenter presenter;

    /**
     * reload reads this list by the grid's visible positions, so its order must match the
     * adapter's rows.
     */
    private List<RecyclerItemModel> items;
    private HallRecentOfficialAdapter adapter;
    /**
     * Milliseconds from the first movement of the last scroll until it went idle, written by the
     * scroll listener and read by reload.
     */
    private long scrollDuration;
    private SafeGridLayoutManager layoutManager;


    public HallRecentOfficialView(Context context) {
        super(context);

    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.view_recentofficial);

        // Missing keys come back as null; the tab key is read under the lower-case name tabkey.
        String title = getViewParam().extras.getString("title");
        String from = getViewParam().extras.getString("from");
        String tabKey = getViewParam().extras.getString("tabkey");
        titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(title);
        titleBar.setStyle(0);
        titleBar.setOnClick(new GlobalTitleBar.TitleBarClickListener() {

            @Override
            public void onBackClick() {
                ((CyvoZoBaseActivity) getContext()).finish();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        layoutManager = new SafeGridLayoutManager(getContext(), 2);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new RecentOfficialDecoration(getContext()));

        items = new ArrayList<>();

        adapter = new HallRecentOfficialAdapter(getContext(), from, tabKey);
        recyclerView.setAdapter(adapter);

        presenter = new NearOfficialPresenter(this);
        // setNearOfficial is this class's NearOfficialView callback for the loaded data.
        presenter.loadNearOfficial(0);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // idle starts true so that the first onScrolled call records the start time, and later
            // calls in the same scroll leave it alone. For example, a scroll that starts moving at
            // 1000 ms and settles at 1800 ms gives a scrollDuration of 800.
            private long scrollStartTime = 0L;
            private boolean idle = true;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    idle = true;
                    scrollDuration = System.currentTimeMillis() - scrollStartTime;
                    exposurePresenter.schedulePV(0);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (idle) {
                    idle = false;
                    scrollStartTime = System.currentTimeMillis();
                }
            }
        });

        trackRadioSocialEnter(tabKey);
    }

    private static void trackRadioSocialEnter(String tabKey) {
        TrackRadioSocial clickTrack = new TrackRadioSocial();
        clickTrack.enter = tabKey;
        Trackers.getTracker().track(clickTrack);
    }

    /**
     * Nothing is sent for an empty list. Null models are skipped, live_uid stays unset when there
     * is no creator, and city is "0" when the preference holds no value.
     */
    private static void trackRadioSocialShow(List<LiveModel> candidate, long duration) {
        if (!CollectionUtils.isEmpty(candidate)) {
            TrackRadioSocialShow trackRadioSocialShow = new TrackRadioSocialShow();
            trackRadioSocialShow.city = PreferenceManager.getInstance().getString("CHOICE_AREA_ZIP", "0");
            trackRadioSocialShow.duration_ms = String.valueOf(duration);
            trackRadioSocialShow.infos = new ArrayList<>();

            for (LiveModel liveModel : candidate) {
                if (liveModel == null)
                    continue;

                TrackRadioSocialShow.Info info = new TrackRadioSocialShow.Info();
                info.live_id = liveModel.id;
                if (liveModel.creator != null)
                    info.live_uid = String.valueOf(liveModel.creator.id);
                info.pos = String.valueOf(liveModel.position);
                info.token = liveModel.token;

                trackRadioSocialShow.infos.add(info);
            }
            Trackers.getTracker().track(trackRadioSocialShow);
        }
    }


    @Override
    public void setNearOfficial(NearOfficialResponseModel.NearOfficialData datas) {
        if (datas == null || datas.lives == null || datas.lives.size()<1)
            return;

        // Positions count only non-null entries, so [a, null, b] gives a position 1 and b position
        // 2, matching the grid rows.
        int position = 1;
        for (LiveModel l : datas.lives) {
            if (l == null) {
                continue;
            } else {
                l.position = position;
                position ++;
                // Items are appended to the existing list, so a second call adds rows after the
                // first batch.
                items.add(new RecyclerItemModel(1, l));
            }
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();

        exposurePresenter.schedulePV(1);

    }

    @Override
    public void reload() {

        if (CollectionUtils.isEmpty(items)) {
            return;
        }

        // Clamping keeps the loop inside items even when a reported position is negative or past
        // the end. For example, first -1 and last 5 with 4 items gives rows 0 to 3, while an end
        // below the start yields an empty list and no event.
        int startIndex = layoutManager.findFirstVisibleItemPosition();
        int endIndex = layoutManager.findLastVisibleItemPosition();
        startIndex = Math.max(startIndex, 0);
        endIndex = Math.min(endIndex, items.size() - 1);
        List<LiveModel> candidate = new ArrayList<>();
        for (int i = startIndex; i <= endIndex; i++) {
            // The cast relies on every item wrapping a LiveModel, which setNearOfficial ensures.
            candidate.add((LiveModel) items.get(i).getData());
        }

        trackRadioSocialShow(candidate, this.scrollDuration);

    }

    private static class RecentOfficialDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        RecentOfficialDecoration(Context context) {
            // Each side gets 3dp and the bottom twice that, so neighbouring cells end up 6dp apart
            // and rows are 6dp apart.
            spacing = DensityUtils.dpToPx(context, 3.0f);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing * 2;
        }
    }

    /**
     * This field is assigned only after the CyvoZoBaseView constructor returns. Code run inside
     * that constructor would still see it as null.
     */
    private ElementPVPresenter exposurePresenter = new ElementPVPresenter(this);
}
