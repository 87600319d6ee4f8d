/*
 * Builds the rows of a follow list by mapping each view type to a layout and holder, and passes
 * the "follow" source and this adapter's tab key to the holders that take them. The playback-icon
 * flag goes only to record rows (type 10). The dislike listener goes only to recommended
 * big-picture rows (type 9), at the moment each holder is created. The fromHall flag, set only by
 * the four-argument constructor, decides the text and click action of the inner no-live row.
 * Binding, setItems and addItems only pass through to the base adapter.
 */
package com.quavatro.cyvozo.business.main.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.InkeBaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;
import com.quavatro.cyvozo.business.main.ui.view.FollowHeadViewHolder;
import com.quavatro.cyvozo.business.main.ui.view.FollowLiveTitleViewHolder;
import com.quavatro.cyvozo.business.main.ui.view.cell.AudioRecordViewHolder;
import com.quavatro.cyvozo.business.main.ui.view.cell.EmptyItemViewHolder;
import com.quavatro.cyvozo.business.main.ui.view.cell.FollowChannelViewHolder;
import com.quavatro.cyvozo.business.main.ui.view.cell.FollowLiveViewHolder;
import com.quavatro.cyvozo.business.main.ui.view.cell.FollowRecommendLiveBigPicViewHolder4RecyclerView;
import com.quavatro.cyvozo.business.main.ui.view.cell.HomeFollowPickHolder;
import com.quavatro.cyvozo.business.main.ui.view.cell.HomeRecordOneHolder;
import com.quavatro.cyvozo.business.main.ui.view.cell.RecommendTitleViewHolder;
import com.quavatro.cyvozo.business.main.ui.view.cell.SpaceViewHolder;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.PageTarget;

import de.greenrobot.event.EventBus;

import java.util.List;

public class HomeFollowAdapter extends InkeBaseRecyclerAdapter {

    private static final String TAG = HomeFollowAdapter.class.getSimpleName();
    protected Context context;

    private String tabKey;

    private boolean showPlayBackIconBg;

    /**
     * False unless the four-argument constructor sets it; HomeNoLiveHolder reads it when it is
     * built and when it is clicked.
     */
    private boolean fromHall = false;

    private int firstRecommendIndex;

    /**
     * Passed to each type 9 holder at creation, so set it before those holders are built; holders
     * made earlier keep the value they were given.
     */
    private DislikeListener dislikeListener;

    /**
     * Callback that receives a row position and its LiveModel.
     */
    public interface DislikeListener {
        public void onDislike(int position, LiveModel model);
    }


    public HomeFollowAdapter(Context context, String tabKey, boolean showPlayBackIconBg) {
        super(context);
        this.context = context;
        this.tabKey = tabKey;
        this.showPlayBackIconBg = showPlayBackIconBg;
    }

    public HomeFollowAdapter(Context context, String tabKey, boolean showPlayBackIconBg, boolean fromHall) {
        super(context);
        this.context = context;
        this.tabKey = tabKey;
        this.showPlayBackIconBg = showPlayBackIconBg;
        this.fromHall = fromHall;
    }

    public void setOnDislikeActionListener(DislikeListener dislikeListener) {
        this.dislikeListener = dislikeListener;
    }

    public void setFirstRecommendIndex(int firstRecommendIndex) {
        this.firstRecommendIndex = firstRecommendIndex;
    }

    @Override
    public void bindItem(BaseRecycleViewHolder holder, int position) {
        super.bindItem(holder, position);
    }

    @Override
    public void setItems(List<? extends RecyclerItemModel> items) {
        super.setItems(items);
    }

    @Override
    public void addItems(List<? extends RecyclerItemModel> items) {
        super.addItems(items);
    }

    /**
     * Only the types in this switch produce a holder; for any other type the method returns null.
     */
    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseRecycleViewHolder holder = null;
        View view;

        switch (viewType) {
            case 7:
                view = inflater.inflate(R.layout.item_video_title_layout, parent, false);
                holder = new EmptyItemViewHolder(view);
                break;

            case 8:
                view = inflater.inflate(R.layout.follow_live_holder, parent, false);
                holder = new FollowLiveViewHolder(view, "follow", tabKey);
                break;

            case 9:
                view = inflater.inflate(R.layout.home_follow_recommend_live_item, parent, false);
                holder = new FollowRecommendLiveBigPicViewHolder4RecyclerView(view, "follow", tabKey, dislikeListener);
                break;
            case 10:
                view = inflater.inflate(R.layout.home_record_one_item, parent, false);
                holder = new HomeRecordOneHolder(view, tabKey, showPlayBackIconBg);
                break;
            case 11:
                view = inflater.inflate(R.layout.follow_live_item_no_live, parent, false);
                holder = new HomeNoLiveHolder(view);
                break;

            case 12:
                view = inflater.inflate(R.layout.recommend_title_layout, parent, false);
                holder = new RecommendTitleViewHolder(view);
                break;

            case 14:
                view = inflater.inflate(R.layout.follow_title_layout, parent, false);
                holder = new FollowLiveTitleViewHolder(view);
                break;
            case 15:
                view = inflater.inflate(R.layout.follow_head_item, parent, false);
                holder = new FollowHeadViewHolder(view, "follow", tabKey);
                break;

            case 16:
                view = inflater.inflate(R.layout.follow_channel_holder, parent, false);
                holder = new FollowChannelViewHolder(view, "follow", tabKey);
                break;

            case 17:
                // Type 17 inflates with a LayoutInflater from the parent's context instead of the
                // adapter's inflater.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_page_audio_record, parent, false);
                holder = new AudioRecordViewHolder(view, tabKey);
                break;

            case 21:
                view = inflater.inflate(R.layout.home_follow_space, parent, false);
                holder = new SpaceViewHolder(view);
                break;
            case 22:
                view = inflater.inflate(R.layout.item_home_follow_pick, parent, false);
                holder = new HomeFollowPickHolder(view);
                break;
        }
        return holder;
    }

    /**
     * Sends RecyclerView binding to bindItem, which here only calls the base implementation.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseRecycleViewHolder) holder, position);
    }

    /**
     * An inner class, not static, so it can read fromHall and the adapter's getItemCount.
     */
    public class HomeNoLiveHolder extends BaseRecycleViewHolder implements View.OnClickListener {

        private TextView toOtherView;
        private View dividerView;

        public HomeNoLiveHolder(View itemView) {
            super(itemView);
            toOtherView = (TextView) findView(R.id.to_other);
            if (toOtherView != null) {
                toOtherView.setOnClickListener(this);
                // The label is fixed when the holder is built: the finding text in the hall,
                // otherwise the hot text.
                if (fromHall) {
                    toOtherView.setText(getContext().getString(R.string.to_finding));
                } else {
                    toOtherView.setText(getContext().getString(R.string.to_hot));
                }
            }
            dividerView = findView(R.id.divider);
        }

        @Override
        public void bindData(Object model, int position) {
            // The divider is hidden only when this row is the adapter's last item. For example,
            // with 5 items, position 4 hides it and positions 0 to 3 show it.
            if (position == getItemCount() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.to_other:
                    // Outside the hall, the click posts PageTarget(1) and dispatches message 2081;
                    // in the hall it does nothing.
                    if (!fromHall) {
                        EventBus.getDefault().post(new PageTarget(1));
                        MessageDispatcher.getInstance().dispatch(2081, 0, 0, null);
                    }
                    break;
            }
        }
    }
}
