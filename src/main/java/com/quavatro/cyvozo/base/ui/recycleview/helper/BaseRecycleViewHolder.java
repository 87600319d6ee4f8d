package com.quavatro.cyvozo.base.ui.recycleview.helper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A holder that binds one item of type T and reports clicks on its item view to an
 * {@link ItemClickListener}, with its adapter position.
 */
public class BaseRecycleViewHolder<T> extends RecyclerView.ViewHolder {

    private ItemClickListener onItemClickListener;

    /**
     * True while one of the bind methods hands over to the others.
     */
    private boolean binding;

    public BaseRecycleViewHolder(View itemView) {
        super(itemView);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    /**
     * Shows data, the item at position. Holders override bind, bindData or onBind, whichever they
     * name, and may call the super method from it; adapters call any of them. The base method hands
     * the call over to the other two, once: a call that comes back to the base while it hands over
     * does nothing, so no override runs twice.
     */
    public void bind(T data, int position) {
        if (binding) {
            return;
        }
        binding = true;
        try {
            bindData(data, position);
            onBind(data, position);
        } finally {
            binding = false;
        }
    }

    public void bindData(T data, int position) {
        if (binding) {
            return;
        }
        binding = true;
        try {
            bind(data, position);
            onBind(data, position);
        } finally {
            binding = false;
        }
    }

    public void onBind(T data, int position) {
        if (binding) {
            return;
        }
        binding = true;
        try {
            bind(data, position);
            bindData(data, position);
        } finally {
            binding = false;
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        setOnItemClickListener(listener);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.onItemClickListener = listener;
        if (!isItemClickable()) {
            // The item view keeps its own clicks (a banner, say): no row click is set on it.
            return;
        }
        if (listener == null) {
            itemView.setOnClickListener(null);
            return;
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, BaseRecycleViewHolder.this, getAdapterPosition());
                }
            }
        });
    }

    /**
     * Whether a click on the item view reports a row click to the listener; holders whose item
     * view handles its own clicks answer false. The same as {@link #isClickable()}.
     */
    protected boolean isItemClickable() {
        return isClickable();
    }

    protected boolean isClickable() {
        return true;
    }

    public ItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public View findViewById(int id) {
        return itemView.findViewById(id);
    }

    /**
     * The view with this id in the item view, as the type the caller assigns it to.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        return (V) itemView.findViewById(id);
    }
}
