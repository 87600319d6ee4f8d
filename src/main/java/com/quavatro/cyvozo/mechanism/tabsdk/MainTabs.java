/*
 * Shows one centred, single-line title per page of a ViewPager's adapter in a horizontally
 * scrolling strip, and keeps the highlight in step with the pager. setViewPager adds a pager
 * listener and builds the tabs. Each page selection then runs select(), which marks the tab,
 * scrolls it toward the middle and redraws. Only after that is the event passed on to the optional
 * OnPageChangeListener. onDraw paints the underline under the tab at the index in selected, and
 * tab clicks only go to the OnTabClickListener; the strip never changes the pager's page itself.
 */
package com.quavatro.cyvozo.mechanism.tabsdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling strip of tab titles for a ViewPager: the titles come from the pager's adapter, the
 * selected one is underlined, and clicking a tab is reported to the OnTabClickListener.
 */
public class MainTabs extends HorizontalScrollView {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /**
     * left is measured in the tabs container, so left minus dX is where the tab starts inside the
     * visible strip: left 600 with dX 200 puts it 400 px from the strip's left edge.
     */
    public interface OnTabClickListener {
        /**
         * @param left the tab's left edge in the strip
         * @param dX   how far the strip is scrolled
         */
        void onTabClick(int position, int left, int dX);
    }

    private final LinearLayout tabsContainer;
    private final Paint underlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private OnPageChangeListener pageChangeListener;
    private OnTabClickListener tabClickListener;
    /**
     * onDraw reads this index, and it draws nothing when no tab exists at it.
     */
    private int selected = 0;
    private int tabTextColor = Color.DKGRAY;
    private int sidePaddingPx;
    private float textSizeSp = 15;
    private final int underlineHeightPx;

    public MainTabs(Context context) {
        this(context, null);
    }

    public MainTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        underlinePaint.setColor(Color.parseColor("#FF6793"));
        // dp() truncates to whole pixels, so at density 3.0 the underline is 6 px and each side
        // padding 48 px.
        underlineHeightPx = dp(2);
        sidePaddingPx = dp(16);
    }

    public void setViewPager(ViewPager viewPager) {
        this.pager = viewPager;
        // The listener is added rather than set, so any listeners the pager already has keep
        // working.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The strip updates its own highlight first, so a forwarded onPageSelected already
                // sees the new tab marked.
                select(position);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        // The tabs come from the adapter the pager holds at this moment; an adapter set or changed
        // later needs another notifyDataSetChanged call.
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the pager's page titles.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Each click handler keeps its own copy of the index, while the tab's left and the
            // scroll are read at click time.
            final int position = i;
            final TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            tab.setTextColor(tabTextColor);
            tab.setPadding(sidePaddingPx, 0, sidePaddingPx, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabClickListener != null) {
                        tabClickListener.onTabClick(position, tab.getLeft(), getScrollX());
                    }
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        select(pager == null ? 0 : pager.getCurrentItem());
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    public void setUnderlineColor(int color) {
        underlinePaint.setColor(color);
        invalidate();
    }

    public void setTabTextColor(int color) {
        // The colour is kept for tabs built later; the cast holds because notifyDataSetChanged
        // only ever adds TextViews.
        this.tabTextColor = color;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(color);
        }
    }

    /**
     * Padding on each side of every title, in dp.
     */
    public void setSidePadding(int dp) {
        this.sidePaddingPx = dp(dp);
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setPadding(sidePaddingPx, 0, sidePaddingPx, 0);
        }
    }

    /**
     * Spreads count tabs whose titles together read allTitles over totalWidth pixels: what the
     * titles do not fill is shared out as side padding.
     */
    public void measureTabs(float totalWidth, String allTitles, int count) {
        // Guards the division below; a zero or negative count leaves the padding as it was.
        if (count <= 0) {
            return;
        }
        Paint textPaint = new Paint();
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                getResources().getDisplayMetrics()));
        float free = totalWidth - textPaint.measureText(allTitles == null ? "" : allTitles);
        // Each tab has padding on both sides, hence count * 2. With 1080 px total, 480 px of text
        // and 4 tabs, free is 600 and each side gets 75 px. Text wider than totalWidth gives 0.
        sidePaddingPx = Math.max(0, (int) (free / (count * 2)));
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setPadding(sidePaddingPx, 0, sidePaddingPx, 0);
        }
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == position);
        }
        // getChildAt gives null for an index outside the tabs, so such a position clears the
        // highlight and skips scrolling.
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab where it can: left 500 and width 200 in a 1080 px strip give 500 -
            // 440 = 60. A tab near the start gives a negative value, which is clamped to 0.
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(selected);
        if (tab != null) {
            int height = getHeight();
            // The underline spans the tab's full width, padding included. It uses the tab's bounds
            // in the scrolling content, so it moves with the tabs.
            canvas.drawRect(tab.getLeft(), height - underlineHeightPx, tab.getRight(), height, underlinePaint);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
