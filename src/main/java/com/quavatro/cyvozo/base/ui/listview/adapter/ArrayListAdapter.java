/*
 * Shows a list of T in an AdapterView by pairing each row view with an ItemHolder that a subclass
 * supplies through createHolder. getView builds the holder only when no recycled view is given,
 * keeps it in that view's tag, and on every call binds the current item to it. The list is held by
 * reference: setItems replaces it, addItems appends to it, removeItem drops a row, and each change
 * that happens calls notifyDataSetChanged.
 */
package com.quavatro.cyvozo.base.ui.listview.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

//adapter 的基础类
public abstract class ArrayListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> items;
    public LayoutInflater inflater;

    public ArrayListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Leaves context and inflater null, so a subclass using this constructor creates its row views
     * without createHolder.
     */
    public ArrayListAdapter(Class<?> clazz) {

    }

    //刷新的类，提供了bind
    public interface ItemHolder<T> {
        void bind(T t, int i);

        View getRootView();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return items != null ? items.size() : 0;
    }

    //通过position得到item
    @Override
    public T getItem(int position) {
        // A null list or an out-of-range position yields null, so bind can be handed a null item.
        T item = null;
        if (items != null) {
            if (position >= 0&&position < items.size()) {
                item = items.get(position);
            }
        }

        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d("ArrayListAdapter", "getView:position:" + position);
        ItemHolder<T> holder;
        // A new row view gets its holder built once and stored in its tag; a recycled view hands
        // its holder back through getTag.
        if (convertView == null) {
            holder = createHolder(position, inflater);
            convertView = holder.getRootView();
            if (convertView != null) {
                convertView.setTag(holder);
            }
        } else {
            holder = (ItemHolder<T>) convertView.getTag();
        }
        if (convertView != null) {
            // Binds on both paths, so a recycled row is redrawn with the item now at this
            // position.
            holder.bind(getItem(position), position);
        }
        return convertView;
    }

    /**
     * Returns no holder; getView calls getRootView on the result, so subclasses that use getView
     * override this.
     */
    protected ItemHolder<T> createHolder(int position, LayoutInflater inflater) {
        return null;
    }

    //设置列表项目
    public void setItems(List<T> data) {
        // Keeps the caller's list itself, so the caller's later edits show after the next notify.
        items = data;
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Removes the row at position and refreshes; a position out of range changes nothing.
     */
    public void removeItem(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    //加列表项目
    public void addItems(List<T> data) {
        if (data == null || data.size() == 0) {
            return;
        }

        if (items == null) {
            // With no list yet, the given list is adopted as is, and later appends go into it.
            items = data;
        } else {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public abstract static class InflatedViewHolder<T> implements ItemHolder<T> {
        //xml文件的通用实现，加载xml并得到view
        protected View view;

        public InflatedViewHolder(LayoutInflater inflater) {
            // getLayoutId runs inside the super constructor, before a subclass's own fields are
            // set, so it must not rely on them.
            view = inflater.inflate(this.getLayoutId(), null);
        }

        public abstract int getLayoutId();

        protected View findView(int id) {
            return view == null ? null : view.findViewById(id);
        }

        @Override
        public View getRootView() {
            return view;
        }

        /**
         * Holders override bind or bindData; bind hands over to bindData.
         */
        @Override
        public void bind(T t, int position) {
            bindData(t, position);
        }

        public void bindData(T t, int position) {
        }
    }

    /**
     * An {@link InflatedViewHolder} whose root view is also named itemView.
     */
    public abstract static class InflatedHolder<T> extends InflatedViewHolder<T> {
        protected View itemView;

        public InflatedHolder(LayoutInflater inflater) {
            super(inflater);
            itemView = view;
        }
    }

}
