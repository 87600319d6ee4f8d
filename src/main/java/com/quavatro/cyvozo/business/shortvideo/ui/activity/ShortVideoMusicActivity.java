/*
 * Runs the background-music picker for a short video: one fragment tab of songs is shown over a
 * blurred preview frame, tracks are previewed on a single MediaPlayer, and the chosen track goes
 * back to the caller as an activity result. Fragment callbacks for selection, readiness, progress
 * and change all lead into playMusic and stopMusic. These share the playingMusic, selectedMusic,
 * playOffset and categoryIndex fields with the fragment and with PlaybackTask. Each start posts a
 * task that replays the track from its offset after the video length, so the preview loops one
 * video-length segment. Pause keeps the playing track and resume replays it.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicModel;
import com.quavatro.cyvozo.business.shortvideo.model.download2.MusicReadyListener;
import com.quavatro.cyvozo.business.shortvideo.model.download2.ShortVideoDownloadManager;
import com.quavatro.cyvozo.business.shortvideo.presenter.MusicPresenter;
import com.quavatro.cyvozo.business.shortvideo.ui.fragment.BaseShortMusicFragment;
import com.quavatro.cyvozo.business.shortvideo.ui.fragment.ShortMusicTabFragment;
import com.quavatro.cyvozo.business.shortvideo.ui.listener.MusicErrorListener;
import com.quavatro.cyvozo.business.shortvideo.ui.spectrum.SpectrumPlayer;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.TypeMarker;
import com.quavatro.cyvozo.mechanism.image.BitmapLoader;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFeedMusicCancel;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFeedMusicFinish;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFeedMusicSong;

import java.io.IOException;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

@TypeMarker
public class ShortVideoMusicActivity extends CyvoZoBaseActivity implements View.OnClickListener,
        MusicReadyListener, MusicErrorListener,
        BaseShortMusicFragment.FragmentInteractionListener, BaseShortMusicFragment.MusicChangeListener, BaseShortMusicFragment.MediaPlayerProvider {

    private FragmentTabHost tabHost;

    private SimpleDraweeView previewView;

    /**
     * Track whose preview is loaded in the player; cleared on stop, pause and load failure, and
     * compared by PlaybackTask to decide whether a replay is still wanted.
     */
    private ShortVideoMusicModel playingMusic = null;

    private ImageView closeButton;

    private String firstImageUrl;
    /**
     * Track that was playing when the screen paused; onResume replays it, and onActivityResult
     * clears it first so returning from request 3 does not resume the preview.
     */
    private ShortVideoMusicModel pausedMusic;

    private MusicPresenter musicManager;
    private MediaPlayer mediaPlayer;
    /**
     * Last track handed to playMusic; onReady compares against it so a second ready event for the
     * same track clears it instead of restarting playback.
     */
    private ShortVideoMusicModel selectedMusic = null;
    /**
     * Preview loop length in seconds, multiplied by 1000 for the handler delay; 60 applies when
     * the intent carries no value.
     */
    private int videoLength = 60;

    private ShortVideoMusicModel originMusic;

    /**
     * Holds the blurred-preview image loads so onDestroy can unsubscribe them.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Set only when a result comes back from request code 3, which makes onMusicChosen finish
     * without sending its finish event.
     */
    private boolean finishOnResult = false;
    private String fromSource;
    /**
     * Offset in seconds of the current track; -1 until something plays, and PlaybackTask does
     * nothing while it is -1.
     */
    private int playOffset = -1;
    /**
     * Category tab index of the online fragment at the last play; -1 means none was recorded,
     * which also keeps onResume from replaying.
     */
    private int categoryIndex = -1;
    /**
     * One reusable replay task that is removed and reposted rather than recreated, so
     * removeCallbacks on it cancels any pending replay.
     */
    private PlaybackTask playbackTask = new PlaybackTask(null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_top_in, R.anim.slide_top_out);

        // The order matters: the layout must exist before tabs look up views, and the extras must
        // be read before initTabs uses the preview URL and before selectInitialTab checks the
        // original music.
        initView();
        readIntentExtras();
        initTabs();
        initMusicManager();
        initMediaPlayer();
        selectInitialTab();
    }

    private void initView() {
        // A translucent status bar is requested only on KitKat and later, and the status spacer
        // view is shown only on those versions to keep content below the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_short_video_music);

        View statView = findViewById(R.id.status_view);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statView.setVisibility(View.VISIBLE);
        } else {
            statView.setVisibility(View.GONE);
        }
    }

    private void initMusicManager() {
        musicManager = new MusicPresenter();
    }

    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        firstImageUrl = intent.getStringExtra("FIRST_IMG");
        fromSource = intent.getStringExtra("FROM");
        originMusic = (ShortVideoMusicModel) intent.getSerializableExtra("ORIGIN_MUSIC");
        // Video length in seconds, defaulting to 60 when the extra is absent.
        videoLength = intent.getIntExtra("VIDEO_LEGTH", 60);
    }

    private void initTabs() {
        tabHost = (FragmentTabHost) findViewById(R.id.fragment_tabhost);
        // setup must run before addTab so tab fragments are attached through the support fragment
        // manager inside tabcontent.
        tabHost.setup(this, getSupportFragmentManager(), R.id.tabcontent);

        View indicator = createTabIndicator(getString(R.string.short_video_music_choose),
                R.layout.short_music_tabhost_item_indocator);
        // The tag music_online is the key used throughout this class to find the
        // ShortMusicTabFragment.
        tabHost.addTab(tabHost.newTabSpec("music_online").setIndicator(indicator),
                ShortMusicTabFragment.class, null);

        tabHost.getTabWidget().setDividerDrawable(null);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
            }
        });

        previewView = (SimpleDraweeView) findViewById(R.id.sdv_preview);
        closeButton = (ImageView) findViewById(R.id.close);

        closeButton.setOnClickListener(this);
        // URLs starting with http use the remote loader and any other non-empty value is treated
        // as a local path; each load's subscription is kept for cleanup.
        if (previewView != null && !TextUtils.isEmpty(firstImageUrl)) {
            if (firstImageUrl.startsWith("http")) {
                Subscription subscription = BitmapLoader.blurAndShow(previewView, firstImageUrl, 20);
                subscriptions.add(subscription);
            } else {
                Subscription subscription = BitmapLoader.blurLocalInto(previewView, firstImageUrl, 20);
                subscriptions.add(subscription);
            }
        }
    }

    private void selectInitialTab() {
        // Nothing is selected when no original music came in; a local original asks for tab 1, any
        // other for tab 0.
        if (originMusic != null) {
            if (originMusic.isLocal) {
                tabHost.setCurrentTab(1);
            } else {
                tabHost.setCurrentTab(0);
            }
        }
    }

    private View createTabIndicator(String name, int layoutId) {
        View v = getLayoutInflater().inflate(layoutId, null);
        TextView tv = (TextView) v.findViewById(R.id.tabText);
        tv.setText(name);
        return v;
    }

    /**
     * With a preview playing, it is stopped (sending the stop event) and the online fragment's
     * selections are cleared; with nothing playing this does nothing.
     */
    @Override
    public void onMusicSelected(ShortVideoMusicModel musicModel) {
        if (playingMusic != null) {
            stopMusic(playingMusic);
            if ("music_online".equals(tabHost.getCurrentTabTag())) {
                ShortMusicTabFragment fragment = (ShortMusicTabFragment) getSupportFragmentManager().findFragmentByTag("music_online");
                if (fragment != null) {
                    fragment.clearSelections();
                }
            }
        }
    }

    /**
     * Returns the track with result code 4 under MUSIC_RESULT_ENTITY and asks the presenter to
     * fetch it by id unless the id is 0, then finishes; the finish event with source, song id and
     * stage is sent only on the normal path.
     */
    @Override
    public void onMusicChosen(ShortVideoMusicModel model) {
        Intent intent = new Intent();
        intent.putExtra("MUSIC_RESULT_ENTITY", model);
        setResult(4, intent);

        if (musicManager != null) {
            if (model != null && model.dm_music_id != 0) {
                musicManager.fetchMusic(model.dm_music_id, this);
            }
        }

        if (finishOnResult) {
            finish();
        } else {
            TrackFeedMusicFinish track = new TrackFeedMusicFinish();

            if (model != null && "music_online".equals(tabHost.getCurrentTabTag())) {
                ShortMusicTabFragment fragment = (ShortMusicTabFragment) getSupportFragmentManager().findFragmentByTag("music_online");
                if (fragment != null) {
                    track.source = "" + fragment.getCurrentFragmentState();
                }

                track.song_id = String.valueOf(model.dm_music_id);
            }

            // Stage label follows how the screen was opened: record maps to pre, edit to edit, and
            // any other value leaves it unset.
            if (!TextUtils.isEmpty(fromSource)) {
                if (fromSource.equals("MUSIC_PAGE_FROM_RECORD")) {
                    track.make_stage = "pre";
                } else if (fromSource.equals("MUSIC_PAGE_FROM_EDIT")) {
                    track.make_stage = "edit";
                }
            }

           Trackers.sendTrackData(track);

            finish();
        }
    }

    /**
     * Routes through onReady with a null type, so the MUSIC_SELECTION skip never applies and the
     * usual toggle logic decides whether to play.
     */
    @Override
    public void onMusicDownloadRequested(ShortVideoMusicModel musicModel) {
        onReady(musicModel, null);
    }

    /**
     * true starts the track without a play event and tells the fragment it is a restart; false
     * stops only when the track is the one playing, so stopping an idle item does nothing.
     */
    @Override
    public void onMusicChange(ShortVideoMusicModel musicModel, boolean playing) {
        if (musicModel != null) {
            if (playing) {
                playMusic(musicModel, false);
            } else if (playingMusic != null && musicModel.equals(playingMusic)) {
                stopMusic(musicModel);
            }
        }
    }

    /**
     * Close sends a cancel event only when the opening source is known, then finishes without
     * setting a result here.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            if (!TextUtils.isEmpty(fromSource)) {
                TrackFeedMusicCancel track = new TrackFeedMusicCancel();
                if (fromSource.equals("MUSIC_PAGE_FROM_RECORD")) {
                    track.make_stage = "pre";
                } else if (fromSource.equals("MUSIC_PAGE_FROM_EDIT")) {
                    track.make_stage = "edit";
                }
                Trackers.sendTrackData(track);
            }
            finish();
        }
    }

    /**
     * Only request code 3 is handled. Because this runs before onResume, clearing pausedMusic
     * keeps the old preview from replaying. A result of code 4 with an entity is passed straight
     * on as this screen's result, and finishOnResult makes onMusicChosen skip its own event.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3) {
            pausedMusic = null;
            if (resultCode == 4) {
                if (data != null && data.hasExtra("MUSIC_RESULT_ENTITY")) {
                    ShortVideoMusicModel musicModel = (ShortVideoMusicModel) data.getSerializableExtra("MUSIC_RESULT_ENTITY");
                    finishOnResult = true;
                    onMusicChosen(musicModel);
                }
            }
        }
    }

    /**
     * On tab index 1 a ready event of type MUSIC_SELECTION is ignored. With no selected track it
     * plays and logs. Otherwise a repeat for the selected track (in the same category on the
     * online tab) clears selectedMusic without stopping the player, and a different track plays.
     * Example: ready A plays A, ready A again clears the selection, and a third ready A plays it
     * again.
     */
    @Override
    public void onReady(ShortVideoMusicModel musicModel, String model_type) {
        if(musicModel != null){
            if (tabHost != null && tabHost.getCurrentTab() == 1) {//tab music_local
                if(!StringUtils.isEmpty((CharSequence) model_type) && "MUSIC_SELECTION".equals(model_type)){//do nothing: MUSIC_SELECTION
                    return;
                }
            }

            if (selectedMusic == null) {
                playMusic(musicModel, true);
            } else {
                if ("music_online".equals(tabHost.getCurrentTabTag())) {
                    ShortMusicTabFragment fragment = (ShortMusicTabFragment) getSupportFragmentManager().findFragmentByTag("music_online");
                    if (categoryIndex == fragment.getCurrentTabIndex() && selectedMusic.equals(musicModel)) {
                        if (selectedMusic.equals(musicModel)) {
                            selectedMusic = null;
                        }
                    } else {
                        playMusic(musicModel, true);
                    }
                } else {
                    if (!selectedMusic.equals(musicModel)) {
                        playMusic(musicModel, true);
                    } else {
                        selectedMusic = null;
                    }
                }
            }
        }
    }

    /**
     * Forwards download progress to the online fragment; ignored on any other tab or when the
     * fragment is not found.
     */
    @Override
    public void onReadyProgress(ShortVideoMusicModel model, float progress) {
        if ("music_online".equals(tabHost.getCurrentTabTag())) {
            ShortMusicTabFragment fragment = (ShortMusicTabFragment) getSupportFragmentManager().findFragmentByTag("music_online");
            if (fragment != null) {
                fragment.updateMusicProgress(model, progress);
            }
        }
    }

    /**
     * Releases the spectrum player and the MediaPlayer, nulls the player so later checks see it
     * gone, unsubscribes image loads and cancels every pending download.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        overridePendingTransition(R.anim.slide_top_in, R.anim.slide_top_out);

        SpectrumPlayer.getInstance().release();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }

        ShortVideoDownloadManager.getInstance().cancelAll();
    }

    /**
     * Stops and resets the player and removes the pending replay so nothing fires while hidden.
     * The playing track is kept in pausedMusic and handed to the fragment with its category so its
     * row state survives, then playingMusic is cleared.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();

            mHandler.removeCallbacks(playbackTask);
        }

        if (playingMusic != null) {
            pausedMusic = playingMusic;
            if ("music_online".equals(tabHost.getCurrentTabTag())) {
                ShortMusicTabFragment fragment = (ShortMusicTabFragment) getSupportFragmentManager().findFragmentByTag("music_online");
                if (fragment != null) {
                    fragment.setPlayingMusic(categoryIndex, playingMusic);
                }
            }
        }
        playingMusic = null;
    }

    /**
     * Replays the paused track only when a category was recorded and onActivityResult did not
     * clear it; the fragment restores its row first, then playMusic runs without a play event.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mediaPlayer != null && pausedMusic != null && categoryIndex != -1) {
            if ("music_online".equals(tabHost.getCurrentTabTag())) {
                ShortMusicTabFragment fragment = (ShortMusicTabFragment) getSupportFragmentManager().findFragmentByTag("music_online");
                if (fragment != null) {
                    fragment.restoreSavedMusic(categoryIndex, pausedMusic);
                }
            }
            playMusic(pausedMusic, false);
        }
    }

    /**
     * Records the category, offset and track, cancels any download of that track, resolves a path
     * (playPath first, else the download manager's path) and prepares the player synchronously.
     * Offset 0 starts at once; otherwise it seeks and starts on seek completion. Each start
     * schedules the replay task videoLength seconds later, and isSendLog false marks the fragment
     * call as a restart.
     */
    private void playMusic(ShortVideoMusicModel musicModel, final boolean isSendLog) {
        if (musicModel != null) {
            if (mediaPlayer != null) {
                if ("music_online".equals(tabHost.getCurrentTabTag())) {
                    ShortMusicTabFragment fragment = (ShortMusicTabFragment) getSupportFragmentManager().findFragmentByTag("music_online");
                    if (fragment != null) {
                        categoryIndex = fragment.getCurrentTabIndex();
                    }
                }

                int i = musicModel.duration - musicModel.play_offset;
                String playUrl;
                // playOffset and playingMusic are set before starting so the replay task's
                // equality and offset checks match this track.
                playOffset = musicModel.play_offset;
                playingMusic = musicModel;

                musicManager.cancelDownload(musicModel);

                selectedMusic = musicModel;
                if (TextUtils.isEmpty(musicModel.playPath)) {
                    playUrl = ShortVideoDownloadManager.getPlayablePath(musicModel);
                } else {
                    playUrl = musicModel.playPath;
                }

                // With an empty path the player is left as it was, while the fields set above keep
                // their new values.
                if (!TextUtils.isEmpty(playUrl)) {
                    // reset returns the player to its idle state, which setDataSource requires
                    // when a previous track is still loaded.
                    mediaPlayer.reset();
                    try {
                        mediaPlayer.setDataSource(playUrl);
                        mediaPlayer.prepare();
                        if (musicModel.play_offset == 0) {
                            if (isSendLog) {
                                notifyFragmentPlay(playingMusic, false);
                            } else {
                                notifyFragmentPlay(playingMusic, true);
                            }
                            mediaPlayer.start();
                            // Removing first keeps a single pending replay: with videoLength 15
                            // the track replays 15000 ms after this start.
                            mHandler.removeCallbacks(playbackTask);
                            playbackTask.setCurrentModel(playingMusic);
                            mHandler.postDelayed(playbackTask, videoLength * 1000);
                        } else {
                            // play_offset is in seconds and seekTo takes milliseconds, so an
                            // offset of 30 seeks to 30000.
                            mediaPlayer.seekTo(musicModel.play_offset * 1000);
                            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                                @Override
                                public void onSeekComplete(MediaPlayer mp) {
                                    if (isSendLog) {
                                        notifyFragmentPlay(playingMusic, false);
                                    } else {
                                        notifyFragmentPlay(playingMusic, true);
                                    }
                                    mediaPlayer.start();
                                    mHandler.removeCallbacks(playbackTask);
                                    playbackTask.setCurrentModel(playingMusic);
                                    mHandler.postDelayed(playbackTask, videoLength * 1000);
                                }
                            });
                        }
                    } catch (IOException e) {
                        // A failed load is printed, the track is no longer marked as playing and
                        // no play tracking is sent.
                        e.printStackTrace();
                        mediaPlayer.reset();
                        playingMusic = null;
                        selectedMusic = null;
                        return;
                    }

                    // A play event with act 1 is sent only for logged plays when the opening
                    // source is known; source and song id come from the online fragment when it is
                    // present.
                    TrackFeedMusicSong track = new TrackFeedMusicSong();
                    track.act = String.valueOf(1);

                    if (isSendLog && musicModel != null) {
                        if ("music_online".equals(tabHost.getCurrentTabTag())) {
                            ShortMusicTabFragment fragment = (ShortMusicTabFragment) getSupportFragmentManager().findFragmentByTag("music_online");
                            if (fragment != null) {
                                track.source = String.valueOf(fragment.getCurrentFragmentState());

                                track.song_id = String.valueOf(musicModel.dm_music_id);
                            }
                        }

                        if (!TextUtils.isEmpty(fromSource)) {
                            if (fromSource.equals("MUSIC_PAGE_FROM_RECORD")) {
                                track.make_stage = "pre";
                            } else if (fromSource.equals("MUSIC_PAGE_FROM_EDIT")) {
                                track.make_stage = "edit";
                            }
                            Trackers.sendTrackData(track);
                        }
                    }
                }
            }
        }
    }

    /**
     * Tells the online fragment which track plays in which category; does nothing on other tabs.
     */
    private void notifyFragmentPlay(ShortVideoMusicModel model, boolean isRestart) {
        if ("music_online".equals(tabHost.getCurrentTabTag())) {
            ShortMusicTabFragment fragment = (ShortMusicTabFragment) getSupportFragmentManager().findFragmentByTag("music_online");
            if (fragment != null) {
                fragment.playMusic(categoryIndex, model, isRestart);
            }
        }
    }

    /**
     * Both error callbacks are empty, so stop and error reports through this listener change
     * nothing here.
     */
    @Override
    public void onPlaybackStopped() {
    }

    @Override
    public void onPlaybackError(String errorMsg) {
    }

    /**
     * Always sends a stop event with act 2, adding source, song id and stage when available. It
     * then releases the spectrum player, clears the playing and selected track, cancels downloads
     * through the presenter with null, and stops and resets the player. The posted replay stays
     * queued, but PlaybackTask's check on playingMusic makes it do nothing.
     */
    private void stopMusic(ShortVideoMusicModel musicModel) {

        TrackFeedMusicSong track = new TrackFeedMusicSong();
        track.act = String.valueOf(2);

        if (musicModel != null) {
            if ("music_online".equals(tabHost.getCurrentTabTag())) {
                ShortMusicTabFragment fragment = (ShortMusicTabFragment) getSupportFragmentManager().findFragmentByTag("music_online");
                if (fragment != null) {
                    track.source = String.valueOf(fragment.getCurrentFragmentState());

                    track.song_id = String.valueOf(musicModel.dm_music_id);
                }
            }

            if (!TextUtils.isEmpty(fromSource)) {
                if (fromSource.equals("MUSIC_PAGE_FROM_RECORD")) {
                    track.make_stage = "pre";
                } else if (fromSource.equals("MUSIC_PAGE_FROM_EDIT")) {
                    track.make_stage = "edit";
                }
            }
        }
       Trackers.sendTrackData(track);

        SpectrumPlayer.getInstance().release();

        playingMusic = null;
        selectedMusic = null;
        musicManager.cancelDownload(null);

        mediaPlayer.stop();
        mediaPlayer.reset();
    }

    /**
     * Shares the single player with the fragments; it is null after onDestroy.
     */
    @Override
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Restarts the playing music from its offset once the video length has elapsed.
     */
    private class PlaybackTask implements Runnable {
        private boolean cancelled = false;
        private ShortVideoMusicModel currentModel;

        PlaybackTask(ShortVideoMusicModel model) {
            this.currentModel = model;
        }

        public void setCurrentModel(ShortVideoMusicModel model) {
            currentModel = model;
        }

        @Override
        public void run() {
            // Replays only while this task's track is still the playing one and its offset equals
            // playOffset; since equality is required just before, the last clause comes down to
            // that offset check. After stopMusic or onPause clears playingMusic, a posted task
            // does nothing.
            if (!cancelled
                    && currentModel != null
                    && mediaPlayer != null
                    && playOffset != -1
                    && playingMusic != null
                    && currentModel.equals(playingMusic)
                    && (!currentModel.equals(playingMusic) || (currentModel.play_offset == playOffset))) {
                playOffset = currentModel.play_offset;
                playingMusic = currentModel;

                musicManager.cancelDownload(currentModel);

                selectedMusic = currentModel;
                String playUrl;
                // Path resolution matches playMusic: playPath first, otherwise the download
                // manager's path.
                if (!TextUtils.isEmpty(currentModel.playPath)) {
                    playUrl = currentModel.playPath;
                } else {
                    playUrl = ShortVideoDownloadManager.getPlayablePath(currentModel);
                }
                // The spectrum player is released before each replay, and the player is reset so
                // the same track can be reloaded.
                SpectrumPlayer.getInstance().release();
                mediaPlayer.reset();
                try {
                    mediaPlayer.setDataSource(playUrl);
                    mediaPlayer.prepare();
                    // Same start logic as playMusic, but always reported to the fragment as a
                    // restart and never tracked; it reposts itself, so a 15-second video with
                    // offset 30 plays 30 s to 45 s over and over.
                    if (currentModel.play_offset == 0) {
                        notifyFragmentPlay(playingMusic, true);
                        mediaPlayer.start();

                        mHandler.removeCallbacks(playbackTask);
                        playbackTask.setCurrentModel(playingMusic);

                        mHandler.postDelayed(this, videoLength * 1000);
                    } else {
                        mediaPlayer.seekTo(currentModel.play_offset * 1000);
                        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                            @Override
                            public void onSeekComplete(MediaPlayer mp) {
                                notifyFragmentPlay(playingMusic, true);
                                mediaPlayer.start();
                                mHandler.removeCallbacks(playbackTask);
                                playbackTask.setCurrentModel(playingMusic);
                                mHandler.postDelayed(PlaybackTask.this, videoLength * 1000);
                            }
                        });
                    }
                } catch (IOException e) {
                    // A failed reload is only printed; playingMusic stays set and no further
                    // replay is posted.
                    e.printStackTrace();
                }
            }
        }

    }
}
