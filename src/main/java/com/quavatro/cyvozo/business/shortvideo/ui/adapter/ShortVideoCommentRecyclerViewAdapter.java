/*
 * Comment list adapter built on BaseRecyclerAdapter. Each row inflates the comment item layout
 * into a ShortVideoCommentViewHolderRecyclerView, which is given the user id passed to the
 * constructor. Binding hands the holder the item object at its position, together with that
 * position.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.shortvideo.ui.view.ShortVideoCommentViewHolderRecyclerView;

public class ShortVideoCommentRecyclerViewAdapter extends BaseRecyclerAdapter {
    private int feedUserId;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder made by createItemViewHolder is a BaseRecycleViewHolder, so the cast holds.
        bindItem((BaseRecycleViewHolder) holder, position);
    }

    public ShortVideoCommentRecyclerViewAdapter(Context context, int feeduUserid) {
        super(context);
        this.feedUserId = feeduUserid;
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.short_video_comment_item_layout, parent, false);
        return new ShortVideoCommentViewHolderRecyclerView(itemView,feedUserId);
    }


    public void bindItem(BaseRecycleViewHolder holder, int position) {
        Object obj = null;
        // With a null or empty item list the holder is still bound, but with a null object.
        if (getItems() != null && getItems().size() != 0) {
            obj = getItems().get(position);
        }
        holder.bind(obj, position);
    }
}
