/*
 * Hosts two swipeable tabs, badge selection and head-frame selection, under a title bar whose back
 * action finishes the hosting activity. onLoad reads the view parameters first, builds both child
 * views and binds them with their titles to the pager and tab strip. It then opens the tab named
 * by the parameter's type. Page changes are mirrored into currentPage.
 */
package com.quavatro.cyvozo.business.user.portrait.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.ui.viewpager.InkeViewPager;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.room.bottomvp.ui.adapter.GitfsPageAdapter;
import com.quavatro.cyvozo.common.widget.ViewPagerTabs;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;

import java.util.ArrayList;

public class UserPrivilegeView extends CyvoZoBaseView implements ViewPagerTabs.PageChangeListener {

    private ViewPagerTabs tabs;
    private InkeViewPager viewPager;
    public int currentPage = 0;

    private GlobalTitleBar titleBar;
    private UserVerifyView verifyView;
    private UserPortraitFrameView portraitView;
    private String type;

    public UserPrivilegeView(Context context) {
        super(context);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        setContentView(R.layout.view_relationship);
        // Must run before the rest of onLoad, because the verify child receives viewParam and the
        // switch below reads type.
        readViewParam();

        titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        // Requires the hosting context to be an CyvoZoBaseActivity, otherwise the cast fails.
        titleBar.setOnClick(() -> {
            ((CyvoZoBaseActivity) getContext()).finish();
        });
        titleBar.setTitle(AppContexts.getString(R.string.privilege_title));

        // The view parameters, which hold the "from" source and badge data, go to the verify tab;
        // the frame tab loads its own data.
        verifyView = new UserVerifyView(getContext(), viewParam);
        portraitView = new UserPortraitFrameView(getContext());

        // The view order must match titleName: index 0 is the verify tab and index 1 is the
        // portrait tab, which the switch below also relies on.
        ArrayList<View> listView = new ArrayList<>();
        listView.add(verifyView);
        listView.add(portraitView);

        String[] titleName = new String[]{
            AppContexts.getString(R.string.privilege_tab_verify),
            AppContexts.getString(R.string.privilege_tab_portrait)
        };

        viewPager = (InkeViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new GitfsPageAdapter(listView, titleName));

        tabs = (ViewPagerTabs) findViewById(R.id.viewpagertabs_relationship);
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(this);
        tabs.setPadding(DensityUtils.dpToPx(getContext(), 0.0F),0, DensityUtils.dpToPx(getContext(), 0.0F), 0);

        // readViewParam defaults an empty type to "verify_type", which selects tab 0. An
        // unrecognised type leaves the pager on whatever item it starts at.
        switch (type) {
            case "verify_type":
                viewPager.setCurrentItem(0);
                break;
            case "portrait_type":
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    /**
     * Guarantees a non-null viewParam and a non-empty type, so the switch in onLoad never sees
     * null.
     */
    private void readViewParam() {
        if (viewParam == null)
            viewParam = new ViewParam();

        type = viewParam.type;
        if (TextUtils.isEmpty(type))
            type = "verify_type";
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only the selected index is tracked; scroll callbacks are ignored.
        currentPage = position;

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
