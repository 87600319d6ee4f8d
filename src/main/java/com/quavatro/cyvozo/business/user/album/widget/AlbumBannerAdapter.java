/*
 * Supplies album photos to a looping banner pager. PhotoHolder finds one drawee view in its layout
 * and loads each item's picture at the banner's width and height. The item list, the width and the
 * height fields come from the base adapter.
 */
package com.quavatro.cyvozo.business.user.album.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.banner.BannerBasePagerAdapter;
import com.quavatro.cyvozo.business.user.album.model.AlbumItem;
import com.quavatro.cyvozo.mechanism.image.PortraitLoader;

public class AlbumBannerAdapter extends BannerBasePagerAdapter<AlbumItem> {
    private LayoutInflater inflater;

    public AlbumBannerAdapter(Activity context, int width, int height) {
        super(width, height);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // With two or more items the reported count is a hundred times the real one, so 3 photos
        // report 300 pages. Any pager position then has to be mapped back to a real index;
        // AlbumBannerView does this with getRealPosition. With 0 or 1 item the real count is
        // returned, so a single photo does not scroll.
        int count = getItems().size();
        // more than one item: multiply the count so the banner can scroll in a loop
        if (count > 1) {
            return count * 100;
        }
        return count;
    }

    @Override
    protected BannerItemHolder<AlbumItem> createViewHolder() {
        return new PhotoHolder(inflater, width, height);
    }

    private static class PhotoHolder extends BannerItemHolder<AlbumItem> {

        private SimpleDraweeView photoView;

        public PhotoHolder(LayoutInflater layoutInflater, int width, int height) {
            super(layoutInflater, width, height);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.album_viewpager_item;
        }

        @Override
        protected void initView(View view) {
            // The photo view is looked up only when the base holder has an itemView; otherwise
            // photoView stays null.
            if (itemView != null) {
                photoView = (SimpleDraweeView) itemView.findViewById(R.id.photo_pager_item_view);
            }
        }

        @Override
        public void bindData(AlbumItem albumItem, int pos) {
            if (albumItem != null) {
                // A null item loads nothing. Otherwise the picture is loaded with a placeholder
                // drawable, sized to the width and height given to the holder.
                PortraitLoader.load(albumItem.pic, photoView, R.drawable.default_icon_3, width, height);
            }
        }
    }
}
