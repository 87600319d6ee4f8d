/*
 * Extends CommonAdapter so one list can show rows with several layouts. It hands the type count,
 * each row's type and each row's layout id to a required MultiItemTypeSupport. getView obtains a
 * holder for that row's layout and passes it to the subclass's convert.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 多布局支持
 */
public abstract class BaseMultiItemAdapter<T> extends CommonAdapter<T> {

    protected MultiItemTypeSupport<T> multiItemSupport;

    public BaseMultiItemAdapter(Context context, List<T> datas, MultiItemTypeSupport<T> multiItemTypeSupport) {
        // -1 is passed as the single layout id because getView asks the support for each row's
        // layout instead.
        super(context, -1, datas);
        multiItemSupport = multiItemTypeSupport;
        if (multiItemSupport == null)
            throw new IllegalArgumentException("the mMultiItemTypeSupport can not be null.");
    }

    @Override
    public int getViewTypeCount() {
        return multiItemSupport != null ? multiItemSupport.getViewTypeCount() : super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Android needs this value to lie between 0 and getViewTypeCount()-1, so the support's
        // getItemType and getViewTypeCount must agree.
        return multiItemSupport != null ? multiItemSupport.getItemType(position, items.get(position)) : super.getItemViewType(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (multiItemSupport == null) {
            return super.getView(position, convertView, parent);
        } else {
            int layoutId = multiItemSupport.getLayoutId(position, getItem(position));
            CommonViewHolder viewHolder = CommonViewHolder.obtain(context, convertView, parent, layoutId, position);
            convert(viewHolder, position, getItem(position));
            return viewHolder.getRootView();
        }
    }

}
