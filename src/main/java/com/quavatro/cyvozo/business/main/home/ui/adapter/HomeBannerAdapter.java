/*
 * Pager adapter for the home banner: each page inflates home_header_banner_item and loads the
 * banner item's picture into a drawee view at the adapter's width and height. When there is more
 * than one banner, the reported page count is a hundred times the item count. The base class gets
 * a new HomeBannerPagerHolder for each page from createViewHolder.
 */
package com.quavatro.cyvozo.business.main.home.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.banner.BannerBasePagerAdapter;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeBannerItemModel;
import com.quavatro.cyvozo.mechanism.image.PortraitLoader;

/**
 * 首页Banner adapter
 */
public class HomeBannerAdapter extends BannerBasePagerAdapter<HomeBannerItemModel> {

    private LayoutInflater layoutInflater;

    public HomeBannerAdapter(Activity context, int width, int height) {
        super(width, height);
        this.layoutInflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        // Three banners report 300 pages; zero or one banner reports its real count, so a single
        // banner gives a single page.
        int size = getItems().size();
        if (size > 1) {
            size = size * 100;
        }
        return size;
    }

    @Override
    protected BannerItemHolder<HomeBannerItemModel> createViewHolder() {
        return new HomeBannerPagerHolder(layoutInflater, width, height);
    }

    private static class HomeBannerPagerHolder extends BannerItemHolder<HomeBannerItemModel> {
        private SimpleDraweeView photoView;

        HomeBannerPagerHolder(LayoutInflater layoutInflater, int width, int height) {
            super(layoutInflater, width, height);
            setLayoutSize(width, height);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.home_header_banner_item;
        }

        @Override
        protected void initView(View pagerView) {
            // The photo view is looked up only once itemView exists.
            if (itemView != null) {
                photoView = (SimpleDraweeView) itemView.findViewById(R.id.photo_show);
            }
        }

        @Override
        public void bindData(HomeBannerItemModel data, int position) {
            // A null item binds nothing, so the page keeps whatever image it had.
            if (data != null) {
                PortraitLoader.loadPicWithSize(data.pic, photoView, R.drawable.default_icon_3, width, height);
            }
        }

        private void setLayoutSize(int w, int h) {
            // Zero or negative sizes become MATCH_PARENT, e.g. width 0 fills the parent while
            // height 400 stays 400.
            if (w <= 0) w = RelativeLayout.LayoutParams.MATCH_PARENT;
            if (h <= 0) h = RelativeLayout.LayoutParams.MATCH_PARENT;

            // Nothing is applied if photoView has not been found yet; missing layout params are
            // created before width and height are set.
            if (photoView != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) photoView.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new RelativeLayout.LayoutParams(w, h);
                }

                layoutParams.width = w;
                layoutParams.height = h;

                photoView.setLayoutParams(layoutParams);
            }

        }
    }
}
