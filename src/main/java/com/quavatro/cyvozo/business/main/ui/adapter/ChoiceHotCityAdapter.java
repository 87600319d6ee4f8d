/*
 * Shows hot-city models as rows with an image and a name, and reports a tapped row to the select
 * listener held by CommonSelectAdapter. createItemViewHolder inflates the same row layout for
 * every view type. bindData stores the bound model in its holder. The click handler then passes
 * that stored model, with the holder's current adapter position, to the listener.
 */
package com.quavatro.cyvozo.business.main.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.main.model.HallHotCityModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

public class ChoiceHotCityAdapter extends CommonSelectAdapter<HallHotCityModel> {

    public ChoiceHotCityAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.choice_area_hot_city_item,
                parent, false);
        return new HotCityViewHolder(view);
    }

    private class HotCityViewHolder extends BaseRecycleViewHolder<HallHotCityModel> implements View.OnClickListener {

        private SimpleDraweeView iconView;
        private TextView nameView;

        /**
         * Set on each non-null bind and read by onClick; it stays null until the first such bind,
         * and taps on the row are ignored until then.
         */
        private HallHotCityModel selectedCity;

        HotCityViewHolder(View itemView) {
            super(itemView);
            // A null item view skips both the view lookup and the click wiring, so such a holder
            // never reacts to taps and its views stay null.
            if (itemView != null) {
                initViews();
                itemView.setOnClickListener(this);
            }
        }

        private void initViews() {
            iconView = (SimpleDraweeView) findView(R.id.sdv_icon);
            nameView = (TextView) findView(R.id.txt_area);
        }

        @Override
        public void bindData(HallHotCityModel hallHotCityModel, int position) {
            // A null model leaves the row's text, image and stored city unchanged from whatever
            // the holder showed last.
            if (hallHotCityModel != null) {
                selectedCity = hallHotCityModel;
                nameView.setText(selectedCity.name);
                // With no icon the image view is cleared, so a recycled row shows no earlier image.
                if (!StringUtils.isEmpty(selectedCity.icon)) {
                    String url = ImageUrlBuilder.buildOriginUrl(selectedCity.icon);
                    ImageLoader.loadImage(iconView, url, ImageRequest.CacheChoice.SMALL);
                } else {
                    iconView.setImageURI((Uri) null);
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (selectListener != null && selectedCity != null) {
                // The listener field is a raw type, so this unchecked cast gives the callback its
                // HallHotCityModel argument.
                CommonSelectAdapter.SelectItemListener<HallHotCityModel> l = (CommonSelectAdapter.SelectItemListener<HallHotCityModel>)selectListener;
                // getAdapterPosition gives the position at tap time, which can differ from the
                // position passed to bindData if the list changed after binding.
                l.onItemSelected(selectedCity, getAdapterPosition());
            }
        }
    }

}
