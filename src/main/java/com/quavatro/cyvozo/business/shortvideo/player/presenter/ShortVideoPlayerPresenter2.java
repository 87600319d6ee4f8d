/*
 * Drives playback of a pageable list of short-video feeds and reports on it. One of four
 * constructors builds the feed model through the factory, and most getters and setters pass
 * straight through to that model. When a page becomes shown, selectFeed stores the model's current
 * feed as pendingFeed and pauses playback, and then preparePlayer plays it on the Surface given
 * earlier through setSurfaceTexture. It plays a finished local mp4 if one exists and otherwise
 * streams with caching. Player callbacks update the view and quality tracking, pause and start
 * times feed the watch-duration report, and saving to the album runs as an Rx chain on the IO
 * scheduler.
 */
package com.quavatro.cyvozo.business.shortvideo.player.presenter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.helper.FeedTracker;
import com.quavatro.cyvozo.business.shortvideo.helper.VideoPaths;
import com.quavatro.cyvozo.business.shortvideo.helper.WatermarkUtils;
import com.quavatro.cyvozo.business.shortvideo.helper.VideoUtils;
import com.quavatro.cyvozo.business.shortvideo.constant.ShortVideoConstants;
import com.quavatro.cyvozo.business.shortvideo.livenet.LiveNetManager;
import com.quavatro.cyvozo.business.shortvideo.livenet.LiveNowPublishResultModel;
import com.quavatro.cyvozo.business.shortvideo.player.ReqMoreFeedCallback;
import com.quavatro.cyvozo.business.shortvideo.player.util.ShortVideoFeedUtils;
import com.quavatro.cyvozo.business.shortvideo.player.factory.ShortVideoPlayerModelFactory;
import com.quavatro.cyvozo.business.shortvideo.player.model.ShortVideoPlayerModel;
import com.quavatro.cyvozo.business.shortvideo.player.view.PlayerCallback;
import com.quavatro.cyvozo.business.shortvideo.ui.feed.QualityTracker;
import com.quavatro.cyvozo.common.helper.FileUtils2;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.bitmap.BitmapUtils;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.dm.DmService;
import com.quavatro.cyvozo.mechanism.servicecenter.room.RoomStatus;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFeedViewQuit;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoManager;
import com.quavatro.meelivevideo.VideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 短视频
 * Presenter for short video player
 */

public class ShortVideoPlayerPresenter2 implements VideoEvent.CacheDownloadErrorCodeEventListener,
        VideoEvent.EventListener, VideoEvent.VideoRotationChangedEventListener {
    /**
     * Feed model that holds the current feed, the feed list and the download, playing and
     * play-state flags. Almost every getter and setter below delegates to it, so the model must be
     * set before they are called.
     */
    private ShortVideoPlayerModel feedDataManager;
    private PlayerCallback view;
    /**
     * Feed type that selects behaviour: only type 3 refreshes saved state and shows album toasts,
     * and types 0, 5, 8 and 9 offer the cover on render start.
     */
    private int feedType;
    /**
     * Page index this presenter serves. It is public and set by each constructor.
     */
    public int position = -1;
    /**
     * Starts at position + 1 so that it differs from position and the first onPageSelected runs.
     * Once onPageSelected has run, it equals position and isCurrent returns true.
     */
    private int shownPosition = 0;
    /**
     * Set by rememberCurrentFeed and cleared by preparePlayer once playback is started. While it
     * is null, preparePlayer returns early.
     */
    private FeedUserInfoModel pendingFeed;
    /**
     * Feed that last reached render start. isFeedChanged compares against it.
     */
    private FeedUserInfoModel lastPlayingFeed;
    private VideoPlayer player;
    private Surface surface;
    private String videoId;
    /**
     * Becomes true in releasePlayer and false again whenever preparePlayer creates a new player.
     */
    private boolean released = false;
    /**
     * Rotation data from OnVideoRotationChangedDegree. preparePlayer clears the flag each time it
     * attaches a feed.
     */
    private boolean rotated = false;
    private int rotation;
    /**
     * Set at render start only when the feed changed. While it is zero, trackFeedViewQuit sends
     * nothing.
     */
    private long playStartTime;
    private long currentTime;
    /**
     * pauseStartTime is zero when no pause is open. totalPauseTime is the sum of pauses for the
     * current feed, which getWatchDuration subtracts.
     */
    private long pauseStartTime;
    private long totalPauseTime;
    /**
     * Open timer: recordOpenStart arms it before each playCache, and event 602 reads it once and
     * disarms it.
     */
    private boolean openPending = false;
    private long openStartTime;
    /**
     * Set on event 5. Event 6 measures the time from here to the first render.
     */
    private long prepareTime;
    /**
     * Captured at render start. While either value is zero, the screenshot watermark is skipped.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    /**
     * The feed's mp4_url, kept so that event 9 can restart the stream without the feed.
     */
    private String streamUrl;
    /**
     * The first onPageSelected only sets this flag. Later calls switch feeds and prepare the
     * player.
     */
    private boolean firstShow = false;

    /**
     * Handed to the hot-feed model. Its callback only refreshes the view's cover.
     */
    ReqMoreFeedCallback playerListener = new ReqMoreFeedCallback() {
        @Override
        public void requestMoreFeeds() {
            ShortVideoPlayerPresenter2.this.refreshCover();
        }
    };
    /**
     * Whether the current feed was already saved. save() uses it to skip a second save.
     */
    private boolean savedToAlbum = false;
    /**
     * Created on demand inside the save chain and released in destroy.
     */
    private VideoManager videoManager;

    /**
     * Hot-feed tab variant. The page index is columnIndex, while the separate position argument
     * goes only to the factory.
     */
    public ShortVideoPlayerPresenter2(
            PlayerCallback shortVideoPlayerView,
            int columnIndex,
            int position,
            FeedUserInfoModel feed,
            List<FeedUserInfoModel> feeds,
            int type) {
        this.view = shortVideoPlayerView;
        this.feedDataManager =
                ShortVideoPlayerModelFactory.createHotFeedTabModel(
                        columnIndex, position, feed, feeds, type, this.playerListener);
        this.feedType = type;
        this.position = columnIndex;
        this.shownPosition = this.position + 1;
    }

    /**
     * Single-feed variant whose model is typed by type and from. The page index is
     * currentPosition.
     */
    public ShortVideoPlayerPresenter2(
            PlayerCallback shortVideoPlayerView,
            FeedUserInfoModel feed,
            int type,
            String from, int currentPosition) {
        this.view = shortVideoPlayerView;
        this.feedDataManager =
                ShortVideoPlayerModelFactory.createTypedPlayerModel(feed, type, from);
        this.feedType = type;
        this.position = currentPosition;
        this.shownPosition = this.position + 1;
    }

    /**
     * Variant built from a feed and an ArrayList. The page index is i.
     */
    public ShortVideoPlayerPresenter2(
            PlayerCallback shortVideoPlayerView,
            FeedUserInfoModel feed,
            ArrayList<FeedUserInfoModel> arrayList,
            int i,
            int type) {
        this.view = shortVideoPlayerView;
        this.feedDataManager = ShortVideoPlayerModelFactory.createPlayerModel(feed, arrayList, type);
        this.feedType = type;
        this.position = i;
        this.shownPosition = this.position + 1;
    }

    /**
     * User-list variant. The same position is used both by the model and as the page index.
     */
    public ShortVideoPlayerPresenter2(
            PlayerCallback shortVideoPlayerView,
            List<FeedUserInfoModel> feed,
            UserModel userModel,
            int position,
            int type) {
        this.view = shortVideoPlayerView;
        this.feedDataManager =
                ShortVideoPlayerModelFactory.createListPlayerModel(feed, userModel, position, type);
        this.feedType = type;
        this.position = position;
        this.shownPosition = this.position + 1;
    }

    /**
     * Returns the feed at index i, or null when there is no model or no feed there. Only for a
     * found feed does it re-init the model, remember the current feed, pause, refresh saved state,
     * request live status and notify the view.
     */
    public FeedUserInfoModel selectFeed(int i) {
        FeedUserInfoModel feed;
        if (this.feedDataManager == null) {
            feed = null;
        } else {
            feed = this.feedDataManager.getFeedAt(i);
            if (feed != null) {
                // Init runs first, so the pending feed and the live-status request both read the
                // model after re-initialisation.
                this.feedDataManager.init(this.feedType);
                rememberCurrentFeed();
                pausePlayer();
                refreshSavedState();
                requestLiveStatus();
                view.onFeedSelected();
            }
        }
        return feed;
    }

    /**
     * Runs only when shownPosition differs from position. Example: position 3 starts with
     * shownPosition 4, so the first call binds the page and sets shownPosition to 3. Later calls
     * do nothing unless position (a public field) is changed, and in that case they switch feeds.
     */
    public void onPageSelected(View view) {
        if (this.shownPosition != position) {
            if (!this.firstShow) {
                this.firstShow = true;
            } else {
                // Fetches the player's log for the outgoing video only when the loop state is "0".
                if ("0".equals(getLoopState()) && this.player != null) {
                    this.player.getShortVideoLog(this.videoId);
                }
                // The quit event is sent before selectFeed, so it reports the outgoing feed and
                // its timing.
                trackFeedViewQuit("2");
                FeedUserInfoModel curPlayFeed = this.selectFeed(this.position);
                preparePlayer();
                if (curPlayFeed != null) {
                    FeedTracker.trackFeedEnter(curPlayFeed, 1, getFeedLinkFrom());
                }
                // Clears any open pause so that it is not counted against the new feed.
                this.pauseStartTime = 0L;
            }

            this.shownPosition = this.position;
            this.view.bindPage(view, getCurrentFeed());
        }
    }

    /**
     * Needs both a pending feed and a Surface, and returns quietly without either one. The
     * visibility call runs in every case.
     */
    public void preparePlayer() {
        this.setVisibleType(2);
        if (this.pendingFeed == null) {
            return;
        }
        if (surface == null) {
            return;
        }
        
        streamUrl = ShortVideoFeedUtils.parseJsonField(this.pendingFeed.content, "mp4_url");
        // The empty string makes this text concatenation, so uid 12 and feedId 345 give the id
        // "12345".
        videoId = this.pendingFeed.uid + "" + this.pendingFeed.feedId;
        setVideoPath(VideoPaths.buildCachePath(videoId, ".mp4"));
        // The download counts as complete when the ".mp4.finish" marker file exists next to the
        // cached video.
        updateLocalFileState(VideoPaths.buildCachePath(videoId, ".mp4.finish"));
        // First use (or first use after releasePlayer) creates the player and registers this
        // presenter for all three kinds of player events.
        if (this.player == null) {
            rotated = false;
            this.player = new VideoPlayer(ResourceUtils.getContext().getApplicationContext());
            this.released = false;
            player.setEventListener(this);
            player.setVideoRotationChangedEventListener(this);
            player.setCacheDownloadErrorCodeEventListener(this);
            // Cache preload limit of 50 × 1024 × 1024 = 52,428,800 bytes.
            player.setPlayerCachePreload(VideoPaths.getVideoCacheDir(), 50 * 1024 * 1024);
            // Detaches any display before attaching the current Surface.
            player.setDisplay((Surface) null);
            player.setDisplay(this.surface);

            String mp4Path = VideoPaths.getFinishedVideoPath(videoId);
            // A finished local file is played through transform. Only the streaming branch arms
            // the open timer, so event 602 measures streamed opens only.
            if (mp4Path != null) {
                this.player.setStreamUrl(streamUrl, false);
                this.player.start();
                this.player.transform(mp4Path);
            } else {
                this.player.setStreamUrl(streamUrl, false);
                this.player.start();
                this.recordOpenStart();
                this.player.playCache(videoId, streamUrl);
            }
            // Clearing the pending feed makes repeat calls a no-op until another feed is selected.
            this.pendingFeed = null;
        } else if (!this.released) {
            rotated = false;
            this.player.setDisplay((Surface) null);
            this.player.setDisplay(this.surface);
            String mp4Path = VideoPaths.getFinishedVideoPath(videoId);
            if (mp4Path != null) {
                this.player.transform(mp4Path);
            } else {
                this.player.setStreamUrl(streamUrl, false);
                this.recordOpenStart();
                this.player.playCache(videoId, streamUrl);
            }

            this.pendingFeed = null;
        }
    }

    private void recordOpenStart() {
        this.openPending = true;
        this.openStartTime = System.currentTimeMillis();
    }

    /**
     * Ignores events whose vid is not the current feed's uid+feedId. Type 2 marks the download
     * complete, type 3 records the error, and both fetch the player's log.
     */
    @Override
    public void onCacheVideoDownloadErrorCodeEvent(int type, int errorCode, String vid) {
        FeedUserInfoModel curPlayFeed = this.feedDataManager.getCurrentFeed();
        if (curPlayFeed != null) {
            String currentVid = curPlayFeed.uid + "" + curPlayFeed.feedId;
            if (currentVid.equals(vid))
                switch (type) {
                    case 2:
                        this.setDownloadComplete(true);
                        // isDownloadClicked is true when a save was attempted before the download
                        // finished, so the save resumes here once the file is complete.
                        if (!this.savedToAlbum && this.shouldShowPraiseTip()) {
                            this.saveVideoToAlbum();
                        }
                        QualityTracker.getInstance().recordDownloadStart(curPlayFeed, vid);
                        this.player.getShortVideoLog(vid);
                        return;
                    // After recording the error, control falls into default, which only returns.
                    case 3:
                        QualityTracker.getInstance().recordDownloadError(errorCode, curPlayFeed, vid);
                        this.player.getShortVideoLog(vid);
                    default:
                        return;
                }
        }
    }

    /**
     * Handles player events 5, 6, 9 and 602. Any other event is ignored.
     */
    @Override
    public void onVideoEvent(int event) {
        switch (event) {
            case 5:
                view.onPrepareStart();
                this.prepareTime = System.currentTimeMillis();
                break;
            case 6:
                view.onRenderStart();
                // The start time resets only when a different feed renders, so a repeated render
                // of the same feed keeps the original start used for watch duration.
                if (this.isFeedChanged()) {
                    this.playStartTime = System.currentTimeMillis();
                }

                this.setPlaying(true);
                this.videoWidth = this.player.ijkMediaPlayer.getVideoWidth();
                this.videoHeight = this.player.ijkMediaPlayer.getVideoHeight();
                view.setVideoLayout(this.rotated, this.rotation, this.videoWidth, this.videoHeight);
                // Stored after the check above, so the next render of the same feed reads as
                // unchanged.
                this.lastPlayingFeed = this.getCurrentFeed();
                FeedUserInfoModel curPlayingFeed = this.getCurrentFeed();
                if (curPlayingFeed != null) {
                    long time = System.currentTimeMillis();

                    String url = ShortVideoFeedUtils.parseJsonField(curPlayingFeed.content, "mp4_url");
                    String vid = curPlayingFeed.uid + "" + curPlayingFeed.feedId;
                    String mark = vid + "_" + time;
                    // Start quality is recorded only when the loop state is "0", using the time
                    // since event 5.
                    if ("0".equals(this.getLoopState())) {
                        long duration = System.currentTimeMillis() - this.prepareTime;
                        QualityTracker.getInstance().recordLiveStart(curPlayingFeed, duration, url, mark);
                    }
                }
                // Sends a view count on every render start.
                this.markPlayed();
                view.onPlayReady();
                switch (feedType) {
                    case 1:
                    case 2:
                    case 4:
                    case 6:
                    case 7:
                        break;
                    case 0:
                    case 5:
                    case 8:
                    case 9:
                        this.maybeShowCover();
                        break;
                    case 3:
                        break;
                    default:
                        break;
                }
                break;
            case 9:
                if ("0".equals(this.getLoopState())) {
                    this.player.getShortVideoLog(this.videoId);
                }

                // Replays the finished local file if it exists, or else re-streams when the url
                // and id are known. Either path sets the play state to "1".
                String mp4Path = VideoPaths.getFinishedVideoPath(videoId);
                if (mp4Path != null) {
                    this.player.transform(mp4Path);
                    this.reportPlayState("1");
                    view.onLocalPlayStart();
                } else if (!StringUtils.isEmpty(this.streamUrl)
                        && !StringUtils.isEmpty(this.videoId)) {
                    this.player.setStreamUrl(streamUrl, false);
                    this.recordOpenStart();
                    this.player.playCache(videoId, streamUrl);
                    this.reportPlayState("1");
                    view.onLocalPlayStart();
                }
                break;
            case 602:
                FeedUserInfoModel curFeed = this.getCurrentFeed();
                if (curFeed != null && this.openPending) {
                    long openDuration = System.currentTimeMillis() - this.openStartTime;
                    this.openPending = false;
                    String videoUrl = ShortVideoFeedUtils.parseJsonField(curFeed.content, "mp4_url");
                    byte slowFlag;
                    // Integer division: 5,999 ms gives 5 and is not slow, while 6,000 ms gives 6
                    // and marks the open as slow ("1").
                    if (openDuration / 1000L > 5L) {
                        slowFlag = 1;
                    } else {
                        slowFlag = 0;
                    }

                    String slowOpen;
                    if (slowFlag != 0) {
                        slowOpen = "1";
                    } else {
                        slowOpen = "0";
                    }

                    String feedVid = curFeed.uid + "" + curFeed.feedId;
                    QualityTracker.getInstance()
                            .recordOpenStart(curFeed, slowOpen, videoUrl, feedVid, String.valueOf(openDuration));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uses the last known video size, which is zero until the first render start.
     */
    @Override
    public void OnVideoRotationChangedDegree(int rotation) {
        this.rotated = true;
        this.rotation = rotation;
        view.setVideoLayout(this.rotated, this.rotation, this.videoWidth, this.videoHeight);
    }

    /**
     * Asks whether the current feed's author is publishing live. The live icon is shown only when
     * the returned live's creator equals the feed uid, pub_stat is non-zero and the user is not
     * already in a room. That live is stored in the model for requestMoreFeeds.
     */
    private void requestLiveStatus() {
        LiveNetManager.requestLiveNowPublish(
                new HttpCallback() {
                    @Override
                    public void onSuccess(BaseHttpResponse response) {
                        this.handleLiveNowPublish((ObjectResponse) response);
                    }

                    public void handleLiveNowPublish(
                            ObjectResponse<LiveNowPublishResultModel> rsp) {
                        // The view is null after destroy, and in that case the response is
                        // dropped.
                        if (view != null) {
                            LiveNowPublishResultModel model = rsp.getData();
                            if (model != null
                                    && model.live != null
                                    && getCurrentFeed().uid == model.live.creator) {
                                if (model.live.pub_stat != 0
                                        && !ServiceCenter.get(RoomStatus.class).isInRoom()) {
                                    feedDataManager.setLiveNowPublish(model.live);
                                    view.setLiveIconVisibility(View.VISIBLE);
                                } else {
                                    view.setLiveIconVisibility(View.GONE);
                                }
                            } else {
                                view.setLiveIconVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        if (ShortVideoPlayerPresenter2.this.view != null) {
                            ShortVideoPlayerPresenter2.this.view.setLiveIconVisibility(View.GONE);
                        }
                    }
                },
                this.getCurrentFeed().uid)
                .subscribe(
                        new DefaultSubscriber(
                                "ShortVideoPlayerPresenter.reqLiveNowPublish()"));
    }

    /**
     * If the feed was already saved, only the success toast is shown.
     */
    public void save() {
        if (!this.savedToAlbum) {
            this.saveVideoToAlbum();
        } else {
            ToastUtils.show(ResourceUtils.getString(R.string.global_save_success));
        }
    }

    /**
     * Sets covers for the pages before and after position, skipping any index the model has no
     * feed for.
     */
    public void preloadNeighbors(int position) {
        FeedUserInfoModel preFeedModel = this.feedDataManager.getFeedAtPosition(position - 1);
        if (preFeedModel != null) {
            view.setCover(
                    position - 1, ShortVideoFeedUtils.getCoverUrl(preFeedModel.content));
        }

        FeedUserInfoModel nextFeedModel = this.feedDataManager.getFeedAtPosition(position + 1);
        if (nextFeedModel != null) {
            view.setCover(
                    position + 1, ShortVideoFeedUtils.getCoverUrl(nextFeedModel.content));
        }
    }

    /**
     * Only type 3 uses this. It clears the pending save click and reads the saved state from the
     * existence of the save file.
     */
    public void refreshSavedState() {
        if (this.feedType == 3) {
            this.feedDataManager.setDownloadClicked(false);
            this.savedToAlbum = new File(this.getSaveFilePath()).exists();
        }
    }

    /**
     * Save chain on the IO scheduler. It stops at the first filter while the download is
     * incomplete, marking the click so that download event type 2 can restart it. Otherwise it
     * names the files, captures a watermarked screenshot, checks the paths and then handles the
     * result.
     */
    public void saveVideoToAlbum() {
        Observable.just("")
                .observeOn(Schedulers.io())
                .filter(
                        new Func1<String, Boolean>() {
                            @Override
                            public Boolean call(String input) {
                                return checkDownloadState(input);
                            }

                            public Boolean checkDownloadState(String input) {
                                boolean isDownloadComplete =
                                        feedDataManager.isDownloadComplete();
                                if (!isDownloadComplete) {
                                    feedDataManager.setDownloadClicked(true);
                                }

                                return isDownloadComplete;
                            }
                        })
                .doOnNext(
                        new Action1<String>() {
                            @Override
                            public void call(String input) {
                                prepareFileNames(input);
                            }

                            public void prepareFileNames(String input) {
                                feedDataManager.setDownloadClicked(false);
                                // The two names come from separate clock reads, so their
                                // timestamps can differ by a millisecond.
                                feedDataManager.setTuyaName(new StringBuilder(String.valueOf(System.currentTimeMillis())).append(".png").toString());
                                feedDataManager.setVideoName(new StringBuilder(String.valueOf(System.currentTimeMillis())).append("_water.png").toString());
                            }
                        })
                .doOnNext(
                        new Action1<String>() {
                            @Override
                            public void call(String input) {
                                saveScreenshotWithWatermark(input);
                            }

                            public void saveScreenshotWithWatermark(String input) {
                                ShortVideoPlayerPresenter2.this.saveScreenshotWithWatermark();
                            }
                        })
                .filter(
                        new Func1<String, Boolean>() {
                            @Override
                            public Boolean call(String input) {
                                return hasVideoPaths(input);
                            }

                            public Boolean hasVideoPaths(String input) {
                                // Continues only when the model has a non-empty video path and the
                                // save path is non-empty.
                                return getSourcePath() != null
                                        && !TextUtils.isEmpty(getSourcePath())
                                        && !TextUtils.isEmpty(getSaveFilePath());
                            }
                        })
                .map(
                        new Func1<String, Boolean>() {
                            @Override
                            public Boolean call(String input) {
                                return prepareVideoManager(input);
                            }

                            public Boolean prepareVideoManager(String input) {
                                // The VideoManager is created only when no file named
                                // getVideoFileName exists yet in the save directory.
                                if (!FileUtils2.isFile(VideoUtils.getVideoSaveDir() + getVideoFileName())) {
                                    if (videoManager == null) {
                                        videoManager = new VideoManager(ResourceUtils.getContext().getApplicationContext());
                                    }
                                }

                                return null;
                            }
                        })
                .doOnNext(
                        new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                handleSaveResult(aBoolean);
                            }

                            public void handleSaveResult(Boolean aBoolean) {
                                // On success, copies the save file into the gallery under the
                                // video file name and deletes the temporary file. The savedToAlbum
                                // flag and the toasts apply only to type 3.
                                if (aBoolean) {
                                    if (!TextUtils.isEmpty(getSaveFilePath())
                                            && FileUtils2.isFile(getSaveFilePath())) {
                                        VideoUtils.copyVideoToGallery(getVideoFileName(), getSaveFilePath());
                                        FileUtils2.deleteFile(getSaveFilePath());
                                    }

                                    if (feedType == 3) {
                                        savedToAlbum = true;
                                        ToastUtils.show(ResourceUtils.getString(R.string.global_save_success));
                                    }
                                } else {
                                    if (feedType == 3) {
                                        savedToAlbum = false;
                                        ToastUtils.show(ResourceUtils.getString(R.string.global_save_fail));
                                    }
                                }
                            }
                        })
                .subscribe(
                        new DefaultSubscriber<Boolean>("compositeVideoAndImage"));
    }

    /**
     * Draws the view into an ARGB_4444 bitmap of the view's size. Only when the video size is
     * known and the server watermark file exists are both images scaled to the video size and
     * overlaid.
     */
    private void saveScreenshotWithWatermark() {
        View view = this.view.getView();
        int width = view.getWidth();
        int height = view.getHeight();

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        view.draw(new Canvas(bmp));

        if (this.videoWidth != 0 && this.videoHeight != 0) {
            if (FileUtils2.isFile(ShortVideoConstants.serverIssuedWaterPath)) {
                Bitmap tempWatermark =
                        WatermarkUtils.loadBitmap(ShortVideoConstants.serverIssuedWaterPath);
                Bitmap watermarkBmp =
                        WatermarkUtils.scaleBitmap(tempWatermark, videoWidth, videoHeight);
                if (watermarkBmp != null) {
                    Bitmap zoomBmp = WatermarkUtils.scaleBitmap(bmp, videoWidth, videoHeight);
                    BitmapUtils.overlayBitmap(zoomBmp, watermarkBmp);
                }
            }
        }
    }

    public void markPlayed() {
        this.feedDataManager.sendViewCount();
    }

    public List<FeedUserInfoModel> getFeeds() {
        return this.feedDataManager == null ? null : this.feedDataManager.getFeeds();
    }

    public String getFeedLinkFrom() {
        return this.feedDataManager.getTypeName();
    }

    public void setVisibleType(int type) {
        view.setVisibility(type);
    }

    public String getSourcePath() {
        return this.feedDataManager.getVideoPath();
    }

    public void setVideoPath(String path) {
        this.feedDataManager.setVideoPath(path);
    }

    /**
     * Example: feedId 345 gives the image cache dir followed by "345player_down.mp4". Without a
     * current feed the name is based on the clock, so it changes on each call.
     */
    private String getSaveFilePath() {
        FeedUserInfoModel curPlayingFeed = this.feedDataManager.getCurrentFeed();
        StringBuffer sb = new StringBuffer(VideoPaths.getImageCacheDir());
        if (curPlayingFeed != null) {
            sb.append(curPlayingFeed.feedId).append("player_down").append(".mp4");
        } else {
            sb.append(System.currentTimeMillis()).append(".mp4");
        }
        return sb.toString();
    }

    /**
     * Returns the model's playing flag, or false when there is no model.
     */
    public boolean isCached() {
        return feedDataManager == null ? false : feedDataManager.isVideoPlaying();
    }

    public void setPlaying(boolean videoPlaying) {
        this.feedDataManager.setVideoPlaying(videoPlaying);
    }

    public void refreshCover() {
        view.updateCover();
    }

    /**
     * Sets the complete flag to whether the given path is an existing file.
     */
    public void updateLocalFileState(String path) {
        this.feedDataManager.setDownloadComplete(FileUtils2.isFile(path));
    }

    /**
     * Opens the room chat for the live stored by requestLiveStatus, with source "feed_play". It
     * does nothing until such a live is stored.
     */
    public void requestMoreFeeds() {
        if (this.feedDataManager != null
                && this.feedDataManager.getLiveNowPublish() != null) {
            DmService dmService = ServiceCenter.get(DmService.class);
            dmService.openRoomChat(
                    ResourceUtils.getContext(),
                    this.feedDataManager.getLiveNowPublish().id,
                    "feed_play",
                    0);
        }
    }

    public boolean isCurrent() {
        return this.shownPosition == this.position;
    }

    public void maybeShowCover() {
        if (this.feedDataManager.shouldShowPraiseTip()) {
            view.showCover();
        }
    }

    /**
     * Example: uid 12 and feedId 345 give "short_video_12_345.mp4". Without a feed, the name uses
     * the current time.
     */
    public String getVideoFileName() {
        FeedUserInfoModel curPlayingFeed = this.feedDataManager.getCurrentFeed();
        StringBuilder videoNameBuilder = new StringBuilder("short_video_");
        if (curPlayingFeed != null) {
            videoNameBuilder.append(String.valueOf(curPlayingFeed.uid));
            videoNameBuilder.append("_");
            videoNameBuilder.append(String.valueOf(curPlayingFeed.feedId));
        } else {
            videoNameBuilder.append(String.valueOf(System.currentTimeMillis()));
        }
        videoNameBuilder.append(".mp4");

        return videoNameBuilder.toString();
    }

    /**
     * Sends only when there is a current feed and a render start has set playStartTime. The
     * duration comes from getWatchDuration, which also clears pauseStartTime.
     */
    public void trackFeedViewQuit(String s) {
        FeedUserInfoModel curPlayFeed = getCurrentFeed();
        if (curPlayFeed != null) {
            if (this.playStartTime != 0L) {
                TrackFeedViewQuit trackFeedViewQuit = new TrackFeedViewQuit();
                trackFeedViewQuit.feed_id = String.valueOf(curPlayFeed.feedId);
                trackFeedViewQuit.feed_uid = String.valueOf(curPlayFeed.uid);
                trackFeedViewQuit.timestamp = String.valueOf(FeedTracker.lastTrackTimestamp);
                trackFeedViewQuit.loop = this.getLoopState();
                trackFeedViewQuit.duration_s = getWatchDuration();
                Trackers.sendTrackData(trackFeedViewQuit);
            }
        }
    }

    /**
     * The total resets when the feed has changed. Example: a pause started at 10,000 ms and
     * resumed at 13,500 ms adds 3,500 ms. No pause start, or one that is not in the past, adds
     * nothing.
     */
    public void accumulatePauseTime() {
        this.currentTime = System.currentTimeMillis();
        this.totalPauseTime = !this.isFeedChanged() ? this.totalPauseTime : 0L;
        long pausedDuration =
                this.pauseStartTime == 0L
                        ? 0L
                        : (this.pauseStartTime >= this.currentTime ? 0L : this.currentTime - this.pauseStartTime);
        this.totalPauseTime += pausedDuration;
    }

    /**
     * Stamps the pause start before pausing, for accumulatePauseTime.
     */
    public void recordPauseStart() {
        this.pauseStartTime = System.currentTimeMillis();
        this.pausePlayer();
    }

    public void pausePlayer() {
        if (this.player != null) {
            this.player.pause();
        }
    }

    /**
     * Stops and drops the player, so the next preparePlayer builds a fresh one.
     */
    public void releasePlayer() {
        if (this.player != null) {
            this.player.stop();
            this.player.release();
            this.player = null;
            this.released = true;
        }
    }

    /**
     * Watch time minus pauses, rounded to whole seconds with Math.rint (halves go to the even
     * value). Example: 12,600 ms with 2,000 ms paused gives 10.6, reported as "11". A negative
     * difference is reported as 1,000 ms, which gives "1".
     */
    private String getWatchDuration() {
        long totalTime = System.currentTimeMillis() - playStartTime;
        float seconds =
                (float)
                        (totalTime - this.totalPauseTime >= 0L
                                ? totalTime - this.totalPauseTime
                                : 1000L)
                        / (float) 1000;
        String time = String.valueOf((int) Math.rint(seconds));
        this.pauseStartTime = 0L;
        return time;
    }

    public FeedUserInfoModel getCurrentFeed() {
        return this.feedDataManager == null ? null : this.feedDataManager.getCurrentFeed();
    }

    public void setDownloadComplete(boolean isDownloadComplete) {
        this.feedDataManager.setDownloadComplete(isDownloadComplete);
    }

    public boolean shouldShowPraiseTip() {
        return this.feedDataManager.isDownloadClicked();
    }

    public String getLoopState() {
        return this.feedDataManager.getPlayState();
    }

    public void reportPlayState(String state) {
        this.feedDataManager.setPlayState(state);
    }

    /**
     * True before any render start and whenever the current feed is not equal to the last one that
     * rendered.
     */
    public boolean isFeedChanged() {
        return this.lastPlayingFeed == null
                || !this.lastPlayingFeed.equals(this.getCurrentFeed());
    }

    public void rememberCurrentFeed() {
        this.pendingFeed = this.getCurrentFeed();
    }

    /**
     * Must be called before preparePlayer, which returns early while the Surface is null.
     */
    public void setSurfaceTexture(SurfaceTexture surface) {
        this.surface = new Surface(surface);
    }

    public void releaseSurface() {
        if (this.surface != null) {
            this.surface.release();
        }
        this.surface = null;
    }

    /**
     * Fetches the log for the current video when the loop state is "0". It then nulls the view so
     * that pending live-status callbacks skip their work, and releases the player and the
     * VideoManager.
     */
    public void destroy() {
        if (this.player != null && "0".equals(getLoopState())) {
            this.player.getShortVideoLog(this.videoId);
        }
        this.view = null;
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }

        if (this.videoManager != null) {
            this.videoManager.release();
            this.videoManager = null;
        }
    }

    /**
     * Splits the player's debug string on commas. Returns null when there is no player.
     */
    public String[] getDebugInfo() {
        String[] debugInfos = null;
        if (this.player != null) {
            debugInfos = this.player.getPlayerDebugInfo().split(",");
        }
        return debugInfos;
    }

    /**
     * Assumes a player exists: unlike seekTo, it has no null check.
     */
    public void start() {
        this.player.ijkMediaPlayer.start();
    }

    public void pause() {
        this.player.pause();
    }

    public void seekTo(int progress) {
        if (this.player != null) {
            // Treats progress as thousandths of the duration. Example: 250 of 40,000 ms seeks to
            // 10,000 ms. The multiplication is done in long, so it does not overflow int.
            long time = progress * player.ijkMediaPlayer.getDuration() / 1000;
            player.ijkMediaPlayer.seekTo(time);
        }
    }

    public long getDuration() {
        return this.player == null ? 0L : this.player.ijkMediaPlayer.getDuration();
    }

    public long getCurrentPosition() {
        return this.player == null ? 0L : this.player.ijkMediaPlayer.getCurrentPosition();
    }

    /**
     * Passes the start time to the player, and does nothing when there is no player.
     */
    public void setStartPlayTime(long startPlayTime) {
        if (this.player != null) {
            this.player.startPlayTime(startPlayTime);
        }
    }
}
