/*
 * Shows official live rooms as cards of a single view type. createItemViewHolder inflates
 * item_recentofficial for type 1 and passes the adapter's from and tabKey strings into each
 * LiveHolder. On bind, each holder fills in the online count with mixed text sizes, a background
 * taken from the creator's portrait, and the room title. A click opens the room through DMGT with
 * the from value.
 */
package com.quavatro.cyvozo.business.main.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.InkeBaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.text.RichText;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.font.TypefaceCache;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.route.DMGT;

//立即官方
public class HallRecentOfficialAdapter extends InkeBaseRecyclerAdapter {

    /**
     * Source tag passed on to room navigation when a card is clicked.
     */
    private String from;
    private String tabKey;


    public HallRecentOfficialAdapter(Context context, String from, String tabkey) {
        super(context);
        this.from = from;
        this.tabKey = tabkey;
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseRecycleViewHolder baseViewHolder = null;
        View root = null;
        // Only view type 1 is handled. Any other type returns a null holder.
        switch (viewType) {
            case 1:
                root = inflater.inflate(R.layout.item_recentofficial, parent, false);
                baseViewHolder = new LiveHolder(root, from, tabKey);
                break;

        }
        return baseViewHolder;
    }


    /**
     * Static, so adapter values reach it only through the constructor arguments.
     */
    public static class LiveHolder extends BaseRecycleViewHolder implements View.OnClickListener {
        private LiveModel liveModel;//直播间的具体信息
        private SimpleDraweeView backgroundView;
        private TextView roomNumView;
        private TextView roomNameView;
        private int numberTextSize;
        private int unitTextSize;
        private int imageSize;
        private String from;
        private String tabKey;


        public LiveHolder(View itemView, String from, String tabkey) {

            super(itemView);
            this.from = from;
            this.tabKey = tabkey;
            itemView.setOnClickListener(this);
            // imageSize is the full screen width in pixels, and loadBackground asks for a quarter
            // of it.
            imageSize = DensityUtils.getScreenWidth(getContext());
            // Converted once per holder from 18dp and 12dp into pixel sizes for the number and its
            // unit.
            numberTextSize = DensityUtils.dpToPx(ResourceUtils.getContext(), 18.0f);
            unitTextSize = DensityUtils.dpToPx(ResourceUtils.getContext(), 12.0f);

            backgroundView = (SimpleDraweeView) itemView.findViewById(R.id.img_bg);
            roomNumView = (TextView) itemView.findViewById(R.id.room_num);
            TypefaceCache typefaceCache = TypefaceCache.getInstance();
            // The room count uses a font bundled in assets, loaded through TypefaceCache.
            Typeface fontDINCond = typefaceCache.loadTypeface(getContext().getAssets(), "DINCond-Bold-Num-Regular.ttf");
            roomNumView.setTypeface(fontDINCond);
            roomNameView = (TextView) itemView.findViewById(R.id.room_name);

        }

        @Override
        public void bindData(Object model, int position) {
            if (model != null) {
                liveModel = (LiveModel) model;
                // The count is set on every bind, even when the creator is null.
                setOnlineNum(roomNumView, liveModel.online_users);
                if (liveModel.creator != null) {
                    loadBackground(backgroundView, liveModel.creator.getPortrait());
                }

                // The room name is preferred and may take two lines. If it is empty, the creator's
                // nickname is used on one line, and with no creator the text is cleared.
                if (!TextUtils.isEmpty(liveModel.name)) {
                    roomNameView.setText(liveModel.name);
                    roomNameView.setMaxLines(2);
                } else if (liveModel.creator != null) {
                    roomNameView.setText(liveModel.creator.nick);
                    roomNameView.setMaxLines(1);
                } else {
                    roomNameView.setText("");
                }

            }
        }

        private void loadBackground(SimpleDraweeView imgBg, String url) {
            // A 1080-pixel-wide screen requests a 270×270 image.
            String realUrl = ImageUrlBuilder.buildSizedUrl(url, imageSize / 4, imageSize / 4);

            ImageLoader.displayImageWithCache(imgBg, realUrl, ImageRequest.CacheChoice.DEFAULT);
        }




        private void setOnlineNum(TextView OnlineNumView, int peoplenum) {

            // Cleared first so that a reused holder whose count is zero or negative shows nothing
            // instead of the earlier count.
            OnlineNumView.setText("");
            if (peoplenum > 0) {
                // Counts below 10000 are shown whole at numberTextSize.
                if (peoplenum < 10000) {
                    OnlineNumView.setText(RichText.of(String.valueOf(peoplenum)).textSize(numberTextSize).build());
                } else {
                    // One decimal of ten-thousands, e.g. 15,000 gives "1.5" followed by the
                    // unit_wan string at the smaller unitTextSize.
                    String wan = String.format("%.1f", 1.0f * peoplenum / (10000));
                    RichText wanRichText = RichText.of(wan).textSize(numberTextSize);
                    RichText unitRichtText = RichText.of(getContext().getString(R.string.unit_wan)).textSize(unitTextSize);
                    OnlineNumView.setText(RichText.concat(wanRichText.build(), unitRichtText.build()));
                }

            }

        }

        @Override
        public void onClick(View v) {
            if (liveModel != null) {
                // Opens the room passing from, the "radio_social" label and this card's adapter
                // position.
                DMGT.gotoRoomFromSearch(getContext(), liveModel, 0, "", from, "radio_social", getAdapterPosition());
            }


        }


    }


}
