/*
 * Wraps the home hall card adapter so that added header views come before its cards and footer
 * views come after them, all in one RecyclerView position space. Each position-based call (count,
 * view type, card lookup, binding, span size) first checks whether the position falls in the
 * header range, the footer range or between them. Only the middle range reaches the parent
 * adapter. Headers and footers are kept under synthetic view types, so holder creation finds the
 * type and returns a holder around the stored view. Card holders of types 1 to 5 also get a
 * long-click hook.
 */
package com.quavatro.cyvozo.business.main.recommend.adapter;

import android.app.Activity;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;
import com.quavatro.cyvozo.business.main.ui.adapter.HomeHallCardAdapter;

public class HomeHallRecAdapter extends HomeHallCardAdapter {

    /**
     * Holder for a header or footer view; the view is supplied already built, so binding has
     * nothing to do.
     */
    public static class HeaderAndFooterViewHolder extends BaseRecycleViewHolder {
        public HeaderAndFooterViewHolder(View container) {
            super(container);
        }

        @Override
        public void bindData(Object itemData, int position) {

        }
    }

    //不要出现1到5的值
    final int BASE_HEADER_TYPE = 100000;
    /**
     * Footer types start at 200000, so with fewer than 100000 headers the header and footer type
     * ranges never overlap.
     */
    final int BASE_FOOTER_TYPE = 200000;

    /**
     * 使用sparseArray保存header和footer
     */
    private SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
    private SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseRecycleViewHolder) holder, position);
    }

    @Override
    public HomeRecCard getCard(int position) {

        if (isHeaderPosition(position) || isFooterPosition(position)) {
            return null;
        }

        // Maps an adapter position to a parent card index: with 2 headers and 10 cards, position 2
        // becomes card 0 and position 11 becomes card 9, while header and footer positions give
        // null.
        return super.getCard(position - getHeaderCount());
    }

    @Override
    public HomeRecCard getItem(int i) {
        return getCard(i);
    }

    public HomeHallRecAdapter(Activity activity, String mFrom, String tabKey) {
        super(activity, mFrom, tabKey);
    }

    /**
     * 判断当前postion是否是头部布局
     */
    private boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    /**
     * 判断当前postion是否是底部布局
     */
    private boolean isFooterPosition(int position) {
        return position >= (getHeaderCount() + getBaseItemCount());
    }

    /**
     * 获取原始item的个数
     */
    private int getBaseItemCount() {
        return super.getItemCount();
    }

    /**
     * 获取header个数
     */
    public int getHeaderCount() {
        return headerViews.size();
    }

    /**
     * 获取footer个数
     */
    public int getFooterCount() {
        return footerViews.size();
    }


    /**
     * 添加headerView
     */
    public void addHeaderView(View view) {
        // The key grows from the current size, so the first header gets type 100000 and the second
        // 100001; insertion order then matches the sorted key order that keyAt relies on in
        // getItemViewType. Adding the same view twice stores it under two keys.
        headerViews.put(BASE_HEADER_TYPE + headerViews.size(), view);
    }

    /**
     * 添加footerView
     */
    public void addFooterView(View view) {
        footerViews.put(BASE_FOOTER_TYPE + footerViews.size(), view);
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, final int viewType) {
        BaseRecycleViewHolder viewHolder;
        // Header and footer types are checked before delegating, so their synthetic values never
        // reach the parent's holder factory.
        if (headerViews.get(viewType) != null) {
            viewHolder = new HeaderAndFooterViewHolder(headerViews.get(viewType));
        } else if (footerViews.get(viewType) != null) {
            viewHolder = new HeaderAndFooterViewHolder(footerViews.get(viewType));
        } else {
            viewHolder = super.createItemViewHolder(parent, viewType);
            // 只给1到5类型的卡片添加长按事件
            if (viewType >= 1 && viewType <= 5){
                final BaseRecycleViewHolder holder = viewHolder;
                viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The listener field is read when the long click happens, so it may be set
                        // after holders exist; with no listener the long click returns false and
                        // is not consumed.
                        return itemLongClickListener != null && itemLongClickListener.onItemLongClick((ViewGroup) holder.itemView, holder.getAdapterPosition());
                    }
                });
            }
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return headerViews.keyAt(position);
        } else if (isFooterPosition(position)) {
            // The footer index is the offset past headers and cards: with 2 headers, 10 cards and
            // one footer, position 12 gives keyAt(0), which is type 200000.
            return footerViews.keyAt(position - getHeaderCount() - getBaseItemCount());
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public void bindHolder(BaseRecycleViewHolder holder, int position) {

        // Header and footer holders carry no card, so only card positions are passed on to the
        // parent's binding.
        if (isHeaderOrFooter(position)) {
            return;
        }

        super.bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getFooterCount() + getBaseItemCount();
    }

    /**
     * Headers, footers and card types 6 and 7 take a span of 2; every other card takes 1.
     */
    public int getSpanSize(int position) {
        if (isHeaderOrFooter(position)) {
            return 2;
        }

        final int type = getItemViewType(position);

        switch (type) {
            case 6:
            case 7:
                return 2;
            default:
                return 1;
        }
    }


    public boolean isHeaderOrFooter(int position) {
        return isHeaderPosition(position) || isFooterPosition(position);
    }


    private HomeHallDataListener itemLongClickListener;
    public interface HomeHallDataListener{
        boolean onItemLongClick(ViewGroup view, int position);
    }
    public void setOnItemLongClickListener(HomeHallDataListener listener){
        this.itemLongClickListener = listener;
    }
}
