/*
 * Shows a recommended activity card: a title from the card's cover tag and an image from the first
 * ticker in the card data. bindData must call bindTitle before bindTicker, because bindTitle
 * stores the card in the field that bindTicker reads and onClick uses later. The ticker link kept
 * during binding is what a click opens, and only for cards whose redirect type is web. Each
 * accepted click also sends a card click log, and the from value picks between the operation log
 * and the ordinary one.
 */
package com.quavatro.cyvozo.business.main.recommend.adapter.holder;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.recommend.entity.CardData;
import com.quavatro.cyvozo.business.main.recommend.entity.CoverTag;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;
import com.quavatro.cyvozo.business.room.entity.live.TickerModel;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.log.LegacyTrackers;

import java.util.ArrayList;

/**
 * 推荐活动卡片
 */

public class RecActiveHolder extends BaseRecycleViewHolder<HomeRecCard> implements View.OnClickListener {

    private TextView titleView;
    private SimpleDraweeView photoView;

    private Context mContext;
    private String mFrom;
    private String mTabKey;

    private HomeRecCard card;
    private String link;
    /**
     * Screen width in pixels, read once in bindViews; the ticker image is requested at a quarter
     * of it.
     */
    private int imageWidth;

    public static RecActiveHolder create(LayoutInflater inflater, ViewGroup parent, Context c, String from, String tab){
        View v = inflater.inflate(R.layout.home_rec_active_holder, parent, false);
        return new RecActiveHolder(v, c, from, tab);
    }

    public RecActiveHolder(View itemView, Context c, String from, String tab) {
        super(itemView);

        mContext = c;
        mFrom = from;
        mTabKey = tab;

        bindViews();
    }

    private void bindViews(){
        photoView = (SimpleDraweeView) findView(R.id.img);
        titleView = (TextView) findView(R.id.tv_title);

        itemView.setOnClickListener(this);
        // A non-positive width makes bindTicker skip image loading.
        imageWidth = DensityUtils.getScreenWidth(ResourceUtils.getContext());
    }

    @Override
    public void bindData(HomeRecCard data, int position) {
        bindTitle(data);
        bindTicker(card);
    }

    private void bindTicker(HomeRecCard card) {

        // Cleared before any early return, so a recycled holder never opens the previous card's
        // link when the new card has no usable ticker.
        link = null;

        if (card == null || photoView == null || imageWidth <= 0) {
            return;
        }

        CardData cd = card.data;
        if (cd == null) {
            return;
        }

        ArrayList<TickerModel> tickerList = cd.ticker;
        if (CollectionUtils.isEmpty(tickerList)) {
            return;
        }

        // Only the first ticker is shown, even when the list holds several.
        TickerModel ticker = tickerList.get(0);
        if (ticker == null) {
            return;
        }
        link = ticker.link;

        if (!TextUtils.isEmpty(ticker.image)) {
            // A square request at a quarter of screen width, which is 270 by 270 on a 1080-pixel
            // screen.
            String url = ImageUrlBuilder.buildSizedUrl(ticker.image, imageWidth / 4, imageWidth / 4);
            ImageLoader.load(photoView, url, ImageRequest.CacheChoice.DEFAULT);
        } else {
            photoView.setImageURI(Uri.parse("res://com.quavatro.cyvozo/2130838204"));
        }
    }

    private void bindTitle(HomeRecCard card) {
        this.card = card;

        // INVISIBLE keeps the title's space in the layout while hiding any text left from a
        // previous bind.
        titleView.setVisibility(View.INVISIBLE);

        if (card != null && card.cover != null && card.cover.tags != null) {
            CoverTag tags = card.cover.tags;
            if (tags.posa != null && !TextUtils.isEmpty(tags.posa.text)) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(tags.posa.text);
            }
        }
    }

    @Override
    public void onClick(View v) {

        if (this.card == null || this.card.data == null) {
            return;
        }

        if (!"web".equals(this.card.data.redirect_type)) {
            return;
        }

        if (TextUtils.isEmpty(this.link)) {
            return;
        } else if (ClickUtils.isFastClick(500L, v)) {
            return;
        }

        CommonUtils.openLink(this.getContext(), this.link, "ticker");

        // The rec_official source sends the operation card log and every other source sends the
        // ordinary card log, both with the tab key.
        if ("rec_official".equals(mFrom)) {
            LegacyTrackers.sendOperCardClickLog(mTabKey, card);
        } else {
            LegacyTrackers.sendCardClickLog(mTabKey, card);
        }
    }
}
