package com.quavatro.cyvozo.base.ui.listview.cell;

/**
 * A row view of a list that shows one item. The list calls {@link #bind(Object, int)}; a cell
 * implements bind, bindData or setData, whichever it names, and the others hand over to it.
 */
public interface ListCell<T> {

    default void bind(T data, int position) {
        bindData(data, position);
    }

    default void bindData(T data, int position) {
        setData(data, position);
    }

    default void setData(T data, int position) {
    }
}
