/*
 * Square, full-width banner that previews album photos. It creates an AlbumBannerAdapter sized to
 * the screen width on both sides and forwards clicks and page changes to an optional PageListener.
 * Pager positions from the looping adapter are turned back into real indexes before the listener
 * sees them, and the stored itemCount supplies the total. Data arrives through setData: a
 * non-empty list hides the indicator and stops the loop, and an empty list also hides the whole
 * view.
 */
package com.quavatro.cyvozo.business.user.album.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.banner.BannerBasePagerAdapter;
import com.quavatro.cyvozo.base.ui.banner.BaseBannerView;
import com.quavatro.cyvozo.business.user.album.model.AlbumItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:相册预览 ->BannerAdapter
 */
public class AlbumBannerView extends BaseBannerView<AlbumItem> {

    /**
     * Receives the real item count and real index after each page change, plus click positions as
     * the base banner reports them.
     */
    public interface PageListener {
        void onPageChanged(int count, int currentIndex);

        void onItemClick(int posoition);
    }

    private PageListener listener;

    /**
     * Count from the last setData call. It is reported to onPageChanged instead of the adapter's
     * multiplied count.
     */
    private int itemCount;

    public AlbumBannerView(Context context, PageListener listener) {
        this(context);
        this.listener = listener;
    }

    public AlbumBannerView(Context context) {
        super(context);
    }

    @Override
    protected int getReallyHeight() {
        // Height equals the screen width in pixels, so pages are square; on a 1080-pixel-wide
        // screen each page is 1080 by 1080.
        return this.getReallyWidth();
    }

    private int getReallyWidth() {
        return this.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected BannerBasePagerAdapter<AlbumItem> createAdapter() {
        // The context is cast to Activity, so this view must be created with an Activity context.
        return new AlbumBannerAdapter((Activity) getContext(), getReallyWidth(), getReallyHeight());
    }

    @Override
    public void onBannerItemClick(View view, int posoition) {
        if (listener != null) {
            listener.onItemClick(posoition);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    public void setBannerSize(int scaleSize) {
        // Expects the pager's params to be RelativeLayout params, and resizes the pager to a
        // square of scaleSize pixels.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        layoutParams.width = scaleSize;
        layoutParams.height = scaleSize;
        viewPager.setLayoutParams(layoutParams);
        viewPager.requestLayout();
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        //现在的index是切换以后的position
        if (listener != null) {
            // The position is the inflated pager index; getRealPosition maps it back into the
            // range 0 to itemCount - 1 before it is reported.
            int realPosition = adapter.getRealPosition(position);
            listener.onPageChanged(itemCount, realPosition);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.album_banner_view;
    }

    public void setAlbumBannerModels(ArrayList<AlbumItem> albumItems) {
        setData(albumItems);
    }

    @Override
    public void setData(List<AlbumItem> albumItems) {
        // itemCount is recorded before the adapter receives the list, so later page changes report
        // the new total.
        itemCount = albumItems.size();
        adapter.setData(albumItems);
        if (albumItems != null && albumItems.size() > 0) {
            indicator.setVisibility(GONE);
            stopLoop2();
        } else {
            stopLoop2();
            setVisibility(GONE);
        }
    }
}
