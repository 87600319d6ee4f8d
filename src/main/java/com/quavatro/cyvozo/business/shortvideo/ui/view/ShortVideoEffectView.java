/*
 * Shows the effect items as pages of grids inside a ViewPager, with a SlidingIndicator tracking
 * the current page. handleMessage reacts to event 17 by splitting dataSource.getEffects() into
 * pages of dataSource.getCurrentIndex() items. It then either refills the last page's grid or
 * rebuilds every page, and afterwards records a new selection passed as the event's parameter.
 * pageViews is the shared state: the adapter serves its views to the pager, and both the page
 * rebuild and the selection reset find a grid as child 0 of a page. onAttachedToWindow turns the
 * pager to the page holding the selected effect.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DisplayUtils;
import com.quavatro.cyvozo.base.ui.view.SlidingIndicator;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.EffectEntity;
import com.quavatro.cyvozo.business.shortvideo.effect.adapter.EffectGridAdapter;
import com.quavatro.cyvozo.business.shortvideo.ui.effect.EffectDataSource;
import com.quavatro.cyvozo.mechanism.event.EventObserver;

import java.util.List;

/**
 * Tag: 美化界面
 *
 * <p> 分页显示所有的道具
 */
public final class ShortVideoEffectView extends LinearLayout implements  ViewPager.OnPageChangeListener, EventObserver {
    /**
     * Supplies both the item list and the per-page count that every paging calculation here
     * divides by.
     */
    EffectDataSource dataSource;
    List<EffectEntity>  effects;  // 所有要显示的道具素材
    ViewPager pager;
    SlidingIndicator indicator;
    EffectViewPagerAdapter pagerAdapter;
    EffectEntity selectedEffect;  // 选中的道具
    /**
     * One vertical LinearLayout per page, each wrapping a FixGridView as its first child; page p
     * holds the items from p * perPage up to the next page's start.
     */
    List<View> pageViews;


    /**
     * Serves the prebuilt views in owner.pageViews to the pager, so instantiateItem returns the
     * stored view itself and isViewFromObject can compare by identity.
     */
    class EffectViewPagerAdapter extends PagerAdapter {
        /**
         * The view whose pageViews list this adapter reads; getCount falls back to 0 while that
         * list is null.
         */
        ShortVideoEffectView owner;

        @Override
        public int getCount() {
            return null != owner.pageViews ? owner.pageViews.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = owner.pageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages no longer held in pageViews are dropped by the pager.
            int position = null != owner.pageViews ? owner.pageViews.indexOf(object) : -1;
            return position >= 0 ? position : POSITION_NONE;
        }

    }



    @NonNull
    private LinearLayout createPageView(List<EffectEntity> subList, Context context) {
        LinearLayout.LayoutParams gridParams=new LinearLayout.LayoutParams(	LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout newLinearLayout=new LinearLayout(context);
        newLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        newLinearLayout.setOrientation(LinearLayout.VERTICAL);
        final int HORIZATION_SPACE=DisplayUtils.dpToPx(context, 10);

        FixGridView grid = new FixGridView(context);
        int commonSpace = DisplayUtils.dpToPx(context, 12);
        grid.setPadding(commonSpace, DisplayUtils.dpToPx(context, 2), commonSpace, DisplayUtils.dpToPx(context, 5));
        // With splitting off, a second pointer goes to the child that took the first one rather
        // than to another cell.
        grid.setMotionEventSplittingEnabled(false);
        // The column count is half the per-page count, so 8 items per page give 4 columns.
        int DEFAULT_COUNT = dataSource.getCurrentIndex() / 2;
        grid.setNumColumns(DEFAULT_COUNT);  // 显示的列数
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        // Column width fills the screen less both side paddings and the gaps between columns; at 3
        // px per dp on a 1080 px screen with 4 columns, (1080 - 72 - 3 * 30) / 4 = 229 px after
        // integer division.
        int DEFAULT_WIDTH = (DisplayUtils.getScreenWidth(context) - commonSpace * 2 - (DEFAULT_COUNT - 1) * HORIZATION_SPACE) / DEFAULT_COUNT;
        grid.setColumnWidth(DEFAULT_WIDTH);
        grid.setCacheColorHint(0);
        grid.setOverScrollMode(FixGridView.OVER_SCROLL_NEVER);
        grid.setVerticalScrollBarEnabled(false);
        grid.setHorizontalSpacing(HORIZATION_SPACE);


        grid.setVerticalSpacing(DisplayUtils.dpToPx(context, 10));


        // A transparent selector keeps the grid from drawing its own press highlight over the
        // items.
        grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        grid.setVerticalScrollBarEnabled(false);


        newLinearLayout.addView(grid, gridParams);

        EffectGridAdapter adapter = new EffectGridAdapter(context,
                subList,
                dataSource);
        grid.setAdapter(adapter);
        return newLinearLayout;
    }

    @Override
    public void handleMessage(int id, int i, int arg2, Object param) {
        if (17 ==id) {
            if(i ==1) {
                List<EffectEntity> effectResourceEntities;
                if (null != (effectResourceEntities = dataSource.getEffects()) && effectResourceEntities.size() > 0
                        ) {

                    int totalCount = effectResourceEntities.size();
                    int pageCount=1;
                     int eachPageCount =dataSource.getCurrentIndex(); // 一页显示的数量

                    if (eachPageCount > 0) {  // 防止除数为0

                        if (totalCount % eachPageCount ==0) {   // 刚好整页
                            pageCount=totalCount/eachPageCount;
                        } else if (totalCount<eachPageCount){ // 如果不足一页
                            pageCount=1;
                        } else {
                            // With 10 items and 8 per page, 10 % 8 is 2 and 10 is not below 8, so
                            // this gives 10 / 8 + 1 = 2 pages, and the last page spans items 8 to
                            // 10.
                            pageCount=totalCount/eachPageCount +1;
                        }
                        // 取最后一页，查找出对应的子集合。
                        int start=(pageCount-1)*eachPageCount;
                        int end0=start+eachPageCount;
                        // end is clamped to the list size so a partly filled last page stops at
                        // the final item.
                        int end=end0>totalCount?totalCount:end0;
                        List<EffectEntity> subList=effectResourceEntities.subList(start,end);

                        // 更新界面显示数据
                        if (pageCount == pageViews.size()) {  // 页数等于当前已有页数，更新最后一页
                            // Only the last page's grid receives new items here; the earlier pages
                            // keep what they were built with.
                            FixGridView grid = (FixGridView) ((ViewGroup)pageViews.get(pageCount-1)).getChildAt(0);  // 获取对应的grid 控件
                            if (grid.getAdapter() instanceof EffectGridAdapter) {
                                EffectGridAdapter adapter = (EffectGridAdapter) grid.getAdapter();
                                adapter.updateItems(subList);
                            }
                            // 如果不等于，则添加新页
                        } else {
                            // All pages are rebuilt from the whole list, and the last one holds
                            // the chunk found above.
                            pageViews.clear();
                            for (int p = 0; p < pageCount - 1; p++) {
                                // Every page before the last is full, so its range p *
                                // eachPageCount to (p + 1) * eachPageCount never passes
                                // totalCount.
                                pageViews.add(createPageView(effectResourceEntities.subList(p * eachPageCount, (p + 1) * eachPageCount), getContext()));
                            }
                            LinearLayout newLinearLayout =createPageView(subList, getContext());

                            pageViews.add(newLinearLayout);
                            // The indicator is resized to the new page count before the pager is
                            // told to reload its pages.
                            indicator.setCount(pageViews.size());
                            pagerAdapter.notifyDataSetChanged(); // 刷新页面

                        }
                    }

                }

            }


            // This runs after any page update, so the lookup in updateSelectedEffect works on the
            // current pages.
            if (param instanceof EffectEntity) {
                EffectEntity createModel = (EffectEntity) param;
                updateSelectedEffect(createModel);
            }


        }

    }




    /**
     * When the new effect's id differs from the old one, the old one's flag is cleared and its
     * cell background reset; the field then takes the new object in every case, even for a
     * matching id.
     */
    private void updateSelectedEffect(EffectEntity createModel) {
        if (null != selectedEffect && !selectedEffect.id.equals(createModel.id)) {
            selectedEffect.isSelected = false;// 去除原来的选中状态
            // 先计算原选中项在哪个页面，再计算第几个，更新该处的背景为默认状态
            List<EffectEntity> list = dataSource.getEffects();
            if (null != list) {

                int y=list.indexOf(selectedEffect);
                if (y>=0){
                    int one_screen_x =dataSource.getCurrentIndex();
                    // The item's page and cell come from its list index; index 11 with 8 per page
                    // gives page 1, cell 3.
                    int yy=y/one_screen_x;
                    int xx=y%one_screen_x;
                    View v=pageViews.get(yy);
                    if (v instanceof LinearLayout ) {
                        LinearLayout vLayout=(LinearLayout)v;
                      FixGridView grid = (FixGridView) vLayout.getChildAt(0);
                      // GridView holds child views only for cells it has laid out, so a cell
                      // without one is skipped by the null check.
                      View childView= grid.getChildAt(xx);
                      if (null != childView) childView.setBackgroundDrawable(ResourceUtils.getAppContext().getResources().getDrawable
                              (R.drawable.short_video_effect_item_default_background));
                    }
                }
            }

        }
        selectedEffect = createModel;
    }




    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        // Keeps the indicator's selected position in step with the page the pager settled on.
        indicator.selectPosition(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }


    protected ShortVideoEffectView() {
        super(null);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 切换到选中的道具所在页
        if (null!=selectedEffect && null != (effects = dataSource.getEffects())) {
            // The effects field is refreshed from dataSource.getEffects(). If the effect is absent,
            // indexOf gives -1 and integer division truncates toward zero, so page 0 is chosen
            // when more than one item fits a page.
            int index = effects.indexOf(selectedEffect);
            // With 8 per page, index 11 gives page 1.
            int page = index / dataSource.getCurrentIndex();
            pager.setCurrentItem(page);
        }
    }

}
