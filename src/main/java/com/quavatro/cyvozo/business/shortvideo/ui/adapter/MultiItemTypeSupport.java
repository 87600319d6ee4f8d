/*
 * Tells BaseMultiItemAdapter each row's view type, the type count and each row's layout.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.adapter;

public interface MultiItemTypeSupport<T> {
    int getItemType(int position, T t);

    int getViewTypeCount();

    int getLayoutId(int position, T t);
}
