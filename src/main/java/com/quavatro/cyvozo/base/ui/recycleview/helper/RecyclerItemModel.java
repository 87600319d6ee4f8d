package com.quavatro.cyvozo.base.ui.recycleview.helper;

/**
 * One row of a recycler list: its view type and the data that its holder binds.
 */
public class RecyclerItemModel<T> {

    protected int viewType;

    protected T data;

    public RecyclerItemModel() {
    }

    public RecyclerItemModel(int viewType, T data) {
        this.viewType = viewType;
        this.data = data;
    }

    public int getViewType() {
        return viewType;
    }

    public int getType() {
        return viewType;
    }

    public int getItemType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
