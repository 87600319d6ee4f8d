/*
 * Adapter for the grid of all cities in the area picker. Each row inflates the shared city-button
 * layout and shows the bean's name and selected flag. A tap marks the bean selected and reports
 * it, with its adapter position, to the select listener inherited from CommonSelectAdapter.
 * RecentChoiceAreaAdapter registers itself as that listener and clears the other beans.
 */
package com.quavatro.cyvozo.business.main.roam.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.main.roam.entity.RecentBean;
import com.quavatro.cyvozo.business.main.ui.adapter.CommonSelectAdapter;

/**
 * Description  城市选择适配器
 */

public class RecentChoiceAllCityAdapter extends CommonSelectAdapter<RecentBean.AllBean> {
    public RecentChoiceAllCityAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View root = inflater.inflate(R.layout.recent_choice_area_hot_city_item, parent, false);
        return new HotCityViewHolder(root);
    }

    private class HotCityViewHolder extends BaseRecycleViewHolder<RecentBean.AllBean> {

        private Button cityButton;

        HotCityViewHolder(View itemView) {
            super(itemView);
            cityButton = (Button) findView(R.id.recent_choice_area_btn);
        }

        @Override
        public void bindData(final RecentBean.AllBean allBean, int pos) {
            if (allBean != null) {
                if (!TextUtils.isEmpty(allBean.getName())) {
                    cityButton.setText(allBean.getName());
                }


                // Selected state is set both ways because holders are reused; setting only true
                // would leave an old highlight on a recycled button.
                if (allBean.isSelected()) {
                    cityButton.setSelected(true);
                } else {
                    cityButton.setSelected(false);
                }

                cityButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a listener the tap does nothing, not even the highlight.
                        if (selectListener != null) {

                            v.setSelected(true);
                            allBean.setSelected(true);
                            // getAdapterPosition gives the row's current index, which the parent
                            // uses to find this bean in its list.
                            selectListener.onItemSelected(allBean, getAdapterPosition());
                        }

                    }
                });


            }
        }
    }
}
