/*
 * Supplies banner pager pages that each show one ticker image at the width and height given to the
 * constructor. createViewHolder builds a TickerHolder for each page from the stored inflater and
 * the base class's width and height. The holder finds its SimpleDraweeView, sizes it and loads the
 * ticker's image into it on bind.
 */
package com.quavatro.cyvozo.business.tab.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.banner.BannerBasePagerAdapter;
import com.quavatro.cyvozo.business.tab.entity.TickerModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;

public class TabTickerAdapter extends BannerBasePagerAdapter<TickerModel> {
    private LayoutInflater inflater;

    public TabTickerAdapter(Activity context, int width, int height) {
        super(width, height);
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected BannerItemHolder<TickerModel> createViewHolder() {
        return new TickerHolder(inflater, width, height);
    }

    private static class TickerHolder extends BannerItemHolder<TickerModel> {
        private SimpleDraweeView photo;

        TickerHolder(LayoutInflater inflater, int width, int height) {
            super(inflater, width, height);
            // Runs after the base constructor, so it changes photo only if photo is already set by
            // then.
            applySize(width, height);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.tab_hall_ticker_cell;
        }

        @Override
        protected void initView(View convertView) {
            // The lookup uses itemView rather than the passed view, and photo stays null when
            // itemView is null.
            if (itemView != null) {
                photo = (SimpleDraweeView) itemView.findViewById(R.id.photo_show);
            }
        }

        @Override
        public void bindData(TickerModel tickerModel, int position) {
            // A null ticker leaves the image as it was; otherwise ImageLoader2 gets the image, the
            // default_head drawable and the target size.
            if (tickerModel != null)
                ImageLoader2.displayBanner(tickerModel.image, photo, R.drawable.default_head, width, height);
        }

        private void applySize(int width, int height) {
            // Non-positive sizes become MATCH_PARENT, so a width of 0 fills the parent; the cast
            // assumes photo uses RelativeLayout params, and new params are made when photo has
            // none.
            width = width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT;
            height = height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT;
            if (photo != null) {
                RelativeLayout.LayoutParams participantParams = (RelativeLayout.LayoutParams) photo.getLayoutParams();
                if (participantParams == null) {
                    participantParams = new RelativeLayout.LayoutParams(width, height);
                }
                participantParams.width = width;
                participantParams.height = height;
                photo.setLayoutParams(participantParams);
            }
        }
    }
}
