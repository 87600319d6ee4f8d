/*
 * Shows charge packages in a RecyclerView and tracks one chosen row. Data lives in items2, set
 * through setItems2. Binding a row styles it as chosen or not, and for the chosen row it also
 * reports its PaymentInfo to the listener. A click moves the choice and redraws all rows, which
 * reports the new choice through that same bind path.
 */
package com.quavatro.cyvozo.business.commercial.pay.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentInfo;

import java.util.ArrayList;
import java.util.List;

public class PayCardAdapter extends BaseRecyclerAdapter<PayCardItemHolder> {

    private List<PaymentInfo> items2 = new ArrayList<>();

    private OnItemSelectListener onItemSelectListener;

    /**
     * Starts at 0, so the first item is chosen and reported as soon as it is bound.
     */
    private int selectedPosition = 0;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItem((BaseRecycleViewHolder) holder, i);
    }

    public PayCardAdapter(Context context, OnItemSelectListener l) {
        super(context);
        onItemSelectListener = l;
    }

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int pos) {
        return items.get(pos);
    }

    public void bindItem(BaseRecycleViewHolder holder, final int position) {

        final PayCardItemHolder payCardItemHolder = ((PayCardItemHolder) holder);
        payCardItemHolder.bind(items2.get(position), position);
        if (selectedPosition == position) {
            payCardItemHolder.setSelectedState(true);
            // Fires on every bind of the chosen row, not only on a click, so the listener may see
            // the same item more than once.
            onItemSelectListener.onItemSelected(items2.get(position));
        } else {
            payCardItemHolder.setSelectedState(false);
        }
        payCardItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    public void setItems2(List<PaymentInfo> models) {
        // Keeps the caller's list reference; the list is not copied.
        this.items2 = models;
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return items2.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView does not reuse a holder across
        // positions.
        return position;
    }

    public void setSelectedPosition(int selectedItem) {
        selectedPosition = selectedItem;
    }


    public interface OnItemSelectListener {
        void onItemSelected(PaymentInfo model);
    }

}
