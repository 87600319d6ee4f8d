package com.quavatro.cyvozo.business.imchat.ui.commons;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row of the chat message list, bound to one item (a message or a date header).
 */
public abstract class ViewHolder<DATA> extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void onBind(DATA data, View.OnClickListener clickListener, View.OnLongClickListener longClickListener);
}
