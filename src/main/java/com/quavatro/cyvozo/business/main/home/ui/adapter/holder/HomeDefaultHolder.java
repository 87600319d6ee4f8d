package com.quavatro.cyvozo.business.main.home.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;

/**
 * Row for a view type the home list does not know: an empty row of no height, so unknown items
 * take no space.
 */
public class HomeDefaultHolder extends BaseRecycleViewHolder {

    public HomeDefaultHolder(View itemView) {
        super(itemView);
    }

    public static HomeDefaultHolder create(LayoutInflater layoutInflater, ViewGroup parent) {
        View itemView = new View(parent.getContext());
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return new HomeDefaultHolder(itemView);
    }

    @Override
    public void bindData(Object data, int position) {
    }
}
