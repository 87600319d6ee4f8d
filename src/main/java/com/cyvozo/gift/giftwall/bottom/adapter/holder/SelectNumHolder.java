/*
 * Binds one SelectNumView.NumItem into a number-picker row. It splits the item's num text into a
 * number and a label. It then picks a background from the max, min or middle style and text
 * colours from the selected flag.
 */
package com.cyvozo.gift.giftwall.bottom.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvozo.gift.R;
import com.cyvozo.gift.giftwall.bottom.SelectNumView;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;

public class SelectNumHolder extends BaseRecycleViewHolder<SelectNumView.NumItem> {

    private final LinearLayout rootLayout;
    private final TextView numText;
    private final TextView strText;

    public SelectNumHolder(View itemView) {
        super(itemView);
        rootLayout = (LinearLayout) this.findView(R.id.ll_root);
        numText = (TextView) this.findView(R.id.tv_mun);
        strText = (TextView) this.findView(R.id.tv_str);
    }

    @Override
    public void bind(SelectNumView.NumItem data, int position) {
        // A null item or an empty num leaves the row's text and background as they were.
        if (data != null && !TextUtils.isEmpty(data.num)) {
            // num must hold two space-separated parts: for "66 abc", "66" goes to numText and
            // "abc" goes to strText.
            String[] numArr = data.num.split(" ");
            numText.setText(numArr[0]);
            strText.setText(numArr[1]);
            // isMax is tested before isMin, so an item flagged as both gets the max shapes. An
            // item flagged as neither gets plain colour backgrounds.
            if (data.isMax) {
                rootLayout.setBackgroundResource(data.selected ? R.drawable.shape_select_num_item_max_selected :
                        R.drawable.shape_select_num_item_max);
            } else if (data.isMin) {
                rootLayout.setBackgroundResource(data.selected ? R.drawable.shape_select_num_item_min_selected :
                        R.drawable.shape_select_num_item_min);
            } else {
                rootLayout.setBackgroundResource(data.selected ? R.color.inke_color_12 : R.color.giftwall_select_num_bg);
            }
            // When selected, both texts use inke_color_1. When not selected, the number and the
            // label use different colours.
            numText.setTextColor(data.selected ? getContext().getResources().getColor(R.color.inke_color_1) :
                    getContext().getResources().getColor(R.color.giftwall_select_num));
            strText.setTextColor(data.selected ? getContext().getResources().getColor(R.color.inke_color_1) :
                    getContext().getResources().getColor(R.color.inke_color_72));
        }
    }
}
