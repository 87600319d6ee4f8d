/*
 * Shows one label in a TextView. A null item clears the text and hides the view. Otherwise the
 * view shows the item's tag_name, and isSelect switches both the background and the text color
 * between the selected and normal styles.
 */
package com.quavatro.cyvozo.business.audio.share.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeFeedLabelModel;

public class ShareLabelHolder extends BaseRecycleViewHolder<HomeFeedLabelModel> {

    private final TextView labelView;

    public ShareLabelHolder(View itemView) {
        super(itemView);
        labelView = (TextView) findView(R.id.tv_topic);
    }

    @Override
    public void bind(HomeFeedLabelModel item, int position) {
        if (item == null) {
            labelView.setText("");
            labelView.setVisibility(View.GONE);
        } else {
            // Visibility must be set back here because a recycled holder may have been hidden by
            // an earlier null item.
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(item.tag_name);
            labelView.setBackgroundResource(item.isSelect?
                    R.drawable.shape_share_label_bg_select :R.drawable.shape_share_label_bg_normal);
            labelView.setTextColor(item.isSelect?getContext().getResources().getColor(R.color.inke_color_1)
                    :getContext().getResources().getColor(R.color.black));
        }

    }
}
