/*
 * Builds a row of function icons from the tab manager's list and keeps the same-city icon's title
 * in step with city changes. With five tabs or fewer, every tab gets a fifth of the screen width.
 * With more than five, the first four share the width left after a "more" icon that is 15% wide
 * and added last. The view is registered with EventBus while attached, so it receives city change
 * events on the main thread. refreshTabs rebuilds all icons when the manager flags an update.
 */
package com.quavatro.cyvozo.business.main.recommend.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.city.event.HallCityChangeAreaEvent;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeSubTabEntity;
import com.quavatro.cyvozo.business.main.recommend.manager.HomeSubTabManager;
import com.quavatro.cyvozo.common.helper.CommonUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HomeHallTopFuncView extends FrameLayout {

    // 最多支持5个功能图标
    private ViewGroup iconContainer;

    /**
     * These initializers run after the FrameLayout constructor has set the context, so getContext
     * is usable here. On a 1080 px screen, allIconWidth is 216 and moreIconWidth is 162.
     * tabIconWidth is (1080 - 162) / 4 = 229.5, cast to 229.
     */
    private final int screenWidth = DensityUtils.getScreenWidth(getContext());
    private final int allIconWidth = screenWidth / 5;
    private final int moreIconWidth = (int)(screenWidth * 0.15f);
    private final int tabIconWidth = (int) ((screenWidth - moreIconWidth) * 1.0f / 4);

    /**
     * Nothing in this class assigns it, so it stays 0. setContainerHeight forwards its value to
     * the more icon without storing it here, so a more icon built later receives 0.
     */
    private int containerHeight = 0;

    public HomeHallTopFuncView(Context context) {
        super(context);
        initView();
    }

    public HomeHallTopFuncView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HomeHallTopFuncView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_homehalltopfunc, this);
        iconContainer = (ViewGroup) findViewById(R.id.icon_container);

        setupIconContainer(iconContainer);
    }

    /**
     * Set only when a more icon is created; a rebuild does not clear it.
     */
    HomeHallTopFunctionIcon moreIcon = null;
    public void setContainerHeight(int height){

        // Does nothing until a more icon exists.
        if(moreIcon != null) {
            moreIcon.setContainerHeight(height);
        }
    }

    private void setupIconContainer(ViewGroup iconContainer) {
        int iconWidth = allIconWidth;
        List<HomeSubTabEntity> mTabs = HomeSubTabManager.getInstance().getTabs();
        // With no tabs, the container stays empty.
        if(CollectionUtils.isEmpty(mTabs)) {
            return;
        }

        List<HomeSubTabEntity> showTabs = new ArrayList<>();

        int dataSize = mTabs.size();

        // 超过5个时只显示前4个，再追加“更多”图标
        if(dataSize > 5) {
            iconWidth = tabIconWidth;
            // For example, with 7 tabs, the tabs at indices 0 to 3 are shown and the other three
            // are not.
            showTabs.addAll(mTabs.subList(0, 4));
        }else {
            showTabs.addAll(mTabs);
        }

        for (int i = 0; i < showTabs.size(); i++) {
            HomeHallTopFunctionIcon topIcon = new HomeHallTopFunctionIcon(getContext());
            // Positions passed to the icons are 1-based; the more icon takes position 5.
            topIcon.setData(i + 1, showTabs.get(i));
            iconContainer.addView(topIcon, createIconParams(iconWidth));
        }

        // 动态添加 more Icon(考虑高度问题)
        if(iconWidth == tabIconWidth) {
            moreIcon = new HomeHallTopFunctionIcon(getContext());
            moreIcon.setContainerHeight(containerHeight);
            moreIcon.setData(5, new HomeSubTabEntity("", "more",
                    getContext().getString(R.string.subtab_more),
                    CommonUtils.getResourceUri(R.drawable.topicon_more), ""));
            iconContainer.addView(moreIcon, createIconParams(moreIconWidth));
        }

    }

    private ViewGroup.LayoutParams createIconParams(int width) {
        return new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // greenrobot EventBus rejects registering the same subscriber twice, so a repeat attach is
        // guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    // 城市切换后更新同城图标的标题
    public void onEventMainThread(HallCityChangeAreaEvent event) {
        if(event != null) {
            int realSize = iconContainer.getChildCount();
            for (int i = 0; i < realSize; i++) {
                View tmp = iconContainer.getChildAt(i);
                if (tmp instanceof HomeHallTopFunctionIcon) {
                    // Only icons that report the same-city tab are retitled, using the event's
                    // areaName and areaZip.
                    if(((HomeHallTopFunctionIcon)tmp).isSameCityTab()) {
                        ((HomeHallTopFunctionIcon)tmp).updateTitle(event.areaName, event.areaZip);
                    }
                }
            }
        }
    }

    public void refreshTabs() {
        HomeSubTabManager tabMgr = HomeSubTabManager.getInstance();
        // Rebuilds only when an update is flagged and the manager reports tabs are present.
        if (tabMgr.isNeedUpdate() && !tabMgr.isTabsEmpty()) {

            // The flag is cleared before the rebuild, so later calls do nothing until the manager
            // flags another update.
            tabMgr.applyLastSelected();
            tabMgr.setNeedUpdate(false);

            // 清除功能图标后重新添加
            iconContainer.removeAllViews();
            setupIconContainer(iconContainer);


            setVisibility(View.VISIBLE);
        }
    }
}
