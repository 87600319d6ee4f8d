package com.quavatro.cyvozo.base.ui.listview.cell;

/**
 * A list row that binds one item of type T; see {@link ListCell}.
 */
public interface BindableCell<T> extends ListCell<T> {
}
