/*
 * Binds one half-width hall card. The cover is the creator portrait, or a scaled cover for game
 * items, with the room name, a level icon, and either a status text or a friend-live tag image.
 * The constructor sizes the cover after the superclass constructor has run and reads the
 * friend-live tag icon URL once from TemplateManager. bindData runs bindModel and then loadCover,
 * both reading the inherited live field. Clicks on the follow tab are debounced before reaching
 * the superclass handler.
 */
package com.quavatro.cyvozo.business.main.ui.view.cell;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.room.entity.live.HallItemModel;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.newshare.entity.LiveTagModel;
import com.quavatro.cyvozo.mechanism.newshare.template.TemplateManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;

import java.util.ArrayList;

/**
 * 双列视图
 */
public class HallHotTwoLiveViewHolder extends LiveTwoBaseViewHolder {
    protected SimpleDraweeView coverImage;
    protected TextView statusText;
    protected SimpleDraweeView liveTagImage;

    private RelativeLayout.LayoutParams coverParams;
    private ImageView levelImage;
    private RelativeLayout coverContainer;
    protected String from;
    protected Context context;
    /**
     * Half the screen width in pixels, e.g. 540 on a 1080-pixel screen, used as the cover's width
     * and height.
     */
    private int coverSize;
    private String liveTagIconUrl = "";

    public HallHotTwoLiveViewHolder(Context context, View itemView, String from,String tab_key) {
        super(itemView, from, tab_key);
        this.from = from;
        this.context = context;
        this.coverSize = ScreenUtils.getScreenWidth(context) / 2;
        setupLayout();
    }

    private void setupLayout() {
        // The cover is fixed as a coverSize square here; loadCover never changes its size, so game
        // covers also show in the square.
        if (coverImage != null) {
            coverParams = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
            coverParams.width = coverSize;
            coverParams.height = coverSize;
            coverImage.setLayoutParams(coverParams);
        }

        if (itemView != null) {
            itemView.setOnClickListener(this);
        }
        if (creatorIcon != null) {
            creatorIcon.setOnClickListener(this);
        }

        // The name and level image also open the live through this holder's onClick, as do the
        // whole card and the avatar.
        if (creatorNameView != null) {
            creatorNameView.setOnClickListener(this);
        }

        if (levelImage != null) {
            levelImage.setOnClickListener(this);
        }

        ArrayList<LiveTagModel> liveTagModels = TemplateManager.getInstance().getCovers();
        if (!CollectionUtils.isEmpty(liveTagModels)) {
            for (LiveTagModel liveTagModel : liveTagModels) {
                // The last "friendlive" entry's img wins, because each match overwrites the
                // previous one.
                if (liveTagModel!=null && !TextUtils.isEmpty(liveTagModel.live_type) && TextUtils.equals(liveTagModel.live_type,"friendlive")){
                    liveTagIconUrl = liveTagModel.img;
                }
            }
        }
    }

    @Override
    protected void initViews() {
        coverContainer = (RelativeLayout) findView(R.id.cover_container);
        coverImage = (SimpleDraweeView) findView(R.id.img_cover);
        coverImage.setOnClickListener(this);
        roomNameView = (TextView) findView(R.id.txt_room_name);
        creatorIcon = (SimpleDraweeView) findView(R.id.img_creator_icon);
        creatorIcon.setOnClickListener(this);
        userTypeIcon = (SimpleDraweeView) findView(R.id.img_user_type);
        creatorNameView = (TextView) findView(R.id.txt_creator_name);
        onlineNumView = (TextView) findView(R.id.txt_onlinenum);
        statusText = (TextView) findView(R.id.txt_type);
        levelImage = (ImageView) findView(R.id.img_my_level);
        liveTagImage = (SimpleDraweeView) findView(R.id.txt_type_live_tag);
    }

    @Override
    public void bindData(Object data, int position) {
        // A null model skips bindModel, but loadCover still runs and returns early when live is
        // null.
        HallItemModel model = (HallItemModel) data;
        if (model != null) {
            bindModel(model);
        }
        loadCover(live);
    }

    private void loadCover(LiveModel model) {
        if (model == null || coverImage == null || coverParams == null) {
            return;
        }
        // The parameter only guards the early return; the body reads the live field.
        if (!StringUtils.isBlank(live.live_type) && "game".equalsIgnoreCase(live.live_type)) {
            if (live.extra == null || StringUtils.isBlank(live.extra.cover)) {
                // A missing game cover falls back to the bundled default drawable.
                coverImage.setImageURI(Uri.parse("res://com.quavatro.cyvozo/" + (R.drawable.room_default_pre)));
                return;
            }
            // The height uses integer division before the multiply: 540 / 16 = 33, times 9 gives
            // 297 rather than 303.
            String bigUrl = ImageUrlBuilder.buildScaledUrl(live.extra.cover, coverSize, coverSize / 16 * 9);
            ImageLoader.display(coverImage, bigUrl, ImageRequest.CacheChoice.DEFAULT);
        } else {
            if (live.creator == null || StringUtils.isBlank(live.creator.getPortrait())) {
                coverImage.setImageURI(Uri.parse("res://com.quavatro.cyvozo/" + (R.drawable.room_default_pre)));
                return;
            }
            // Portraits are requested at 300 x 300.
            String bigUrl = ImageUrlBuilder.buildSizedUrl(live.creator.getPortrait(), 300, 300);
            ImageLoader.display(coverImage, bigUrl, ImageRequest.CacheChoice.DEFAULT);
        }
    }

    @Override
    protected void bindModel(HallItemModel model) {
        super.bindModel(model);
        if (live == null) {
            return;
        }
        live.position = model.position;
        if (TextUtils.isEmpty(live.name)) {
            roomNameView.setVisibility(View.GONE);
        } else {
            roomNameView.setVisibility(View.VISIBLE);
        }

        // CommonUtils decides the level icon's visibility from the creator's level and gender.
        CommonUtils.hideLevelIcon(levelImage, live.creator.level, live.creator.gender);

        // The tag image replaces the status text only for friend-live items, and only when
        // setupLayout found a tag URL.
        if (!TextUtils.isEmpty(liveTagIconUrl) && (liveTagImage != null) && !TextUtils.isEmpty(live.live_type) && TextUtils.equals(live.live_type, "friendlive")) {
            if (statusText != null) {
                statusText.setVisibility(View.GONE);
            }
            String url = ImageUrlBuilder.buildOriginUrl(liveTagIconUrl);
            liveTagImage.setVisibility(View.VISIBLE);
            ImageLoader.display(liveTagImage, url, ImageRequest.CacheChoice.DEFAULT);
        } else {
            // A status other than 0 or 1 hides both the status text and the tag.
            switch (live.status) {
                case 0:
                    setStatusText(R.string.room_live_status_end);
                    break;
                case 1:
                    setStatusText(R.string.room_live_status_online);
                    break;
                default:
                    if (statusText != null) {
                        statusText.setVisibility(View.GONE);
                    }
                    if (liveTagImage != null) {
                        liveTagImage.setVisibility(View.GONE);
                    }
            }
        }
    }


    /**
     * Shows the given status string and hides the tag image, so only one of the two is visible.
     */
    private void setStatusText(int strResId) {
        if (statusText != null) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(strResId);
        }
        if (liveTagImage != null) {
            liveTagImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Follow-tab clicks are dropped when the same view was clicked within 1000 ms or DMGT
        // reports its 3000 ms enter cooldown.
        if ("follow".equalsIgnoreCase(from)) {
            if (!ClickUtils.isFastClick(1000L, v) && !DMGT.isRecordEnterCoolingDown(3000L)) {
                super.onClick(v);
            }
        } else {
            super.onClick(v);
        }

    }

    @Override
    public void onLiveClicked(LiveModel model, String from, String tab_key, int position) {
        super.onLiveClicked(model, from, tab_key,position);
    }
}
