/*
 * Recycler view holder for the feed head row. It inflates the head layout, makes its title bold,
 * and binds no data, so the row shows only what the layout itself holds.
 */
package com.quavatro.cyvozo.business.main.home.ui.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;

public class HomeFeedHeadHolder extends BaseRecycleViewHolder {

    private TextView titleView;

    public HomeFeedHeadHolder(View itemView) {
        super(itemView);
        this.titleView = (TextView) this.findView(R.id.tv_title);
        titleView.getPaint().setFakeBoldText(true);
    }

    public static HomeFeedHeadHolder create(LayoutInflater layoutInflater, ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the view itself; parent only
        // supplies the layout params.
        View itemView = layoutInflater.inflate(R.layout.layout_home_feed_head, parent, false);
        return new HomeFeedHeadHolder(itemView);
    }


    @Override
    public void bindData(Object data, int position) {

    }
}
