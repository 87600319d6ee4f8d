/*
 * Shows creator live labels as colored text chips and handles taps on them. The adapter reads its
 * labels from the base adapter's getItems, and each CreatorLiveLabelViewHolder gets the tab key
 * and search keyword passed to the constructor. Binding takes the text color and a faint border of
 * the same color from the item's cl array. A tap either posts a LabelReselectedEvent, when the
 * label's tab_key matches the search keyword, or calls LiveRouter.openLabelList.
 */
package com.quavatro.cyvozo.business.tab.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.tab.event.LabelReselectedEvent;
import com.quavatro.cyvozo.common.plugin.model.CreatorLiveLabelModel;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.live.LiveRouter;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CreatorLiveLabelAdapter extends BaseRecyclerAdapter {

    /**
     * Static, so every adapter and holder shares it; each adapter constructor resets it to false,
     * and a holder reads it only once, when its views are set up.
     */
    private static boolean clickDisabled = false;
    private String tabKey;
    private String searchKeyword;

    @Override
    public Object getItem(int i) {
        return getLabelItem(i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((BaseRecycleViewHolder) viewHolder, i);
    }

    public CreatorLiveLabelAdapter(Context context, String tabKey, String keyword) {
        super(context);
        clickDisabled = false;
        this.tabKey = tabKey;
        this.searchKeyword = keyword;
    }

    @Override
    public int getItemCount() {

        List<CreatorLiveLabelModel.CreatorLiveLabelItem> list = getItems();
        return list == null ? 0 : list.size();

    }

    /**
     * Negative positions and a null or empty list give null; any other position goes straight to
     * list.get.
     */
    public CreatorLiveLabelModel.CreatorLiveLabelItem getLabelItem(int position) {

        CreatorLiveLabelModel.CreatorLiveLabelItem item = null;
        if (position >= 0) {
            List<CreatorLiveLabelModel.CreatorLiveLabelItem> list = getItems();
            if (list != null && list.size() != 0) {
                item = list.get(position);
            }
        }
        return item;
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.creator_live_label_item, parent, false);
        return new CreatorLiveLabelViewHolder(view, tabKey, this.searchKeyword);
    }

    /**
     * A null or empty list skips binding, so the holder keeps whatever it showed before.
     */
    public void bindItem(BaseRecycleViewHolder holder, int position) {

        List<CreatorLiveLabelModel.CreatorLiveLabelItem> tabItems = getItems();
        if (!CollectionUtils.isEmpty(tabItems)) {
            holder.bindData(tabItems.get(position), position);
        }
    }

    static class CreatorLiveLabelViewHolder extends BaseRecycleViewHolder<CreatorLiveLabelModel.CreatorLiveLabelItem> implements View.OnClickListener {

        private TextView label;
        private CreatorLiveLabelModel.CreatorLiveLabelItem item;

        CreatorLiveLabelViewHolder(View convertView, String key, String searchKeyword) {
            super(convertView);
            if (convertView != null) {
                initViews();
            }
            tabKey = key;
            this.searchKeyword = searchKeyword;
        }

        @Override
        public void bindData(CreatorLiveLabelModel.CreatorLiveLabelItem item, int position) {
            this.item = item;
            if (label != null) {
                if (item == null) {
                    label.setText("");
                    label.setVisibility(View.GONE);
                } else {
                    label.setText(item.tab_name);
                    label.setVisibility(View.VISIBLE);

                    // When cl is missing or empty, the default is written back into the item, so
                    // later binds of the same item reuse it; with the default {0, 216, 201, 1},
                    // alpha is 1 * 255 = 255 and the text color is argb(255, 0, 216, 201).
                    int[] defaultCl = new int[]{0, 216, 201, 1};
                    if (item.cl == null || item.cl.length == 0) item.cl = defaultCl;
                    // Arrays of one or two entries skip this block and leave the text color and
                    // stroke as the view last had them.
                    if (item.cl != null && item.cl.length >= 3) {
                        // 第四位为透明度，缺省时不透明
                        int alpha = item.cl.length > 3 ? item.cl[3] * 255 : 255;
                        int color = Color.argb(alpha, item.cl[0], item.cl[1], item.cl[2]);
                        label.setTextColor(color);
                        // mutate keeps the new stroke from reaching other views that share this
                        // background's drawable state; the cast relies on the label having a
                        // GradientDrawable background, and the stroke uses alpha 60 of the same
                        // RGB.
                        GradientDrawable gradientDrawable = (GradientDrawable) label.getBackground().mutate();
                        gradientDrawable.setStroke(getContext().getResources().getDimensionPixelSize(R.dimen.dimens_dip_1),
                                Color.argb(60, item.cl[0], item.cl[1], item.cl[2]));
                    }
                }
            }
        }

        private String tabKey;
        private String searchKeyword;

        private void initViews() {
            label = (TextView) findView(R.id.creator_live_label_tv);
            // Whether the label reacts to taps is settled here, when the holder is created; a
            // later change to clickDisabled does not reach existing holders.
            if (!clickDisabled) {
                label.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {

            if (label != null && item != null) {
                if (isBlank(item.tab_key)) return;
                // Example: with searchKeyword "music" and tab_key "Music" the match ignores case,
                // so only the event is posted; with a blank searchKeyword the list is always
                // opened with isFromPlugin false.
                if (!isBlank(searchKeyword) && item.tab_key.equalsIgnoreCase(searchKeyword)) {
                    EventBus.getDefault().post(new LabelReselectedEvent());
                } else {
                    LiveRouter iinkePageManager = ServiceCenter.resolve(LiveRouter.class);
                    boolean isFromPlugin = !isBlank(searchKeyword);
                    iinkePageManager.openLabelList(getContext(), item.tab_name, item.tab_key, tabKey, isFromPlugin);
                }
            }


        }


    }

    /**
     * Treats null, empty, whitespace-only and the text "null" in any case as blank; for example, "
     * " and "NULL" are both blank.
     */
    private static boolean isBlank(String key) {

        return key == null || key.length() == 0 || "".equals(key.trim()) || "null".equalsIgnoreCase(key);
    }

}
