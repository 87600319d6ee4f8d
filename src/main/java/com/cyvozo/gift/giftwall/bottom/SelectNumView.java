/*
 * Drop-down list for choosing how many gifts to send. It loads its options from a string array
 * resource into a RecyclerView and starts hidden. Tapping an item marks it as the only selected
 * one and passes the first space-separated token of its text to onNumChosen. Tapping the view
 * itself hides it and calls onHide.
 */
package com.cyvozo.gift.giftwall.bottom;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.cyvozo.gift.R;
import com.cyvozo.gift.giftwall.bottom.adapter.SelectNumAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.base.ui.recycleview.helper.OnItemClickListener;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;

import java.util.ArrayList;

/**
 * 礼物墙底部赠送数量选择框
 *
 */

public class SelectNumView extends CustomBaseViewRelative implements View.OnClickListener {

    /**
     * Raw option strings from R.array.array_giftwall_slect_num, in resource order.
     */
    private String[] numOptions;

    /**
     * One ListItem of view type 1 per option, each wrapping a NumItem. The same list is given to
     * the adapter.
     */
    private ArrayList<ListItem> items;

    private RecyclerView recyclerView;
    private SelectNumAdapter adapter;
    private SelectNumListener listener;

    public interface SelectNumListener {
        void onNumChosen(String num);

        void onHide();
    }

    public SelectNumView(Context context) {
        super(context);
    }

    public SelectNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_giftwall_select_num;
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        loadNumbers();
        hide();
        this.setOnClickListener(this);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Because of the NumItem parameter order (num, selected, isMax, isMin), the first option gets
     * isMax and the last option gets both selected and isMin.
     */
    private void loadNumbers() {
        numOptions = getContext().getResources().getStringArray(R.array.array_giftwall_slect_num);
        items = new ArrayList<ListItem>();
        final int length = numOptions.length;
        for (int i = 0; i < length; i++) {
            items.add(new ListItem(1,
                new NumItem(numOptions[i], i == length - 1, i==0, i==length-1)));
        }

        refreshAdapter();
    }

    /**
     * The adapter and its click handler are created once. The data is attached only while the
     * RecyclerView has no adapter, so later calls just refresh it.
     */
    private void refreshAdapter() {
        if ( adapter == null ) {
            adapter = new SelectNumAdapter(getContext());
            adapter.setOnItemClick(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, BaseRecycleViewHolder viewHolder, int position) {
                    // Ignores clicks when the data is empty or the position is past its end.
                    if (CollectionUtils.isEmpty(adapter.getData())
                            || position >= adapter.getData().size()) {
                        return;
                    }

                    updateSelection(position);
                    onNumSelected(position);
                }
            });
        }

        if (recyclerView.getAdapter() == null) {
            adapter.setData(items);
            recyclerView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    private void onNumSelected(int position) {
        if (listener == null || CollectionUtils.isEmpty(items)) {
            return;
        }

        NumItem item = getItem(position);
        // Only the text before the first space is passed on; for an option such as "10 abc" the
        // listener receives "10".
        String[] s = item.num.split(" ");
        String num = s[0];
        listener.onNumChosen(num);
    }

    /**
     * Returns null for a position outside the list.
     */
    private NumItem getItem(int position) {
        NumItem item = null;
        if (!CollectionUtils.isEmpty(items) && position < items.size()) {
            ListItem inKeHolderModel = items.get(position);
            item = (NumItem) inKeHolderModel.getData();
        }
        return item;
    }

    /**
     * Clears every item's flag except the chosen one, so exactly one option is marked selected.
     */
    private void updateSelection(int selectedPostion) {
        final int size = items.size();
        for (int i = 0; i < size; i++) {
            NumItem item = getItem(i);
            item.selected = (i == selectedPostion);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Registered on the view itself, so a tap that no list item handles closes the picker.
     */
    @Override
    public void onClick(View v) {
        hide();
        if (listener != null) {
            listener.onHide();
        }
    }

    public void setGiftWallSelectNumListener(SelectNumListener listener) {
        this.listener = listener;
    }

    /**
     * Row model read by SelectNumAdapter. selected is updated on each item click; isMax and isMin
     * are fixed from the option's position when the list is loaded.
     */
    public class NumItem {
        public String num;
        public boolean selected;
        public boolean isMax;
        public boolean isMin;

        public NumItem(String num, boolean selected,boolean isMax,boolean isMin) {
            this.num = num;
            this.selected = selected;
            this.isMin = isMin;
            this.isMax = isMax;
        }
    }
}
