/*
 * Lists ad video tasks in a RecyclerView, one row per TasksBean in the base adapter's item list,
 * all using a single view type. Each row's holder sets its divider lines by position, maps
 * task_status to a label and play-button background, and shows the title, award and a sized cover
 * image. The play button asks the AdsListView listener first. While getVideoTime is above zero, or
 * the status is 2, it only shows a toast. Otherwise, after a fast-click check, it passes the task
 * to listener.showTask.
 */
package com.quavatro.cyvozo.business.room.adsvideo.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ItemClickListener;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.room.adsvideo.AdsVideoContract;
import com.quavatro.cyvozo.business.room.adsvideo.entity.LiveAdsListEntity;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

import java.util.List;

/**
 * Explain:直播广告任务列表adapter
 */

public class LiveAdsAdapter extends BaseRecyclerAdapter {
    Context context;
    /**
     * Supplies the countdown checked on each click and receives the task to start.
     */
    AdsVideoContract.AdsListView listener;
    /**
     * getItemViewType returns this for every position, so bindItem's switch always takes its one
     * case.
     */
    private final int defaultViewType=0;

    public LiveAdsAdapter(Context context, AdsVideoContract.AdsListView listener) {
        super(context);
        this.context=context;
        this.listener=listener;
    }

    @Override
    public void setOnItemClick(ItemClickListener itemClick) {
        super.setOnItemClick(itemClick);
    }

    @Override
    public int getItemViewType(int position) {
        return defaultViewType;
    }

    /**
     * Returns null for a null or empty list. Otherwise it indexes the list directly, so a position
     * past the end throws IndexOutOfBoundsException.
     */
    protected LiveAdsListEntity.TasksBean getTask(int position) {
        List<LiveAdsListEntity.TasksBean> rankBeanList = getItems();
        if (CollectionUtils.isEmpty(rankBeanList) || rankBeanList.size() == 0) {
            return null;
        }
        return rankBeanList.get(position);
    }

    @Override
    protected Object getItem(int position) {
        return getTask(position);
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        View inflate = inflater.inflate(R.layout.layout_video_task_item, parent, false);
        return new LiveAdsHolder(inflate);
    }


    @Override
    public int getItemCount() {
        // A null item list counts as zero rows.
        if (getItems() != null) {
            return getItems().size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseRecycleViewHolder) holder, position);
    }

    @SuppressWarnings("unchecked")
    public void bindItem(BaseRecycleViewHolder holder, int position) {

        switch (getItemViewType(position)) {

            case defaultViewType:

                List<LiveAdsListEntity.TasksBean> liveAdsList = getItems();
                // A bind that arrives while the list is null or empty returns without touching the
                // holder.
                if (liveAdsList == null || liveAdsList.isEmpty()) {
                    return;
                }
                LiveAdsListEntity.TasksBean liveAdsBean = liveAdsList.get(position);
                // A null entry is skipped, and its holder keeps whatever it last showed.
                if (liveAdsBean != null) {
                    holder.bindData(liveAdsBean,position);
                }
                break;
        }

    }


    class LiveAdsHolder extends BaseRecycleViewHolder<LiveAdsListEntity.TasksBean> {
        private SimpleDraweeView coverImage;//封面图
        private TextView titleText;//标题
        private TextView statusText;//状态
        private TextView rewardText;//奖励
        private TextView playButton;//播放按钮
        private View topLine;
        private View bottomLine;
        /**
         * Read from the layout once, then restored at the start of each bind so a recycled holder
         * does not keep the previous row's divider state.
         */
        private final int topLineVisibility;
        private final int bottomLineVisibility;
        private final Drawable playButtonBackground;

        public LiveAdsHolder(View itemView) {
            super(itemView);
            coverImage = (SimpleDraweeView) findViewById(R.id.iv_item_pic);
            titleText=(TextView) findViewById(R.id.tv_item_title);
            statusText=(TextView) findViewById(R.id.tv_status);
            rewardText=(TextView) findViewById(R.id.tv_item_reword);
            playButton=(TextView) findViewById(R.id.tv_video_play);
            topLine=findViewById(R.id.view_top_line);
            bottomLine=findViewById(R.id.view_bottom_line);
            topLineVisibility=topLine.getVisibility();
            bottomLineVisibility=bottomLine.getVisibility();
            playButtonBackground=playButton.getBackground();
        }

        @Override
        public void bindData(final LiveAdsListEntity.TasksBean model, int position) {
            // Position 0 keeps the layout defaults. For example, with 5 rows, positions 1–3 show
            // the top line and hide the bottom one, and position 4 shows both.
            topLine.setVisibility(topLineVisibility);
            bottomLine.setVisibility(bottomLineVisibility);
            if (position!=0){
                if (position==getItemCount()-1){
                    topLine.setVisibility(View.VISIBLE);
                    bottomLine.setVisibility(View.VISIBLE);
                }else {
                    topLine.setVisibility(View.VISIBLE);
                    bottomLine.setVisibility(View.GONE);
                }
            }
            titleText.setText(model.getTask_title());
            final int task_status = model.getTask_status();//任务状态
            String status="";
            if (task_status==1){
                status= ResourceUtils.getString(R.string.business_ft_video_task_going);
                // Restores the background captured in the constructor, undoing the greyed drawable
                // a recycled holder may still carry from another status.
                playButton.setBackgroundDrawable(playButtonBackground);
            }else if (task_status==2){
                status=(ResourceUtils.getString(R.string.business_ft_video_task_finished));
                playButton.setBackgroundResource(R.drawable.room_video_task_play_btn_no_select_corners);
            }else {
                status=(ResourceUtils.getString(R.string.business_ft_video_task_no));
                playButton.setBackgroundResource(R.drawable.room_video_task_play_btn_no_select_corners);
            }
            statusText.setText(status);
            // The int is joined to an empty string so TextView gets text; setText(int) would treat
            // the award as a string resource id.
            rewardText.setText(model.getTask_awards()+"");
            // A new listener on each bind captures this row's model and status, so a click always
            // acts on the task currently bound.
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int countdown = listener.getVideoTime();
                    // The countdown is checked first, so while it runs even a finished task shows
                    // the countdown toast instead of the finished one.
                    if (countdown>0){
                        ToastUtils.show(ResourceUtils.getString(R.string.business_ft_video_task_count_down_no_finished));
                    }else if (task_status==2){
                        ToastUtils.show(ResourceUtils.getString(R.string.business_ft_video_task_finished));
                    }else {
                        // Only the path that starts a task is throttled; the toast paths are not.
                        boolean fastClick = ClickUtils.isFastClick(context);
                        if (fastClick) {
                            return;
                        }
                        listener.showTask(model);
                    }

                }
            });

            // The cover URL is sized from the image view's layout-param width and height before
            // Fresco-backed ImageLoader loads it with the default cache.
            String url = ImageUrlBuilder.buildSizedUrl(model.getTask_cover(), coverImage.getLayoutParams().width, coverImage.getLayoutParams().height);
            ImageLoader.loadImage(coverImage, url, ImageRequest.CacheChoice.DEFAULT);
        }

    }

}
