/*
 * Shows a single live stream card built on RecLiveHolder, adding a reason label from the cover's
 * first tag and preferring the card's own cover image over the stream's. Clicks put the stream
 * token into SharedStringHolder and notify an optional GoRoomListener before RecLiveHolder's own
 * click handling runs.
 */
package com.quavatro.cyvozo.business.main.recommend.adapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.business.main.recommend.entity.CoverTag;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;
import com.quavatro.cyvozo.business.room.model.manager.SharedStringHolder;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.bitmap.BitmapUtils;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

/**
 * 一格直播holder
 */

public class RecOneHolder extends RecLiveHolder {
    private TextView reasonView;

    private RecOneHolder.GoRoomListener goRoomListener;

    private int cornerRadius;

    public static RecOneHolder create(LayoutInflater inflater, ViewGroup parent, Context context, String from, String tabKey) {
        View view = inflater.inflate(R.layout.home_rec_one_holder, parent, false);
        return new RecOneHolder(view, context, from, tabKey);
    }

    public RecOneHolder(View itemView, Context context, String from, String tabKey) {
        super(itemView, context, from, tabKey);
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        // The view id tv_reaseon is used exactly as the layout spells it.
        reasonView = (TextView) findView(R.id.tv_reaseon);
        cornerRadius = DensityUtils.dp2px(getContext(), 3f);
    }

    @Override
    protected void bindCard(HomeRecCard model) {
        super.bindCard(model);

        // Hidden before the null checks so a recycled holder whose new card has no posa text shows
        // no stale reason.
        reasonView.setVisibility(View.GONE);
        if (model == null || model.cover == null || model.cover.tags == null) {
            return;
        }
        CoverTag coverTag = model.cover.tags;
        if (coverTag.posa != null && !TextUtils.isEmpty(coverTag.posa.text)) {
            reasonView.setVisibility(View.VISIBLE);
            reasonView.setText(coverTag.posa.text);
            // Gradient runs from start_color to end_color, with the 3dp corner radius computed in
            // bindViews.
            reasonView.setBackgroundDrawable(BitmapUtils.createGradientDrawable(coverTag.posa.start_color, coverTag.posa.end_color, cornerRadius));
        }
    }

    /**
     * Uses card.cover.image when it is non-empty, as a square a quarter of coverWidth, so 270 px
     * for a coverWidth of 1080; otherwise falls back to the parent's cover for the stream.
     */
    @Override
    protected void loadCover(LiveModel live) {
        if (card != null && card.cover != null) {
            String url = card.cover.image;
            if (!TextUtils.isEmpty(url)) {
                String coverUrl = ImageUrlBuilder.buildSizedUrl(url, coverWidth / 4, coverWidth / 4);
                ImageLoader.displayImage(imageBg, coverUrl, ImageRequest.CacheChoice.DEFAULT);
                return;
            }
        }

        super.loadCover(live);
    }


    @Override
    public void onClick(View v) {
        // The token is stored first, so it is already set when the listener and the parent click
        // run.
        if (liveModel != null) {
            SharedStringHolder.getInstance().value = liveModel.token;
        }
        if (goRoomListener != null) {
            goRoomListener.onGoRoom();
        }
        super.onClick(v);

    }

    public interface GoRoomListener {
        void onGoRoom();
    }

    /**
     * Only one listener is kept; a later call replaces it and null clears it.
     */
    public void setOnGoRoomListener(GoRoomListener goroomListener) {
        this.goRoomListener = goroomListener;
    }


}
