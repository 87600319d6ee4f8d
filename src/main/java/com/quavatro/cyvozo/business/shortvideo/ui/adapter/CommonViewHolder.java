/*
 * Keeps one row view together with the child views already found in it, so a recycled row skips
 * inflation and repeated findViewById calls. obtain inflates a new row and attaches a new holder
 * the first time. When the row comes back as convertView, obtain reads that same holder from the
 * view's tag, which the constructor set.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CommonViewHolder {
    private int layoutId;
    private Context context;
    private View itemView;
    @SuppressWarnings("unused")
    private int position;
    private SparseArray<View> views;

    public CommonViewHolder(Context ctx, View convertView, ViewGroup parent, int position) {
        this.context = ctx;
        this.itemView = convertView;
        this.position = position;
        views = new SparseArray<>();
        // This tag is the only link obtain uses to find the holder again for a recycled row.
        itemView.setTag(this);
    }

    public static CommonViewHolder obtain(Context ctx, View convertView,
                                                    ViewGroup parent, int layoutId, int position) {
        CommonViewHolder holder;
        if (null == convertView) {
            // With attachToRoot false, parent only supplies layout params; the list view adds the
            // row itself.
            convertView = LayoutInflater.from(ctx).inflate(layoutId, parent, false);
            holder = new CommonViewHolder(ctx, convertView, parent, position);
            holder.layoutId = layoutId;
        } else {
            // Every convertView passed here must have come from obtain, or its tag is not a
            // CommonViewHolder and the cast fails.
            holder = (CommonViewHolder) convertView.getTag();
            holder.position = position;
        }

        return holder;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        // Each id is looked up once and then served from the cache; an id not found caches null,
        // so it is searched again on the next call.
        View view = views.get(viewId);
        if (null == view) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public View getRootView() {
        return itemView;
    }


    public int getLayoutId() {
        return layoutId;
    }

}
