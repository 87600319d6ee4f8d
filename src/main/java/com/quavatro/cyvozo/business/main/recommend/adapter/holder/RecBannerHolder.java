/*
 * Wraps a RecBannerView, built in code with the tab key, as a RecyclerView holder for official
 * recommendation banner cards. Binding hands the whole card to the view, and the holder reports
 * itself as not clickable.
 */
package com.quavatro.cyvozo.business.main.recommend.adapter.holder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;
import com.quavatro.cyvozo.business.main.recommend.view.RecBannerView;

/**
 * 官方推荐 banner
 */

public class RecBannerHolder extends BaseRecycleViewHolder<HomeRecCard> {

    public static RecBannerHolder create(LayoutInflater inflater, ViewGroup parent, String tab){
        RecBannerView view = new RecBannerView(inflater.getContext(), tab);
        return new RecBannerHolder(view);
    }

    private RecBannerView bannerView;

    public RecBannerHolder(RecBannerView itemView) {
        super(itemView);

        bannerView = itemView;
    }

    @Override
    protected boolean isClickable() {
        return false;
    }

    @Override
    public void bindData(HomeRecCard data, int position) {
        // A card without data leaves the banner showing its previous content.
        if (data == null || data.data == null) {
            return;
        }

        bannerView.setCardData(data);
    }
}
