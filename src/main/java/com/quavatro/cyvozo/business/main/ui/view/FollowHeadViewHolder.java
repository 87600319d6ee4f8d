/*
 * Header row of followed users shown as a horizontal list, with an expand button when there are
 * many. bindData copies InkeHolderListModel.models into holderModels, the list given to
 * HomeFollowHeadAdapter in the constructor, and refreshes the adapter. With five or more entries
 * the button appears; a tap stores holderModels in DataCache under a fixed key and opens
 * FollowExpandActivity with that key. Each time horizontal scrolling stops, trackFollowExposure
 * sends a slide event and then a show event for the visible live users.
 */
package com.quavatro.cyvozo.business.main.ui.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;
import com.quavatro.cyvozo.base.utils.DataCache;
import com.quavatro.cyvozo.business.main.entity.InkeHolderListModel;
import com.quavatro.cyvozo.business.main.ui.FollowExpandActivity;
import com.quavatro.cyvozo.business.main.ui.adapter.HomeFollowHeadAdapter;
import com.quavatro.cyvozo.business.room.entity.FollowUserInfo;
import com.quavatro.cyvozo.mechanism.log.HallTrackLog;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFollowShow;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHallFollowDown;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHallFollowDownClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHallFollowSlide;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 大厅顶部关注头部，主要是关注按钮和正在直播关注的人
 */
public class FollowHeadViewHolder extends BaseRecycleViewHolder implements View.OnClickListener {
    private BetterRecyclerView recyclerView = null;
    private HomeFollowHeadAdapter adapter = null;
    /**
     * Kept in a field so trackFollowExposure can read the visible range.
     */
    private final LinearLayoutManager layoutManager;

    private ImageView expandButton;

    List<RecyclerItemModel> holderModels = new ArrayList<>();

    public FollowHeadViewHolder(View itemView, String from, String tab_key) {
        super(itemView);
        recyclerView = (BetterRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                    trackFollowExposure();
                }
            }
        });
        layoutManager = new LinearLayoutManager(itemView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HomeFollowHeadAdapter(itemView.getContext(), from, tab_key);
        // The adapter is given holderModels, which bindData later clears and refills before
        // notifying it.
        adapter.setItems(holderModels);
        recyclerView.setAdapter(adapter);

        expandButton = (ImageView) findViewById(R.id.iv_home_follow_down_expand);
    }

    @Override
    public void bindData(Object data, int position) {
        if (data == null) {
            return;
        }

        if (data instanceof InkeHolderListModel) {
            InkeHolderListModel model = (InkeHolderListModel) data;
            if (model != null) {
                // Entries are replaced, not appended: each bind clears the previous entries before
                // adding the new ones.
                holderModels.clear();
                holderModels.addAll(model.models);
                adapter.notifyDataSetChanged();
                if (holderModels.size() >= 5) {
                    //显示首页右边的扩张按钮
                    if (expandButton.getVisibility() != View.VISIBLE) {
                        expandButton.setVisibility(View.VISIBLE);
                        TrackHallFollowDown downShow = new TrackHallFollowDown();
                        Trackers.sendTrackData(downShow);
                    }
                    expandButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final String key = "KEY_DATA_EXPAND_FOLLOW";
                            // The list is put in DataCache before the activity starts, and only
                            // the key is passed to it.
                            DataCache.put(key, holderModels);
                            FollowExpandActivity.start(getContext(), key);

                            TrackHallFollowDownClick downClick = new TrackHallFollowDownClick();
                            Trackers.sendTrackData(downClick);
                        }
                    });
                } else {
                    //隐藏首页右边的扩张按钮
                    expandButton.setVisibility(View.GONE);
                    expandButton.setOnClickListener(null);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Opens the follows list of the current user from UserManager and logs a follow-list
        // track.
        DMGT.openUserList(getContext(), "type_follows", UserManager.getInstance().getUid());
        HallTrackLog.trackFollowList();
    }

    private void trackFollowExposure() {
        // The slide event is sent on every scroll stop, even when no items are visible.
        TrackHallFollowSlide trackHallFollowSlide = new TrackHallFollowSlide();
        Trackers.sendTrackData(trackHallFollowSlide);

        int first = layoutManager.findFirstVisibleItemPosition();
        int end = layoutManager.findLastVisibleItemPosition();
        if (first < 0 || end < 0) {
            return;
        }
        // Clamped so the loop stays inside holderModels: with a visible range of 2..6 and 5
        // entries, i runs 2..4 and pos is logged as 3..5, counting from one.
        end = Math.min(end, holderModels.size() - 1);

        TrackFollowShow log = new TrackFollowShow();
        log.infos = new ArrayList<>();
        for (int i = first; i <= end; i++) {
            RecyclerItemModel holderModel = holderModels.get(i);
            // Only entries holding a FollowUserInfo with a live are logged; live_uid becomes "0"
            // when the creator is missing.
            if (holderModel != null && holderModel.getData() instanceof FollowUserInfo) {
                FollowUserInfo userInfo = (FollowUserInfo) holderModel.getData();
                if (userInfo.live != null) {
                    TrackFollowShow.Info info = new TrackFollowShow.Info();

                    info.pos = String.valueOf(i + 1);
                    info.token = userInfo.live.token;
                    info.live_id = userInfo.live.id;
                    info.live_uid = String.valueOf(userInfo.live.creator == null ? 0 : userInfo.live.creator.id);
                    log.infos.add(info);
                }
            }
        }
        Trackers.getTracker().track(log);
    }
}
