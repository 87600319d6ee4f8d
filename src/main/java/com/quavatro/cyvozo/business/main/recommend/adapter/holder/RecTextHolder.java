/*
 * Shows a plain text row for a recommendation card, taking the text from the card's data and
 * hiding the title when there is none.
 */
package com.quavatro.cyvozo.business.main.recommend.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;

public class RecTextHolder extends BaseRecycleViewHolder<HomeRecCard> {
    private TextView titleView;

    public static RecTextHolder create(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.home_rec_text_holder, parent, false);
        return new RecTextHolder(view);
    }


    public RecTextHolder(View itemView) {
        super(itemView);
        initView();
    }

    private void initView() {
        titleView = (TextView) findView(R.id.tv_title);
    }

    /**
     * Visibility is set on both branches, so a recycled holder hides the title for a null card,
     * null data or empty text, and shows it again once a later card has text.
     */
    @Override
    public void bind(HomeRecCard item, int position) {
        if (item == null || item.data == null || StringUtils.isEmpty(item.data.text)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(item.data.text);
        }
    }
}
