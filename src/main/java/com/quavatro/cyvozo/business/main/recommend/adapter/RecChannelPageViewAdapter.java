/*
 * Supplies banner pages for live entries, each showing one square image chosen by the live's type.
 * instantiateItem builds a fresh ChannelPageHolder for every page, binds the item at the mapped
 * real position and adds the holder's view to the pager container. The holder sets its photo
 * layout to twice the adapter's width and height and requests images sized to its width. Public
 * lives use the live's own image and other lives use the creator's portrait, with a bundled
 * placeholder when either is empty.
 */
package com.quavatro.cyvozo.business.main.recommend.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.banner.BannerBasePagerAdapter;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

public class RecChannelPageViewAdapter extends BannerBasePagerAdapter<LiveModel> {

    private LayoutInflater inflater;

    public RecChannelPageViewAdapter(Context context, int width, int height) {
        super(width, height);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new holder is created for every page, so nothing is reused between instantiations.
        BannerItemHolder<LiveModel> holder = this.createViewHolder();
        View v = holder.getView();
        // When the holder produced no view, nothing is added to the container and null is returned
        // as the page object.
        if (v == null) {
            return null;
        }
        // getRealPosition turns the pager position into an index into getItems(); the holder still
        // receives the unmapped position.
        holder.bindData(this.getItems().get(this.getRealPosition(position)), position);
        container.addView(v);
        return v;
    }

    @Override
    protected BannerItemHolder<LiveModel> createViewHolder() {
        return new ChannelPageHolder(inflater, width, height);
    }


    private static class ChannelPageHolder extends BannerItemHolder<LiveModel> {

        private SimpleDraweeView photoView;

        public ChannelPageHolder(LayoutInflater inflater, int width, int height) {
            super(inflater, width, height);

            // The layout size is twice the adapter size, so 150 by 100 becomes 300 by 200; a
            // non-positive value stays non-positive and becomes -1 in resizePhoto.
            resizePhoto(width * 2, height * 2);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.home_rec_channel_pagecell;
        }

        @Override
        protected void initView(View mView) {
            if (this.itemView != null) {
                photoView = (SimpleDraweeView) itemView.findViewById(R.id.photo_show);
            }
        }

        @Override
        public void bindData(LiveModel mData, int position) {
            if (mData != null) {
                loadImage(photoView, mData, width);
            }
        }

        private void loadImage(final SimpleDraweeView view, final LiveModel live, final int maxWidth){
            // Without a positive width no sized URL can be built, so the view is left as it was.
            if (view == null || live == null || maxWidth <= 0){
                return;
            }

            String url = null;
            // The type check ignores case; any other value, including null, takes the creator
            // portrait branch.
            if ("public".equalsIgnoreCase(live.live_type)){
                if (!TextUtils.isEmpty(live.image)) {
                    url = ImageUrlBuilder.buildSizedUrl(live.image, maxWidth, maxWidth);
                    ImageLoader.load(view, url, ImageRequest.CacheChoice.DEFAULT);
                } else {
                    view.setImageURI(Uri.parse("res://com.quavatro.cyvozo/2130838204"));
                }
            } else {
                if (live.creator != null && !TextUtils.isEmpty(live.creator.getPortrait())) {
                    url = ImageUrlBuilder.buildSizedUrl(live.creator.getPortrait(), maxWidth, maxWidth);
                    ImageLoader.load(view, url, ImageRequest.CacheChoice.DEFAULT);
                } else {
                    view.setImageURI(Uri.parse("res://com.quavatro.cyvozo/2130838204"));
                }
            }
        }

        private void resizePhoto(int width, int height) {
            // -1 is the value of MATCH_PARENT in Android layout params.
            width = width <= 0 ? -1 : width;
            height = height <= 0 ? -1 : height;
            if (photoView != null) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) photoView.getLayoutParams();
                if (params == null) {
                    params = new LinearLayout.LayoutParams(width, height);
                }

                params.width = width;
                params.height = height;
                photoView.setLayoutParams(params);
            }
        }

    }
}
