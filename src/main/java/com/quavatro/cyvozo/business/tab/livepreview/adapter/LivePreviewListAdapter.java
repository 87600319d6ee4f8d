/*
 * Backs the paged list of live previews. Each row shows the host's portrait, the title, a date, a
 * time, an appointment count and a button whose label and style depend on whether the preview is
 * the viewer's own or already appointed. refresh replaces the rows and appendPage adds a page;
 * both record the page's detail URL and the last row's preview_id. A portrait click opens the host
 * profile through LiveRouter, and a button click goes to the registered LivePreviewClickListener
 * with the row index and its model. onPreviewChanged and updateAppointment then patch single rows
 * after an action.
 */
package com.quavatro.cyvozo.business.tab.livepreview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.tab.livepreview.callback.LivePreviewClickListener;
import com.quavatro.cyvozo.business.tab.livepreview.entity.LivePreviewListModel;
import com.quavatro.cyvozo.business.tab.livepreview.entity.LivePreviewModel;
import com.quavatro.cyvozo.business.tab.livepreview.util.DateUtil;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.live.LiveRouter;

/**
 * 列表
 */
public class LivePreviewListAdapter extends BaseRecyclerAdapter<LivePreviewModel> {
    /**
     * Base address that buildDetailUrl extends with a preview id; replaced from extra.detail_url
     * on every refresh or appendPage.
     */
    private String detailUrl = "";
    /**
     * Most recent page model and its extra block, overwritten by each refresh or appendPage.
     */
    private LivePreviewListModel listModel = new LivePreviewListModel();
    private LivePreviewListModel.ExtraModel extraModel = new LivePreviewListModel.ExtraModel();
    /**
     * preview_id of the current last row, read back through getLastRecordId.
     */
    private int lastRecordId;
    /**
     * Shared by all row holders; button clicks are dropped while it is null.
     */
    private LivePreviewClickListener orderClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because createItemViewHolder always builds a ListLivePreviewHolder.
        bindItem((BaseRecycleViewHolder) holder, i);
    }

    public LivePreviewListAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.livepreview_details_list_item, parent, false);
        return new ListLivePreviewHolder(view);
    }

    public void bindItem(BaseRecycleViewHolder holder, int position) {
         // The index is passed along so the holder can keep it for click callbacks and for the
         // divider choice.
         holder.bindData(items.get(position),position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    public int getLastRecordId() {
        return lastRecordId;
    }

    /**
     * 适配数据，刷新
     */
    public void refresh(LivePreviewListModel livePreviewModel) {
        // Replaces all rows with the new page, then takes lastRecordId from the final row; the
        // page must carry a non-null extra and at least one row, since both are read without a
        // guard.
        listModel = livePreviewModel;
        extraModel = livePreviewModel.extra;
        detailUrl = livePreviewModel.extra.detail_url;
        setItems(livePreviewModel.preview_list);
        lastRecordId = items.get(items.size() - 1).preview_id;
        Logger.debug("update mCurrLastRecordId = " + lastRecordId);
        notifyDataSetChanged();
    }

    /**
     * 加载更多，适配数据，
     */
    public void appendPage(LivePreviewListModel livePreviewModel) {
        // Same bookkeeping as refresh, but the rows are added after the existing ones, so
        // lastRecordId now comes from the appended page's last row; this method makes no
        // notifyDataSetChanged call of its own.
        listModel = livePreviewModel;
        extraModel = livePreviewModel.extra;
        detailUrl = livePreviewModel.extra.detail_url;
        addItems(livePreviewModel.preview_list);
        lastRecordId = items.get(items.size() - 1).preview_id;
        Logger.debug("update mCurrLastRecordId = " + lastRecordId);
    }

    /**
     * 预约点击事件
     */
    public void seOnLivePreviewOrderListener(LivePreviewClickListener onOrderClickListener) {
        orderClickListener = onOrderClickListener;
    }

    /**
     * 预约或删除预告更新
     */
    public void onPreviewChanged(int position, LivePreviewModel previewModel) {
        // Applies the outcome of a delete or an appointment to the row at position; nothing
        // happens when the list or the passed model is null.
        if (items != null && previewModel != null) {

            if (previewModel.self_preview) {//处于删除状态
                // Own previews are deleted. After removal, the rows from position onward have each
                // moved down one index, so they are rebound to refresh the index each holder keeps
                // for clicks: with 5 rows, removing index 2 leaves size 4 and rows 2 to 3 are
                // rebound.
                removeItem(position);
                if (position != items.size()) {//最后一个删除了，不需要刷新
                    notifyItemRangeChanged(position, items.size() - position);
                } else if (!items.isEmpty()) {
                    lastRecordId = items.get(items.size() - 1).preview_id;
                }
            } else { //处于预约状态
                // For other previews, the stored flag becomes the inverse of the passed model's
                // flag, and notifyItemChanged rebinds the row so the button shows the new state.
                LivePreviewModel livePreviewModel = items.get(position);
                livePreviewModel.has_appointed = !previewModel.has_appointed;
                if (previewModel.has_appointed) {
                    livePreviewModel.viewers_appointed++;
                } else {
                    livePreviewModel.viewers_appointed--;
                }
                notifyItemChanged(position);
            }
        }
    }

    /**
     * 预约状态、预约数更新
     */
    public void updateAppointment(int position, boolean has_appointed, int people) {
        // Overwrites the flag and the count with values supplied by the caller, unlike
        // onPreviewChanged, which derives them; position must be in range.
        LivePreviewModel livePreviewModel = items.get(position);
        livePreviewModel.has_appointed = has_appointed;
        livePreviewModel.viewers_appointed = people;
        notifyItemChanged(position);
    }

    /**
     * 构造详情url
     */
    public String buildDetailUrl(int position) {
        // Returns an empty string while no detail URL is known; otherwise appends the row's id, so
        // detail_url "D" and preview_id 42 give "D?preview_id=42".
        String url = "";
        if (!TextUtils.isEmpty(detailUrl)) {
            LivePreviewModel livePreviewModel = items.get(position);
            url = detailUrl + "?preview_id=" + livePreviewModel.preview_id;
        }
        return url;
    }

    /**
     * Holder for one row; it keeps the host id and the row index from the last bind so its click
     * handler can use them.
     */
    class ListLivePreviewHolder extends BaseRecycleViewHolder<LivePreviewModel> implements View.OnClickListener {
        // 主播头像
        protected SimpleDraweeView icon;
        // 主播留言
        protected TextView subjectText;
        // 直播日期
        protected TextView dayText;
        // 直播时间
        protected TextView hourText;
        // 预约人数
        protected TextView orderedNumText;
        // 预约按钮
        protected TextView orderButton;
        // 间隔线
        protected View divider;

        // 主播Id
        private int hostId;
        // 列表位置
        private int position;

        ListLivePreviewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        /**
         * Looks up the row's views once per holder and routes portrait and button clicks to
         * onClick.
         */
        private void bindViews(View itemView) {
            if (itemView != null) {
                icon = (SimpleDraweeView) itemView.findViewById(R.id.details_list_livepreview_icon_iv);
                subjectText = (TextView) itemView.findViewById(R.id.details_list_livepreview_subject_tv);
                dayText = (TextView) itemView.findViewById(R.id.details_list_livepreview_time_day_tv);
                hourText = (TextView) itemView.findViewById(R.id.details_list_livepreview_time_hour_tv);
                orderedNumText = (TextView) itemView.findViewById(R.id.details_list_livepreview_ordered_num_tv);
                orderButton = (TextView) itemView.findViewById(R.id.details_list_livepreview_order_tv);
                divider = itemView.findViewById(R.id.etails_list_livepreview_divider);

                icon.setOnClickListener(this);
                orderButton.setOnClickListener(this);
            }
        }

        @Override
        public void bindData(LivePreviewModel itemModel,int index) {
            // A null model skips binding entirely.
            if (itemModel != null) {

                position=index;

                UserModel user_info = itemModel.user_info;
                if (user_info != null) {
                    hostId = user_info.id;
                    // The portrait is requested only when a URL is present, with
                    // R.drawable.default_head passed to the loader as the fallback.
                    if (!TextUtils.isEmpty(user_info.getPortrait())) {
                        ImageLoader2.displayHead(user_info.getPortrait(), icon, R.drawable.default_head);
                    }
                }

                // The first row has no divider above it.
                if (index == 0) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
                // 预约留言
                subjectText.setText(itemModel.title);
                dayText.setText(DateUtil.formatPreviewDate(itemModel.live_time));
                hourText.setText(DateUtil.formatTime(itemModel.live_time));
                // 预约人数
                orderedNumText.setText(String.format(getContext().getString(R.string.live_preview_item_viewers_appointed), itemModel.viewers_appointed > 99999 ? "10W+" : itemModel.viewers_appointed));
                // Button state precedence: own preview (delete) wins over appointed, which wins
                // over not appointed.
                if (itemModel.self_preview) {//删除预约
                    orderButton.setText(R.string.live_preview_delete);
                    orderButton.setTextColor(getContext().getResources().getColor(R.color.inke_color_921));
                    orderButton.setBackgroundResource(R.drawable.live_preview_delete_selector);
                    orderButton.setTag(itemModel.self_preview);
                } else if (itemModel.has_appointed) {
                    orderButton.setText(R.string.live_preview_ordered);
                    orderButton.setTextColor(getContext().getResources().getColor(R.color.inke_color_12));
                    orderButton.setBackgroundResource(R.drawable.live_preview_ordered_selector);
                } else {
                    orderButton.setText(R.string.live_preview_order);
                    orderButton.setTextColor(getContext().getResources().getColor(R.color.inke_color_624));
                    orderButton.setBackgroundResource(R.drawable.live_preview_order_selector);
                }
                // The tag ends up holding the bound model in every branch, and onClick hands it to
                // the listener.
                orderButton.setTag(itemModel);
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Dispatches by view id: the portrait opens the host's profile using the hostId from
            // the last bind, and the button notifies the listener only when one is registered.
            if (id == R.id.details_list_livepreview_icon_iv) {
                LiveRouter router = ServiceCenter.resolve(LiveRouter.class);
                router.openUserProfile(getContext(), hostId);
                Logger.debug("onClick  mHostId= " + hostId);
            } else if (id == R.id.details_list_livepreview_order_tv) {
                if (orderClickListener != null) {
                    Logger.debug("onClick  mPosition= " + position);
                    orderClickListener.onItemClick(v, position, (LivePreviewModel) v.getTag());
                }
            }
        }
    }
}
