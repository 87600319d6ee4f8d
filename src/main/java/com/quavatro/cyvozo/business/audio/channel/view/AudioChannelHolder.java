/*
 * A RecyclerView holder that shows one live room from a HallItemModel as a tile (background image,
 * creator nick, online count, city) and opens the audio room when tapped. bind calls bindItem
 * first, which stores liveModel, and then loadAvatar, which reads it. A tap does not run the
 * room-opening code directly. onClick builds an AspectJ join point and hands a closure to
 * RoomVisitorAspect.aroundClick, and that closure's run calls handleClick. handleClick posts two
 * flag events on EventBus, sends a click report, and starts AudioRoomActivity with the live
 * parcelled under "live_info" inside the "bundle_extra" bundle.
 */
package com.quavatro.cyvozo.business.audio.channel.view;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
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
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.audio.audience.ui.AudioRoomActivity;
import com.quavatro.cyvozo.business.room.entity.live.HallItemModel;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.room.ui.params.VisibilityFlags;
import com.quavatro.cyvozo.business.room.ui.params.ViewFlags;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.log.LiveTrackReporter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class AudioChannelHolder extends BaseRecycleViewHolder<HallItemModel> implements View.OnClickListener {

    /**
     * Built once in the static initializer. onClick combines it with the holder and the view to
     * make a fresh JoinPoint on every tap, so it must exist before any click.
     */
    private static JoinPoint.StaticPart clickStaticPart;

    private HallItemModel hallItem;

    protected SimpleDraweeView imageBg;

    protected TextView nameView;

    protected TextView numView;

    protected TextView cityView;

    /**
     * The live from the most recent bindItem, or null when that item had none. handleClick returns
     * early on null, so the tile does nothing when tapped, and loadAvatar draws nothing.
     */
    protected LiveModel liveModel;

    private String discoveryKey;
    private final String categoryKey;
    private final String categoryPos;
    private String channelBg;
    private String channelBgColor;
    private ArrayList<String> gradientColor;
    private String channelIcon;
    private String channelName;

    /**
     * Sent as the tab key in the click report made by handleClick.
     */
    private String channelTabKey;

    /**
     * Read once in initViews. The thumbnail request is a square of half this width; for example,
     * 1080 gives a 540×540 request.
     */
    private int screenWidth;

    static {
        // Runs when the class loads, so clickStaticPart is set before onClick can use it.
        initStaticPart();
    }

    // Join point describing onClick, used when the click is routed through RoomVisitorAspect
    private static void initStaticPart() {
        Factory factory = new Factory("AudioChannelHolder.java", AudioChannelHolder.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                "com.quavatro.cyvozo.business.audio.channel.view.AudioChannelHolder", "android.view.View", "v", "",
                "void"), 110);
    }

    /**
     * Inflates the tile without attaching it to parent, leaving attachment to the RecyclerView,
     * and passes the channel values through to the constructor.
     */
    public static AudioChannelHolder create(LayoutInflater layoutInflater, ViewGroup parent, String discoveryKey, String categoryKey, String categoryPos, String channel_bg, String channelBgColor, ArrayList<String> gradientColor, String channel_icon, String channel_name, String channel_tab_key) {
        View root = layoutInflater.inflate(R.layout.audio_home_rec_live_holder, parent, false);
        return new AudioChannelHolder(root, discoveryKey, categoryKey, categoryPos, channel_bg, channelBgColor, gradientColor, channel_icon, channel_name, channel_tab_key);
    }

    /**
     * initViews runs before the fields are assigned; this works because it touches only views and
     * the screen width.
     */
    private AudioChannelHolder(View root, String discoveryKey, String categoryKey, String categoryPos, String channel_bg, String channelBgColor, ArrayList<String> gradientColor, String channel_icon, String channel_name, String channel_tab_key) {
        super(root);
        initViews(itemView);
        this.discoveryKey = discoveryKey;
        this.categoryKey = categoryKey;
        this.categoryPos = categoryPos;
        this.channelBg = channel_bg;
        this.channelBgColor = channelBgColor;
        this.gradientColor = gradientColor;
        this.channelIcon = channel_icon;
        this.channelName = channel_name;
        this.channelTabKey = channel_tab_key;
    }

    /**
     * Finds the tile's views and makes the whole item view the click target, so a tap anywhere on
     * the tile reaches onClick.
     */
    protected void initViews(View itemView) {
        screenWidth = ResourceUtils.getScreen().getWidth();
        imageBg = (SimpleDraweeView) findView(R.id.img_bg);
        cityView = (TextView) findView(R.id.tv_city);
        nameView = (TextView) findView(R.id.tv_name);
        numView = (TextView) findView(R.id.tv_num);
        itemView.setOnClickListener(this);

        SafeGridLayoutManager gridLayoutManager = new SafeGridLayoutManager(getContext(),2);
        gridLayoutManager.setSmoothScrollbarEnabled(true);
    }

    /**
     * Steps run in this order: post ViewFlags as enabled and visible, build the intent, report the
     * click, post VisibilityFlags as disabled and visible, then launch. Any exception from
     * startActivity is caught and printed, so a failed launch does not propagate out of the click.
     */
    static final void handleClick(AudioChannelHolder holder, View v, JoinPoint point) {
        if (holder.liveModel == null) {
            return;
        }
        ViewFlags viewEvent = new ViewFlags();
        viewEvent.enabled = true;
        viewEvent.visible = true;
        EventBus.getDefault().post(viewEvent);

        Intent intent = AudioRoomActivity.createIntent(holder.getContext());
        Bundle bundle = new Bundle();

        // Requires a bound live: liveModel was checked at the top and is dereferenced below.
        LiveModel liveModel = holder.liveModel;
        LiveParcelableParam liveParcelableParam = new LiveParcelableParam(liveModel);
        // Tags the entry source as "recommend" so the room knows it was opened from this list.
        liveParcelableParam.fromEntity = FromRegistry.EnterSourceKind.fromName("recommend");
        bundle.putParcelable("live_info", liveParcelableParam);
        intent.putExtra("bundle_extra", bundle);

        // The report needs creator.id, so no report is sent when the live has no creator. The "0"
        // and "" arguments are fixed for every click.
        if(liveModel.creator != null) {
            LiveTrackReporter.sendLiveViewDefault(liveModel.id, liveModel.creator.id, holder.channelTabKey, "0",
                    liveModel.online_users, liveModel.distance, "live", "click", liveModel.token, "");
        }

        VisibilityFlags channelViewEvent = new VisibilityFlags();
        channelViewEvent.enabled = false;
        channelViewEvent.visible = true;
        EventBus.getDefault().post(channelViewEvent);

        try {
            holder.getContext().startActivity(intent);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onClick(View v) {
        // The state array order (holder, view, join point) must match the casts of state[0],
        // state[1] and state[2] in AudioChannelHolderClickClosure.run.
        JoinPoint point = Factory.makeJP(clickStaticPart, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.aspectOf();
        Object[] state = {this, v, point};
        aspect.aroundClick(new AudioChannelHolderClickClosure(state).linkClosureAndJoinPoint(69648));
    }

    /**
     * Does nothing when the live or the image view is null, or when the screen width is not
     * positive. A creator portrait is loaded as a half-width square thumbnail; without one, a
     * bundled resource URI is shown instead.
     */
    private void loadAvatar(LiveModel live) {
        if(live != null && imageBg != null) {
            if(screenWidth > 0) {
                if(live.creator != null && !TextUtils.isEmpty(live.creator.getPortrait())) {
                    String url = ImageUrlBuilder.getThumbnailUrl(live.creator.getPortrait(), (screenWidth / 2), (screenWidth /2));
                    ImageLoader.loadImage(imageBg, url, ImageRequest.CacheChoice.DEFAULT);
                } else {
                    imageBg.setImageURI(Uri.parse("res://com.quavatro.cyvozo/2130838204"));
                }
            }
        }
    }

    /**
     * Clears the texts and hides the count before filling them, because holders are reused.
     * Without this, a live lacking a nick, city or users would show the previous item's values. It
     * also copies hallItem.position into the shared live model.
     */
    protected void bindItem(HallItemModel hallItem) {
        this.hallItem = hallItem;
        nameView.setText("");
        numView.setText("");
        if (cityView != null) {
            cityView.setText("");
        }
        numView.setVisibility(View.GONE);
        if(hallItem != null && hallItem.live != null) {
            liveModel = hallItem.live;
            liveModel.position = hallItem.position;
            if (liveModel.creator != null) {
                if (!TextUtils.isEmpty(liveModel.creator.nick)) {
                    nameView.setText(liveModel.creator.nick);
                }
            }
            // The count is shown only when positive; with 0 users it stays GONE.
            if(liveModel.online_users > 0) {
                numView.setText(ResourceUtils.getString(R.string.audio_num, liveModel.online_users));
                numView.setVisibility(View.VISIBLE);
            }
            if (cityView != null) {
                if (!TextUtils.isEmpty(liveModel.city)) {
                    cityView.setText(liveModel.city);
                }
            }
        } else {
            liveModel = null;
        }
    }

    /**
     * bindItem must come first, because loadAvatar receives the liveModel field that bindItem just
     * set or cleared.
     */
    @Override
    public void bind(HallItemModel model, int position) {
        bindItem(model);
        loadAvatar(liveModel);
    }

}
