/*
 * Binds a followed live room to a list cell: a cover picture, city and title text, an online-user
 * count and either a live-type tag image or a status reason. The constructor resolves the views
 * once, derives pixel sizes from the screen width, and picks up the "friendlive" tag image URL
 * from the template covers. bindData stores the room and fills the cell through loadCover and
 * showLiveInfo. A click then opens that stored room.
 */
package com.quavatro.cyvozo.business.main.ui.view.cell;

import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.text.RichTextBuilder;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.room.entity.live.HallItemModel;
import com.quavatro.cyvozo.business.room.util.LiveModelChecks;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.font.TypefaceCache;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.newshare.entity.LiveTagModel;
import com.quavatro.cyvozo.mechanism.newshare.template.TemplateManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;

import java.util.ArrayList;

public class FollowLiveViewHolder extends BaseRecycleViewHolder implements View.OnClickListener {
    protected String from;
    protected SimpleDraweeView bgImage;
    protected TextView posbText;
    protected TextView poscText;
    protected TextView numText;
    protected TextView reasonText;
    protected SimpleDraweeView liveTagImage;
    /**
     * Stays empty unless a "friendlive" cover is found; showLiveInfo shows the tag image only when
     * this is non-empty.
     */
    protected String tagImageUrl = "";
    protected String tabKey;
    /**
     * Full screen width in pixels; loadCover derives every cover size from it and skips loading
     * when it is not positive.
     */
    protected int itemWidth;

    private LiveModel live;
    protected int numberTextSize;
    protected int unitTextSize;

    public FollowLiveViewHolder(View itemView, String from, String tab_key) {
        super(itemView);
        this.from = from;
        this.tabKey = tab_key;
        bgImage = (SimpleDraweeView) findView(R.id.img_bg);
        posbText = (TextView) findView(R.id.tv_posb);
        poscText = (TextView) findView(R.id.tv_posc);
        numText = (TextView) findView(R.id.tv_num);
        Typeface boldItalicFont = TypefaceCache.getInstance().loadTypeface(getContext().getAssets(), "DINCond-Bold-Num-Regular.ttf");
        numText.setTypeface(boldItalicFont);
        reasonText = (TextView) findView(R.id.tv_reaseon);
        liveTagImage = (SimpleDraweeView) findView(R.id.txt_type_live_tag);
        itemView.setOnClickListener(this);
        itemWidth = DensityUtils.getScreenWidth(ResourceUtils.getAppContext());

        numberTextSize = DensityUtils.dp2px(ResourceUtils.getAppContext(), 18f);
        unitTextSize = DensityUtils.dp2px(ResourceUtils.getAppContext(), 12f);

        //friendlive 直播标签图片
        ArrayList<LiveTagModel> liveTagModels = TemplateManager.getInstance().getCovers();
        if (!CollectionUtils.isEmpty(liveTagModels)) {
            for (LiveTagModel liveTagModel : liveTagModels) {
                if (liveTagModel != null && !TextUtils.isEmpty(liveTagModel.live_type)) {
                    if (TextUtils.equals(liveTagModel.live_type, "friendlive")) {
                        tagImageUrl = liveTagModel.img;
                    }
                }
            }
        }
    }

    @Override
    public void bindData(Object data, int position) {
        // Cleared first so that a null item, or one without a live, cannot leave the previous
        // row's room behind for onClick to open.
        live = null;
        if (data != null) {
            final HallItemModel model = (HallItemModel) data;
            if (model.live != null) {
                live = model.live;
                // The list position is copied onto the room because onClick passes live.position
                // when entering it.
                live.position = model.position;
                loadCover(live);
                showLiveInfo(live);
            }

        }
    }

    protected void loadCover(LiveModel model) {
        if (model != null && null != bgImage && itemWidth > 0) {
            String bigUrl = "";
            if ("game".equalsIgnoreCase(model.live_type)) {

                if (model.extra != null && !TextUtils.isEmpty(model.extra.cover)) {
                    // Game covers request a 16:9 frame at half the screen width, using integer
                    // division. For example, 1080 px gives 540 wide and (540 / 16) * 9 = 33 * 9 =
                    // 297 tall.
                    bigUrl = ImageUrlBuilder.getResizedCoverUrl(model.extra.cover, itemWidth / 2, (itemWidth / 2 / 16) * 9);
                    ImageLoader.loadImage(bgImage, bigUrl, ImageRequest.CacheChoice.DEFAULT);
                } else {
                    // With no game cover, a bundled resource image is shown instead of a network
                    // one.
                    Uri uri = Uri.parse("res://com.quavatro.cyvozo/2130838204");
                    bgImage.setImageURI(uri);
                }
            } else {
                if (model.creator != null && !TextUtils.isEmpty(model.creator.getPortrait())) {
                    // Other room types show the creator's portrait as a square at a quarter of the
                    // screen width, so 1080 px requests 270 x 270.
                    bigUrl = ImageUrlBuilder.getResizedUrl(model.creator.getPortrait(), itemWidth / 4, itemWidth / 4);
                    ImageLoader.loadImage(bgImage, bigUrl, ImageRequest.CacheChoice.DEFAULT);
                } else {
                    Uri uri = Uri.parse("res://com.quavatro.cyvozo/2130838204");
                    bgImage.setImageURI(uri);
                }
            }
        }
    }

    protected void showLiveInfo(LiveModel model) {
        // The holder is recycled, so every field is reset before the new room fills only what it
        // has.
        posbText.setText("");
        poscText.setText("");
        numText.setText("");
        numText.setVisibility(View.GONE);
        reasonText.setVisibility(View.GONE);
        liveTagImage.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(model.city)) {
            posbText.setText(model.city);
        }

        if (!TextUtils.isEmpty(live.name)) {
            poscText.setText(live.name);
            // A room name may wrap to two lines, while the creator-nick fallback is kept to one.
            poscText.setMaxLines(2);
        } else if (live.creator != null && !TextUtils.isEmpty(live.creator.nick)) {
            poscText.setText(live.creator.nick);
            poscText.setMaxLines(1);
        }

        // A count of zero or less leaves the number hidden.
        if (model.online_users > 0) {
            numText.setVisibility(View.VISIBLE);
            if (model.online_users < 10000) {
                String onlineStr = String.valueOf(model.online_users);
                numText.setText(RichTextBuilder.create(onlineStr).setTextSize(numberTextSize).build());
            } else {
                // From 10000 upward the count is shown in units of ten thousand, with one decimal
                // and a smaller unit suffix. For example, 12345 gives "1.2" followed by the
                // unit_wan string.
                String online = String.format("%.1f", ((float) model.online_users) * 1.0f / 10000);
                RichTextBuilder onlineRichText = RichTextBuilder.create(online).setTextSize(numberTextSize);
                RichTextBuilder unitRichText = RichTextBuilder.create(getContext().getString(R.string.unit_wan)).setTextSize(unitTextSize);
                numText.setText(RichTextBuilder.concat(onlineRichText.build(), unitRichText.build()));
            }
        }
        //展示语音直播或游戏直播或友星
        if (!TextUtils.isEmpty(tagImageUrl) && !TextUtils.isEmpty(model.live_type) && TextUtils.equals(model.live_type, "friendlive")) {
            String url = ImageUrlBuilder.getImageUrl(tagImageUrl);
            liveTagImage.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(liveTagImage, url, ImageRequest.CacheChoice.DEFAULT);
        } else {
            // Only statuses 0 and 1 produce a reason label. Any other status, or status 1 where
            // neither check matches, leaves the reason hidden.
            switch (model.status) {
                case 0:
                    showReason(R.string.room_live_status_end);
                    break;
                case 1:
                    if (LiveModelChecks.isNotAudioRoom(model)) {
                        showReason(R.string.audio_follow_title);
                    } else if (LiveModelChecks.isGameLive(model)) {
                        showReason(R.string.hall_game);
                    }
                    break;
            }
        }
    }

    protected void showReason(int strResId) {
        reasonText.setVisibility(View.VISIBLE);
        reasonText.setText(strResId);
    }

    @Override
    public void onClick(View v) {
        if (live != null) {
            // The second and third arguments are fixed at 0 and "", and the entry point and tab
            // come from the constructor.
            DMGT.enterRoom(itemView.getContext(), live, 0, "", from, tabKey, live.position);
        }
    }
}
