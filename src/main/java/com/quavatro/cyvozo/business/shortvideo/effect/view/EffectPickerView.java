/*
 * Shows the top-level effect picker: a TabLayout of category icons over a CustomViewPager holding
 * one EffectCategoryItemView per category. loadCategories goes through
 * EffectCategoryListPresenter, which calls setEffectCategory to build the pager and the tabs. Each
 * category page reports clicks and selections back to this view as its EffectSelectListener. This
 * view passes the events on to the outer listener and tracks one selected effect with its category
 * position. When a different effect is chosen, it clears the old effect's isSelected flag and
 * redraws the page that held it.
 */
package com.quavatro.cyvozo.business.shortvideo.effect.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.shortvideo.effect.presenter.EffectCategoryListPresenter;
import com.quavatro.cyvozo.business.shortvideo.entity.EffectCategoryEntity;
import com.quavatro.cyvozo.business.shortvideo.entity.EffectEntity;
import com.quavatro.cyvozo.business.shortvideo.widget.CustomViewPager;
import com.quavatro.cyvozo.common.widget.InkeLoadingView;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

import java.util.ArrayList;
import java.util.List;

public class EffectPickerView extends CustomBaseViewLinear implements ViewPager.OnPageChangeListener, EffectCategoryListView, EffectSelectListener {
    private CustomViewPager viewPager;
    private TabLayout tabLayout;
    private EffectCategoryListPresenter presenter;

    private InkeLoadingView loadingView;

    /**
     * Last list passed to setEffectCategory, compared by reference to skip rebuilding the pager.
     */
    private List<EffectCategoryEntity> categories;
    private EffectPickerView.EffectCategoryPagerAdapter pagerAdapter;

    private EffectSelectListener callBack;
    /**
     * Tracks the selected effect and its category position; they start as null and -1 and are set
     * by onEffectSelected.
     */
    private EffectEntity selectedEffect = null;
    private int selectedPosition = -1;

    public EffectPickerView(Context context, EffectSelectListener callBack) {
        super(context);
        this.callBack = callBack;
        // Only the presenter is made here; the child views are looked up in initViews.
        createPresenter();
    }

    private void createPresenter() {
        presenter = new EffectCategoryListPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.short_video_effect_picker;
    }

    @Override
    protected void initViews() {
        viewPager = (CustomViewPager) findViewById(R.id.effect_viewpager);
        tabLayout = (TabLayout) findViewById(R.id.effect_tab);
        loadingView = (InkeLoadingView) findViewById(R.id.loading_view);
        // Page changes trigger onPageSelected, which reloads the effects of the page now shown.
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void setEffectCategory(List<EffectCategoryEntity> effectCategoryEntityList) {
        // A null list always passes and clears categories, while the same non-null list object is
        // ignored. An empty new list is stored but leaves the existing adapter and tabs in place.
        if (effectCategoryEntityList == null || effectCategoryEntityList != categories) {
            categories = effectCategoryEntityList;
            if (!CollectionUtils.isEmpty(categories)) {
                // Each new list gets a new adapter, whose cache of category views starts empty.
                pagerAdapter = new EffectPickerView.EffectCategoryPagerAdapter(categories, this);
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(0);
                viewPager.setPagingEnabled(false);
                // Keeps up to 5 pages on each side of the current one attached, so the category
                // views created for them are not destroyed while the user moves between nearby
                // tabs.
                viewPager.setOffscreenPageLimit(5);
                // setupWithViewPager creates one tab per adapter page, so setupTabs has to run
                // after it to give those tabs their custom views.
                tabLayout.setupWithViewPager(viewPager);
                setupTabs();
            }
        }
    }

    private void setupTabs() {
        if (CollectionUtils.isEmpty(categories)) {
            return;
        }

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Tab i matches category i because the tabs were created from the adapter built on the
        // same list.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(R.layout.short_video_effect_tab);
                View customView = tab.getCustomView();
                if (customView != null) {
                    EffectCategoryEntity effectCategoryEntity = categories.get(i);
                    SimpleDraweeView simpleDraweeView = (SimpleDraweeView) customView.findViewById(R.id.effect_tab_icon);
                    // Requests the category icon at 30dp square, converted to pixels.
                    String bigUrl = ImageUrlBuilder.buildSizeUrl(effectCategoryEntity.icon,
                            DensityUtils.dp2px(getContext(), 30.0F),
                            DensityUtils.dp2px(getContext(), 30.0F));
                    ImageLoader.display(simpleDraweeView, bigUrl, ImageRequest.CacheChoice.DEFAULT);
                }
            }
        }
    }

    @Override
    public void showLoading() {
        loadingView.show();
    }

    @Override
    public void hideLoading() {
        loadingView.hide();
    }

    public void loadCategories() {
        presenter.loadCategories();
    }

    /**
     * Only clears the flag on the model; no page is redrawn, and selectedEffect keeps the same
     * object, so picking it again later returns early after forwarding.
     */
    public void clearSelection() {
        if (selectedEffect != null) {
            selectedEffect.isSelected = false;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Reloads the effects of the page now shown; pages not yet created are skipped inside
        // refreshItemView.
        pagerAdapter.refreshItemView(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onEffectSelected(EffectEntity model, EffectCategoryEntity categoryEntity, int categoryPosition) {
        if (callBack != null) {
            callBack.onEffectSelected(model, categoryEntity, categoryPosition);
        }

        // Compared by reference; choosing the current effect again changes nothing more.
        if (selectedEffect == model) {
            return;
        }

        // The old effect and its position are saved before being overwritten so its page can be
        // redrawn. For example, with an effect selected in category 2 and a new one chosen in
        // category 0, page 2 is refreshed with the old entity.
        if (selectedEffect != null) {
            EffectEntity preEntity = this.selectedEffect;
            int currPos = this.selectedPosition;

            selectedPosition = categoryPosition;
            selectedEffect.isSelected = false;
            selectedEffect = model;

            pagerAdapter.refreshSelection(preEntity, currPos);
        } else {
            // First selection: there is no earlier effect to clear or redraw.
            selectedEffect = model;
            this.selectedPosition = categoryPosition;
        }
    }

    @Override
    public void onEffectClicked(EffectEntity model, EffectCategoryEntity categoryEntity, int categoryPosition) {
        if (callBack != null) {
            callBack.onEffectClicked(model, categoryEntity, categoryPosition);
        }
    }

    /**
     * Creates one EffectCategoryItemView per category and caches it at its position index, so a
     * page that is destroyed and created again reuses the same view.
     */
    private static class EffectCategoryPagerAdapter extends PagerAdapter {
        private List<EffectCategoryEntity> categories;
        private EffectSelectListener callBack;
        private List<EffectCategoryItemView> itemViews;

        public EffectCategoryPagerAdapter(List<EffectCategoryEntity> effectCategoryEntities, EffectSelectListener callBack) {
            this.categories = effectCategoryEntities;
            this.callBack = callBack;
            if (!CollectionUtils.isEmpty(categories)) {
                // The capacity is only a size hint; the list starts with size 0 and grows in
                // instantiateItem.
                itemViews = new ArrayList<>(categories.size());
            }
        }

        @Override
        public int getCount() {
            return CollectionUtils.isEmpty(categories) ? 0 : categories.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            EffectCategoryEntity effectCategoryEntity = categories.get(position);
            EffectCategoryItemView categoryItemView = null;
            // Views are stored at their position index; slots not yet created hold null.
            if (itemViews.size() > position) {
                categoryItemView = itemViews.get(position);
            }
            if (categoryItemView == null) {
                categoryItemView = new EffectCategoryItemView(container.getContext(), effectCategoryEntity, position, callBack);
                // Pads with nulls up to the position: if position 3 is created first, four nulls
                // are added and index 3 is then replaced.
                while (itemViews.size() <= position) {
                    itemViews.add(null);
                }
                itemViews.set(position, categoryItemView);
            }
            // A cached view can be added again because destroyItem detached it from the container.
            container.addView(categoryItemView);
            // Runs on every creation; EffectCategoryItemView skips the rebuild when it receives
            // the same set object again.
            categoryItemView.loadEffects();
            return categoryItemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in itemViews for reuse and for refreshSelection.
            container.removeView((EffectCategoryItemView) object);
        }

        public void refreshItemView(int position) {
            EffectCategoryItemView view;
            if (itemViews.size() > position) {
                view = itemViews.get(position);
            } else {
                view = null;
            }
            if (view != null) {
                // A failure in one page's reload is printed and stops there instead of leaving
                // onPageSelected.
                try {
                    view.loadEffects();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }

        public void refreshSelection(EffectEntity preEntity, int preCategoryPosition) {
            // A position with no view created yet has nothing to redraw.
            if (preCategoryPosition < itemViews.size()) {
                EffectCategoryItemView effectCategoryItemView = itemViews.get(preCategoryPosition);
                if (effectCategoryItemView != null) {
                    effectCategoryItemView.refreshSelected(preEntity);
                }
            }
        }
    }
}
