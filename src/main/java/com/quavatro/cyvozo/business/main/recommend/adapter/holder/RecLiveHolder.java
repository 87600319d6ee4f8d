/*
 * Shows a recommended live room card: a cover image, up to two tag texts and an online count, and
 * opens the room when clicked. bindData runs bindCard first, which stores the card and takes out
 * its live model, then loadCover, which reads that model, so the two must keep this order.
 * Subclasses can override bindViews, bindCard and loadCover and reuse the protected fields. A
 * click goes to the room only for cards whose redirect type is live. It also notifies an optional
 * listener, records the creator and card position on RoomManager and sends a card click log.
 */
package com.quavatro.cyvozo.business.main.recommend.adapter.holder;

import android.content.Context;
import android.graphics.Typeface;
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
import com.quavatro.cyvozo.base.utils.text.RichTextBuilder;
import com.quavatro.cyvozo.business.main.recommend.entity.CoverTag;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.log.LegacyTrackers;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.font.TypefaceCache;

/**
 * 推荐直播间预览图
 */

public class RecLiveHolder extends BaseRecycleViewHolder<HomeRecCard> implements View.OnClickListener {

    protected TextView posBView;
    protected TextView posCView;
    protected TextView numView; //人数
    protected SimpleDraweeView imageBg; //背景

    protected Context mContext;
    protected String mFrom;
    protected String mTabKey;

    protected HomeRecCard card;
    protected LiveModel liveModel;

    private RecLiveGoRoomListener goRoomListener;

    private int bigTextSize;
    private int smallTextSize;

    /**
     * Screen width in pixels; cover requests are sized as fractions of it.
     */
    protected int coverWidth;

    public static RecLiveHolder create(LayoutInflater inflater, ViewGroup parent, Context c, String from, String tab) {
        View v = inflater.inflate(R.layout.home_rec_live_holder, parent, false);
        return new RecLiveHolder(v, c, from, tab);
    }

    /**
     * Fixed at 2, the only mode in which the posb and posc tags are shown.
     */
    private int displayMode = 2;

    public RecLiveHolder(View view, Context c, String from, String TabKey) {
        super(view);

        mContext = c;
        mFrom = from;
        mTabKey = TabKey;

        bindViews();
    }

    protected void bindViews() {

        imageBg = (SimpleDraweeView) findView(R.id.img_bg);

        posBView = (TextView) findView(R.id.tv_posb);
        posCView = (TextView) findView(R.id.tv_posc);
        numView = (TextView) findView(R.id.tv_num);

        // The number font comes from a shared cache and is applied only to the online count.
        Typeface tf = TypefaceCache.getInstance().loadTypeface(mContext.getAssets(), "DINCond-Bold-Num-Regular.ttf");

        numView.setTypeface(tf);

        itemView.setOnClickListener(this);

        coverWidth = DensityUtils.getScreenWidth(ResourceUtils.getContext());

        // Pixel sizes for the count digits and for the unit suffix used from 10000 up.
        bigTextSize = DensityUtils.spToPx(ResourceUtils.getContext(), 18.0f);
        smallTextSize = DensityUtils.spToPx(ResourceUtils.getContext(), 12.0f);
    }


    @Override
    public void bindData(HomeRecCard data, int position) {
        bindCard(data);
        loadCover(liveModel);
    }

    protected void loadCover(final LiveModel live) {

        if (live == null || imageBg == null || coverWidth <= 0) {
            return;
        }

        String url = null;


        if ("game".equalsIgnoreCase(live.live_type)){
            if (live.extra != null && !TextUtils.isEmpty(live.extra.cover)) {
                // Game covers are 16:9 at half screen width, and the integer division truncates
                // early: with 1080 pixels, 540 / 16 = 33, and times 9 gives 297 rather than 303.
                url = ImageUrlBuilder.buildScaledUrl(live.extra.cover, coverWidth / 2,  coverWidth / 2 / 16 * 9);
                ImageLoader.load(imageBg, url, ImageRequest.CacheChoice.DEFAULT);
            } else {
                // The same bundled placeholder URI is used whenever no cover is available.
                imageBg.setImageURI(Uri.parse("res://com.quavatro.cyvozo/2130838204"));
            }
        } else {

            if (live.creator != null && !TextUtils.isEmpty(live.creator.getPortrait())) {
                // Other types use the creator portrait as a square at a third of screen width,
                // which is 360 by 360 on a 1080-pixel screen.
                url = ImageUrlBuilder.buildSizedUrl(live.creator.getPortrait(), coverWidth / 3, coverWidth / 3);
                ImageLoader.load(imageBg, url, ImageRequest.CacheChoice.DEFAULT);
            } else {
                imageBg.setImageURI(Uri.parse("res://com.quavatro.cyvozo/2130838204"));
            }

        }

    }


    protected void bindCard(HomeRecCard card) {
        this.card = card;

        // All three texts are cleared first, so a recycled holder shows nothing stale when the new
        // card lacks tags or a count.
        posBView.setText("");
        posCView.setText("");
        numView.setText("");

        if (card != null && card.cover != null && card.data != null && card.data.live_info != null) {
            this.liveModel = card.data.live_info;
            // The card position is written onto the live model itself; onClick later passes it to
            // navigation and RoomManager.
            this.liveModel.position = card.position;
            CoverTag tags = card.cover.tags;

            if (tags != null) {

                if (tags.posb != null && displayMode == 2) {
                    posBView.setText(tags.posb.text);
                }

                // displayMode == 2 时显示tag
                if (tags.posc != null && displayMode == 2) {
                    String showText = tags.posc.text;
                    // When the posc text equals the creator's nickname it is kept to one line; any
                    // other text may wrap to two.
                    boolean isSingleLine = !TextUtils.isEmpty(showText) && liveModel.creator != null && showText.equals(liveModel.creator.nick);
                    posCView.setMaxLines(isSingleLine ? 1 : 2);
                    posCView.setText(showText);
                }
            }
            int onlineUser = liveModel.online_users;
            setOnlineCount(onlineUser, numView);
        } else {
            // Cleared so that loadCover and onClick do nothing for a card without live info.
            this.liveModel = null;
        }
    }

    protected void setOnlineCount(int count, TextView tvNum) {

        // Zero or negative counts leave the text empty, as cleared by bindCard.
        if (count <= 0) return;

        if (count < 10000) {
            tvNum.setText(RichTextBuilder.of(String.valueOf(count)).size(bigTextSize).build());
        } else {

            // From 10000 up the count is shown in ten-thousands with one decimal, so 12345 gives
            // 1.2, followed by the unit string at the smaller size.
            String numStr = String.format("%.1f", count * 1.0f / 10000);

            RichTextBuilder num = RichTextBuilder.of(numStr).size(bigTextSize);
            RichTextBuilder wan = RichTextBuilder.of(this.getContext().getString(R.string.unit_wan)).size(smallTextSize);

            numView.setText(RichTextBuilder.join(num.build(), wan.build()));
        }
    }

    @Override
    public void onClick(View v) {

        if (this.card == null || this.card.data == null) {
            return;
        }

        if (!"live".equals(this.card.data.redirect_type)) {
            return;
        }

        if (ClickUtils.isFastClick(500L, v)) {
            return;
        }

        if (liveModel == null) {
            return;
        }

        // Defaults to 0 when the cover has no first element with text.
        String rec_text = "0";
        if (card != null && card.cover != null) {
            if (card.cover.elements != null && card.cover.elements.size() > 0) {

                if (!TextUtils.isEmpty(card.cover.elements.get(0).text)) {
                    rec_text = card.cover.elements.get(0).text;
                }
            }
        }

        // The listener is told before navigation to the room starts.
        if (goRoomListener != null) {
            goRoomListener.onGoRoom();
        }

        DMGT.gotoRoomFromSearchTracked(itemView.getContext(), liveModel, 0, "", mFrom, mTabKey, liveModel.position, "", "", rec_text);

        if (liveModel.creator != null) {
            // The creator id and card position are stored on the RoomManager singleton.
            RoomManager.ins().prevLiveUid = liveModel.creator.id;
            RoomManager.ins().preLiveCardPos = liveModel.position;
        }

        if ("rec_official".equals(mFrom)) {
            LegacyTrackers.sendOperCardClickLog(mTabKey, card);
        } else {
            LegacyTrackers.sendCardClickLog(mTabKey, card);
        }

    }

    public void setOnGoRoomListener(RecLiveGoRoomListener listener) {
        this.goRoomListener = listener;
    }

    public interface RecLiveGoRoomListener {

        void onGoRoom();
    }
}
