/*
 * Supplies banner pages that each show one ticker image, sized to the width and height given to
 * the adapter. The adapter builds one TickerPageHolder per page through createViewHolder. The
 * holder finds its photo view in initView and loads the ticker image on bind, falling back to a
 * default drawable when the image is missing.
 */
package com.quavatro.cyvozo.business.main.recommend.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.banner.BannerBasePagerAdapter;
import com.quavatro.cyvozo.business.room.entity.live.TickerModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;

public class HomeHallRecTickerAdapter extends BannerBasePagerAdapter<TickerModel> {

    private LayoutInflater inflater;

    public HomeHallRecTickerAdapter(Activity activity, int width, int height) {
        super(width, height);
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    protected BannerItemHolder<TickerModel> createViewHolder() {
        return new TickerPageHolder(inflater, this.width, this.height);
    }

    private static class TickerPageHolder extends BannerItemHolder<TickerModel> {

        private SimpleDraweeView photoView;

        public TickerPageHolder(LayoutInflater inflater, int width, int height) {
            super(inflater, width, height);

            // This runs after the super constructor, so the photo is resized only if initView has
            // already found photoView by then; otherwise the null check skips it.
            resizePhoto(width, height);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.ticker_home_rec_cell;
        }

        @Override
        protected void initView(View mView) {
            if (this.itemView != null) {
                photoView = (SimpleDraweeView) itemView.findViewById(R.id.photo_show);
            }
        }

        @Override
        public void bindData(TickerModel mData, int position) {
            // A null model leaves whatever image the view showed last.
            if (mData != null) {
                ImageLoader2.displayImageOrDefault(mData.image, photoView, R.drawable.tab_room_moren);
            }
        }

        private void resizePhoto(int width, int height) {
            // Non-positive sizes become MATCH_PARENT.
            width = width <= 0 ? LinearLayout.LayoutParams.MATCH_PARENT : width;
            height = height <= 0 ? LinearLayout.LayoutParams.MATCH_PARENT : height;
            if (photoView != null) {
                // The cast requires the photo's parent to supply LinearLayout.LayoutParams;
                // existing params are reused, so fields other than width and height, such as
                // margins, are kept.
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
