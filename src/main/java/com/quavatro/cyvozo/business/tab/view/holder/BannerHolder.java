/*
 * Wraps a TabBannerView, built in code from the inflater's context rather than inflated (the
 * parent goes unused), as a RecyclerView row, and passes each bound LiveTabTickerListModel's data
 * to it; a null model leaves the banner unchanged.
 */
package com.quavatro.cyvozo.business.tab.view.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.tab.entity.LiveTabTickerListModel;
import com.quavatro.cyvozo.business.tab.view.TabBannerView;

public class BannerHolder extends BaseRecycleViewHolder<LiveTabTickerListModel> implements View.OnClickListener {

    private TabBannerView banner;

    public static BannerHolder create(LayoutInflater inflater, ViewGroup parent) {
        TabBannerView banner = new TabBannerView(inflater.getContext());

        return new BannerHolder(banner);
    }

    public BannerHolder(TabBannerView itemView) {
        super(itemView);
        banner = itemView;
    }

    @Override
    public void bindData(LiveTabTickerListModel item, int position) {
        if (item != null) {
            banner.setTabBannerModels(item.data);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Returns false so the base holder treats this row as not clickable.
     */
    @Override
    protected boolean isItemClickable() {
        return false;
    }
}
