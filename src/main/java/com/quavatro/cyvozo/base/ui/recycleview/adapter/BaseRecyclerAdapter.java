package com.quavatro.cyvozo.base.ui.recycleview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.base.ui.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.LoadingMoreHolderRecycle;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ItemClickListener;
import com.quavatro.cyvozo.base.ui.recycleview.helper.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * View type Integer.MAX_VALUE is reserved for the loading-more row, so subclasses must not use it.
 */
public abstract class BaseRecyclerAdapter<FT> extends RecyclerView.Adapter {
    /**
     * The listener is attached only when a holder is created, so existing holders keep the old
     * one.
     */
    public void setOnItemClick(ItemClickListener mItemClick) {
        itemClickListener = mItemClick;
    }

    /**
     * The same as {@link #setOnItemClick(ItemClickListener)}, for adapters that take the listener
     * under its other name.
     */
    public void setOnItemClick(OnItemClickListener mItemClick) {
        setOnItemClick((ItemClickListener) mItemClick);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Hands the holder to {@link #onBindViewHolder(BaseRecycleViewHolder, int)}; adapters override
     * either form.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((BaseRecycleViewHolder) holder, position);
    }

    /**
     * Binds the item at position to the holder.
     */
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseRecycleViewHolder holder, int position) {
        holder.bindData(getItem(position), position);
    }

    private ItemClickListener itemClickListener;
    protected List<FT> items = new ArrayList<>();
    protected LayoutInflater inflater;
    private SizeChangedListener listSizeListener;

    /**
     * Told the item count after every change that the adapter notifies.
     */
    public interface SizeChangedListener {
        void onSizeChanged(int size);
    }

    public BaseRecyclerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Tells the size listener of each change; registered with the first listener, since an adapter
     * with a registered observer can no longer change setHasStableIds.
     */
    private final RecyclerView.AdapterDataObserver sizeObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifySizeChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifySizeChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifySizeChanged();
        }
    };

    private boolean sizeObserved;

    private void notifySizeChanged() {
        if (listSizeListener != null) {
            listSizeListener.onSizeChanged(getItemCount());
        }
    }

    /**
     * Takes a list of any kind of FT (a list of ListItem rows in an adapter of RecyclerItemModel).
     */
    @SuppressWarnings("unchecked")
    public void setItems(List<? extends FT> data) {
        // Stores the list by reference and does not notify; the caller must refresh.
        items = (List<FT>) data;
    }

    public List<FT> getItems() {
        return this.items;
    }

    /**
     * The same as {@link #getItems()}.
     */
    public List<FT> getData() {
        return this.items;
    }

    /**
     * The same as {@link #setItems(List)}: stores the list by reference and does not notify.
     */
    public void setData(List<? extends FT> data) {
        setItems(data);
    }

    /**
     * The same as {@link #setData(List)}.
     */
    public void setDataList(List<? extends FT> data) {
        setData(data);
    }

    /**
     * The list that the adapter shows, as stored (null while a null list is set). Callers that
     * keep lists of a kind of FT read it as theirs.
     */
    @SuppressWarnings("rawtypes")
    public List getDataList() {
        return this.items;
    }

    /**
     * Appends the rows at the end and notifies their insertion, like {@link #addItems(List)}.
     */
    public void addData(List<? extends FT> data) {
        addItems(data);
    }

    /**
     * The same as {@link #addData(List)}.
     */
    public void addDataList(List<? extends FT> data) {
        addData(data);
    }

    /**
     * Removes every row and redraws the list.
     */
    public void clearData() {
        if (items == null) {
            items = new ArrayList<>();
        }
        clearItems();
    }

    /**
     * The number of rows in the list (without any header or footer of a subclass).
     */
    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Redraws the whole list after its rows were changed in place.
     */
    public void notifyListChanged() {
        notifyDataSetChanged();
    }

    /**
     * add
     */
    public void addItems(List<? extends FT> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        int oldSize = items.size();
        // Appends at the end. With 5 items, adding 3 notifies an insert at 5 with a count of 3.
        items.addAll(oldSize, data);
        notifyItemRangeInserted(oldSize, data.size());
    }


    public void addItem(FT data) {
        if (items == null) {
            items = new ArrayList<>();
        }
        int oldSize = items.size();
        items.add(data);
        notifyItemRangeInserted(oldSize, 1);
    }

    /**
     * The same as {@link #insertItem(Object, int)}.
     */
    public void addItem(FT data, int atIndex) {
        insertItem(data, atIndex);
    }

    /*
     * 向指定位置插入
     */
    public void insertItem(FT obj, int atIndex) {
        // atIndex must be between 0 and size, or the list throws.
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(atIndex, obj);
        notifyItemInserted(atIndex);
    }

    /*
     * 删除指定位置
     */
    public void removeItem(int position) {
        // Removes by index; the position must be in range.
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void clearItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();
        notifyDataSetChanged();
    }

    public void removeAllItems() {
        if(items == null) {
            return;
        }

        // The count is read before clearing, because it is 0 afterwards.
        int itemCount = items.size();
        items.clear();
        notifyItemRangeRemoved(0, itemCount);
    }

    public BaseRecycleViewHolder createHolder(ViewGroup parent, int viewType) {
        BaseRecycleViewHolder vHolder;
        if (viewType == Integer.MAX_VALUE) {
            View view = inflater.inflate(R.layout.common_loading_more, parent, false);
            vHolder = new LoadingMoreHolderRecycle(view);
        } else {
            vHolder = createItemHolder(parent, viewType);
        }
        if (itemClickListener != null) {
            vHolder.setOnItemClickListener(itemClickListener);
        }
        return vHolder;
    }

    /**
     * Makes the holder of an item row; subclasses override this or createItemViewHolder.
     */
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemHolder(parent, viewType);
    }

    /**
     * onCreateItemHolder, onCreateItemViewHolder and onCreateHolder are the other names that
     * adapters give the same hook; each hands over to the next, and the last makes no holder.
     */
    public BaseRecycleViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        return onCreateItemViewHolder(parent, viewType);
    }

    public BaseRecycleViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return onCreateHolder(parent, viewType);
    }

    public BaseRecycleViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    protected FT getItem(int position) {
        FT item = null;
        // Returns null for an empty list or an out-of-range position.
        if (items != null && items.size() != 0) {
            if (position >= 0 && position <= items.size() - 1) {
                item = items.get(position);
            }
        }
        return item;
    }

    public void setOnListSizeChangedListener(SizeChangedListener onListSizeChangedListener) {
        if (!sizeObserved) {
            sizeObserved = true;
            registerAdapterDataObserver(sizeObserver);
        }
        listSizeListener = onListSizeChangedListener;
    }

}
