/*
 * Recycler adapter for the gift wall's number picker. Its only job is to create each row by
 * inflating giftwall_select_num_item and wrapping the view in a SelectNumHolder, which does all
 * the binding.
 */
package com.cyvozo.gift.giftwall.bottom.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.cyvozo.gift.R;
import com.cyvozo.gift.giftwall.bottom.adapter.holder.SelectNumHolder;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.InkeBaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;

public class SelectNumAdapter extends InkeBaseRecyclerAdapter{
    public SelectNumAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseRecycleViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // The base class supplies inflater. Passing parent with attachToRoot false lets the row
        // take its layout params from the RecyclerView without being added twice.
        return new SelectNumHolder(inflater.inflate(R.layout.giftwall_select_num_item, parent, false));
    }
}
