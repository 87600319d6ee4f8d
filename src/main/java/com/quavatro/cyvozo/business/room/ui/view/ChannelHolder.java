/*
 * Shows one hall item's live stream as a card with cover, host nickname, audience count and city,
 * and opens the live room when the card is tapped. onBind calls bindItem first, which caches
 * item.live in liveModel, and then loadCover, which reads that same field. The channel decoration
 * values given to create are stored unchanged and read only in onClick, where they go into a
 * Bundle attached to the room intent. The from value picks which set of bundle keys is written,
 * and taps made while no live is bound do nothing.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import android.content.Intent;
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
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.room.entity.live.HallItemModel;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.business.room.ui.params.ViewFlags;
import com.quavatro.cyvozo.business.room.ui.params.VisibilityFlags;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.log.LiveTrackReporter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ChannelHolder extends BaseRecycleViewHolder<HallItemModel>
        implements View.OnClickListener {
    /**
     * Screen width in pixels, read in bindViews; loadCover asks for a square cover of half this
     * size and skips loading when it is 0 or less.
     */
    private int imageSize;
    protected SimpleDraweeView bgImage;
    protected TextView nickText;
    protected TextView numText;
    protected TextView cityText;
    /**
     * Live bound by the last bindItem, or null when the item or its live was null; onClick returns
     * at once while it is null.
     */
    protected LiveModel liveModel;
    private HallItemModel hallItem;
    private final String categoryKey;
    private final String categoryPos;
    private String discoveryKey;
    private String channelBg;
    private String channelBgColor;
    private ArrayList<String> gradientColors;
    private String channelIcon;
    private String channelName;
    /**
     * 频道 tab key，随点击上报并放入跳转参数
     */
    private String channelTabKey;
    /**
     * 来源标记，为 react 时跳转参数走 tab_channel 逻辑，否则走 recommend 逻辑
     */
    private String from;

    /**
     * Inflates the card without attaching it to parent, since the RecyclerView adds holder views
     * itself, then hands every channel argument to the constructor unchanged.
     */
    public static ChannelHolder create(LayoutInflater inflater, ViewGroup parent,
                                       String discoveryKey, final String categoryKey, final String categoryPos,
                                       String channel_bg, String channelBgColor, ArrayList<String> gradientColor,
                                       String channel_icon, String channel_name, String channel_tab_key, String from) {
        final View root = inflater.inflate(R.layout.home_rec_live_holder, parent, false);
        return new ChannelHolder(root, discoveryKey, categoryKey, categoryPos, channel_bg, channelBgColor, gradientColor, channel_icon, channel_name, channel_tab_key, from);
    }

    private ChannelHolder(View root, final String discoveryKey, final String categoryKey, final String categoryPos, String channel_bg, String channelBgColor, ArrayList<String> gradientColor, String channel_icon, String channel_name, String channel_tab_key, String from) {
        super(root);
        // Runs before the fields below are assigned; bindViews reads none of them.
        bindViews(itemView);

        this.discoveryKey = discoveryKey;
        this.categoryKey = categoryKey;
        this.categoryPos = categoryPos;
        this.channelBg = channel_bg;
        this.channelBgColor = channelBgColor;
        this.gradientColors = gradientColor;
        this.channelIcon = channel_icon;
        this.channelName = channel_name;
        this.channelTabKey = channel_tab_key;
        this.from = from;
    }

    protected void bindViews(View itemView) {
        imageSize = ResourceUtils.getDisplayInfo().getScreenWidth();
        bgImage = (SimpleDraweeView) findViewById(R.id.img_bg);
        cityText = (TextView) findViewById(R.id.tv_posb);
        nickText = (TextView) findViewById(R.id.tv_posc);
        numText = (TextView) findViewById(R.id.tv_num);
        // The whole card is the tap target, so onClick receives taps anywhere on it.
        itemView.setOnClickListener(this);
        SafeGridLayoutManager manager = new SafeGridLayoutManager(getContext(), 2);
        manager.setSmoothScrollbarEnabled(true);
    }

    @Override
    public void onClick(View v) {
        if (this.liveModel == null) return;
        // Posted before the intent is built, with visible and enabled both true.
        ViewFlags event = new ViewFlags();
        event.visible = true;
        event.enabled = true;
        EventBus.getDefault().post(event);

        final Intent intent = RoomActivity.createIntent(getContext());
        Bundle bundle = new Bundle();
        final LiveModel liveModel = this.liveModel;
        LiveParcelableParam liveParcelableParam = new LiveParcelableParam(liveModel);
        bundle.putParcelable("live_info", liveParcelableParam);
        // Only the exact value "react" takes this branch; it marks the source as tab_channel and
        // passes the tab key as recommend_tab_key with no decoration extras. Null or any other
        // value takes the recommend branch, which passes the tab key as tab_key together with the
        // channel background, colors, name and icon.
        if (!TextUtils.isEmpty(from) && "react".equals(from)) {
            liveParcelableParam.fromEntity = RoomManager.fromOf("tab_channel");
            bundle.putString("recommend_tab_key", channelTabKey);

        } else {
            liveParcelableParam.fromEntity = RoomManager.fromOf("recommend");
            bundle.putString("tab_key", channelTabKey);
            bundle.putString("channel_from", "channel");
            bundle.putString("resource_bg", channelBg);
            bundle.putString("resource_bg_color", channelBgColor);
            bundle.putStringArrayList("channel_res_gradient_color", gradientColors);
            bundle.putString("resource_text", channelName);
            bundle.putString("resource_icon", channelIcon);
        }

        // The room screen receives every value above nested under the single bundle_extra key.
        intent.putExtra("bundle_extra", bundle);

        if (!StringUtils.isEmpty((CharSequence) liveModel.live_type) && "game".equals(liveModel.live_type)) {
        }
        // Tracking needs the creator id, so it is only sent when a creator is present; the channel
        // tab key is passed along with the live's audience, distance and token.
        if (liveModel.creator != null) {
            LiveTrackReporter.sendLiveViewDefault(liveModel.id, liveModel.creator.id, channelTabKey, "0",
                    liveModel.online_users, liveModel.distance, "live", "click", liveModel.token, "");
        }

        // Second event, posted after tracking and just before the launch, with enabled false and
        // visible true.
        VisibilityFlags event1 = new VisibilityFlags();
        event1.enabled = false;
        event1.visible = true;
        EventBus.getDefault().post(event1);
        // A failed launch is caught and its stack trace printed, so the tap cannot crash the list.
        try {
            getContext().startActivity(intent);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * 填充封面图。游戏直播用游戏直播图，普通直播用头像
     */
    private void loadCover(LiveModel liveModel) {
        // Nothing is loaded without a live, a bound image view and a positive size, so the view
        // keeps whatever it last showed.
        if (liveModel != null && bgImage != null && imageSize > 0) {
            // Compared ignoring case, so "game" and "GAME" both use the game cover.
            if ("game".equalsIgnoreCase(liveModel.live_type)) {
                if (liveModel.extra == null || TextUtils.isEmpty(liveModel.extra.cover)) {
                    bgImage.setImageURI(Uri.parse("res://com.quavatro.cyvozo/2130838204"));
                    return;
                }
                // With a 1080 px screen the cover is requested at 540 by 540.
                String bigUrl = ImageUrlBuilder.getCoverUrl(liveModel.extra.cover, imageSize / 2, imageSize / 2);
                ImageLoader.loadImage(bgImage, bigUrl, ImageRequest.CacheChoice.DEFAULT);
            } else {
                if (liveModel.creator == null || TextUtils.isEmpty(liveModel.creator.getPortrait())) {
                    bgImage.setImageURI(Uri.parse("res://com.quavatro.cyvozo/2130838204"));
                    return;
                }
                String bigUrl = ImageUrlBuilder.getPortraitUrl(liveModel.creator.getPortrait(), imageSize / 2, imageSize / 2);
                ImageLoader.loadImage(bgImage, bigUrl, ImageRequest.CacheChoice.DEFAULT);
            }
        }
    }

    /**
     * 填充item内容
     */
    protected void bindItem(HallItemModel item) {
        this.hallItem = item;
        // Holders are reused, so all text is cleared and the count hidden first; otherwise a field
        // missing from this item would keep the previous item's value.
        nickText.setText("");
        numText.setText("");
        if (cityText != null) cityText.setText("");
        numText.setVisibility(View.GONE);

        if (item != null && item.live != null) {
            this.liveModel = item.live;
            // Writes the item's list position into the shared live model, so it travels with the
            // model into the room parameters.
            liveModel.position = item.position;
            if (this.liveModel.creator != null && !TextUtils.isEmpty(this.liveModel.creator.nick)) {
                nickText.setText(this.liveModel.creator.nick);
            }
            // A count of 0 or less leaves the audience text hidden.
            if (this.liveModel.online_users > 0) {
                numText.setText(ResourceUtils.getString(R.string.audience_num, this.liveModel.online_users));
                numText.setVisibility(View.VISIBLE);
            }
            if (cityText != null && !TextUtils.isEmpty(this.liveModel.city)) {
                cityText.setText(this.liveModel.city);
            }
        } else {
            // Cleared so that onClick and loadCover both skip an item without a live.
            this.liveModel = null;
        }
    }

    @Override
    public void onBind(HallItemModel item, int position) {
        // Order matters: loadCover takes the liveModel that bindItem has just set.
        bindItem(item);
        loadCover(liveModel);
    }
}
