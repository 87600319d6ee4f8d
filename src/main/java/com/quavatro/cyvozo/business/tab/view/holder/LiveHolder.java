/*
 * Binds one live-room card in a tab's list: room name with its shadow, creator avatar and verified
 * badge, live status, online count, a horizontal label strip, and a cover that is square, or 16:9
 * for game rooms. Taps on the avatar or cover are routed through the LiveRouter resolved from
 * ServiceCenter. When the item is marked for preview and an A/B entry, the room type, landscape
 * flag and Wi-Fi all agree, bindData puts a TextureView into the surface container. Playback then
 * starts only once that view's surface texture is available. Player state lives in the
 * LivePlayerManager singleton, which every holder shares, and each new preview calls stop on it
 * before playing.
 */
package com.quavatro.cyvozo.business.tab.view.holder;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.GlowRecyclerView;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.android.Networks;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.tab.entity.ABTestInfo;
import com.quavatro.cyvozo.business.tab.entity.TabItemModel;
import com.quavatro.cyvozo.business.tab.model.remote.ABTestManager;
import com.quavatro.cyvozo.business.tab.model.remote.LivePlayerManager;
import com.quavatro.cyvozo.business.tab.view.OkTextureView;
import com.quavatro.cyvozo.business.tab.view.SurfaceControlPreview;
import com.quavatro.cyvozo.business.tab.view.adapter.CreatorLiveLabelAdapter;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.CreatorLiveLabelModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.event.TypeToggleEvent;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.live.LiveRouter;
import com.quavatro.meelivevideo.VideoEvent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class LiveHolder extends BaseRecycleViewHolder<TabItemModel> implements View.OnClickListener {
    /**
     * Inflates with attachToRoot false so the RecyclerView attaches the view itself; the tab key
     * goes on to click routing, the label adapter, TypeToggleEvent and the player manager.
     */
    public static LiveHolder create(LayoutInflater li, ViewGroup parent, String tabKey) {
        return new
            LiveHolder(li.inflate(R.layout.tab_item, parent, false), tabKey);
    }

    private TextView roomNameView;
    private ImageView roomNameShadow;
    private SimpleDraweeView creatorIconView;

    private SimpleDraweeView userTypeView;
    private TextView creatorNameView;
    private TextView onlineNumView;
    private TextView typeView;
    private SimpleDraweeView coverImage;
    private LiveModel liveModel;
    private GlowRecyclerView labelRecyclerView;
    private CreatorLiveLabelAdapter labelAdapter;
    private String tabKey;

    private SurfaceControlPreview surfaceContainer;
    private RelativeLayout littleContainer;

    /**
     * Kept so bindData can change the cover height per item; coverSize is the screen width read
     * once in bindViews, and position is the last bound index, handed to openLiveRoom.
     */
    private RelativeLayout.LayoutParams coverLayoutParams;
    private int coverSize;
    private int position;

    private LiveHolder(View itemView, String tabKey) {
        super(itemView);
        this.tabKey = tabKey;
        this.bindViews(this.itemView);
    }

    protected void bindViews(View v) {
        // Width and height both start at the screen width, so the cover is square unless bindData
        // shrinks it for a game room.
        coverSize = ResourceUtils.getScreenInfo().getWidth();

        coverImage = (SimpleDraweeView) v.findViewById(R.id.img_cover);
        coverLayoutParams = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
        coverLayoutParams.width = coverSize;
        coverLayoutParams.height = coverSize;

        coverImage.setLayoutParams(coverLayoutParams);
        coverImage.setOnClickListener(this);
        roomNameView = (TextView) v.findViewById(R.id.txt_room_name);
        creatorIconView = (SimpleDraweeView) v.findViewById(R.id.img_creator_icon);
        creatorIconView.setOnClickListener(this);
        userTypeView = (SimpleDraweeView) v.findViewById(R.id.img_user_type);
        creatorNameView = (TextView) v.findViewById(R.id.txt_creator_name);
        onlineNumView = (TextView) v.findViewById(R.id.txt_onlinenum);
        typeView = (TextView) v.findViewById(R.id.txt_type);
        //房间暗角
        roomNameShadow = (ImageView) findView(R.id.txt_room_name_shadow);
        // Hidden until bindData finds a non-empty room name.
        roomNameShadow.setVisibility(View.GONE);


        labelRecyclerView = (GlowRecyclerView) findView(R.id.label_recycler_view);
        // A horizontal list with nested scrolling turned off, so its scrolls are not passed on as
        // nested scroll events to the enclosing list.
        SafeLinearLayoutManager layoutManager = new SafeLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        labelRecyclerView.setLayoutManager(layoutManager);
        labelRecyclerView.setNestedScrollingEnabled(false);
        // Tell the tab whether its parent may intercept touch events again
        labelRecyclerView.setOnRequestDisallowInterceptTouchEventListener(new GlowRecyclerView.OnRequestDisallowInterceptListener() {
            @Override
            public void onDisallowIntercept(GlowRecyclerView recyclerView, boolean disallow) {
                // The event carries the inverse of disallow: true means the parent may intercept
                // touches again, false means the label strip is keeping them.
                EventBus.getDefault().post(new TypeToggleEvent(tabKey, !disallow));
            }
        });

        // Created once per holder; each bind only swaps its items and notifies it.
        labelAdapter = new CreatorLiveLabelAdapter(getContext(), tabKey, "");
        labelRecyclerView.setAdapter(labelAdapter);

        surfaceContainer = (SurfaceControlPreview) findView(R.id.surface_container);
        littleContainer = (RelativeLayout) findView(R.id.little_container);
    }

    @Override
    public void onClick(View v) {
        LiveRouter router = ServiceCenter.resolve(LiveRouter.class);

        switch (v.getId()) {
            case R.id.img_creator_icon:
                // With no creator, a tap on the avatar does nothing; liveModel is whatever the
                // last bindData stored.
                if (null != liveModel.creator) {
                    router.openUserProfile(getContext(), liveModel.creator.id);
                }
                break;
            case R.id.img_cover:
                router.openLiveRoom(getContext(), liveModel, tabKey, position);

                // After opening the room, the manager records the last time and sets the
                // previous-action code "2".
                LivePlayerManager.getInstance().markLastTime();
                LivePlayerManager.getInstance().updatePreAction("2");
                break;
            default:
                break;
        }
    }

    @Override
    public void bindData(TabItemModel tabItemModel, int position) {
        // A null item returns before anything changes; a null live returns after storing liveModel
        // and position, and the views keep what an earlier bind put in them.
        if (null == tabItemModel) return;
        liveModel = tabItemModel.live;
        this.position = position;
        if (null == liveModel) return;
        // An empty name hides both the text and its shadow, so neither is left over from a
        // recycled item.
        if (TextUtils.isEmpty(liveModel.name)) {
            roomNameView.setText("");
            roomNameShadow.setVisibility(View.GONE);
            roomNameView.setVisibility(View.GONE);
        } else {
            roomNameView.setVisibility(View.VISIBLE);
            roomNameShadow.setVisibility(View.VISIBLE);
            roomNameView.setText(liveModel.name);
        }
        if (null != liveModel.creator) {
            // The avatar loads at 40 by 40 with default_head as the placeholder.
            ImageLoader2.displayBannerDp(liveModel.creator.getPortrait(), creatorIconView, R.drawable.default_head, 40, 40);
            String userTypeUrl = CommonUtils.getVerifiedPicUrl(liveModel.creator);
            // isEmptyString also treats blank text and the literal "null" as empty, so such a URL
            // hides the badge instead of loading it.
            if (isEmptyString(userTypeUrl)) {
                userTypeView.setVisibility(View.GONE);
            } else {
                userTypeView.setVisibility(View.VISIBLE);
                ImageLoader2.displayImage(userTypeUrl, userTypeView);
            }
            creatorNameView.setText(liveModel.creator.nick);
        }
        // Status 0 shows ended and 1 shows online; any other value leaves the text from an earlier
        // bind.
        switch (liveModel.status) {
            case 0:
                typeView.setText(R.string.room_live_status_end);
                break;
            case 1:
                typeView.setText(R.string.room_live_status_online);
                break;
            default:
                break;
        }

        if (labelAdapter != null) {
            // With no extra or no labels, one label is made from the city; a missing city is
            // replaced by the default location string, which is written back into liveModel.city.
            if (liveModel.extra == null || CollectionUtils.isEmpty(liveModel.extra.label)) {
                //city
                if (TextUtils.isEmpty(liveModel.city)) {
                    liveModel.city = ResourceUtils.getString(R.string.default_user_tab_location);
                }
                CreatorLiveLabelModel.CreatorLiveLabelItem elements = new CreatorLiveLabelModel.CreatorLiveLabelItem();
                elements.tab_key = liveModel.city;
                elements.tab_name = liveModel.city;
                elements.cl = new int[]{0, 216, 201, 1};
                List<CreatorLiveLabelModel.CreatorLiveLabelItem> lists = new ArrayList<>();
                lists.add(elements);

                labelAdapter.setItems(lists);
                labelAdapter.notifyDataSetChanged();

            } else {
                labelAdapter.setItems(liveModel.extra.label);
                labelAdapter.notifyDataSetChanged();

            }
        }

        // Online users are shown as a plain decimal number.
        onlineNumView.setText(String.valueOf(liveModel.online_users));


        if (null == coverImage || null == coverLayoutParams) return;
        // Game rooms get a 16:9 cover: height = coverSize * 9 / 16, truncated to an int, e.g. 1080
        // gives 607.5, stored as 607.
        if (!isEmptyString(liveModel.live_type) && "game".equalsIgnoreCase(liveModel.live_type)) {
            float minscaleHeight = new Float(coverSize) * 9 / 16;
            int height = (int) (minscaleHeight);
            coverLayoutParams.height = height;
            coverImage.setLayoutParams(coverLayoutParams);

            if (liveModel.extra != null && !isEmptyString(liveModel.extra.cover)) {
                // The extra cover is requested at 284 by 160 through the default image cache.
                String smallGameUrl = ImageUrlBuilder.buildCoverUrl(liveModel.extra.cover, 284, 160);
                ImageLoader.display(coverImage, smallGameUrl,
                    ImageRequest.CacheChoice.DEFAULT);
            } else {
                // With no usable extra cover, a fixed bundled resource URI is shown.
                coverImage.setImageURI(Uri.parse("res://com.quavatro.cyvozo/2130838204"));

            }


        } else {
            // Each non-game path sets the height back to coverSize, because a recycled holder may
            // still carry a 16:9 height from a game room.
            if (null != liveModel.creator && !isEmptyString(liveModel.creator.getPortrait())) {
                coverLayoutParams.height = coverSize;
                coverImage.setLayoutParams(coverLayoutParams);
                // The creator portrait is requested at 600 by 600.
                String creatorImg = ImageUrlBuilder.buildPortraitUrl(liveModel.creator.getPortrait(), 600, 600);
                ImageLoader.display(coverImage, creatorImg,
                    ImageRequest.CacheChoice.DEFAULT);
            } else {
                coverLayoutParams.height = coverSize;
                coverImage.setLayoutParams(coverLayoutParams);
                coverImage.setImageURI(Uri.parse("res://com.quavatro.cyvozo/2130838204"));

            }
        }
        if (null == surfaceContainer) return;
        // Without playPreLive, the container is emptied and made invisible, so no preview from a
        // recycled item stays on screen.
        if (liveModel.playPreLive) {
            // All four must hold: a non-zero type in A/B entry "10003", live_type exactly "game"
            // (case-sensitive here, unlike the cover check above), landscape equal to 1, and a
            // Wi-Fi connection.
            ABTestInfo abTestInfo = ABTestManager.getInstance().getTestInfo("10003");
            if (null != abTestInfo && abTestInfo.type != 0
                && "game".equals(liveModel.live_type)
                && liveModel.landscape == 1
                && Networks.NetworkType.WIFI.equals(Networks.getNetworkType())) {
                TextureView pre_surface = null;
                LiveModel curPringLiveModel = LivePlayerManager.getInstance().getLiveModel();
                // When this model equals the one the manager holds, nothing is rebuilt, so that
                // preview is not restarted.
                if (!liveModel.equals(curPringLiveModel)) {
                    surfaceContainer.clearViews();
                    ViewGroup.LayoutParams layoutParams = surfaceContainer.getLayoutParams();
                    // Without layout params the method returns, leaving the container cleared.
                    if (null == layoutParams) return;
                    surfaceContainer.setVisibility(View.VISIBLE);
                    // Only type 2 builds a view; any other non-zero type leaves the container
                    // visible and empty, with no listener attached.
                    switch (abTestInfo.type) {
                        case 2:
                            // The preview matches the cover's size, centred horizontally; a ratio
                            // of 0.5625 is 9/16, the same shape as the game cover.
                            RelativeLayout.LayoutParams surParam = (RelativeLayout.LayoutParams) surfaceContainer.getLayoutParams();
                            surParam.width = coverLayoutParams.width;
                            surParam.height = coverLayoutParams.height;
                            surParam.addRule(RelativeLayout.CENTER_HORIZONTAL);

                            pre_surface = new OkTextureView(getContext(), true);
                            ((OkTextureView) pre_surface).setVisibility(View.VISIBLE);

                            surfaceContainer.setHwRadio(0.5625F);
                            surfaceContainer.setTextureView(pre_surface, coverLayoutParams.width, coverLayoutParams.height, 0);
                            break;
                        default:
                            break;
                    }
                    if (null != pre_surface) {
                        // Playback is not started here; the listener starts it once the surface
                        // texture is available.
                        pre_surface.setSurfaceTextureListener(new TextureSurfaceListener(pre_surface));
                    }
                }
            } else if (LivePlayerManager.getInstance().isPlaying()) {
                // When the preview conditions fail while something is playing, the shared player
                // is reset.
                LivePlayerManager.getInstance().reset();
            }
        } else {
            surfaceContainer.removeAllViews();
            surfaceContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null model starts nothing; the manager gets the adapter position minus one and the tab key
     * before play is called.
     */
    private void startPlayback(LiveModel liveModel, Surface surface) {
        if (liveModel != null) {
            LivePlayerManager.getInstance().setPlayingPosition(getAdapterPosition() - 1);
            LivePlayerManager.getInstance().setTabKey(tabKey);
            LivePlayerManager.getInstance().play(surface, liveModel);
        }
    }

    private static boolean isEmptyString(String str) {
        // True for null, "", text that is only whitespace, or "null" in any case; e.g. "  " and
        // "NULL" both give true, while "a" gives false.
        return (str == null) || str.length() == 0 || "".equals(str.trim()) || "null".equalsIgnoreCase(str);
    }

    /**
     * A static class holding only a WeakReference, so the player's listener keeps no strong hold
     * on the holder; events are acted on only while the holder can still be reached.
     */
    private static class VideoEventHolderListener implements VideoEvent.EventListener {
        WeakReference<LiveHolder> holderRef;

        VideoEventHolderListener(LiveHolder liveHolder) {
            holderRef = new WeakReference<>(liveHolder);
        }

        @Override
        public void onVideoEvent(int eventType) {
            if (null != holderRef) {
                LiveHolder liveHolder = holderRef.get();
                if (null != liveHolder) {
                    // Codes 3 and 110 reset the end mark; 6 sets the playing and log-playing flags
                    // and marks the end; any other code is ignored.
                    switch (eventType) {
                        case 3:
                            LivePlayerManager.getInstance().resetEnd();
                            break;
                        case 6:
                            LivePlayerManager.getInstance().setPlaying(true);
                            LivePlayerManager.getInstance().markEnd();
                            LivePlayerManager.getInstance().setLogPlaying(true);
                            break;
                        case 110:
                            LivePlayerManager.getInstance().resetEnd();
                            break;
                    }

                }
            }
        }
    }

    /**
     * An inner class, so it reads the holder's current liveModel when the surface becomes
     * available, which is the model from the latest bind.
     */
    private class TextureSurfaceListener implements TextureView.SurfaceTextureListener {
        private TextureView textureView;

        TextureSurfaceListener(TextureView textureView) {
            this.textureView = textureView;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Surface sf = null;
            if (null != textureView) {
                SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
                if (null != surfaceTexture) {
                    // The previous playback is stopped before the listener is replaced and the new
                    // play starts on a Surface made from this view's texture.
                    LivePlayerManager.getInstance().stop();
                    LivePlayerManager.getInstance().setEventListener(new VideoEventHolderListener(LiveHolder.this));
                    sf = new Surface(surfaceTexture);
                    startPlayback(liveModel, sf);
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Clears the playing flag; by the TextureView contract, returning false leaves
            // releasing the SurfaceTexture to the app instead of the view.
            LivePlayerManager.getInstance().setPlaying(false);
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    }
}
