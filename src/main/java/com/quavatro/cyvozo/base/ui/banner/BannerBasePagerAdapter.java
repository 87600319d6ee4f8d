/*
 * Feeds a ViewPager an endlessly looping banner: with two or more items the pager sees
 * Integer.MAX_VALUE pages, and getRealPosition folds each pager position back onto the item list.
 * For each page, instantiateItem asks the subclass's createViewHolder for a BannerItemHolder. It
 * wires an optional click listener that reports the list index, binds the item and adds the
 * holder's view to the container. setData swaps the list, and because getItemPosition always
 * answers POSITION_NONE, the pager then rebuilds its pages.
 */
package com.quavatro.cyvozo.base.ui.banner;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BannerBasePagerAdapter<T> extends PagerAdapter {
    
    private static final String TAG = BannerBasePagerAdapter.class.getSimpleName();
    
    /**
     * getInitialCapacity is called during this initializer, before any subclass constructor has
     * run, so an override cannot rely on the subclass's own fields.
     */
    private ArrayList<T> items = new ArrayList<T> (getInitialCapacity());
    
    protected int width = 0;
    protected int height = 0;
    
    /**
     * Read only when a page is built, so a listener set later reaches only pages built after it.
     */
    private OnItemClickListener itemClickListener;
    
    public BannerBasePagerAdapter(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public OnItemClickListener getOnItemClickListener() {
        return itemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        int countParam = this.items.size();
        // Two or more items give Integer.MAX_VALUE pages, so the pager can be swiped without end.
        // One item gives a single fixed page, and none gives an empty pager.
        return (countParam > 1) ? Integer.MAX_VALUE : countParam;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as gone, so notifyDataSetChanged after setData destroys and
        // rebuilds each live page rather than keeping stale views.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key that instantiateItem returns is the view itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        
        // A null holder, or a holder whose view is null, adds nothing to the container and returns
        // null as the page key.
        BannerItemHolder<T> viewHolder = this.createViewHolder();
        
        View view = null;
        
        if (null != viewHolder) {
            view = viewHolder.getView();
            
            // List index of this page; for example, pager position 1073741821 with 4 items gives
            // 1. The click callback and bindData both use it.
            final int pos = getRealPosition(position);
            
            if (view != null && this.itemClickListener != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        
                        if (BannerBasePagerAdapter.this.itemClickListener != null) {
                            BannerBasePagerAdapter.this.itemClickListener.onItemClick(v, pos);
                        }
                        
                    }
                });
            }
            
            // bindData gets the item at the list index together with the raw pager position.
            viewHolder.bindData(this.items.get(pos), position);
            
            if (view != null) {
                container.addView(view);
            }
        }
        
        return view;
    }
    
    protected abstract BannerItemHolder<T> createViewHolder();
    
    protected int getInitialCapacity() {
        return 5;
    }
    
    /**
     * Folds any pager position onto 0..size-1; the sign check turns a negative remainder, such as
     * -1 with 3 items, into 2. The list must not be empty, since a size of 0 makes the modulo
     * throw ArithmeticException.
     */
    public int getRealPosition(int num) {
        int position = num % items.size();
        if (position < 0) {
            position = position + items.size();
        }

        return position;
    }
    
    public void setData(List<T> dataList) {
        this.items.clear();
        // A null or empty list leaves the adapter empty, which drops getCount to 0.
        if (null != dataList && dataList.size() > 0) {
            this.items.addAll(dataList);
        }
        this.notifyDataSetChanged();
    }
    
    /**
     * Returns the adapter's own list, so changes made through it are not followed by
     * notifyDataSetChanged.
     */
    public ArrayList<T> getItems() {
        return items;
    }

    public ArrayList<T> getData() {
        return items;
    }

    /**
     * The same list as {@link #getItems()}, read by list index (the index that clicks report).
     */
    public ArrayList<T> getDataList() {
        return items;
    }

    /**
     * The item shown at a pager position, or null while the list is empty.
     */
    public T getItem(int pagerPos) {
        if (items.isEmpty()) {
            return null;
        }
        return items.get(getRealPosition(pagerPos));
    }

    /**
     * instantiateItem passes the list index as pagerPos, not the pager position.
     */
    public static interface OnItemClickListener {
        public void onItemClick(View v, int pagerPos);
    }
    
    /**
     * Owns one page view: it is inflated from getLayoutId without a parent, set up once in
     * initView, then filled by bindData when the adapter builds the page.
     */
    public static abstract class BannerItemHolder<T> {
        
        protected View itemView;
        
        protected int width  = 0;
        protected int height = 0;
        
        /**
         * Exceptions from inflation or initView are printed and swallowed, leaving itemView null.
         * width and height are stored only after initView, so initView still sees 0 for both, and
         * a failure skips storing them.
         */
        public BannerItemHolder(LayoutInflater layoutInflater, int width, int height) {
            try {
                itemView = layoutInflater.inflate(getLayoutId(), null);
                if (null != itemView) {
                    this.initView(itemView);
                }
                this.width = width;
                this.height  = height;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        public View getView() {
            return itemView;
        }
        
        protected abstract void initView(View convertView);
        
        public abstract void bindData(T t, int pagerPos);
        
        protected abstract int getLayoutId();
    }

}
