/*
 * Binds one full-width hall item. It shows a square cover, or a 16:9 one for game items, plus the
 * room name, a status text or friend-live tag image, an activity badge and a hand intro. On the
 * hot tab it can also start an inline live preview. The constructor sizes the views from the
 * screen width and an A/B test setting. bindData then runs bindModel, loadCover and setActiveIcon
 * in that order, and all three read the inherited live field. Preview playback goes through the
 * shared LivePlayerManager singleton: bindModel builds a TextureView, SurfaceListener starts play
 * once its texture exists, and WeakEventHandler relays player events back to the manager.
 */
package com.quavatro.cyvozo.business.main.ui.view.cell;

import com.quavatro.cyvozo.base.utils.android.Networks;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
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
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.GlowRecyclerView;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.ui.view.WaveThreeImageView;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.room.entity.live.HallItemModel;
import com.quavatro.cyvozo.business.tab.entity.ABTestInfo;
import com.quavatro.cyvozo.business.tab.model.remote.ABTestManager;
import com.quavatro.cyvozo.business.tab.model.remote.LivePlayerManager;
import com.quavatro.cyvozo.business.tab.view.SurfaceControlPreview;
import com.quavatro.cyvozo.business.tab.view.adapter.CreatorLiveLabelAdapter;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveActiveInfoModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.OkTextureView;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.cyvozo.mechanism.event.TypeToggleEvent;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.newshare.entity.LiveTagModel;
import com.quavatro.cyvozo.mechanism.newshare.template.TemplateManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.meelivevideo.VideoEvent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 全屏视图
 */
public class HallHotLiveBigPicViewHolder4RecyclerView extends LiveNoPicViewHolder4RecyclerView {
    protected SimpleDraweeView coverImage;
    protected SimpleDraweeView activeImage;
    /**
     * Kept so loadCover can change the cover height for each item; it stays null when there is no
     * cover view, and then loadCover does nothing.
     */
    protected RelativeLayout.LayoutParams coverParams;
    protected TextView typeText;
    protected RelativeLayout handIntroContainer;
    protected WaveThreeImageView waveImage;
    protected SurfaceControlPreview surfaceContainer;
    protected SimpleDraweeView liveTagImage;

    /**
     * Receives the bottom-right padding that places the small preview window.
     */
    private RelativeLayout littleContainer;

    protected String from;
    protected Context context;
    /**
     * Screen width in pixels, read once in the constructor; every square size in this holder is
     * based on it.
     */
    protected int screenWidth;
    /**
     * Model the preview should play. bindModel stores it, and SurfaceListener reads it later when
     * the texture becomes available.
     */
    private LiveModel preLiveModel;
    /**
     * Icon URL for friend-live items. It stays empty when TemplateManager has no match, which
     * keeps bindModel on the status-text path.
     */
    private String liveTagIconUrl="";

    /**
     * The superclass constructor runs first, so setupLayout only sees views already assigned by
     * then; tab_key, searchType and searchKeyword go only to the superclass.
     */
    public HallHotLiveBigPicViewHolder4RecyclerView(Context context, View itemView, String from, String tab_key, int searchType, String searchKeyword) {
        super(itemView, from, tab_key, searchType, searchKeyword);
        this.from = from;
        this.context = context;
        this.screenWidth = ScreenUtils.getScreenWidth(context);
        setupLayout();
    }

    private void setupLayout() {
        // Each block is null-guarded because a layout without that view leaves its field null.
        if (coverImage != null) {
            // The cover starts as a screenWidth square, e.g. 1080 x 1080 on a 1080-pixel screen;
            // loadCover later adjusts its height for each item.
            coverParams = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
            coverParams.width = screenWidth;
            coverParams.height = screenWidth;
            coverImage.setLayoutParams(coverParams);
        }
        if (handIntroContainer != null) {
            RelativeLayout.LayoutParams introParam = (RelativeLayout.LayoutParams) handIntroContainer.getLayoutParams();
            introParam.width = screenWidth;
            introParam.height = screenWidth;
            introParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            handIntroContainer.setLayoutParams(introParam);
        }
        if (itemView != null) {
            itemView.setOnClickListener(this);
        }
        if (creatorIcon != null) {
            creatorIcon.setOnClickListener(this);
        }
        if (surfaceContainer != null) {
            RelativeLayout.LayoutParams surParam = (RelativeLayout.LayoutParams) surfaceContainer.getLayoutParams();
            // The preview layout comes from A/B test "10001"; a missing test or type 0 leaves the
            // container's layout params as inflated.
            ABTestInfo abTestInfo = ABTestManager.getInstance().getTestInfo("10001");
            if (abTestInfo != null && abTestInfo.type != 0) {
                switch (abTestInfo.type) {
                    // Small window is 120 x 159 dp, pinned bottom-right and inset 12 dp by the
                    // parent's padding; without littleContainer the params are reapplied
                    // unchanged.
                    case 1://小窗口
                        if (littleContainer != null) {
                            int wh = DensityUtils.dpToPx(getContext(), 12.0F);
                            littleContainer.setPadding(0, 0, wh, wh);
                            int width = DensityUtils.dpToPx(getContext(), 120.0F);
                            int height = DensityUtils.dpToPx(getContext(), 159.0F);
                            surParam.width = width;
                            surParam.height = height;
                            surParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            surParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        }
                        break;
                    case 2://全屏播放
                        // Full-screen mode uses the same centered screenWidth square as the cover.
                        surParam.width = screenWidth;
                        surParam.height = screenWidth;
                        surParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        break;
                }
                // This also runs for any other nonzero type, reapplying the params unchanged.
                surfaceContainer.setLayoutParams(surParam);
            }
        }
        // When several covers have live_type "friendlive", the last one's img wins, because each
        // match overwrites the previous one.
        ArrayList<LiveTagModel> liveTagModels = TemplateManager.getInstance().getCovers();
        if (!CollectionUtils.isEmpty(liveTagModels)) {
            for (LiveTagModel liveTagModel : liveTagModels) {
                if (liveTagModel!=null && !TextUtils.isEmpty(liveTagModel.live_type) && TextUtils.equals(liveTagModel.live_type,"friendlive")){
                    liveTagIconUrl = liveTagModel.img;
                }
            }
        }
        Logger.error("HallHotLiveBigPicViewHolder","mLiveTagIconUrl="+ liveTagIconUrl);
    }

    @Override
    protected void initViews() {

        // In this holder, levelIcon is the room-name shadow view; it starts hidden, and bindModel
        // shows it together with the room name.
        levelIcon = (ImageView) findView(R.id.txt_room_name_shadow);
        levelIcon.setVisibility(View.GONE);
        coverImage = (SimpleDraweeView) findView(R.id.img_cover);
        coverImage.setOnClickListener(this);
        roomNameView = (TextView) findView(R.id.txt_room_name);
        creatorIcon = (SimpleDraweeView) findView(R.id.img_creator_icon);
        activeImage = (SimpleDraweeView) findView(R.id.img_active);
        creatorIcon.setOnClickListener(this);
        userTypeIcon = (SimpleDraweeView) findView(R.id.img_user_type);
        creatorNameView = (TextView) findView(R.id.txt_creator_name);
        onlineNumView = (TextView) findView(R.id.txt_onlinenum);
        typeText = (TextView) findView(R.id.txt_type);
        liveTagImage = (SimpleDraweeView) findView(R.id.txt_type_live_tag);
        handIntroContainer = (RelativeLayout) findView(R.id.hand_intro_container);
        surfaceContainer = (SurfaceControlPreview) findView(R.id.surface_container);
        littleContainer = (RelativeLayout) findView(R.id.little_container);
        waveImage = (WaveThreeImageView) findView(R.id.wave_img);
        // Registers a listener with the shared player when the views are created; SurfaceListener
        // replaces it with a fresh one before each play.
        LivePlayerManager.getInstance().setEventListener(new WeakEventHandler(this));
        labelRecyclerView = (GlowRecyclerView) findView(R.id.label_recycler_view);
        SafeLinearLayoutManager layoutManager = new SafeLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        labelRecyclerView.setLayoutManager(layoutManager);
        labelRecyclerView.setNestedScrollingEnabled(false);
        // While the horizontal label list asks parents not to intercept touches, the posted
        // TypeToggleEvent carries false for this tab, and true once the list lets go.
        labelRecyclerView.setOnRequestDisallowInterceptTouchEventListener(new GlowRecyclerView.OnRequestDisallowInterceptListener() {
            @Override
            public void onDisallowIntercept(final GlowRecyclerView recyclerView, final boolean disallow) {
                EventBus.getDefault().post(new TypeToggleEvent(tabKey,!disallow));
            }
        });
        labelAdapter = new CreatorLiveLabelAdapter(getContext(), tabKey, searchKeyword);
        labelRecyclerView.setAdapter(labelAdapter);
    }

    @Override
    public void bindData(Object data, int position) {
        // A null model skips bindModel, but loadCover and setActiveIcon still run on whatever live
        // holds and return early if it is null.
        HallItemModel model = (HallItemModel) data;
        if (model != null) {
            bindModel(model);
        }
        loadCover(live);
        setActiveIcon(live);
    }

    /**
     * The badge shows only on the "hot" tab and only when act_info has a non-empty icon, loaded as
     * a 60 x 60 dp banner; otherwise it is hidden, so a recycled holder drops the previous badge.
     */
    private void setActiveIcon(LiveModel mModel) {
        if (mModel != null && activeImage != null) {
            if ("hot".equals(from)) {
                String icon = "";
                LiveActiveInfoModel actInfo = mModel.act_info;
                if (actInfo != null) {
                    icon = actInfo.icon;
                }
                if (TextUtils.isEmpty(icon)) {
                    activeImage.setVisibility(View.GONE);
                } else {
                    activeImage.setVisibility(View.VISIBLE);
                    ImageLoader2.displayBannerDp(icon, activeImage, 0, 60, 60);
                }
            } else {
                activeImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The parameter only gates the early return; the body reads the live field, which is the same
     * object when bindData calls this.
     */
    private void loadCover(LiveModel model) {
        if (model == null || coverImage == null || coverParams == null) {
            return;
        }
        if (!StringUtils.isBlank(live.live_type) && "game".equalsIgnoreCase(live.live_type)) {
            // Game items get a 16:9 cover: 1080 * 9 / 16 = 607.5, truncated to 607 pixels.
            int height = (int) ((new Float(screenWidth) * 9 / 16));
            coverParams.height = height;
            coverImage.setLayoutParams(coverParams);
            if (live.extra == null || StringUtils.isBlank(live.extra.cover)) {
                // With no extra cover, the bundled default drawable is shown through its resource
                // URI.
                coverImage.setImageURI(Uri.parse("res://com.quavatro.cyvozo/" + (R.drawable.room_default_pre)));
                return;
            }
            // Requests a scaled variant at 284 x 160.
            String bigUrl = ImageUrlBuilder.buildScaledUrl(live.extra.cover, 284, 160);
            ImageLoader.display(coverImage, bigUrl, ImageRequest.CacheChoice.DEFAULT);
        } else {
            if (live.creator == null || StringUtils.isBlank(live.creator.getPortrait())) {
                // The height is restored to the full square on every non-game bind, since a
                // recycled holder may still carry a game item's 16:9 height.
                coverParams.height = screenWidth;
                coverImage.setLayoutParams(coverParams);
                coverImage.setImageURI(Uri.parse("res://com.quavatro.cyvozo/" + (R.drawable.room_default_pre)));
                return;
            }
            coverParams.height = screenWidth;
            coverImage.setLayoutParams(coverParams);
            // Portraits are requested at 600 x 600.
            String bigUrl = ImageUrlBuilder.buildSizedUrl(live.creator.getPortrait(), 600, 600);
            ImageLoader.display(coverImage, bigUrl, ImageRequest.CacheChoice.DEFAULT);
        }
    }

    @Override
    protected void bindModel(HallItemModel model) {
        super.bindModel(model);
        // Everything below depends on live as left by super.bindModel, and stops if it is null.
        if (live == null) {
            return;
        }
        live.position = model.position;
        if (TextUtils.isEmpty(live.name)) {
            levelIcon.setVisibility(View.GONE);
            roomNameView.setVisibility(View.GONE);
        } else {
            levelIcon.setVisibility(View.VISIBLE);
            roomNameView.setVisibility(View.VISIBLE);
        }

        if (handIntroContainer != null) {
            // The hand intro and its wave run only on the "hot" tab for items with haveLiveHand;
            // when hidden, the wave is stopped so a recycled cell does not keep animating it.
            if (!TextUtils.isEmpty(from) && from.equals("hot") && model.haveLiveHand) {
                if (waveImage != null) {
                    waveImage.startWave();
                }
                handIntroContainer.setVisibility(View.VISIBLE);
            } else {
                handIntroContainer.setVisibility(View.GONE);
                if (waveImage != null) {
                    waveImage.stopWave();
                }
            }
        }


        // Friend-live items show the tag image instead of the status text, but only when
        // setupLayout found a tag icon URL.
        if (!TextUtils.isEmpty(liveTagIconUrl) && (liveTagImage != null) && !TextUtils.isEmpty(live.live_type) && TextUtils.equals(live.live_type,"friendlive")){
            if(typeText != null){
                typeText.setVisibility(View.GONE);
            }
            String url = ImageUrlBuilder.buildOriginUrl(liveTagIconUrl);
            Logger.error("HallHotLiveBigPicViewHolder","url="+url);
            liveTagImage.setVisibility(View.VISIBLE);
            ImageLoader.display(liveTagImage, url, ImageRequest.CacheChoice.DEFAULT);
        }else {
            // Status 0 shows the ended text and status 1 the online text; setStatusText also hides
            // the tag image.
            switch (live.status) {
                case 0:
                    setStatusText(R.string.room_live_status_end);
                    break;
                case 1:
                    setStatusText(R.string.room_live_status_online);
                    break;
                default:
            }
        }


        if (surfaceContainer != null) {
            // The preview plays only on the hot tab, only for items flagged playPreLive, and only
            // on Wi-Fi. In every other case the container is emptied and
            // hidden.
            if (!TextUtils.isEmpty(from) && from.equals("hot") && model.playPreLive && Networks.getNetworkType() == Networks.NetworkType.WIFI) {// load player
                // The A/B test is checked again here; with no test or type 0, the container keeps
                // whatever the previous bind left in it.
                ABTestInfo abTestInfo = ABTestManager.getInstance().getTestInfo("10001");
                if (abTestInfo != null && abTestInfo.type != 0) {
                    // Saved before the surface exists, so SurfaceListener can play it once the
                    // texture is ready.
                    preLiveModel = model.live;
                    TextureView pre_surface = null;
                    LiveModel curPringLiveModel = LivePlayerManager.getInstance().getLiveModel();
                    // The container is rebuilt only when this item differs, by equals, from what
                    // the player currently holds; rebinding the playing item keeps its surface and
                    // playback.
                    if (model.live != null && !model.live.equals(curPringLiveModel)) {
                        surfaceContainer.clearViews();
                        ViewGroup.LayoutParams layoutParams = surfaceContainer.getLayoutParams();
                        if (layoutParams != null) {
                            surfaceContainer.setVisibility(View.VISIBLE);
                            switch (abTestInfo.type) {
                                case 1://小窗口
                                    // The small window uses the container's current size from
                                    // setupLayout, e.g. 120 x 159 dp.
                                    pre_surface = new OkTextureView(getContext(), false);
                                    pre_surface.setVisibility(View.VISIBLE);
                                    surfaceContainer.resetHwRadio();
                                    surfaceContainer.setTextureView(pre_surface, layoutParams.width, layoutParams.height, 1);
                                    break;
                                case 2://全屏播放
                                    // Full-screen mode resets the params to a screenWidth square
                                    // before passing the same size to the container.
                                    RelativeLayout.LayoutParams surParam = (RelativeLayout.LayoutParams) surfaceContainer.getLayoutParams();
                                    surParam.width = screenWidth;
                                    surParam.height = screenWidth;
                                    surParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    pre_surface = new OkTextureView(getContext(), true);
                                    pre_surface.setVisibility(View.VISIBLE);
                                    surfaceContainer.resetHwRadio();
                                    surfaceContainer.setTextureView(pre_surface, screenWidth, screenWidth, 0);
                                    break;
                            }

                            // For a type other than 1 or 2 no view is created, so the container
                            // stays visible but empty.
                            if (pre_surface != null) {
                                // Playback starts only from this listener, once the new texture is
                                // available.
                                pre_surface.setSurfaceTextureListener(new SurfaceListener(pre_surface));
                            }
                        }
                    }
                }
            } else {
                surfaceContainer.removeAllViews();
                surfaceContainer.setVisibility(View.INVISIBLE);
            }
        }
    }


    private void setStatusText(int strResId) {
        if (typeText != null) {
            typeText.setVisibility(View.VISIBLE);
            typeText.setText(strResId);
        }
        if (liveTagImage != null) {
            liveTagImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // On the follow tab, a click goes through only if the same view was not clicked within
        // 1000 ms and DMGT is not in its 3000 ms enter cooldown; other tabs pass every click on.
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
        super.onLiveClicked(model, from, tab_key, position);
        // After the normal open, the shared player records the time and a pre-action code of "2".
        LivePlayerManager.getInstance().markLastTime();
        LivePlayerManager.getInstance().updatePreAction("2");
    }


    private void playLive(LiveModel liveModel, Surface surface) {
        if (liveModel != null) {
            // Stores the adapter position minus one and the tab key on the shared player, then
            // plays into the given surface; a null model plays nothing.
            LivePlayerManager.getInstance().setPlayingPosition(getAdapterPosition() - 1);
            LivePlayerManager.getInstance().setTabKey(tabKey);
            LivePlayerManager.getInstance().play(surface, liveModel);
        }
    }

    private class SurfaceListener implements TextureView.SurfaceTextureListener {
        /**
         * Each listener is bound to one texture view, so the callback reads that view's own
         * SurfaceTexture.
         */
        private TextureView textureView;

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release its SurfaceTexture; the player is marked
            // as not playing.
            LivePlayerManager.getInstance().setPlaying(false);
            return true;
        }

        SurfaceListener(TextureView textureView) {
            this.textureView = textureView;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // Whatever the shared player was playing is stopped, its events are pointed at a new
            // weak handler for this holder, and the texture is wrapped in a Surface to play
            // preLiveModel.
            if (textureView != null) {
                SurfaceTexture surfaceTextureP = textureView.getSurfaceTexture();
                if (surfaceTextureP != null) {
                    //先停止上一个，再播放当前
                    LivePlayerManager.getInstance().stop();
                    LivePlayerManager.getInstance().setEventListener(new WeakEventHandler(HallHotLiveBigPicViewHolder4RecyclerView.this));
                    Surface surface = new Surface(surfaceTextureP);
                    playLive(preLiveModel, surface);
                }
            }
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    }

    /**
     * Holds the holder weakly, so the singleton player's listener does not keep a view holder
     * alive; once the holder is collected, events are ignored.
     */
    private static class WeakEventHandler implements VideoEvent.EventListener {

        WeakReference<HallHotLiveBigPicViewHolder4RecyclerView> viewRef;

        WeakEventHandler(HallHotLiveBigPicViewHolder4RecyclerView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onVideoEvent(int event) {
            if (viewRef != null) {
                HallHotLiveBigPicViewHolder4RecyclerView view = viewRef.get();
                if (view != null) {
                    // Events 3 and 110 both call resetEnd. Event 6 marks the player as playing,
                    // calls markEnd and sets the log-playing flag. All others are ignored.
                    switch (event) {
                        case 3:
                            LivePlayerManager.getInstance().resetEnd();
                            break;
                        case 110:
                            LivePlayerManager.getInstance().resetEnd();
                            break;
                        case 6:
                            LivePlayerManager.getInstance().setPlaying(true);
                            LivePlayerManager.getInstance().markEnd();
                            LivePlayerManager.getInstance().setLogPlaying(true);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
