/*
 * Shows a list of live previews in which each row has a title, a formatted date and time, and an
 * appointment button, with a footer layout in the last slot. setDataWithUrl swaps in a whole list
 * and stores the detail URL. Button clicks reach the registered LivePreviewClickListener with the
 * row index and its model, and toggleAppointed then flips a row's state after an appointment
 * action. View types are chosen by position alone, so the last entry of the list is drawn with the
 * footer layout.
 */
package com.quavatro.cyvozo.business.tab.livepreview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.tab.livepreview.callback.LivePreviewClickListener;
import com.quavatro.cyvozo.business.tab.livepreview.entity.LivePreviewModel;
import com.quavatro.cyvozo.business.tab.livepreview.util.DateUtil;

import java.util.List;

/**
 * 导航
 */
public class TabLivePreviewAdapter extends BaseRecyclerAdapter<LivePreviewModel> {

    /**
     * View types returned by getItemViewType and read back by createItemViewHolder.
     */
    private final int ITEM_VIEW_TYPE = 0;
    private final int FOOTER_VIEW_TYPE = 1;
    protected String detailUrl;
    private LivePreviewClickListener orderClickListener;
    /**
     * Inflater built in the constructor from the given context and used for both layouts.
     */
    private LayoutInflater inflater2;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItem((BaseRecycleViewHolder) holder, i);
    }

    public TabLivePreviewAdapter(Context context) {
        super(context);
        inflater2 = LayoutInflater.from(context);
    }

    /**
     * 设置数据
     */
    public void setDataWithUrl(List<LivePreviewModel> data, String url) {
        detailUrl = url;
        // Replaces all rows and redraws them at once.
        setItems(data);
        notifyDataSetChanged();
    }

    /**
     * 预约点击事件
     */
    public void setOnOrderClickListener(LivePreviewClickListener onOrderClickListener) {
        orderClickListener = onOrderClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer. With 4 items, positions 0 to 2 render as rows and
        // position 3 uses the footer layout; with 1 item, the only position is the footer.
        return position == getItemCount() - 1 ? FOOTER_VIEW_TYPE : ITEM_VIEW_TYPE;
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return viewType == FOOTER_VIEW_TYPE ? new ViewFooterHolder(inflater2.inflate(R.layout.tab_livepreview_item_footer, parent, false)) :
                new ViewItemHolder(inflater2.inflate(R.layout.tab_livepreview_item, parent, false));
    }

    public void bindItem(BaseRecycleViewHolder holder, int position) {
        // For the footer slot, the model at that index is still fetched and passed, but
        // ViewFooterHolder does nothing with it.
        holder.bindData(items.get(position),position);
    }

    /**
     * 更新预约按钮状态
     */
    public void toggleAppointed(int position, boolean has_appointed) {
        // The stored flag becomes the inverse of the passed one, so callers pass the state from
        // before the action (true gives false). The row is then rebound to update the button.
        LivePreviewModel livePreviewModel = items.get(position);
        livePreviewModel.has_appointed = !has_appointed;
        notifyItemChanged(position);
    }

    /**
     * Row holder; keeps the index from the last bind so that a button click reports it.
     */
    class ViewItemHolder extends BaseRecycleViewHolder<LivePreviewModel> implements View.OnClickListener {
        // 留言
        protected TextView subjectText;
        // 日期
        protected TextView timeText;
        // 预约按钮
        protected TextView orderButton;
        // 位置
        private int position;

        ViewItemHolder(View itemView) {
            super(itemView);
            if (itemView != null) {
                subjectText = (TextView) itemView.findViewById(R.id.tab_livepreview_subject_tv);
                timeText = (TextView) itemView.findViewById(R.id.tab_livepreview_time_tv);
                orderButton = (TextView) itemView.findViewById(R.id.tab_livepreview_order_tv);
                orderButton.setOnClickListener(this);
            }
        }

        @Override
        public void bindData(LivePreviewModel data, int index) {
            if (data != null) {

                position=index;

                // 预约留言
                subjectText.setText(data.title);
                // 预约时间
                timeText.setText(DateUtil.formatDateTime(data.live_time));

                // The appointed and not-appointed states differ in label, text colour and
                // background selector.
                if (data.has_appointed) {
                    orderButton.setText(R.string.live_preview_ordered);
                    orderButton.setTextColor(getContext().getResources().getColor(R.color.inke_color_12));
                    orderButton.setBackgroundResource(R.drawable.live_preview_ordered_selector);
                } else {
                    orderButton.setText(R.string.live_preview_order);
                    orderButton.setTextColor(getContext().getResources().getColor(R.color.inke_color_624));
                    orderButton.setBackgroundResource(R.drawable.live_preview_order_selector);
                }
                // 保存
                orderButton.setTag(data);
            }
        }

        @Override
        public void onClick(View v) {
            // Clicks are dropped while no listener is registered.
            if (orderClickListener != null) {
                orderClickListener.onItemClick(v, position, (LivePreviewModel) v.getTag());
            }
        }
    }

    class ViewFooterHolder extends BaseRecycleViewHolder<LivePreviewModel> {
        ViewFooterHolder(View itemView) {
            super(itemView);
        }

        /**
         * The footer layout displays no model data.
         */
        @Override
        public void bindData(LivePreviewModel data,int position) {
        }
    }
}
