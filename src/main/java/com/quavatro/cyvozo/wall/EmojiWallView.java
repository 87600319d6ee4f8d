/*
 * Builds the emoji wall: a pager of emoji pages with a sliding indicator, configured through
 * Builder and EmojiWallConfig. setData splits the list into pages of rows × columns items, gives
 * them to EmojiAdapter and returns to the first page. Because the adapter keeps existing page
 * views, the selected page's data is pushed again both in setData and on each page change, finding
 * the page by the position tag EmojiAdapter sets.
 */
package com.quavatro.cyvozo.wall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.view.SlidingIndicator;
import com.quavatro.cyvozo.base.ui.viewpager.InkeViewPager;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.req.EmojiResourceModel;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.functions.Actions;

@SuppressLint("ViewConstructor")
public class EmojiWallView extends FrameLayout {
    private InkeViewPager pager;
    private EmojiAdapter adapter;
    private EmojiWallConfig config;
    /**
     * Current pages, read by the page-change listener and replaced by each setData.
     */
    private List<List<EmojiResourceModel>> pages = new ArrayList<>();
    private SlidingIndicator indicator;
    public EmojiWallView(final Context context, EmojiWallConfig config) {
        super(context);
        this.config = config;
        setBackgroundResource(R.drawable.inke_bg_shape_emoji_wall);

        inflate(getContext(), R.layout.inke_layout_emoji_wall, this);
        pager = (InkeViewPager) findViewById(R.id.pager);
        adapter = new EmojiAdapter(config);
        pager.setAdapter(adapter);
        indicator = (SlidingIndicator) findViewById(R.id.indicator);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                indicator.selectPosition(position);
                EmojiPageView view = (EmojiPageView) pager.findViewWithTag(position);
                view.setData(pages.get(position));
            }
        });
    }


    public void setData(List<EmojiResourceModel> data) {
        this.pages = paginate(data);

        int pageCount = pages.size();
        // A single page needs no indicator; an empty list still yields one page.
        indicator.setVisibility(pageCount == 1 ? GONE : VISIBLE);
        indicator.setCount(pageCount);

        adapter.setPages(pages);
        adapter.notifyDataSetChanged();

        final int firstPage = 0;
        pager.setCurrentItem(firstPage);
        indicator.selectPosition(firstPage);

        int currentItem = pager.getCurrentItem();
        // findViewWithTag returns null when no page view has that tag; otherwise the page view
        // kept by getItemPosition gets its new items here.
        EmojiPageView view = (EmojiPageView) pager.findViewWithTag(currentItem);
        if (view != null) {
            view.setData(pages.get(currentItem));
        }
    }

    @NonNull
    private List<List<EmojiResourceModel>> paginate(List<EmojiResourceModel> data) {
        List<List<EmojiResourceModel>> temp = new ArrayList<>();

        int pageItemNum = config.columns * config.rows;
        // round up, but always keep at least one page
        int pageNum = Math.max(1, (data.size() + pageItemNum - 1) / pageItemNum);
        for (int i = 0; i < pageNum; i++) {
            int start = i * pageItemNum, end = (i + 1) * pageItemNum;

            // Page 2 of that example has start 8 and end 16 ≥ 10, so it takes subList(8, 10);
            // pages are subList views backed by data.
            if (end >= data.size()) {
                temp.add(data.subList(start, data.size()));
            } else {
                temp.add(data.subList(start, end));
            }
        }
        return temp;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Always returns fresh params of the configured size anchored to the bottom, whatever
        // params were set on this view.
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(config.width, config.height);
        lp.gravity = Gravity.BOTTOM;
        return lp;
    }

    public static final class EmojiWallConfig {
        /**
         * Full screen width and 170 dp height by default; rows and columns start at 0 and must be
         * set, since paging and cell sizing divide by them.
         */
        public int width = DensityUtils.getScreenWidth(ResourceUtils.getAppContext());
        public int height = (int) AndroidUnit.DP.toPx(170);
        public double aspectRatio = 1.6;

        public int rows;
        public int columns;
        /**
         * No-op until Builder.setCallback supplies the handler for tapped emoji.
         */
        public Action1 callback = Actions.empty();
    }

    public static final class Builder {
        private EmojiWallConfig config;
        private Context context;

        public Builder(Context context) {
            // With a null context config stays null, so any later setter throws
            // NullPointerException.
            if (context != null) {
                this.context = context;
                config = new EmojiWallConfig();
            }
        }

        public Builder setRows(int row) {
            config.rows = row;
            return this;
        }

        public Builder setColumns(int column) {
            config.columns = column;
            return this;
        }

        public Builder setCallback(Action1<EmojiResourceModel> action) {
            config.callback = action;
            return this;
        }

        public EmojiWallView build() {
            return new EmojiWallView(context, config);
        }
    }
}
