/*
 * Draws one stick purchase option. The item's selected flag switches the background, the text
 * colours, both icons and a check mark between a highlighted look and a grey look. The total price
 * is shown as count times unit price.
 */
package com.quavatro.cyvozo.business.game.bubble.adapter.holder;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.game.bubble.entity.BubbleStickItem;

public class BubbleStickHolder extends BaseRecycleViewHolder<BubbleStickItem> {

    /**
     * All views are looked up once in the constructor and reused on each bind.
     */
    private final RelativeLayout rootLayout;

    private final TextView stickNumView;

    private final ImageView stickIcon;

    private final TextView diamondNumView;

    private final ImageView diamondIcon;

    private final ImageView choiceIcon;

    public BubbleStickHolder(View itemView) {
        super(itemView);
        rootLayout = (RelativeLayout) itemView.findViewById(R.id.root);
        stickNumView = (TextView) itemView.findViewById(R.id.tv_stick_num);
        stickIcon = (ImageView) itemView.findViewById(R.id.iv_stick);
        diamondNumView = (TextView) itemView.findViewById(R.id.tv_diamond_num);
        diamondIcon = (ImageView) itemView.findViewById(R.id.iv_diamond);
        choiceIcon = (ImageView) itemView.findViewById(R.id.iv_item_choice);
    }

    @Override
    public void bindData(BubbleStickItem data, int position) {
        // A null item leaves every view unchanged.
        if (data != null) {
            rootLayout.setBackgroundResource(data.selected ? R.drawable.charge_item_select : R.drawable.charge_item_unselect);
            // Concatenation yields a String, so setText does not read the int count as a resource
            // id.
            stickNumView.setText(data.count + " ");
            stickNumView.setTextColor(data.selected ? Color.parseColor("#FF6793") : Color.parseColor("#333333"));
            stickIcon.setImageResource(data.selected ? R.drawable.bubble_magic_stick : R.drawable.bubble_magic_stick_gray);
            // Total cost of the option, e.g. 10 sticks at a price of 6 shows 60.
            diamondNumView.setText("" + data.count * data.price);
            diamondNumView.setTextColor(data.selected ? Color.parseColor("#FF6793") : Color.parseColor("#999999"));
            diamondIcon.setImageResource(data.selected ? R.drawable.bubble_diamond_small : R.drawable.bubble_diamond_gray);
            // GONE rather than INVISIBLE means the check mark takes up no space when the item is
            // unselected.
            choiceIcon.setVisibility(data.selected ? View.VISIBLE : View.GONE);
        }
    }
}
