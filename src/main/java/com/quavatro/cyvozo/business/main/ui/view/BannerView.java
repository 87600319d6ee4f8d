/*
 * Shows a row of ticker banners in an InkeGallery, with a SlidingIndicator marking the current one
 * and a container that is hidden when fewer than two tickers exist. getBanner asks a
 * BannerPresenter, built with this view, to load data for bannerKey. setBanner, the BannerView2
 * method, takes the list and either adds or removes this view as a header of a
 * PullToRefreshListView or, when there is no list view, passes the data to setData2. Non-empty
 * lists end in setTickers, which feeds the adapter and indicator and starts auto-scroll. EventBus
 * registration made in the constructor is undone only by onDestroy, and IntValueEvent posts start
 * or stop scrolling.
 */
package com.quavatro.cyvozo.business.main.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.view.SlidingIndicator;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.presenter.BannerPresenter;
import com.quavatro.cyvozo.business.main.ui.adapter.BannerAdapter;
import com.quavatro.cyvozo.business.main.ui.listener.BannerView2;
import com.quavatro.cyvozo.business.room.entity.live.TickerModel;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.common.widget.InkeGallery;
import com.quavatro.cyvozo.common.widget.refreshlistview.PullToRefreshListView;
import com.quavatro.cyvozo.mechanism.event.IntValueEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 大厅广播view
 */
public class BannerView extends CustomBaseViewLinear implements AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener, BannerView2 {

    private final String tag = BannerView.class.getSimpleName();

    private View tickerLayout;

    private SlidingIndicator indicator;

    private InkeGallery gallery;

    private BannerAdapter adapter;

    private BannerPresenter presenter;

    /**
     * Gallery item size in pixels, one third of the screen width: on a 1080px-wide screen it is
     * 360. It is passed to the adapter and also used as the gallery height.
     */
    private int itemWidth;

    private OnBannerDataChangeListener bannerDataChangeListener;

    public void setOnBannerDataChangeListener(OnBannerDataChangeListener listener) {
        bannerDataChangeListener = listener;
    }

    public interface OnBannerDataChangeListener {
        void onBannerDataChanged(List<TickerModel> tickers, BannerView bannerView);
    }

    private List<TickerModel> tickers = new ArrayList<>();

    /**
     * Selected ticker index after wrapping to the list size, not the raw gallery position; it is
     * applied to the indicator again whenever setTickers runs.
     */
    private int currentPosition = 0;

    private String bannerKey;

    public BannerView(Context context, final String bannerKey) {
        super(context);
        // Registration happens at construction, so the owner must call onDestroy to unregister;
        // until then EventBus keeps a reference to this view.
        registerEventBus();
        this.bannerKey = bannerKey;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_hall_ticker;
    }

    @Override
    protected void initViews() {

        gallery = (InkeGallery) findViewById(R.id.gallery);
        int baseWidth = getResources().getDisplayMetrics().widthPixels;
        itemWidth = baseWidth / 3;
        // getContext is cast to Activity, so the view must be created with an Activity context.
        adapter = new BannerAdapter((Activity) getContext(), itemWidth);
        gallery.setAdapter(adapter);
        indicator = (SlidingIndicator) findViewById(R.id.gallery_indicator);
        tickerLayout = findViewById(R.id.layout);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gallery.getLayoutParams();
        params.height = itemWidth;

        presenter = new BannerPresenter(this);
        gallery.setOnItemSelectedListener(this);
        gallery.setOnItemClickListener(this);
    }

    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        releaseGallery();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean hasFocusable() {
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            gallery.setSelection(0);
        }
        // Maps the gallery position onto a ticker index by remainder; with 4 tickers, gallery
        // position 9 selects ticker 1.
        position = position % this.tickers.size();
        currentPosition = position;
        indicator.selectPosition(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void getBanner() {
        presenter.loadBanner(bannerKey);
    }

    public void setTickers(ArrayList<TickerModel> tickers) {
        this.tickers = tickers;
        adapter.setData(this.tickers);
        // A null list counts as size 0, which hides the container below.
        int size = this.tickers == null ? 0 : this.tickers.size();

        indicator.setCount(size);
        indicator.selectPosition(currentPosition);

        // With zero or one ticker the container is hidden, the gallery is flagged singleItem and
        // auto-scroll is not started; two or more show it and start scrolling.
        if (size <= 1) {
            tickerLayout.setVisibility(View.GONE);
            gallery.singleItem = true;
        } else {
            tickerLayout.setVisibility(View.VISIBLE);
            gallery.singleItem = false;
            startAutoScroll();
        }

    }

    public void startAutoScroll() {
        gallery.startAutoScroll();
    }

    public void stopAutoScroll() {
        gallery.stopAutoScroll();
    }

    /**
     * EventBus delivers each posted IntValueEvent here on the main thread; value 1 starts
     * auto-scroll and any other value stops it.
     */
    public void onEventMainThread(IntValueEvent event) {
        if (event.value == 1)
            startAutoScroll();
        else
            stopAutoScroll();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
        // Reads the item from the parent adapter at the clicked position and opens its link with
        // the source label "ticker"; null items are ignored.
        TickerModel item = (TickerModel) parent.getItemAtPosition(position);
        if (item != null) {
            CommonUtils.openLink(getContext(), item.link, "ticker");
        }
    }

    private PullToRefreshListView pullToRefreshListView;

    public void setPullToRefreshView(PullToRefreshListView listView) {
        this.pullToRefreshListView = listView;
    }

    @Override
    public void setBanner(final ArrayList<TickerModel> models) {
        // Without a list to attach to, the data goes through setData2, which also notifies the
        // data-change listener.
        if (pullToRefreshListView == null) {
            setData2(models);
            return;

        }
        try {
            if (CollectionUtils.isEmpty(models)) {
                // The header counts treat one other header as already present. An empty result
                // removes this view once the count reaches 2, and a non-empty result adds it only
                // while the count is 1 or less, so repeated calls do not add it twice.
                if (pullToRefreshListView.getHeaderViewsCount() >= 2) {
                    BannerView.this.setVisibility(View.GONE);
                    pullToRefreshListView.removeHeaderView(BannerView.this);
                }
                return;
            } else {
                if (pullToRefreshListView.getHeaderViewsCount() <= 1) {
                    BannerView.this.setVisibility(View.VISIBLE);
                    pullToRefreshListView.addHeaderView(BannerView.this);
                }
            }
            BannerView.this.setTickers(models);
            final ArrayList<String> mTickerLinks = new ArrayList<>();
            if (!CollectionUtils.isEmpty(models)) {
                for (TickerModel tickerModel : models) {
                    mTickerLinks.add(tickerModel.link);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void setData2(final ArrayList<TickerModel> models) {
        try {
            // The listener is told first, with the raw list even when it is null or empty, so it
            // sees every update. The view is then hidden on empty data, or shown and given the
            // tickers.
            if (bannerDataChangeListener != null) {
                bannerDataChangeListener.onBannerDataChanged(models, this);
            }

            if (CollectionUtils.isEmpty(models)) {
                BannerView.this.setVisibility(View.GONE);
                return;
            }
            BannerView.this.setVisibility(View.VISIBLE);
            BannerView.this.setTickers(models);
            final ArrayList<String> mTickerLinks = new ArrayList<>(models.size());
            for (TickerModel tickerModel : models) {
                mTickerLinks.add(tickerModel.link);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void releaseGallery() {
        // gallery is assigned only in initViews, hence the null check before release.
        if (this.gallery != null) {
            this.gallery.release();
        }
    }

    public void setOnRequestDisallowInterceptTouchEventListener(InkeGallery.DisallowInterceptListener listener) {
        // Passes the listener straight to the gallery; calls made before initViews has assigned
        // the gallery are dropped.
        if (this.gallery != null) {
            this.gallery.setOnRequestDisallowInterceptTouchEventListener(listener);
        }
    }
}
