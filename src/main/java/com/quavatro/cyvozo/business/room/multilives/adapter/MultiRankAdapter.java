/*
 * Fills the contributor ranking list with a holder chosen by position: rows 0, 1 and 2 get the
 * first, second and third styled holders, and every later row gets a no-picture holder.
 * getItemViewType maps positions to types 0–3, createHolder builds a holder from that type, and
 * getViewTypeCount must cover the same four types. The adapter's clickable flag goes into every
 * holder, and each holder uses it to decide whether the row responds to clicks.
 */
package com.quavatro.cyvozo.business.room.multilives.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.ArrayListAdapter;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiRank;
import com.quavatro.cyvozo.common.helper.SpanUtils;

public class MultiRankAdapter extends ArrayListAdapter<MultiRank> {

    /**
     * Fixed at construction and given to every holder created afterwards.
     */
    private boolean clickable = true;

    public MultiRankAdapter(Context context, boolean isItemClickAble) {
        super(context);
        this.clickable = isItemClickAble;
    }


    @Override
    protected ArrayListAdapter.ItemHolder<MultiRank> createHolder(int position, LayoutInflater inflater) {
        final int viewType = getItemViewType(position);
        ArrayListAdapter.ItemHolder<MultiRank> holder = null;
        switch (viewType) {
            case 0:
                // Type 0 is the base holder itself, with the lv1 top image and inke_color_1 gold.
                holder = new MultiContributorHeaderViewHolder(inflater, clickable);
                break;
            case 1:
                holder = new SecondRankViewHolder(inflater, clickable);
                break;
            case 2:
                holder = new ThirdRankViewHolder(inflater, clickable);
                break;
            case 3:
                holder = new NoPicRankViewHolder(inflater, clickable);
                break;
            // getItemViewType returns only 0 to 3, so this gives the same no-picture holder as
            // case 3.
            default:
                holder = new NoPicRankViewHolder(inflater, clickable);
                break;
        }
        return holder;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType can return (0, 1, 2, 3).
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            // Every row after the third shares type 3; for example, position 7 gives 3.
            default:
                return 3;
        }
    }

    private class NoPicRankViewHolder extends MultiContributorHeaderViewHolder {
        NoPicRankViewHolder(LayoutInflater inflater, boolean isItemCLickAble) {
            super(inflater, isItemCLickAble);
        }

        @Override
        public int getLayoutId() {
            return R.layout.multi_gift_contributor_nopic_item;
        }


        @Override
        public void bind(MultiRank model, int position) {
            super.bind(model, position);
            // INVISIBLE hides the rank background but keeps its space, which GONE would not.
            this.rankBgView.setVisibility(View.INVISIBLE);
            if (model != null) {
                SpanUtils.setNumberColor(coinCountText, R.string.room_contributor_contribution, model.getGold(), this.levelImage.getContext().getResources().getColor(R.color.inke_color_14));
            }
        }
    }

    private class ThirdRankViewHolder extends MultiContributorHeaderViewHolder {
        ThirdRankViewHolder(LayoutInflater inflater, boolean isItemCLickAble) {
            super(inflater, isItemCLickAble);
        }

        @Override
        public int getLayoutId() {
            return R.layout.multi_gift_contributor_third_item;
        }

        @Override
        public void bind(MultiRank model, int position) {
            super.bind(model, position);
            // Runs after super.bind, which set the lv1 top image, so these lv3 images replace it.
            this.topView.setImageResource(R.drawable.room_toplist_left_lv3);
            this.rankBgView.setImageResource(R.drawable.room_toplist_lv3);

            // Replaces the inke_color_1 gold colour set by super.bind.
            SpanUtils.setNumberColor(coinCountText, R.string.room_contributor_contribution, model.getGold(), this.levelImage.getContext().getResources().getColor(R.color.inke_color_14));
        }
    }

    private class SecondRankViewHolder extends MultiContributorHeaderViewHolder {
        SecondRankViewHolder(LayoutInflater inflater, boolean isItemCLickAble) {
            super(inflater, isItemCLickAble);
        }

        @Override
        public int getLayoutId() {
            return R.layout.multi_gift_contributor_item;
        }

        @Override
        public void bind(MultiRank model, int position) {
            super.bind(model, position);
            // Replaces the lv1 top image and sets the lv2 background after the base bind.
            this.topView.setImageResource(R.drawable.room_toplist_left_lv2);
            this.rankBgView.setImageResource(R.drawable.room_toplist_lv2);

            SpanUtils.setNumberColor(coinCountText, R.string.room_contributor_contribution, model.getGold(), this.levelImage.getContext().getResources().getColor(R.color.inke_color_14));
        }
    }
}
