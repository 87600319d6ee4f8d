/*
 * Supplies the slider's ViewPager with one newly built GiftWallPageView per page of gifts, tagged
 * with its page index so GiftWallSliderContainer can find it through findViewWithTag. pages comes
 * in through setPages and can be replaced without a notify; on notifyDataSetChanged,
 * getItemPosition decides which existing page views get rebuilt.
 */
package com.cyvozo.gift.giftwall.slider;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.cyvozo.gift.giftwall.config.GiftWallConfig;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.slider.page.GiftWallPageView;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;

import java.util.List;

public class GiftWallSliderAdapter extends PagerAdapter {

    private List<List<GiftModel>> pages;
    private Context context;
    private GiftWallConfig config;
    private GiftWallSliderCallback callBack;
    private int currentPage;

    public GiftWallSliderAdapter(Context context, GiftWallConfig config, GiftWallSliderCallback callBack, int currentPage) {
        this.context = context;
        this.config = config;
        this.callBack = callBack;
        this.currentPage = currentPage;
    }

    @Override
    public int getCount() {
        // Null or empty pages gives 0, so the pager asks for no items.
        return CollectionUtils.isEmpty(pages) ? 0 : pages.size();
    }

    public void setPages(List<List<GiftModel>> pages) {
        this.pages = pages;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GiftWallPageView pagerView = new GiftWallPageView(context, config, callBack);
        // The Integer tag is read back by getItemPosition and by the container's tag lookups.
        pagerView.setTag(position);
        container.addView(pagerView);
        List<GiftModel> giftModels = pages.get(position);
        pagerView.setData(giftModels);
        return pagerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        View view = (View) object;
        // currentPage is fixed at construction; with it at 0, the view tagged 0 reports
        // POSITION_NONE and is rebuilt on notifyDataSetChanged, while a view tagged 2 stays as it
        // is.
        return currentPage == (Integer) view.getTag() ? POSITION_NONE : POSITION_UNCHANGED;
    }

}
