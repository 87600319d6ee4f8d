/*
 * Base ViewPager adapter for image banners that loops endlessly once it holds more than one item.
 * For every page, instantiateItem asks the subclass for a fresh PagerViewHolder, maps the pager
 * position onto an item with getRealPosition, binds it and adds the view to the container.
 * destroyItem removes the view again. setData copies items into the internal list, and because
 * every page reports POSITION_NONE, notifyDataSetChanged rebuilds all pages.
 */
package com.quavatro.cyvozo.business.room.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 图片banner 适配器基类
 */
public abstract class ImageBannerBasePagerAdapter<T> extends PagerAdapter {

    private static final String TAG = ImageBannerBasePagerAdapter.class.getSimpleName();

    private ArrayList<T> items;

    /**
     * Views currently in the container, keyed by pager position rather than item index; filled in
     * instantiateItem and emptied in destroyItem.
     */
    private HashMap<Integer, View> cachedViews = new LinkedHashMap<>();
    private OnItemClickListener itemClickListener;

    protected int width;
    protected int height;

    public ImageBannerBasePagerAdapter(int width, int height) {
        items = new ArrayList<>(getDefaultCount());
        this.width = width;
        this.height = height;
    }

    /**
     * 设置viewpager item 的点击监听器
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        int count = items.size();

        // With two or more items the pager sees Integer.MAX_VALUE pages so it can loop; with zero
        // or one it sees the real count, so a single image cannot be swiped.
        return count > 1 ? Integer.MAX_VALUE : count;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        cachedViews.remove(position);
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        PagerViewHolder<T> itemHolder = createItemHolder();

        final View pagerView = itemHolder.getItemView();
        final int pos = getRealPosition(position);
        // A click handler is attached only if a listener exists when the page is created, and it
        // reports the item index pos, not the pager position.
        if (pagerView != null && this.itemClickListener != null) {
            pagerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, pos);
                    }
                }
            });
        }
        itemHolder.bindData(items.get(pos), position);
        cachedViews.put(position, pagerView);
        container.addView(pagerView);

        return pagerView;
    }

    /**
     * 得到计算后的真实位置
     *
     * @param position 历史位置
     */
    public int getRealPosition(int position) {
        // With 3 items, position 7 maps to 1, and a negative remainder such as -1 is shifted to 2.
        int res = position % items.size();
        if (res < 0)
            res += items.size();

        return res;
    }

    public void setData(List<T> list) {
        // Copies the elements; null or empty input leaves the adapter empty.
        items.clear();
        if (list != null && list.size() > 0) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public ArrayList<T> getItems() {
        return this.items;
    }

    /**
     * Initial capacity of the item list; it is called from the constructor.
     */
    protected int getDefaultCount() {
        return 5;
    }

    protected abstract PagerViewHolder<T> createItemHolder();

    /**
     * pager view 监听器
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * pager view 的holder基类
     */
    public static abstract class PagerViewHolder<T> {
        protected View itemView;

        int viewWidth;
        int viewHeight;

        /**
         * getLayoutId and initViews run here before viewWidth and viewHeight are set and before
         * any subclass field is assigned, so they must not depend on them.
         */
        public PagerViewHolder(LayoutInflater layoutInflater, int width, int height) {
            itemView = layoutInflater.inflate(getLayoutId(), null);
            initViews(itemView);

            viewWidth = width;
            viewHeight = height;
        }

        public View getItemView() {
            return itemView;
        }

        protected abstract int getLayoutId();

        protected abstract void initViews(View pagerView);

        public abstract void bindData(T data, int position);
    }

}
