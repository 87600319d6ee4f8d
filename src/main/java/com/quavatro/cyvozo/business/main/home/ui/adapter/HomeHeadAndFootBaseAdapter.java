package com.quavatro.cyvozo.business.main.home.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.base.ui.recycleview.adapter.InkeBaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;

/**
 * Positions run headers first, then content, then footers. For example, 2 headers, 5 items and 1
 * footer give 8 positions: content at 2 to 6 and the footer at 7.
 */
public abstract class HomeHeadAndFootBaseAdapter extends InkeBaseRecyclerAdapter {
    private SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
    private SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();

    Context context;

    public HomeHeadAndFootBaseAdapter(Activity context) {
        super(context);
        this.context = context;
    }

    /**
     * is header view or not basing on the position of view
     *
     * @param position position of view
     * @return boolean true if header else false
     */
    private boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    /**
     * is footer view or not basing on the position of view
     *
     * @param position position of view
     * @return return true if this position is a footer view
     */
    private boolean isFooterPosition(int position) {
        return position >= getHeaderCount() + getContentCount();
    }

    /**
     * return items count without header and footer
     *
     * @return items count without header and footer
     */
    public int getContentCount() {
        return super.getItemCount();
    }

    /**
     * return the count of header views
     *
     * @return the count of header views.
     */
    public int getHeaderCount() {
        return headerViews.size();
    }

    /**
     * return the count of footer views
     *
     * @return the count of footer views
     */
    public int getFooterCount() {
        return footerViews.size();
    }

    /**
     * add a footer view to adapter, view types start at 200000
     *
     * @param view the footer view
     */
    public void addFooterView(View view) {
        // The footer's view type is one above the last footer's, starting at 200000, so the first
        // footer gets 200000 and the next 200001.
        footerViews.put(footerViews.size() == 0 ? 200000 : footerViews.keyAt(footerViews.size() - 1) + 1, view);
    }

    /**
     * remove footer
     *
     * @param footerView the footer view
     */
    public void removeFooterView(View footerView) {
        if (footerView != null) {
            int index = footerViews.indexOfValue(footerView);
            if (index > -1) {
                // Computed before removal because it uses the footer's current index, e.g. 1
                // header, 4 items and footer index 0 give position 5.
                int adapterIndex = getHeaderCount() + getContentCount() + index;

                footerViews.removeAt(index);
                notifyItemRemoved(adapterIndex);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Header and footer positions return their map keys as the view type. All other positions
        // use the base class type.
        return isHeaderPosition(position) ? headerViews.keyAt(position) : isFooterPosition(position) ? footerViews.keyAt(position - getHeaderCount() - getContentCount()) : super.getItemViewType(position);
    }

    /**
     * 返回内容项，头部和尾部位置返回 null
     *
     * @param position adapter position
     * @return content item or null
     */
    public ListItem getItemAt(int position) {
        // Content is read with the header count subtracted, e.g. position 3 with 2 headers reads
        // item 1.
        return (isHeaderPosition(position) || isFooterPosition(position)) ? null : (ListItem) super.getItem(position - getHeaderCount());
    }

    public RecyclerItemModel getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Header and footer keys are checked first, so a content type equal to one of those keys
        // would get that header or footer view.
        if (headerViews.get(viewType) != null) {
            return new HomeHeadAndFootBaseAdapter.HeaderAndFooterViewHolder(headerViews.get(viewType));
        } else if (footerViews.get(viewType) != null) {
            return new HomeHeadAndFootBaseAdapter.HeaderAndFooterViewHolder(footerViews.get(viewType));
        } else {
            return createContentViewHolder(parent, viewType);
        }

    }

    public abstract BaseRecycleViewHolder createContentViewHolder(ViewGroup parent, int viewType);

    @Override
    public void bindItem(BaseRecycleViewHolder holder, int position) {
        // Header and footer holders have nothing to bind.
        if (isHeaderOrFooter(position)) return; // 头和尾 忽略
        super.bindItem(holder, position - getHeaderCount());
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getFooterCount() + getContentCount();
    }

    /**
     * The home lists are one column wide: every row, headers and footers included, takes one span.
     */
    public int getSpanSize(int position) {
        return 1;
    }

    public boolean isHeaderOrFooter(int position) {
        return isHeaderPosition(position) || isFooterPosition(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItem((BaseRecycleViewHolder) holder, i);
    }

    public static class HeaderAndFooterViewHolder extends BaseRecycleViewHolder {

        public HeaderAndFooterViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(Object o, int position) {
        }
    }

}
