/*
 * Hosts a horizontal nested list of past-view lives inside one row of the home list. The
 * constructor sets up a horizontal LinearLayoutManager and a HomePastViewHeadAdapter once. Each
 * bind then replaces that adapter's items with the past_view list of a HomePastViewListModel.
 */
package com.quavatro.cyvozo.business.main.home.ui.adapter.holder;

import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeContentResultModel;
import com.quavatro.cyvozo.business.main.home.ui.adapter.HomePastViewHeadAdapter;
import com.quavatro.cyvozo.business.main.ui.view.BetterRecyclerView;

public class HomePastViewHolder extends BaseRecycleViewHolder {

    private BetterRecyclerView recyclerView = null;

    private HomePastViewHeadAdapter adapter = null;

    private TextView titleView;

    private final LinearLayoutManager layoutManager;

    public HomePastViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) findView(R.id.tv_title_recent);
        titleView.getPaint().setFakeBoldText(true);
        recyclerView = (BetterRecyclerView) findView(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // One adapter lasts for the holder's lifetime, and binds only swap its contents.
        adapter = new HomePastViewHeadAdapter(getContext(), "", "");
        recyclerView.setAdapter(adapter);
    }

    public static HomePastViewHolder create(LayoutInflater layoutInflater, ViewGroup parent) {
        View itemView = layoutInflater.inflate(R.layout.layout_home_past, parent, false);
        return new HomePastViewHolder(itemView);
    }


    @Override
    public void bindData(Object data, int position) {
        // Data of any other type is ignored, which leaves the previously shown list in place.
        if (data != null && data instanceof HomeContentResultModel.HomePastViewListModel) {
            HomeContentResultModel.HomePastViewListModel model = (HomeContentResultModel.HomePastViewListModel) data;
            if (model != null) {
                // Clearing first stops items from an earlier bind from mixing with the new list
                // when the holder is reused.
                adapter.removeAllItems();
                adapter.addItems(model.past_view);
            }
        }
    }
}
