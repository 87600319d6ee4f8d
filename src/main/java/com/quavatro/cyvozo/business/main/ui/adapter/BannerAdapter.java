/*
 * Feeds a gallery with ticker images. Each setData copies the list into the adapter's own list.
 * With two or more tickers it reports a near-endless count so the gallery can keep paging, and any
 * position is folded back onto the list with a modulo. Every view is a square image itemWidth on a
 * side, and the recycled view is reused when it is already an image.
 */
package com.quavatro.cyvozo.business.main.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.entity.live.TickerModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * The hall's ticker gallery: square images one item wide. With more than one ticker the gallery
 * pages without end, so positions go past the list and are mapped back onto it.
 */
public class BannerAdapter extends BaseAdapter {
    private final Activity activity;
    private final int itemWidth;
    private final List<TickerModel> tickers = new ArrayList<>();

    public BannerAdapter(Activity activity, int itemWidth) {
        this.activity = activity;
        this.itemWidth = itemWidth;
    }

    /**
     * A null list empties the gallery.
     */
    public void setData(List<TickerModel> data) {
        tickers.clear();
        if (data != null) {
            tickers.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero or one ticker gives the real count, so a single image does not page; two or more
        // give Integer.MAX_VALUE.
        return tickers.size() <= 1 ? tickers.size() : Integer.MAX_VALUE;
    }

    @Override
    public TickerModel getItem(int position) {
        // With three tickers, position 7 maps to 7 % 3 = 1, the second ticker; the empty check
        // keeps the modulo from dividing by zero.
        return tickers.isEmpty() ? null : tickers.get(position % tickers.size());
    }

    @Override
    public long getItemId(int position) {
        // The raw position is the id, so the same ticker on different laps has different ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SimpleDraweeView image = convertView instanceof SimpleDraweeView
                ? (SimpleDraweeView) convertView : new SimpleDraweeView(activity);
        // Layout params are set on every call, reused views included, so each image stays square
        // at itemWidth.
        image.setLayoutParams(new Gallery.LayoutParams(itemWidth, itemWidth));
        TickerModel ticker = getItem(position);
        if (ticker != null) {
            ImageLoader2.displayBanner(ticker.image, image, R.drawable.tab_room_moren, itemWidth, itemWidth);
        }
        return image;
    }
}
