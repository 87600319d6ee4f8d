/*
 * A horizontally scrolling row of text tabs kept in step with a ViewPager. setViewPager builds one
 * tab per adapter page, titled from the adapter, inside a ViewPagerTabStrip child, and registers
 * this view as the pager's page-change listener. After that, scroll events move the strip's
 * indicator, and selection changes restyle the old and new tabs and scroll the new one toward the
 * centre. Each event is also passed on to an optional PageChangeListener. In right-to-left
 * layouts, pager positions are mirrored through toStripIndex. A tab click goes to a
 * TabClickListener if one is set; otherwise it selects that page. Padding and weight type are read
 * while tabs are built, so they must be set before setViewPager.
 */
package com.quavatro.cyvozo.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.base.ui.mainthread.MainThreadHelper;
import com.quavatro.cyvozo.common.R;

public class ViewPagerTabs extends BouncyHScrollView implements ViewPager.OnPageChangeListener {
	/**
	 * tabCenterX receives location[0], which is the tab's left edge in screen coordinates, not its
	 * centre; tabWidth is in pixels.
	 */
	public static interface TabClickListener {
		public abstract void onTabClick(int tabIndex, int tabCenterX, int tabWidth);
	}

	private ViewPagerTabStrip tabStrip;

	ViewPager viewPager;

	/**
	 * Strip index of the tab styled as selected, or -1 before any is; onPageSelected uses it to
	 * unstyle the previous tab.
	 */
	int currentPosition = -1;
    /**
     * With 1, every tab gets a layout weight of 1 so the tabs share spare width; any other value
     * makes each tab wrap its content.
     */
    private int weightType = 1;


    int sidePadding; // 默认左右边距13dp

	/**
	 * 0 means the attribute was not given, and tabs then keep their default text size.
	 */
	final int textSize;

    int selectTextSize;

    final int textStyle;
	final ColorStateList textColor;

	/**
	 * May be null; updateTabStyle switches colours only when it is set.
	 */
	final ColorStateList selectTextColor;
	final boolean textAllCaps;
	int underlineColor;
	private int backgroundColor;
	int underlineThickness;
	int underlineWidth;
	int marginBottom;
	private boolean needScale;
	private boolean needBold;
	private boolean forMusic;
	/**
	 * Size factor applied to unselected tabs when needScale is set; the selected tab is shown at
	 * 1.
	 */
	private float scale;
	private boolean gradientBold;
	int startLineColor;
	int endLineColor;

    /**
     * Index of the tab that shows a down-arrow drawable while selected; -1 means no tab does.
     */
    private int specialIndex;

    private PageChangeListener pageChangeListener;
    private TabClickListener tabClickListener;
    private Drawable arrowDrawable;


	public ViewPagerTabs(Context context) {
		this(context, null);
	}

	public ViewPagerTabs(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewPagerTabs(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFillViewport(true);

		// 13dp converted with the display density, so 39 px at density 3.
		sidePadding = (int) (13 * getResources().getDisplayMetrics().density);

		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.ViewPagerTabs, defStyle, 0);
        textSize = a.getDimensionPixelSize(R.styleable.ViewPagerTabs_textSize, 0);
        selectTextSize = a.getDimensionPixelSize(R.styleable.ViewPagerTabs_selectTextSize, 0);// 选中文字的大小
		textStyle = a.getInt(R.styleable.ViewPagerTabs_textStyle, Typeface.NORMAL);
		textColor = a.getColorStateList(R.styleable.ViewPagerTabs_textColor);
        selectTextColor = a.getColorStateList(R.styleable.ViewPagerTabs_selectTextColor);// 选中文字的颜色
		textAllCaps = a.getBoolean(R.styleable.ViewPagerTabs_textAllCap, false);
		underlineColor = a.getColor(R.styleable.ViewPagerTabs_underlineColor, Color.TRANSPARENT);
		backgroundColor = a.getColor(R.styleable.ViewPagerTabs_backgroundColor, getResources().getColor(R.color.inke_color_transparence));
		underlineThickness = a.getDimensionPixelOffset(
				R.styleable.ViewPagerTabs_underlineThickness, dpToPx(2));
		underlineWidth = a.getDimensionPixelOffset(
				R.styleable.ViewPagerTabs_underlinewidth, 0);
		marginBottom = a.getDimensionPixelOffset(R.styleable.ViewPagerTabs_marginBottom, 0);
		needScale = a.getBoolean(R.styleable.ViewPagerTabs_needScale, false);
		needBold = a.getBoolean(R.styleable.ViewPagerTabs_needBold, false);
		forMusic = a.getBoolean(R.styleable.ViewPagerTabs_forMusic, false);
		scale = a.getFloat(R.styleable.ViewPagerTabs_scale, 1.0f);
		gradientBold = a.getBoolean(R.styleable.ViewPagerTabs_needBold, false);
		startLineColor = a.getColor(R.styleable.ViewPagerTabs_startLineColor,getResources().getColor(R.color.inke_color_white));
		endLineColor = a.getColor(R.styleable.ViewPagerTabs_endLineColor,getResources().getColor(R.color.inke_color_white));
		
		// The strip gets the styled values here; tabs are added to it later by populateTabs.
		tabStrip = new ViewPagerTabStrip(context);
		tabStrip.setUnderlineColor(underlineColor);
		tabStrip.setSelectedUnderlineThickness(underlineThickness);
		tabStrip.setmMarginBottom(marginBottom);
		tabStrip.setBackgroundColor(backgroundColor);
		tabStrip.setNeedScale(needScale);
		tabStrip.setScale(scale);
		tabStrip.setUnderlineWidth(underlineWidth);
		tabStrip.setUnderlineGradientColor(gradientBold, startLineColor,
				endLineColor);

        specialIndex = -1;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(tabStrip, lp);

		a.recycle();
	}

	/**
	 * Needs the pager's adapter to be set already. setOnPageChangeListener replaces any single
	 * listener set on the pager earlier, so other code hears page events through this view's
	 * PageChangeListener.
	 */
	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		populateTabs(viewPager.getAdapter());
		viewPager.setOnPageChangeListener(this);
	}

	private void populateTabs(PagerAdapter adapter) {
		// Clearing first makes a second setViewPager call rebuild the tabs instead of appending to
		// them.
		tabStrip.removeAllViews();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			addTab(adapter.getPageTitle(i), i);
		}
	}

	private void addTab(final CharSequence tabTitle, final int position) {
		NumTipTextView tv_tab = new NumTipTextView(getContext());
		tv_tab.setText(tabTitle);
		tv_tab.setGravity(Gravity.CENTER);
		tv_tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tabClickListener != null) {
					View stripView = tabStrip.getChildAt(position);
					int[] location = new int[2];
					stripView.getLocationOnScreen(location);
					// Animates only when a different tab was already current. The clicked tab
					// grows from scale to full size and the old current one from 1/scale; each
					// runs for 200 ms about its centre, and fillAfter holds the end state.
					if (currentPosition >= 0  && currentPosition != position && needScale) {
						ScaleAnimation scaleAnimation = new ScaleAnimation(
								scale, 1f, scale, 1f,
								ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
								ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
						scaleAnimation.setDuration(200);
						scaleAnimation.setFillAfter(true);
						stripView.clearAnimation();
						stripView.startAnimation(scaleAnimation);

						View inLast = tabStrip.getChildAt(currentPosition);

						ScaleAnimation scaleIn = new ScaleAnimation(1f/scale, 1f, 1f/scale,
								1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
								ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
						scaleIn.setDuration(200);
						scaleIn.setFillAfter(true);
						inLast.clearAnimation();
						inLast.startAnimation(scaleIn);
					}
					// currentPosition is not changed here, and with a click listener set this code
					// does not move the pager; restyling waits for onPageSelected.
					tabClickListener.onTabClick(position, location[0], stripView.getWidth());
				} else {
					// Maps the strip index back to a pager position for right-to-left layouts.
					viewPager.setCurrentItem(toStripIndex(position));
				}
			}
		});
		// textStyle 0 (Typeface.NORMAL) leaves the typeface untouched.
		if (textStyle > 0) {
			tv_tab.setTypeface(tv_tab.getTypeface(), textStyle);
		}
		if (textSize > 0) {
			tv_tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		if (textColor != null) {
			tv_tab.setTextColor(textColor);
		}
		if (needBold) {
			tv_tab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}

		tv_tab.setAllCaps(textAllCaps);
		tv_tab.setPadding(sidePadding, 0, sidePadding, 0);
        LinearLayout.LayoutParams lp;
        // weightType is read per tab, so a later setWeightType affects only tabs built after it.
        if (weightType == 1) {
             lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,weightType);
            tabStrip.addView(tv_tab,lp);
        }else{
             lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tabStrip.addView(tv_tab, lp);
        }

        // The tab first styled as selected is 0, or 2 when forMusic is set. If the adapter has
        // fewer pages, no tab is marked and currentPosition keeps its earlier value.
        int prePosition = 0;
		if (forMusic) {
			prePosition = 2;
		}
		if (position == prePosition) {
			currentPosition = prePosition;
			updateTabStyle(currentPosition, tv_tab, true);
		} else {
			// Other tabs start shrunk and at regular weight, so only the selected one stands out.
			if (needScale) {
				tv_tab.setScaleX(scale);
				tv_tab.setScaleY(scale);
			}

			if (needBold) {
				tv_tab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Offsets are forwarded unchanged; only the index is mirrored and checked against the tab
		// count, so events for pages without a tab are dropped.
		int tabIndex = toStripIndex(position);

		int tabCount = tabStrip.getChildCount();
		if (tabCount != 0 && (tabIndex >= 0) && (tabIndex < tabCount)) {
			tabStrip.updateIndicator(tabIndex, positionOffset, positionOffsetPixels);
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(tabIndex, positionOffset, positionOffsetPixels);
			}
		}

	}

	@Override
	public void onPageSelected(int position) {
		int tabIndex = toStripIndex(position);

		// The previous tab is unstyled before the new one is styled; when both are the same tab,
		// the second call leaves it selected.
		if(currentPosition >= 0){
			updateTabStyle(currentPosition, (TextView) tabStrip.getChildAt(currentPosition), false);
		}
		
		View selected = tabStrip.getChildAt(tabIndex);
		updateTabStyle(tabIndex, (TextView) selected, true);

		// Centres the tab: with its left at 500, its width 120 and this view 720 wide, the scroll
		// goes to 500 - 300 = 200.
		int scrollPos = selected.getLeft()
				- (getWidth() - selected.getWidth()) / 2;
		smoothScrollTo(scrollPos, 0);
		currentPosition = tabIndex;

		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(tabIndex);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// The state is forwarded as is, with no index to mirror.
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(state);
		}
	}

	/**
	 * In right-to-left layouts the order is mirrored: with 4 tabs, position 0 maps to 3 and 3 maps
	 * to 0. Applying it twice returns the input.
	 */
	private int toStripIndex(int position) {
		return ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL ?
				(tabStrip.getChildCount() - 1) - position : position;
	}

	private int dpToPx(float dpValue) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dpValue, getContext().getResources().getDisplayMetrics());
	}

    /** 根据条件更改样式
     *
     * @param tabIndex tab的索引
     * @param view view
     * @param isTabSelected tab的状态
     */
    private void updateTabStyle(int tabIndex, TextView view, boolean isTabSelected) {
        if (tabIndex == specialIndex) {
            if (isTabSelected) {
                // The arrow is loaded once, and its width is passed to the strip at that time.
                if (arrowDrawable == null) {
                    arrowDrawable = getContext().getResources().getDrawable(R.drawable.hall_arrow_down_new);
                	arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());
                	tabStrip.setDrawableWidth(arrowDrawable.getMinimumWidth());
                }

                view.setCompoundDrawables(null, null, null, arrowDrawable);

                // Negative padding equal to the arrow's height pulls the arrow up by its own
                // height, toward the text.
                view.setCompoundDrawablePadding(-arrowDrawable.getMinimumHeight());
            } else {
                view.setCompoundDrawables(null, null, null, null);
            }
        }

        view.setSelected(isTabSelected);
        if (needScale) {
			if (isTabSelected) {
				view.setScaleX(1f);
				view.setScaleY(1f);
			} else {
				view.setScaleX(scale);
				view.setScaleY(scale);
			}
		}
		if (needBold) {
			if (isTabSelected) {
				view.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			} else {
				view.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			}
		}

        // Colours switch only when a selected colour was given. Otherwise the ColorStateList set
        // in addTab stays, and setSelected above can still pick its selected state.
        if (selectTextColor != null) {
            if (isTabSelected) {
                view.setTextColor(selectTextColor);
            } else {
                view.setTextColor(textColor);
            }
        }


        // Sizes switch only when selectTextSize was given; an unselected tab then goes back to
        // textSize.
        if (selectTextSize > 0) {

            if (isTabSelected) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectTextSize);
            } else {
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
    }

    /**
     * Takes effect the next time updateTabStyle styles that index; a tab already on screen keeps
     * its drawables until then.
     */
    public void setSpecialIndex(int position) {
        specialIndex = position;
        this.tabStrip.setSpecialIndex(position);
    }

	public void setType(int type) {
		this.tabStrip.setType(type);
	}


	/**
	 * Read in addTab, so it must be set before setViewPager to affect the tabs.
	 */
	public void setWeightType(int type){
        weightType = type;
    }
    /**
     * 设置选中的tab显示的文本
     *
     * @param selectedText
     * @param currentIndex
     */
    public void setSelectedText(String selectedText, int currentIndex) {
        // Empty text or a negative index leaves the tab unchanged.
        if (TextUtils.isEmpty(selectedText) || currentIndex < 0) {
            return;
        } else {
            View stripChild = tabStrip.getChildAt(currentIndex);
            ((TextView) stripChild).setText(selectedText);
        }

    }

    /**
     * Set a callback listener for {@link PageChangeListener}.
     *
     * @param pageChangeListener
     */
    public void setOnPageChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public void setOnTabClickListener(TabClickListener listener) {
        // Once set, tab clicks no longer change the pager page by themselves.
        this.tabClickListener = listener;
    }

	/**
	 * 设置tab左右空白
	 * 
	 * @param sidePadding_dp
	 */
	public void setSidePadding(int sidePadding_dp) {
        // Converted from dp like the default; only tabs built afterwards use it.
        this.sidePadding = (int) (sidePadding_dp * getResources().getDisplayMetrics().density);
    }



    public void scrollToTab(int index) {
        // An index equal to the tab count passes this check, but getChildAt then returns null,
        // which the next check catches.
        if (tabStrip == null || index > tabStrip.getChildCount()) {
            return;
        }

		final View selected = tabStrip.getChildAt(index);
		if (selected == null) return ;

		// Waits for the next layout pass because the tab's position and width may not be known
		// yet. The listener removes itself first so it runs once.
		ViewTreeObserver viewTreeObserver = selected.getViewTreeObserver();
		ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				selected.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				int scrollPos = selected.getLeft() - (getWidth() - selected.getWidth()) / 2;
				MainThreadHelper.runOnMainThread(() -> smoothScrollTo(scrollPos, 0));
			}
		};
		viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow removes the strip, so reattaching adds it back. The strip keeps its
        // tabs meanwhile, because only this view's direct children are removed.
        if (tabStrip.getParent() == null) {
            addView(tabStrip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeAllViews();
        super.onDetachedFromWindow();
    }

    /**
     * Interface definition for a callback to be invoked when page statutes changed.
     */
    public interface PageChangeListener {

        /**
         * This method will be invoked when the current page is scrolled, either as part
         * of a programmatically initiated smooth scroll or a user initiated touch scroll.
         *
         * @param tabIndex             index of the first page currently being displayed.
         *                             Page position+1 will be visible if positionOffset nonzero.
         * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
         * @param positionOffsetPixels Value in pixels indicating the offset from position.
         */
        public void onPageScrolled(int tabIndex, float positionOffset, int positionOffsetPixels);

        /**
         * This method will be invoked when a new page becomes selected. Animation is not
         * necessarily complete.
         *
         * @param tabIndex Position index of the new selected page.
         */
        public void onPageSelected(int tabIndex);

        /**
         * Called when the scroll state changes. Useful for discovering when the user
         * begins dragging, when the pager is automatically settling to the current page,
         * or when it is fully stopped/idle.
         *
         * @param state The new scroll state.
         * @see ViewPager#SCROLL_STATE_IDLE
         * @see ViewPager#SCROLL_STATE_DRAGGING
         * @see ViewPager#SCROLL_STATE_SETTLING
         */
        public void onPageScrollStateChanged(int state);
    }

	/**
	 * The tab's view at the position, or null.
	 */
	public View getTabView(int position) {
		return tabStrip.getChildAt(position);
	}
}
