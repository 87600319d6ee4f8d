/*
 * Shows a gift contributor ranking in a list, choosing a holder style from the row position alone.
 * The first row uses the header holder, rows two and three use ranked cells with their own layouts
 * and badge drawables, and every later row uses a plain cell with its badge hidden.
 * getItemViewType maps positions to types 0 to 3, getViewTypeCount declares those four types, and
 * createHolder turns a type back into a holder, so the three must change together.
 */
package com.quavatro.cyvozo.business.room.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.ArrayListAdapter;
import com.quavatro.cyvozo.business.room.cell.FirstContributorHeaderViewHolder;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorModel;

public class GiftContributorAdapter extends ArrayListAdapter<GiftContributorModel> {

    public GiftContributorAdapter(Activity activity) {
        super(activity);
    }


    @Override
    protected ItemHolder<GiftContributorModel> createHolder(int position, LayoutInflater inflater) {
        ItemHolder<GiftContributorModel> holder = null;

        // The type depends only on the position, never on the model, so a row's style follows its
        // rank slot.
        int itemType = getItemViewType(position);

        switch (itemType) {
            case 0:
                holder = new FirstContributorHeaderViewHolder(inflater);
                break;
            case 1:
                holder = new SecondContributorCell(inflater);
                break;
            case 2:
                holder = new ThirdContributorCell(inflater);
                break;
            case 3:
                holder = new NoPicContributorCell(inflater);
                break;
            // getItemViewType only returns 0 to 3, so this branch is a fallback to the plain cell.
            default:
                holder = new NoPicContributorCell(inflater);
                break;
        }

        return holder;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns, because the list keeps one recycle pool
        // per type, here types 0 to 3.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {

        int result = 0;

        // Example: positions 0, 1 and 2 map to types 0, 1 and 2, and position 3 or any later one,
        // such as 7, maps to 3.
        switch (position) {
            case 0:
                result = 0;
                break;
            case 1:
                result = 1;
                break;
            case 2:
                result = 2;
                break;
            default:
                result = 3;
                break;
        }

        return result;
    }

    /**
     * Reuses the header holder's views and binding, then swaps in its own layout, the second-place
     * badge images and a highlighted contribution count.
     */
    public class SecondContributorCell extends FirstContributorHeaderViewHolder {

        public SecondContributorCell(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public int getLayoutId() {
            return R.layout.cell_gift_contributor;
        }

        @Override
        public void bind(GiftContributorModel data, int position) {
            // The base binding runs first, so the images and count set below are applied after it
            // and take precedence.
            super.bind(data, position);

            topView.setImageResource(R.drawable.room_toplist_left_lv2);
            rankBgView.setImageResource(R.drawable.room_toplist_lv2);
            // Puts the contribution into the string resource, with the number drawn in
            // inke_color_14, a color resolved through levelImage's context.
            com.quavatro.cyvozo.common.helper.SpanUtils.setNumberColor(coinCountText, R.string.room_contributor_contribution, data.contribution, levelImage.getContext().getResources().getColor(R.color.inke_color_14));
        }
    }

    public class ThirdContributorCell extends FirstContributorHeaderViewHolder {

        public ThirdContributorCell(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public int getLayoutId() {
            return R.layout.cell_gift_contributor_third;
        }

        @Override
        public void bind(GiftContributorModel data, int position) {
            super.bind(data, position);
            topView.setImageResource(R.drawable.room_toplist_left_lv3);
            rankBgView.setImageResource(R.drawable.room_toplist_lv3);
            com.quavatro.cyvozo.common.helper.SpanUtils.setNumberColor(coinCountText, R.string.room_contributor_contribution, data.contribution, levelImage.getContext().getResources().getColor(R.color.inke_color_14));
        }
    }

    /**
     * Serves the fourth row and every row after it.
     */
    public class NoPicContributorCell extends FirstContributorHeaderViewHolder {

        public NoPicContributorCell(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public int getLayoutId() {
            return R.layout.cell_gift_contributor_nopic;
        }

        @Override
        public void bind(GiftContributorModel data, int position) {
            super.bind(data, position);
            // INVISIBLE rather than GONE keeps the badge's space in the layout.
            rankBgView.setVisibility(View.INVISIBLE);
            // Of the three cells, only this one skips the count when the model is null.
            if (data != null) {
                com.quavatro.cyvozo.common.helper.SpanUtils.setNumberColor(coinCountText, R.string.room_contributor_contribution, data.contribution, levelImage.getContext().getResources().getColor(R.color.inke_color_14));
            }
        }
    }

}
