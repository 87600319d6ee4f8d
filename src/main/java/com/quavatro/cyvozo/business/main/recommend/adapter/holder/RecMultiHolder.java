/*
 * Renders a recommendation card that groups several live streams under one cover: a title, a count
 * and a border image from the cover elements, plus either one large or four small stream
 * thumbnails from the card's channel. bind must call bindCover before bindChannelImages, because
 * bindCover stores the card in the card field that the second call and onClick both read. A click
 * on a card whose redirect type is "channel" opens NewChannelActivity with the channel's first
 * stream and resource styling. Every click that passes the guard is logged through one of two
 * trackers, chosen by the source tag.
 */
package com.quavatro.cyvozo.business.main.recommend.adapter.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.recommend.entity.CoverElement;
import com.quavatro.cyvozo.business.main.recommend.entity.CoverModel;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecChannel;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.activity.NewChannelActivity;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.font.TypefaceCache;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.intent.ActivityStarter;
import com.quavatro.cyvozo.mechanism.log.LegacyTrackers;

import java.util.ArrayList;

public class RecMultiHolder extends BaseRecycleViewHolder<HomeRecCard> implements View.OnClickListener {
    private SimpleDraweeView bgFirstImage;
    private SimpleDraweeView bgSecondImage;
    private SimpleDraweeView bgThirdImage;
    private SimpleDraweeView bgFourthImage;
    /**
     * Shown alone, at a quarter of the screen width, when the channel has fewer than four streams;
     * hidden otherwise and at the start of every channel bind.
     */
    private SimpleDraweeView bgBackupImage;

    private SimpleDraweeView coverBorderImage;
    private TextView titleView;
    private TextView numView;
    private Context context;
    private String sourceFrom;
    private String tabKey;

    /**
     * Full screen width in pixels, read once at construction; the thumbnail, cover and border
     * sizes are all fractions of it.
     */
    private int imageWidth;

    /**
     * Card most recently passed to bindCover, possibly null; onClick reads it so a click acts on
     * whatever item the holder currently shows.
     */
    private HomeRecCard card;


    /**
     * Inflates the layout without attaching it to parent and passes the source tag and tab key
     * through to the holder.
     */
    public static RecMultiHolder create(LayoutInflater inflater, ViewGroup parent, Context context, String from, String tabKey) {
        View view = inflater.inflate(R.layout.home_rec_multi_holder, parent, false);
        return new RecMultiHolder(view, context, from, tabKey);
    }


    public RecMultiHolder(View itemView, Context context, String from, String tabKey) {
        super(itemView);
        this.context = context;
        this.sourceFrom = from;
        this.tabKey = tabKey;

        initViews();
    }

    private void initViews() {
        bgFirstImage = (SimpleDraweeView) findView(R.id.img_bg_first);
        bgSecondImage = (SimpleDraweeView) findView(R.id.img_bg_second);
        bgThirdImage = (SimpleDraweeView) findView(R.id.img_bg_third);
        bgFourthImage = (SimpleDraweeView) findView(R.id.img_bg_fourth);
        bgBackupImage = (SimpleDraweeView) findView(R.id.img_bg_backup);

        coverBorderImage = (SimpleDraweeView) findView(R.id.cover_boder);
        titleView = (TextView) findView(R.id.tv_title);
        numView = (TextView) findView(R.id.tv_num);
        Typeface typeface = TypefaceCache.getInstance().loadTypeface(getContext().getAssets(), "DINCond-Bold-Num-Regular.ttf");
        numView.setTypeface(typeface);
        itemView.setOnClickListener(this);
        // For example, on a 1080-pixel-wide screen the single thumbnail is 270 px, each of the
        // four small ones is 135 px and the border banner is 540 px square.
        imageWidth = DensityUtils.getScreenWidth(ResourceUtils.getAppContext());
    }

    @Override
    public void bind(HomeRecCard model, int pos) {
        // Order matters: bindCover assigns this.card, and bindChannelImages is passed that field
        // rather than model, so swapping the calls would draw thumbnails from the previously bound
        // card.
        bindCover(model);
        bindChannelImages(card);
    }

    private void bindChannelImages(HomeRecCard card) {
        // Hiding the backup first means a recycled holder whose new card has no channel or no
        // streams shows no stale single thumbnail.
        bgBackupImage.setVisibility(View.INVISIBLE);
        if (card == null || card.data == null) {
            return;
        }
        HomeRecChannel channel = card.data.channel;
        if (channel == null) {
            return;
        }
        ArrayList<LiveModel> cards = channel.cards;
        if (!CollectionUtils.isEmpty(cards)) {
            // With one to three streams only the first is shown, in the larger backup view; four
            // or more fill the four small views from indices 0 to 3, and any further streams are
            // ignored.
            if (cards.size() < 4) {
                LiveModel model = cards.get(0);
                bgBackupImage.setVisibility(View.VISIBLE);
                loadLiveImage(bgBackupImage, model, imageWidth / 4);
            } else {
                bgBackupImage.setVisibility(View.INVISIBLE);
                loadLiveImage(bgFirstImage, cards.get(0), imageWidth / 8);
                loadLiveImage(bgSecondImage, cards.get(1), imageWidth / 8);
                loadLiveImage(bgThirdImage, cards.get(2), imageWidth / 8);
                loadLiveImage(bgFourthImage, cards.get(3), imageWidth / 8);
            }
        }
    }

    /**
     * Picks the image source by live_type: "game" streams use extra.cover scaled to a 16:9 box,
     * all others use the creator's portrait as a square, and a missing source falls back to a
     * fixed local resource image. A null view, a null stream or a non-positive width loads
     * nothing.
     */
    private void loadLiveImage(SimpleDraweeView simpleDraweeView, LiveModel live, int widthPx) {
        if (simpleDraweeView == null || live == null || widthPx <= 0) {
            return;
        }
        if ("game".equalsIgnoreCase(live.live_type)) {
            if (live.extra == null || TextUtils.isEmpty(live.extra.cover)) {
                simpleDraweeView.setImageURI(Uri.parse("res://com.quavatro.cyvozo/2130838204"));
            } else {
                // The height uses integer division before the multiply, so a 135 px width gives
                // 135 / 16 = 8, times 9 = 72 px rather than 75.
                String coverUrl = ImageUrlBuilder.buildScaledUrl(live.extra.cover, widthPx, widthPx / 16 * 9);
                ImageLoader.displayImage(simpleDraweeView, coverUrl, ImageRequest.CacheChoice.DEFAULT);
            }
        } else {
            if (live.creator == null || TextUtils.isEmpty(live.creator.getPortrait())) {
                simpleDraweeView.setImageURI(Uri.parse("res://com.quavatro.cyvozo/2130838204"));
            } else {
                String coverUrl = ImageUrlBuilder.buildSizedUrl(live.creator.getPortrait(), widthPx, widthPx);
                ImageLoader.displayImage(simpleDraweeView, coverUrl, ImageRequest.CacheChoice.DEFAULT);
            }
        }
    }

    /**
     * Clears both texts first so a recycled holder never keeps the previous card's title or count
     * when the new cover lacks them; the border image is set only when the first element exists.
     */
    private void bindCover(HomeRecCard card) {
        this.card = card;
        titleView.setText("");
        numView.setText("");
        if (card == null || card.cover == null) {
            return;
        }
        CoverModel cover = card.cover;
        ArrayList<CoverElement> elements = cover.elements;
        if (!CollectionUtils.isEmpty(elements)) {
            //第一个是标题
            CoverElement coverzPosa = elements.get(0);
            if (coverzPosa != null) {
                if (!TextUtils.isEmpty(coverzPosa.text)) {
                    titleView.setText(coverzPosa.text);
                }
                // The border banner is requested as a square half the screen width, and the
                // rec_multi_cover_border drawable is also passed to displayBanner.
                ImageLoader2.displayBanner(coverzPosa.bg_image, coverBorderImage, R.drawable.rec_multi_cover_border, imageWidth / 2, imageWidth / 2);
            }
            if (elements.size() >= 2) {
                //第二个是频道数量
                CoverElement coverzPosb = elements.get(1);
                if (coverzPosb != null) {
                    if (!TextUtils.isEmpty(coverzPosb.text)) {
                        numView.setText(coverzPosb.text);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A click does nothing unless a card is bound, the card redirects to "channel" and the
        // click is not a repeat within 500 ms; only clicks past this guard are logged.
        if (card == null || card.data == null || !"channel".equals(card.data.redirect_type) || ClickUtils.isFastDoubleClick(500L, v)) {
            return;
        }
        Intent intent = new Intent(context, NewChannelActivity.class);
        Bundle bundle = new Bundle();
        NewChannelActivity.Param param = new NewChannelActivity.Param();
        HomeRecChannel channel = card.data.channel;
        // The activity starts only when the channel has at least one stream; otherwise the click
        // is still logged below but nothing opens.
        if (channel != null && !CollectionUtils.isEmpty(channel.cards)) {
            LiveModel currentLiveModel = channel.cards.get(0);

            if (currentLiveModel != null && currentLiveModel.creator != null) {
                // Records the first stream's creator id and the card position on RoomManager
                // before launching, and copies the position onto the stream model handed to the
                // activity.
                RoomManager.ins().prevLiveUid = currentLiveModel.creator.id;
                RoomManager.ins().preLiveCardPos = card.position;
                currentLiveModel.position = card.position;
            }

            param.currentLiveInfo = currentLiveModel;
            //资源位bg
            if (channel.resource != null && !CollectionUtils.isEmpty(channel.resource)) {
                CoverElement element = channel.resource.get(0);
                if (element != null) {
                    param.resourceBg = element.bg_image;
                    param.resourceBgColor = element.bg_color;
                    param.gradientColor = element.gradient_color;
                    param.resourceText = element.text;
                    ArrayList<String> strs = element.icon;
                    if (!CollectionUtils.isEmpty(strs) && !TextUtils.isEmpty(strs.get(0))) {
                        param.resourceIcon = strs.get(0);
                    }
                }
            }
            param.recommendTabKey = tabKey;
            param.channelTabKey = channel.tab_key;
            // The param travels as a Serializable extra under the key "param", with from fixed to
            // "live", carrying both the recommend tab key and the channel's own tab key.
            param.from = "live";
            bundle.putSerializable("param", param);
            intent.putExtras(bundle);
            try {
                // Any exception from starting the activity is printed and swallowed, so the click
                // still reaches the tracking call below.
                ActivityStarter.startActivity(context, intent);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        // Sources tagged "rec_official" log through the operation-card tracker; all other sources
        // use the generic card tracker.
        if ("rec_official".equals(sourceFrom)) {
            LegacyTrackers.sendOperCardClickLog(tabKey, card);
        } else {
            LegacyTrackers.sendCardClickLog(tabKey, card);
        }
    }

}
