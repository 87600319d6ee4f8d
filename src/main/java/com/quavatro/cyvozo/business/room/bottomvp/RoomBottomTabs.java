/*
 * Builds a row of equal-width icon tabs tied to a ViewPager and keeps tab and page in step both
 * ways. A tab tap moves the pager; each page selection marks the matching tab and notifies the
 * TabChangeListener. setViewPager must be called with a non-null pager before any of this works,
 * and each call rebuilds the tabs from the icon list.
 */
package com.quavatro.cyvozo.business.room.bottomvp;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * One icon tab per page of the creator's bottom pager. Tapping a tab shows its page; the tab of the
 * page shown is selected, and the listener hears every change.
 */
public class RoomBottomTabs extends LinearLayout {

    /**
     * Hears the page that the tabs show.
     */
    public interface TabChangeListener {
        void onTabChanged(int position);
    }

    private ViewPager viewPager;
    /**
     * Read at each page change, so it may be set before or after setViewPager. It does not hear
     * the initial selection.
     */
    private TabChangeListener tabChangeListener;

    public RoomBottomTabs(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public RoomBottomTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager viewPager, List<Integer> iconList) {
        this.viewPager = viewPager;
        // Old tabs are dropped first, so a second call does not add a second set of tabs.
        removeAllViews();
        if (iconList != null) {
            for (int i = 0; i < iconList.size(); i++) {
                final int position = i;
                ImageView tab = new ImageView(getContext());
                tab.setImageResource(iconList.get(i));
                // Width 0 with weight 1 gives each tab an equal share of the row, for example a
                // third each with three icons.
                LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
                params.gravity = Gravity.CENTER;
                tab.setOnClickListener(v -> {
                    // Reads the field at tap time rather than the pager passed in, so the tab
                    // follows a later setViewPager.
                    if (RoomBottomTabs.this.viewPager != null) {
                        RoomBottomTabs.this.viewPager.setCurrentItem(position);
                    }
                });
                addView(tab, params);
            }
        }
        // Uses viewPager without a null check, so the pager passed in must not be null, even when
        // iconList is null.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                if (tabChangeListener != null) {
                    tabChangeListener.onTabChanged(position);
                }
            }
        });
        // onPageSelected does not fire for the page already shown, so the current item's tab is
        // selected here. With the pager on page 1, the second tab becomes selected.
        selectTab(viewPager.getCurrentItem());
    }

    public void setOnPageChangeListener(TabChangeListener tabChangeListener) {
        this.tabChangeListener = tabChangeListener;
    }

    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // Exactly one tab is selected when position is in range; an out-of-range position
            // leaves every tab unselected.
            getChildAt(i).setSelected(i == position);
        }
    }
}
