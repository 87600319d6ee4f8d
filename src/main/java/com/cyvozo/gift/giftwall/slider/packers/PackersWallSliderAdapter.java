/*
 * Gives a ViewPager one PackersWallPageView per page of bag items, built new whenever the pager
 * asks for a position and removed when it lets the position go. Data comes in through setPages.
 * When the data changes, the current page chosen at construction is rebuilt, and the pages already
 * created keep their old content.
 */
package com.cyvozo.gift.giftwall.slider.packers;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.cyvozo.gift.giftwall.config.GiftWallConfig;
import com.cyvozo.gift.giftwall.delegate.model.PackersModel;
import com.cyvozo.gift.giftwall.slider.packers.page.callback.PackersPageListener;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;

import java.util.List;

/**
 * The bag's pages: one PackersWallPageView a page, tagged so that the container can find it.
 */
public class PackersWallSliderAdapter extends PagerAdapter {

    /**
     * Null until setPages is called; getCount then reports 0, so the pager asks for no pages.
     */
    private List<List<PackersModel>> pages;
    private final Context context;
    private final GiftWallConfig config;
    private final PackersPageListener callBack;
    /**
     * Fixed at construction; making a different page the rebuilt one needs a new adapter.
     */
    private final int currentPage;

    public PackersWallSliderAdapter(Context context, GiftWallConfig config, PackersPageListener callBack, int currentPage) {
        this.context = context;
        this.config = config;
        this.callBack = callBack;
        this.currentPage = currentPage;
    }

    /**
     * Only stores the list; the pager sees the change only after notifyDataSetChanged is called.
     */
    public void setPages(List<List<PackersModel>> pages) {
        this.pages = pages;
    }

    /** The tag of the page view at a position. */
    public String getPageTag(int position) {
        // Position 2 gives "packers_page_2"; getItemPosition reads the same tag to recognise the
        // current page.
        return "packers_page_" + position;
    }

    @Override
    public int getCount() {
        return CollectionUtils.isEmpty(pages) ? 0 : pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view for every instantiation; the pager keeps nothing once destroyItem has removed
        // it.
        PackersWallPageView pageView = new PackersWallPageView(context, config, callBack);
        pageView.setTag(getPageTag(position));
        container.addView(pageView);
        pageView.setData(pages.get(position));
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself serves as the pager's key object.
        return view == object;
    }

    /** The current page is rebuilt on a data change; the others stay. */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and re-create that page, which reads fresh data
        // from pages; POSITION_UNCHANGED keeps the other live pages as they were. With currentPage
        // 1, the view tagged "packers_page_1" is rebuilt and "packers_page_0" keeps its old items.
        return getPageTag(currentPage).equals(((View) object).getTag()) ? POSITION_NONE : POSITION_UNCHANGED;
    }
}
