package com.quavatro.cyvozo.base.ui.recycleview.helper;

/**
 * A row of the lists that {@link LoadMoreHelper} pages: a {@link RecyclerItem} with an object
 * for data.
 */
public class ListItem extends RecyclerItem<Object> {

    public ListItem() {
    }

    public ListItem(int viewType, Object data) {
        super(viewType, data);
    }
}
