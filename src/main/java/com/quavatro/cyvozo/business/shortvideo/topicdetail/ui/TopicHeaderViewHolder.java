/*
 * Drives a topic detail header: bind fills text from a TopicEntity, bindTopSpecialMen fills up to
 * three avatars, and a muted VideoPlayer plays the topic video on a TextureView. play is reached
 * from onSurfaceTextureAvailable, from postPlay's delayed runnable on activity resume, or
 * directly, and proceeds only when not hidden, a Surface exists and bind has set videoUrl and
 * cacheKey. Stopping or saving state of the owning activity, message 18 and surface destruction
 * pause it. onActivityDestroyed releases the player and undoes the constructor's registrations;
 * both click listeners read topicEntity and adminUid from here.
 */
package com.quavatro.cyvozo.business.shortvideo.topicdetail.ui;

import android.app.Activity;
import android.app.Application;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicEntity;
import com.quavatro.cyvozo.business.shortvideo.helper.VideoPaths;
import com.quavatro.cyvozo.business.shortvideo.topspecialmen.entity.TopSpecialMenEntity;
import com.quavatro.cyvozo.business.shortvideo.widget.ShortSurfaceControlPreview;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFeedTopicManager;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoPlayer;
import com.sina.weibo.sdk.utils.MD5;

import java.util.List;

public class TopicHeaderViewHolder implements Application.ActivityLifecycleCallbacks, TextureView.SurfaceTextureListener,
        MessageListener, VideoEvent.EventListener {

    /**
     * Root of the header layout; every findView lookup and the activity identity checks in the
     * lifecycle callbacks go through it.
     */
    private View itemView;

    // 视频播放器
    VideoPlayer player;
    ShortSurfaceControlPreview surfaceControlPreview;
    TextureView videoTextureView;
    View imgScale;
    TextView titleText;
    ImageView musicIcon;
    private TextView takeNumText;
    /**
     * Wraps the TextureView's SurfaceTexture; created in onSurfaceTextureAvailable, released and
     * nulled on destruction, and being non-null is one of play's preconditions.
     */
    Surface surface;

    // 默认值
    String cacheKey = "";
    /**
     * Set by bind and nulled by clear; play does nothing while it is empty.
     */
    String videoUrl;
    /**
     * True from the owning activity stopping or saving state until its next resume; while true
     * play returns at once, so a queued play cannot restart video in the background.
     */
    private boolean hidden = false;
    /**
     * Main-thread handler used only to post and cancel playRunnable.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Video box height in pixels, computed once in the constructor and reused when sizing the
     * preview in onVideoEvent.
     */
    int videoHeight;
    int screenWidth;

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    private View videoContainer;

    /**
     * Last entity given to bind; the topic click listener needs it non-null and sendTrack reads
     * its id.
     */
    TopicEntity topicEntity;
    /**
     * Owner uid from bind, reset to 0 by clear; bind leaves it unchanged for non-topic entities,
     * and the owner click listener acts only when it is above 0.
     */
    int adminUid;
    private TextView circleText;

    /**
     * Ranking strip, hidden from construction until bindTopSpecialMen receives a non-empty list.
     */
    private RelativeLayout topTotalLayout;
    private SimpleDraweeView userPortraitOne;
    private SimpleDraweeView userPortraitTwo;
    private SimpleDraweeView userPortraitThree;
    private TextView bigCoListTopText;
    TextView descText;
    LinearLayout viewerContainer;

    /**
     * Releases the Surface wrapper and pauses, so play finds no surface until a new SurfaceTexture
     * arrives; returning true lets the TextureView release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
        pause();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private View findView(int id) {
        return itemView.findViewById(id);
    }

    /**
     * Cover placeholder over the video: clear and pauseForActivity show it, and video event 6
     * hides it.
     */
    private View coverImage;


    /**
     * Sends one tracking record with the owner uid as a decimal string and the topic id, or an
     * empty id when nothing is bound; the owner click listener calls it before opening the chat.
     */
    final void sendTrack() {
        TrackFeedTopicManager manager = new TrackFeedTopicManager();
        manager.manager = Integer.toString(adminUid);
        manager.topic_id = topicEntity != null ? topicEntity.getTopicId() : "";
        Trackers.sendTrackData(manager);
    }


    /**
     * Casts the argument to TopicEntity, so any other type throws ClassCastException. It fills
     * text and keys only and starts no playback; the new video plays when play next runs.
     */
    public void bind(Object object) {
        TopicEntity entity = (TopicEntity) object;
        topicEntity = entity;
        videoUrl = entity.getTopicVideo();
        // Ties the cache entry to topic and URL: for topic id 7 the key is "topic7" followed by
        // the MD5 hex digest of the URL, so a changed URL under the same topic gets a new key.
        cacheKey = "topic" + entity.getTopicId() + MD5.hexdigest(videoUrl);
        setTextOrHide(titleText, entity.getTopicName());
        setTextOrHide(descText, entity.getTopicInfo());
        // Only topic entities show the uv count and owner line; others hide the viewer container
        // and owner text and keep the previous adminUid.
        if (entity.isTopic()) {
            setTextOrHide(takeNumText, String.valueOf(entity.getUv()));
            String circleTextString = entity.getAdminName();
            adminUid = entity.getAdminUid();
            if (!TextUtils.isEmpty(circleTextString)) {
                // A non-empty owner name gets a fixed suffix and is shown; an empty one hides the
                // line, while its click listener stays attached.
                circleTextString = circleTextString + " 的话题圈";
                circleText.setText(circleTextString);
                circleText.setVisibility(View.VISIBLE);
            } else {
                circleText.setVisibility(View.GONE);
            }
        } else {
            viewerContainer.setVisibility(View.GONE);
            circleText.setVisibility(View.GONE);
        }
    }

    /**
     * When isShow is false the viewer container is hidden for good, since nothing in this class
     * makes it visible again.
     */
    public TopicHeaderViewHolder(View itemView, boolean isShow) {
        this.itemView = itemView;
        videoContainer = itemView.findViewById(R.id.topic_detail_video_container);
        // Both registrations are undone only in onActivityDestroyed, and only when that activity
        // is this view's context.
        MessageDispatcher.getInstance().register(18, this);
        ResourceUtils.getApplication().registerActivityLifecycleCallbacks(this);
        screenWidth = DensityUtils.getScreenWidth(itemView.getContext());
        // Keeps a 1.44 width-to-height ratio with a half-pixel upward bias: a 1080 px screen gives
        // 1080 / 1.44 = 750, plus 0.5 is 750.5, rounded to 751.
        videoHeight = Math.round(screenWidth / 1.44f + 0.5f);
        ViewGroup.LayoutParams layoutParams = videoContainer.getLayoutParams();
        // The height is applied only when the params are margin params; otherwise the container
        // keeps its layout height.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).height = videoHeight;
        }
        surfaceControlPreview = (ShortSurfaceControlPreview) findView(R.id.texture_container);
        videoTextureView = (TextureView) findView(R.id.video_textureView);
        videoTextureView.setSurfaceTextureListener(this);
        imgScale = findView(R.id.img_scale);
        titleText = (TextView) findView(R.id.topic_title_text);
        musicIcon = (ImageView) findView(R.id.topic_music_iv);
        takeNumText = (TextView) findView(R.id.topic_take_num);

        circleText = (TextView) findView(R.id.manager_topic_circle);
        // Listeners hold this holder and read adminUid and topicEntity when tapped, so they stay
        // valid across rebinding.
        circleText.setOnClickListener(new TopicHeaderOwnerClickListener(this));

        topTotalLayout = (RelativeLayout) findView(R.id.rl_top_total);
        topTotalLayout.setVisibility(View.GONE);

        //从左到右的排名用户布局
        userPortraitOne = (SimpleDraweeView) findView(R.id.user_portrait_one);
        userPortraitTwo = (SimpleDraweeView) findView(R.id.user_portrait_two);
        userPortraitThree = (SimpleDraweeView) findView(R.id.user_portrait_three);

        bigCoListTopText = (TextView) findView(R.id.big_co_list_top);
        bigCoListTopText.setOnClickListener(new TopicHeaderTopicClickListener(this));
        descText = (TextView) findView(R.id.topic_desc);
        viewerContainer = (LinearLayout) findView(R.id.topicViewerContainer);
        if (!isShow) {
            viewerContainer.setVisibility(View.GONE);
        }
        coverImage = findView(R.id.img_cover);
    }

    /**
     * Resets the holder for reuse: with cacheKey and videoUrl null, play stays inert until the
     * next bind, and the player is released rather than paused. topicEntity and the registered
     * callbacks are left as they are.
     */
    public void clear() {
        cacheKey = null;
        videoUrl = null;
        descText.setText("");
        titleText.setText("");
        takeNumText.setText("");
        coverImage.setVisibility(View.VISIBLE);
        circleText.setText("");
        adminUid = 0;
        releasePlayer();
    }

    /**
     * Cancels any queued playRunnable first so it cannot restart the video right after this pause;
     * the player itself is kept for a later play.
     */
    public void pause() {
        handler.removeCallbacks(playRunnable);
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            }
        }
    }

    /**
     * Stops cache preloading before stopping and releasing, then drops the reference so the next
     * play builds a fresh player.
     */
    private void releasePlayer() {
        if (player != null) {
            player.stopPlayerCachePreload();
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Hides the view when StringUtils.isEmpty reports the value empty; otherwise sets the text and
     * makes the view visible again, undoing an earlier hide.
     */
    private void setTextOrHide(TextView view, String value) {
        if (StringUtils.isEmpty((CharSequence) value)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(value);
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Wraps the new SurfaceTexture and tries to play at once; play still checks hidden and the
        // bound URL and key.
        if (surface != null) {
            this.surface = new Surface(surface);
            play();
        }
    }

    /**
     * One shared instance so postPlay and pause can cancel it with removeCallbacks.
     */
    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            play();
        }
    };

    /**
     * Replaces any pending play, so repeated calls leave at most one queued; time is the
     * Handler.postDelayed delay in milliseconds.
     */
    public void postPlay(long time) {
        handler.removeCallbacks(playRunnable);
        handler.postDelayed(playRunnable, time);
    }

    public void play() {
        // All four conditions must hold, or the call is ignored; later surface, resume or postPlay
        // events retry.
        if (!hidden && surface != null && !StringUtils.isEmpty(videoUrl) && !StringUtils.isEmpty(cacheKey)) {
            if (player == null) {
                player = new VideoPlayer(ResourceUtils.getApplication().getApplicationContext());
                player.setEventListener(this);
                // Clears the display before attaching the current Surface, here and on reuse, so
                // the player always draws to the latest one.
                player.setDisplay((Surface) null);
                player.setDisplay(surface);
                player.setAudioMute(true);
                // 50L << 20 is 52,428,800, that is 50 × 1,048,576, passed with the video cache
                // directory.
                player.setPlayerCachePreload(VideoPaths.getVideoCacheDir(), 50L << 20);
                String path = VideoPaths.getFinishedVideoPath(cacheKey);
                // A finished cached file for this key is handed to transform after start; without
                // one, start is followed by playCache with the key and URL.
                if (path != null) {
                    player.setStreamUrl(videoUrl, false);
                    player.start();
                    player.transform(path);
                } else {
                    player.setStreamUrl(videoUrl, false);
                    player.start();
                    player.playCache(cacheKey, videoUrl);
                }
            } else {
                // Reuse path: reattaches the surface and remutes, and restarts only when not
                // playing; unlike the first path it never calls start.
                player.setDisplay((Surface) null);
                player.setDisplay(surface);
                player.setAudioMute(true);
                if (!player.isPlaying()) {
                    String path = VideoPaths.getFinishedVideoPath(cacheKey);
                    if (path != null) {
                        player.transform(path);
                    } else {
                        player.setStreamUrl(videoUrl, false);
                        player.playCache(cacheKey, videoUrl);
                    }
                }

            }

        }
    }

    @Override
    public void onVideoEvent(int event) {
        // player is set before this listener is registered. Event 6 hides the cover and sizes the
        // preview; event 9 switches to the finished cache file when one exists; all other events
        // are ignored.
        switch (event) {
            case 6: {
                coverImage.setVisibility(View.GONE);
                int width = player.ijkMediaPlayer.getVideoWidth();
                int height = player.ijkMediaPlayer.getVideoHeight();
                // Passes the screen width and videoHeight as the box and the decoded width and
                // height as the content size.
                surfaceControlPreview.setRealHW(screenWidth, videoHeight, width, height);
            }
            break;
            case 9: {
                String cachePath = VideoPaths.getFinishedVideoPath(cacheKey);
                if (cachePath != null) {
                    player.transform(cachePath);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Identity check against the view's context, so callbacks for other activities in the app
        // are ignored.
        if (activity == itemView.getContext()) {
            hidden = false;
            if (player == null || !player.isPlaying()) {
                // Clears hidden, then plays after 50 ms via postPlay unless a player is already
                // playing.
                postPlay(50);
            }
        }
    }

    /**
     * Empty, so video keeps playing while paused and only stopping or saving state pauses it.
     */
    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        pauseForActivity(activity);

    }

    /**
     * Pauses, shows the cover and sets hidden so play refuses until onActivityResumed clears it; a
     * non-matching activity changes nothing.
     */
    private void pauseForActivity(Activity activity) {
        if (activity == itemView.getContext()) {
            if (player != null) {
                if (player.isPlaying()) {
                    pause();
                }
            }
            coverImage.setVisibility(View.VISIBLE);
            hidden = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        pauseForActivity(activity);

    }

    /**
     * Teardown for the owning activity only: releases the player, calls unregisterAll for message
     * 18 and removes these lifecycle callbacks.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == itemView.getContext()) {
            releasePlayer();
            MessageDispatcher.getInstance().unregisterAll(18);
            ResourceUtils.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
        // Message 18 with arg1 0 pauses playback; other arg1 values are ignored, and hidden stays
        // unset, so a later play can resume the video.
        if (what == 18) {
            int open = arg1;
            if (open == 0) {
                pause();
            }
        }
    }


    /**
     * Fills slots from the right: one entry goes to the third portrait, two go to the second and
     * third in list order, three fill all three left to right. Null or empty hides the strip; any
     * other size shows it, but only sizes one to three set portraits.
     */
    public void bindTopSpecialMen(List<TopSpecialMenEntity.RankItem> dataEntityList) {
        if (dataEntityList == null || dataEntityList.size() == 0) {
            topTotalLayout.setVisibility(View.GONE);
        } else {
            if (dataEntityList.size() == 1) {
                TopSpecialMenEntity.RankItem topSpecialMenDetailEntity = dataEntityList.get(0);
                //设置头像用户的信息
                loadAvatar(topSpecialMenDetailEntity, userPortraitThree);
                userPortraitOne.setVisibility(View.GONE);
                userPortraitTwo.setVisibility(View.GONE);
                userPortraitThree.setVisibility(View.VISIBLE);
            } else if (dataEntityList.size() == 2) {
                userPortraitOne.setVisibility(View.GONE);
                userPortraitTwo.setVisibility(View.VISIBLE);
                userPortraitThree.setVisibility(View.VISIBLE);

                TopSpecialMenEntity.RankItem topSpecialMenDetailEntity1 = dataEntityList.get(0);
                TopSpecialMenEntity.RankItem topSpecialMenDetailEntity2 = dataEntityList.get(1);
                //设置头像用户的信息
                loadAvatar(topSpecialMenDetailEntity1, userPortraitTwo);
                loadAvatar(topSpecialMenDetailEntity2, userPortraitThree);
            } else if (dataEntityList.size() == 3) {
                TopSpecialMenEntity.RankItem topSpecialMenDetailEntity1 = dataEntityList.get(0);
                TopSpecialMenEntity.RankItem topSpecialMenDetailEntity2 = dataEntityList.get(1);
                TopSpecialMenEntity.RankItem topSpecialMenDetailEntity3 = dataEntityList.get(2);
                userPortraitOne.setVisibility(View.VISIBLE);
                userPortraitTwo.setVisibility(View.VISIBLE);
                userPortraitThree.setVisibility(View.VISIBLE);

                //设置头像用户的信息
                loadAvatar(topSpecialMenDetailEntity1, userPortraitOne);
                loadAvatar(topSpecialMenDetailEntity2, userPortraitTwo);
                loadAvatar(topSpecialMenDetailEntity3, userPortraitThree);

            }
            topTotalLayout.setVisibility(View.VISIBLE);


        }

    }


    /**
     * Builds a 100 × 100 sized URL from the item's avatar and loads it with the default cache
     * choice; a null item throws here.
     */
    private void loadAvatar(TopSpecialMenEntity.RankItem topSpecialMenDetailEntity, SimpleDraweeView imageView) {
        String bigUrl = ImageUrlBuilder.buildSizedUrl(topSpecialMenDetailEntity.avatar, 100, 100);
        ImageLoader.load(imageView
                , bigUrl, ImageRequest.CacheChoice.DEFAULT);
    }


}
