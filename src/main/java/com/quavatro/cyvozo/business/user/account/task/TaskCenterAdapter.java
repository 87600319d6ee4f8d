/*
 * Shows the task center list, where each row renders an AnchorTaskModel with its name, begin-end
 * time, a status label, a red dot for unviewed tasks and a banner image. Viewed state lives in
 * TaskCenterDataManager. Tapping a row records the task as viewed, hides the dot and opens its
 * detail_url in InKeWebActivity. Once every task in the adapter's current items has been viewed,
 * the tap also posts a TaskViewedEvent on the default EventBus.
 */
package com.quavatro.cyvozo.business.user.account.task;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.util.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.user.account.events.TaskViewedEvent;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.http.RequestParams;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TaskCenterAdapter extends BaseRecyclerAdapter {

    public TaskCenterAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new TaskHolder(inflater.inflate(R.layout.view_task_center_item, parent, false));
    }

    /**
     * Binds only when position is inside the list: with three items, positions 0 to 2 bind and 3
     * is skipped. Null entries are skipped too, so the holder keeps whatever it showed before.
     */
    public void bindTaskHolder(BaseRecycleViewHolder holder, int position) {
        List<AnchorTaskModel> data = getItems();
        if (data != null && data.size() != 0 && position <= data.size() -1) {
            AnchorTaskModel task = data.get(position);
            if (task != null) {
                holder.bind(task, position);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTaskHolder((BaseRecycleViewHolder) holder, position);
    }

    public class TaskHolder extends BaseRecycleViewHolder<AnchorTaskModel> implements View.OnClickListener {
        private TextView titleView;
        private TextView timeView;
        private TextView statusView;
        private View redDot;
        private SimpleDraweeView banner;
        /**
         * Set by bind and read by onClick, so a tap acts on the task the holder currently shows.
         */
        private AnchorTaskModel task;
        private Context context;

        public TaskHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            // The whole row is the click target; onClick acts only when the row's id is
            // task_item_container.
            itemView.setOnClickListener(this);
            titleView = (TextView) itemView.findViewById(R.id.task_title);
            timeView = (TextView) itemView.findViewById(R.id.task_time);
            statusView = (TextView) itemView.findViewById(R.id.task_status);
            redDot = itemView.findViewById(R.id.task_red_dot);
            banner = (SimpleDraweeView) itemView.findViewById(R.id.iv_banner);
        }

        @Override
        public void bind(AnchorTaskModel data, int position) {
            task = data;
            if (task != null) {
                titleView.setText(task.task_name);
                timeView.setText(task.task_begin + "-" + task.task_end);
                // Status 1 gets the running background and the in-progress label. Any other value,
                // including 0 or an unknown code, is shown as ended.
                if (task.status == 1) {
                    statusView.setBackgroundResource(R.drawable.task_center_status_running);
                    statusView.setText("进行中");
                } else {
                    statusView.setBackgroundResource(R.drawable.task_center_status_end);
                    statusView.setText("已结束");
                }

                // The dot stays visible until the task id, as a string, is in the stored viewed
                // set.
                if (TaskCenterDataManager.isTaskViewed(String.valueOf(task.task_id))) {
                    redDot.setVisibility(View.GONE);
                } else {
                    redDot.setVisibility(View.VISIBLE);
                }

                // The banner is requested at screen width minus 24dp and 96.5dp high. On a 1080px
                // wide screen at density 3 that is 1080 - 72 = 1008px wide.
                int left_and_right_margin = DensityUtils.getScreenWidth(getContext()) - DensityUtils.dp2px(getContext(), 24.0f);
                int height = DensityUtils.dp2px(getContext(), 96.5f);
                ImageLoader2.displayBanner(task.image,banner,R.drawable.tab_room_moren,left_and_right_margin,height);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.task_item_container:
                    if (task != null) {
                        // Marking first and hiding the dot directly updates the row without a
                        // rebind, and the store already holds this id when the all-viewed check
                        // below runs.
                        TaskCenterDataManager.markTaskViewed(String.valueOf(task.task_id));
                        redDot.setVisibility(View.GONE);
                        RequestParams params = new RequestParams(task.detail_url);
                        WebKitParam webKitParam = new WebKitParam("", params);
                        InKeWebActivity.openLink(getContext(), webKitParam);

                        // The check runs over the adapter's current items and skips null entries.
                        // With ids 3 and 7 and only 3 stored, no event is posted.
                        List<AnchorTaskModel> data = getOuterAdapter().getItems();
                        if (!CollectionUtils.isEmpty(data)) {
                            //检测是否都已显示
                            List<String> ids = new ArrayList<>();
                            for (AnchorTaskModel m : data) {
                                if (m != null) {
                                    ids.add(String.valueOf(m.task_id));
                                }
                            }
                            if (TaskCenterDataManager.allTasksViewed(ids)) {
                                //通知任务中心已经全部点开
                                EventBus.getDefault().post(new TaskViewedEvent());
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        private TaskCenterAdapter getOuterAdapter() {
            return TaskCenterAdapter.this;
        }
    }
}
