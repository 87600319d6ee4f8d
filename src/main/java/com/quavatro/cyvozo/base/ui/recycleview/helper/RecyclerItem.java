package com.quavatro.cyvozo.base.ui.recycleview.helper;

/**
 * A recycler row with its view type and data; the same as {@link RecyclerItemModel}.
 */
public class RecyclerItem<T> extends RecyclerItemModel<T> {

    public RecyclerItem() {
    }

    public RecyclerItem(int viewType, T data) {
        super(viewType, data);
    }
}
