/*
 * Pages of emoji for a ViewPager: each page is an EmojiPageView built from one list in pages and
 * tagged with its position.
 */
package com.quavatro.cyvozo.wall;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.req.EmojiResourceModel;

import java.util.ArrayList;
import java.util.List;

public class EmojiAdapter extends PagerAdapter {
    private List<List<EmojiResourceModel>> pages = new ArrayList<>();
    private EmojiWallView.EmojiWallConfig config;

    EmojiAdapter(EmojiWallView.EmojiWallConfig config) {
        this.config = config;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        EmojiPageView view = new EmojiPageView(container.getContext(), config);
        // EmojiWallView finds pages by this Integer tag, and getItemPosition compares it with the
        // page count.
        view.setTag(position);
        container.addView(view);
        view.setData(pages.get(position));
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * called by EmojiWallView
     */
    public void setPages(List<List<EmojiResourceModel>> pages) {
        // Does not notify; the caller follows with notifyDataSetChanged.
        this.pages = pages;
    }

    @Override
    public int getItemPosition(Object object) {
        final EmojiPageView view = (EmojiPageView) object;
        final Integer tag = (Integer) view.getTag();
        // On refresh, pages tagged at or past the new size are dropped: shrinking from 3 pages to
        // 1 removes tags 1 and 2, while kept pages reuse their views.
        if (tag >= pages.size()) {
            return POSITION_NONE;
        } else {
            return super.getItemPosition(object);
        }
    }
}
