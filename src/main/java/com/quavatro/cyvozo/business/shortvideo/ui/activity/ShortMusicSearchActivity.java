/*
 * Runs a music search screen for short videos. Typed queries are debounced and sent to a
 * MusicPresenter, results replace the list shown by a MusicRcAdapter, and past queries are kept as
 * tips in SharedPreferences. Tapping a result asks the presenter to select it. When a song is
 * reported ready through onReady, playMusic resolves a local file, seeks to the song's offset and
 * plays a window of videoLength seconds, with stopPlayRunnable on the shared handler replaying
 * that window. The fields currentMusic, selectedMusic, playOffset and pausedMusic tie playback,
 * the adapter's play markers, pause/resume and tracking events together.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicModel;
import com.quavatro.cyvozo.business.shortvideo.helper.TipDialogs;
import com.quavatro.cyvozo.business.shortvideo.helper.VideoPaths;
import com.quavatro.cyvozo.business.shortvideo.model.download2.MusicReadyListener;
import com.quavatro.cyvozo.business.shortvideo.presenter.MusicPresenter;
import com.quavatro.cyvozo.business.shortvideo.ui.adapter.MusicRcAdapter;
import com.quavatro.cyvozo.business.shortvideo.ui.adapter.SearchTipAdapter;
import com.quavatro.cyvozo.business.shortvideo.ui.callback.MusicListCallback;
import com.quavatro.cyvozo.business.shortvideo.ui.listener.MusicErrorListener;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.file.StoragePaths;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.mechanism.image.BitmapLoader;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.dm.DmService;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFeedMusicFinish;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFeedMusicSong;
import com.quavatro.cyvozo.network.download.DownloadDBManager;
import com.quavatro.cyvozo.network.download.DownloadInfo;
import com.quavatro.cyvozo.network.download.DownloadManager;
import com.quavatro.cyvozo.network.download.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class ShortMusicSearchActivity extends CyvoZoBaseActivity implements TextWatcher, View.OnClickListener, View.OnKeyListener, TextView.OnEditorActionListener, MusicReadyListener, MusicErrorListener, MusicRcAdapter.OnMusicUseListener, MusicListCallback {
    private static String tag;
    private EditText searchEdit;
    private RecyclerView musicRecycler;
    private RecyclerView tipRecycler;
    private ImageButton clearButton;
    private TextView cancelButton;
    private MusicRcAdapter musicAdapter;
    private SearchTipAdapter tipAdapter;
    private List<ShortVideoMusicModel> musicList;
    private List<String> searchTips;
    private SimpleDraweeView previewView;
    private String firstImg;
    private String fromPage;
    private CompositeSubscription subscriptions;
    /**
     * Song the player is loaded with, or null when nothing plays. stopPlayback and onPause clear
     * it, and PlayStopRunnable only replays while its song still equals this one.
     */
    private ShortVideoMusicModel currentMusic = null;
    /**
     * Song that was current when onPause ran; onResume replays it from its offset and then clears
     * it.
     */
    private ShortVideoMusicModel pausedMusic;
    /**
     * onReady compares against this field: a different song starts playing, while the same song
     * clears it instead.
     */
    private ShortVideoMusicModel selectedMusic = null; //当前准备播放或者已经播放的音乐
    /**
     * Sent as the source of TrackFeedMusicFinish when a song is used.
     */
    private String trackSource = "search_";
    /**
     * Guards scheduleSearch so only one delayed search is queued at a time; cleared when results
     * arrive or when performSearch finds no keyword.
     */
    private boolean searchPending;
    protected String searchKeyword;
    private MediaPlayer mediaPlayer;
    /**
     * Offset in seconds of the song last started. It stays -1 until playMusic first runs, which
     * keeps PlayStopRunnable idle.
     */
    private int playOffset = -1;
    /**
     * Length in seconds of the preview window, taken from the VIDEO_LEGTH extra; handler delays
     * multiply it by 1000.
     */
    private int videoLength = 15;

    public ShortMusicSearchActivity() {
        musicList = new ArrayList<>();
        searchTips = new ArrayList<>();
        searchPending = false;
        subscriptions = new CompositeSubscription();
    }

    /**
     * Only the end of a drag acts: it turns the thumb position into a start offset for the song
     * the adapter marks as playing, then restarts playback there without a play event.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (musicAdapter != null) {
                ShortVideoMusicModel music = musicAdapter.getPlayingMusic();
                if (music != null) {
                    // Progress is scaled by the song's duration: progress 50 of max 100 on a 200 s
                    // song gives offset 100. The float division keeps fractions until the final
                    // int cast, and playMusic may still clamp the result.
                    int rePlayPosition = (int) ((float) seekBar.getProgress() / seekBar.getMax() * music.duration);
                    music.play_offset = rePlayPosition;
                    playMusic(music, false);
                }
            }
        }
    };

    private SafeLinearLayoutManager musicLayoutManager;
    private MusicPresenter musicSearcher;

    /**
     * Uses a translucent status bar on KitKat and later and reads the caller's extras. It then
     * builds the views, the player and the adapters in that order, because the adapters bind to
     * the recyclers found in initViews and the music adapter is handed the player.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_short_video_music_search);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The state_trans view is shown only where the status bar is translucent; otherwise it
            // is removed from layout.
            View actionv = findViewById(R.id.state_trans);
            actionv.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.state_trans).setVisibility(View.GONE);
        }
        Intent intent = getIntent();
        this.firstImg = intent.getStringExtra("FIRST_IMG");
        fromPage = intent.getStringExtra("FROM");
        // Defaults to 15 seconds when the caller passes no length.
        videoLength = intent.getIntExtra("VIDEO_LEGTH", 15);
        initViews();
        // 初始化播放器
        initPlayer();
        setupAdapters();
    }

    private void initViews() {
        previewView = (SimpleDraweeView) this.findViewById(R.id.sdv_preview);
        // A background is set only when a first image was passed. Addresses starting with http are
        // loaded remotely and anything else is treated as a local path; both are blurred with
        // radius 20.
        if (previewView != null && !TextUtils.isEmpty(this.firstImg)) {
            if (this.firstImg.startsWith("http")) {
                Subscription subscription = BitmapLoader.blurAndShow(previewView, this.firstImg, 20);
                // Kept so onDestroy can unsubscribe a load that is still running.
                subscriptions.add(subscription);
            } else {
                Subscription subscription = BitmapLoader.blurLocalInto(previewView, this.firstImg, 20);
                subscriptions.add(subscription);
            }
        }
        musicRecycler = (RecyclerView) this.findViewById(R.id.music_search_rc);
        tipRecycler = (RecyclerView) this.findViewById(R.id.music_search_tip);
        clearButton = (ImageButton) this.findViewById(R.id.btn_del);
        // Hidden until afterTextChanged sees text in the box.
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(this);
        cancelButton = (TextView) this.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        searchEdit = (EditText) this.findViewById(R.id.edit);
        searchEdit.addTextChangedListener(this);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);// 把enter改成search
        searchEdit.setOnEditorActionListener(this);
        searchEdit.setOnKeyListener(this);
    }

    /**
     * 初始化播放器
     */
    private void initPlayer() {
        mediaPlayer = new MediaPlayer();
    }

    /**
     * Wires the result list to the presenter, player and listeners, then fills the tip list from
     * SharedPreferences. The tips are shown first because no search has run yet.
     */
    private void setupAdapters() {
        musicAdapter = new MusicRcAdapter(this, musicList, -2, videoLength);
        musicLayoutManager = new SafeLinearLayoutManager(this);
        // The presenter calls back into this activity through MusicListCallback,
        // MusicReadyListener and MusicErrorListener.
        musicSearcher = new MusicPresenter(this, this, "MUSIC_SELECTION");
        musicRecycler.setHasFixedSize(true);
        musicRecycler.setLayoutManager(musicLayoutManager);
        musicAdapter.setOnMusicItemClickListener(musicItemClickListener);
        musicAdapter.setMediaPlayer(mediaPlayer);
        musicAdapter.setOnSeekBarChangerListener(seekBarListener);
        musicAdapter.setmOnMusicChoosedListener(this);
        musicRecycler.addOnScrollListener(new RecycleLoadMoreListener());
        musicRecycler.setAdapter(musicAdapter);
        ((DefaultItemAnimator) musicRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

        //搜索清单
        loadSearchTips();
        // The tips must already be loaded, since this adapter is given the same searchTips list
        // that refreshSearchTips later refills in place.
        tipAdapter = new SearchTipAdapter(this, searchTips);
        tipRecycler.setHasFixedSize(true);
        tipRecycler.setLayoutManager(new SafeLinearLayoutManager(this));
        tipAdapter.setOnItemClickListener(tipClickListener);
        tipRecycler.setAdapter(tipAdapter);

        //显示搜索清单
        showSearchTips();
    }

    /**
     * Replays the preview window. Each time it fires for the song that is still current with an
     * unchanged offset, it reloads the file, plays from play_offset and reposts itself after
     * videoLength seconds. The preview therefore loops until it is stopped, paused or replaced.
     */
    class PlayStopRunnable implements Runnable {

        private boolean isCancelled = false;

        private ShortVideoMusicModel music;

        PlayStopRunnable(ShortVideoMusicModel music) {
            this.music = music;
        }

        public void setMusic(ShortVideoMusicModel music) {
            this.music = music;
        }

        @Override
        public void run() {
            //当前音乐发生改变，不执行,当前音乐为null,不执行，音乐播放完成事件以后，不执行
            if (isCancelled || music == null || mediaPlayer == null || playOffset == -1)
                return;

            if (currentMusic != null
                    && music.equals(currentMusic)) {
                // Drops out when the song's play_offset no longer matches the playOffset recorded
                // by the last start.
                if (music.equals(currentMusic) && music.play_offset != playOffset)
                    return;
                playOffset = music.play_offset;
                currentMusic = music;
                selectedMusic = music;
                String path;
                if (TextUtils.isEmpty(music.playPath)) {
                    path = resolvePlayPath(music);
                } else {
                    path = music.playPath;
                }

                // reset returns the player to idle so a new data source can be set. prepare is
                // synchronous and blocks until the file is ready.
                mediaPlayer.reset();
                try {
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.prepare();
                    // From offset 0 playback starts at once. Otherwise start waits for
                    // onSeekComplete, so audio begins at the seeked position.
                    if (music.play_offset == 0) {
                        setAdapterPlaying(currentMusic, true);
                        mediaPlayer.start();
                        mHandler.removeCallbacks(stopPlayRunnable);
                        stopPlayRunnable.setMusic(currentMusic);
                        // The only instance is stopPlayRunnable, so posting this continues the
                        // same loop, and removeCallbacks(stopPlayRunnable) can cancel it.
                        mHandler.postDelayed(this, videoLength * 1000);
                    } else {
                        // Offsets are in seconds, while MediaPlayer.seekTo takes milliseconds.
                        mediaPlayer.seekTo(music.play_offset * 1000);
                        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                            @Override
                            public void onSeekComplete(MediaPlayer mp) {
                                setAdapterPlaying(currentMusic, true);
                                mediaPlayer.start();
                                mHandler.removeCallbacks(stopPlayRunnable);
                                stopPlayRunnable.setMusic(currentMusic);
                                mHandler.postDelayed(PlayStopRunnable.this, videoLength * 1000);
                            }
                        });
                    }
                } catch (IOException e) {
                    // A failed reload only logs, and the loop ends because nothing reposts it.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A single shared instance. Its music is swapped with setMusic before each post, and the
     * handler removes it by identity.
     */
    private PlayStopRunnable stopPlayRunnable = new PlayStopRunnable(null);

    /**
     * Stops only when a song is loaded. The clicked song is passed on, so stopPlayback can log a
     * manual stop when that song is the one playing.
     */
    private void stopPreviousPlayback(ShortVideoMusicModel music) {
        if (currentMusic != null) {
            stopPlayback(music);
        }
    }

    /**
     * True when the song has no download record, the record is not FINISH, or its file is gone;
     * null gives false. The lookup key is the temp path built from title, singer and id, so A, B
     * and 7 give the path for A_B_7.
     */
    private boolean needsDownload(ShortVideoMusicModel musicInfo) {
        if (musicInfo != null) {
            String title = musicInfo.title + "_" + musicInfo.singer + "_" + musicInfo.dm_music_id;
            String fileName = VideoPaths.buildTempPath(title);
            DownloadTask downloadTask = DownloadManager.getInstance().getDownloadInfo(fileName);
            return downloadTask == null || downloadTask.getState() != DownloadInfo.FINISH || !new File(fileName).exists();
        }
        return false;
    }

    /**
     * Starts the preview for a song. It clamps the offset so a full window fits, records the song
     * as current and selected, resolves a file, then plays from the offset and arms the replay
     * loop. sendLog is true for presenter-driven starts and false for seeks and resume; it picks
     * the adapter marker mode and whether a play event is tracked.
     */
    private void playMusic(ShortVideoMusicModel music, boolean sendLog) {
        if (music != null && mediaPlayer != null) {
            // With duration 40, offset 30 and a 15 s window, only 10 s remain, so the offset moves
            // back to 25.
            if (music.duration - music.play_offset < videoLength) {
                music.play_offset = music.duration - videoLength;
            }
            // playOffset must be set before the runnable is posted, or the runnable would see -1
            // or a stale value and skip.
            playOffset = music.play_offset;
            currentMusic = music;
            selectedMusic = music;
            String path;
            // A stored playPath is reused. Otherwise resolvePlayPath finds the file and stores the
            // path on the song.
            if (TextUtils.isEmpty(music.playPath)) {
                path = resolvePlayPath(music);
            } else {
                path = music.playPath;
            }

            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                if (music.play_offset == 0) {
                    // A sendLog of true passes replay=false to the adapter, and false passes true.
                    if (sendLog)
                        setAdapterPlaying(currentMusic, false);
                    else
                        setAdapterPlaying(currentMusic, true);
                    mediaPlayer.start();
                    mHandler.removeCallbacks(stopPlayRunnable);
                    stopPlayRunnable.setMusic(currentMusic);
                    // Cancels any earlier loop so only one replay cycle is queued.
                    mHandler.postDelayed(stopPlayRunnable, videoLength * 1000);
                } else {
                    mediaPlayer.seekTo(music.play_offset * 1000);
                    mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            if (sendLog)
                                setAdapterPlaying(currentMusic, false);
                            else
                                setAdapterPlaying(currentMusic, true);
                            mediaPlayer.start();
                            mHandler.removeCallbacks(stopPlayRunnable);
                            stopPlayRunnable.setMusic(currentMusic);
                            mHandler.postDelayed(stopPlayRunnable, videoLength * 1000);
                        }
                    });
                }
            } catch (IOException e) {
                // When the file can't be opened, the user sees a toast, and stopPlayback(null)
                // clears the current song without a stop event.
                e.printStackTrace();
                ToastUtils.show("文件无法播放");
                stopPlayback(null);
            }

            // Sent after the try block whether or not playback started. make_stage is pre from the
            // record page, edit from the edit page, and unset otherwise.
            if (sendLog) {
                TrackFeedMusicSong trackFeedMusicSong = new TrackFeedMusicSong();
                trackFeedMusicSong.act = String.valueOf(1);
                if (!TextUtils.isEmpty(fromPage)) {
                    if (fromPage.equals("MUSIC_PAGE_FROM_RECORD")) {
                        trackFeedMusicSong.make_stage = "pre";
                    } else if (fromPage.equals("MUSIC_PAGE_FROM_EDIT")) {
                        trackFeedMusicSong.make_stage = "edit";
                    }
                }
                Trackers.sendTrackData(trackFeedMusicSong);
            }
        }
    }

    /**
     * Finds a playable file and stores it on the song. Local songs use fileName directly.
     * Downloaded songs prefer the MIX_ temp file, copied once into the cisum folder under the live
     * dir and played from there, and fall back to the plain temp file. Returns an empty string
     * when fileName is empty, neither file exists, or the copy fails.
     */
    private String resolvePlayPath(ShortVideoMusicModel music) {
        String path = "";
        if (!TextUtils.isEmpty(music.fileName)) {
            if (music.isLocal) {
                music.playPath = music.fileName;
                path = music.fileName;
            } else {
                String title = music.title + "_" + music.singer + "_" + music.dm_music_id;
                String filePath = VideoPaths.buildTempPath(title);
                String mixFilePath = VideoPaths.buildTempPath("MIX_" + title);
                File mixFile = new File(mixFilePath);
                if (mixFile.exists()) {
                    // The copy target is dir/title, such as dir/A_B_7. An existing copy is reused
                    // without copying again.
                    String dir = VideoPaths.getLiveDir() + File.separator + "cisum" + File.separator;
                    StoragePaths.makeDirs(dir);
                    File cacheFile = new File(dir, title);
                    if (!cacheFile.exists()) {
                        // Progress 99 and then 100 goes to the adapter's loading indicator around
                        // the copy.
                        onReadyProgress(music, 99);
                        try {
                            cacheFile.createNewFile();
                            boolean check = ImageLoader.copyFile(mixFile, cacheFile);
                            onReadyProgress(music, 100);
                            if (!check) {
                                // A failed copy is deleted, so the next call tries again instead
                                // of playing a broken file.
                                cacheFile.delete();
                                ToastUtils.show("文件无法播放");
                                return path;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    music.playPath = dir + title;
                    // fileName points at the mix source, while playPath points at the copy.
                    music.fileName = mixFilePath;
                    path = dir + title;
                } else {
                    File musicFile = new File(filePath);
                    if (musicFile.exists()) {
                        music.fileName = filePath;
                        music.playPath = music.fileName;
                        path = filePath;
                    }
                }
            }
        }
        return path;
    }

    private void setAdapterPlaying(ShortVideoMusicModel music, boolean replay) {
        if (musicAdapter != null) {
            musicAdapter.markStartPlay(music, replay);
        }
    }

    /**
     * Returns the chosen song to the caller with result code 4 under MUSIC_RESULT_ENTITY, tracks
     * the finish event and closes. The result is set only when the adapter has a song at that
     * position; the event is sent either way, carrying source and song id only when it does.
     */
    @Override
    public void onMusicUse(int position) {
        if (musicAdapter != null) {
            ShortVideoMusicModel model = musicAdapter.getMusicAt(position);
            // 传音乐信息
            if (musicSearcher != null && model != null) {
                Intent intent = new Intent();
                intent.putExtra("MUSIC_RESULT_ENTITY", model);
                this.setResult(4, intent);
            }
            TrackFeedMusicFinish trackFeedMusicFinish = new TrackFeedMusicFinish();
            if (model != null) {
                trackFeedMusicFinish.source = trackSource;
                trackFeedMusicFinish.song_id = String.valueOf(model.dm_music_id);
            }
            if (!TextUtils.isEmpty(fromPage)) {
                if (fromPage.equals("MUSIC_PAGE_FROM_RECORD")) {
                    trackFeedMusicFinish.make_stage = "pre";
                } else if (fromPage.equals("MUSIC_PAGE_FROM_EDIT")) {
                    trackFeedMusicFinish.make_stage = "edit";
                }
            }
            Trackers.sendTrackData(trackFeedMusicFinish);
            ShortMusicSearchActivity.this.finish();
        }
    }

    @Override
    public void onPlaybackStopped() {
    }

    @Override
    public void onPlaybackError(String messsage) {
    }

    /**
     * Clears the adapter marker for the current song and tracks act 2 only when the argument has
     * the same dm_music_id as the current song. It then drops currentMusic and stops and resets
     * the player. Queued replays are not removed here; they exit because currentMusic is now null.
     */
    private void stopPlayback(ShortVideoMusicModel selectedMusic) {
        if (currentMusic != null) {
            refreshMusicItem(currentMusic);
            //如果点击停止的音乐即是当前播放音乐，说明是手动停止播放
            if (selectedMusic != null
                    && selectedMusic.dm_music_id == currentMusic.dm_music_id) {
                TrackFeedMusicSong trackFeedMusicSong = new TrackFeedMusicSong();
                trackFeedMusicSong.act = String.valueOf(2);
                if (!TextUtils.isEmpty(fromPage)) {
                    if (fromPage.equals("MUSIC_PAGE_FROM_RECORD")) {
                        trackFeedMusicSong.make_stage = "pre";
                    } else if (fromPage.equals("MUSIC_PAGE_FROM_EDIT")) {
                        trackFeedMusicSong.make_stage = "edit";
                    }
                }
                Trackers.sendTrackData(trackFeedMusicSong);
            }
        }
        currentMusic = null;
        mediaPlayer.stop();
        mediaPlayer.reset();
    }

    public void refreshMusicItem(ShortVideoMusicModel music) {
        if (music != null && musicAdapter != null) {
            musicAdapter.cancelPlay(music);
        }
    }

    /**
     * While the adapter has a selected song, further taps only show a downloading toast. Otherwise
     * a song that needs a download becomes the adapter's selected item, and its position is stored
     * for onResume. Playback of the previous song stops, and the presenter is told to select the
     * new one.
     */
    private MusicRcAdapter.OnMusicItemClickListener musicItemClickListener = new MusicRcAdapter.OnMusicItemClickListener() {
        @Override
        public void onItemClick(View v, int position, ShortVideoMusicModel music) {
            if (musicAdapter != null && musicAdapter.hasSelectedMusic()) {
                Toast.makeText(ShortMusicSearchActivity.this, "正在下载", Toast.LENGTH_SHORT).show();
            } else {
                if (needsDownload(music)) {
                    musicAdapter.setSelectedPosition(position);
                }
                music.itemPosition = position;
                stopPreviousPlayback(music);
                musicSearcher.setSelectedPosition(position);
                musicSearcher.removeMusic(music);
                musicSearcher.selectMusic(music);
            }
        }
    };

    /**
     * setText fires onTextChanged, which already schedules the search, so the explicit
     * scheduleSearch call finds searchPending set and does nothing.
     */
    SearchTipAdapter.OnTipClickListener tipClickListener = new SearchTipAdapter.OnTipClickListener() {
        @Override
        public void onTipClick(String tip, boolean isClearTip) {
            if (isClearTip) {
                //执行清除操作
                showClearConfirmDialog();
            } else {
                //点击搜索清单
                searchKeyword = tip;
                searchEdit.setText(tip);
                scheduleSearch();
            }
        }
    };

    /**
     * Records the last visible row on each scroll and the latest scroll state of the result list.
     */
    public class RecycleLoadMoreListener extends RecyclerView.OnScrollListener {

        private int lastVisiblePosition;

        private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            scrollState = newState;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int childCount = layoutManager.getChildCount();
            int itemCount = layoutManager.getItemCount();
            if (childCount <= 0 || scrollState != RecyclerView.SCROLL_STATE_IDLE || lastVisiblePosition < itemCount - 1) {
                return;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
    }

    /**
     * Clicks go through RoomVisitorAspect.aroundOnClick with a closure holding this activity, the
     * view and a join point built from clickStaticPart. onClickAdvice holds the actual handling.
     */
    @Override
    public void onClick(View v) {
        RoomVisitorAspect.aspectOf().aroundOnClick(new ShortMusicSearchClickClosure(new Object[]{this, v, Factory.makeJP(clickStaticPart, this, this, v)}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Clear empties the box, hides itself and stops any playing preview without tracking. Cancel
     * hides the keyboard and closes without setting a result.
     */
    static final void onClickAdvice(ShortMusicSearchActivity host, View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            case R.id.btn_del:
                // Setting empty text also fires onTextChanged, which switches back to the tip
                // list.
                host.searchEdit.setText("");
                v.setVisibility(View.GONE);
                if (host.currentMusic != null) {
                    host.stopPlayback(null);
                }
                break;
            case R.id.btn_cancel:
                host.hideSoftInput(host);
                host.finish();
                break;
        }
    }

    /**
     * Plays a song reported ready unless it equals selectedMusic. In that case selectedMusic is
     * cleared, so a later ready report for the same song plays it.
     */
    @Override
    public void onReady(ShortVideoMusicModel music, String netMsg) {
        if (music != null) {
            if (selectedMusic == null) {
                playMusic(music, true);
            } else if (!selectedMusic.equals(music)) {
                playMusic(music, true);
            } else if (selectedMusic.equals(music)) {
                selectedMusic = null; //点击和播放音乐为同一首时，重置当前音乐
            }
        }
    }

    @Override
    public void onReadyProgress(ShortVideoMusicModel music, float progress) {
        if (musicAdapter != null) {
            musicAdapter.updateLoadingProgress(music, progress);
        }
    }

    @Override
    public void onMusicListLoaded(List<ShortVideoMusicModel> musicList) {
        // Results replace the list instead of being appended, and songs already on disk are tagged
        // before the redraw. Clearing searchPending lets the next keystroke schedule a new search.
        searchPending = false;
        if (musicAdapter != null && musicList != null && this.musicList != null) {
            this.musicList.clear();
            this.musicList.addAll(musicList);
            markDownloadedMusic(musicList);
            musicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 标记已经下载的音乐
     */
    public void markDownloadedMusic(List<ShortVideoMusicModel> musicList) {
        // Compares every song with every download record, so cost grows with songs times records.
        // Only FINISH records whose file still exists count. A mix match sets fileName only and
        // leaves playPath for resolvePlayPath; a plain match sets both. Later records overwrite
        // earlier matches.
        List<DownloadInfo> list = DownloadDBManager.INSTANCE.getAll();
        if (list != null && musicList != null && musicList.size() > 0) {
            for (ShortVideoMusicModel musicModel : musicList) {
                String title = musicModel.title + "_" + musicModel.singer + "_" + musicModel.dm_music_id;
                String filePath = VideoPaths.buildTempPath(title);
                String mixFilePath = VideoPaths.buildTempPath("MIX_" + title);
                for (DownloadInfo info : list) {
                    if (mixFilePath.equals(info.getFileName()) && info.getState() == DownloadInfo.FINISH) {
                        File finalFile = new File(mixFilePath);
                        if (finalFile.exists()) {
                            musicModel.fileName = mixFilePath;
                        }
                    } else if (filePath.equals(info.getFileName()) && info.getState() == DownloadInfo.FINISH) {
                        File sourceFile = new File(filePath);
                        if (sourceFile.exists()) {
                            musicModel.fileName = filePath;
                            musicModel.playPath = sourceFile.getAbsolutePath();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onMusicSelected(int position, ShortVideoMusicModel music) {
        // Only the position is passed on to the adapter.
        musicAdapter.setPlayingPosition(position);
    }

    @Override
    public void onMusicChanged(int position, ShortVideoMusicModel music) {

    }

    private final Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            performSearch();
        }
    };

    public void scheduleSearch() {
        // The first keystroke queues a search 500 ms later, and later ones are absorbed. Because
        // performSearch reads searchKeyword when it fires, the newest text is searched.
        if (!searchPending) {
            searchPending = true;
            // This clears only a queued search, so a queued stopPlayRunnable keeps the preview
            // window running.
            mHandler.removeCallbacks(searchRunnable);
            mHandler.postDelayed(searchRunnable, 500);
        }
    }

    /**
     * 显示搜索结果
     */
    private void showSearchResults() {
        tipRecycler.setVisibility(View.GONE);
        musicRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * 显示搜索清单
     */
    private void showSearchTips() {
        musicRecycler.setVisibility(View.GONE);
        tipRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * Searches from page 0, switches to the result list and records the keyword as a tip. With no
     * keyword it only clears searchPending, so typing can schedule again.
     */
    public void performSearch() {
        if (musicSearcher != null && !TextUtils.isEmpty(searchKeyword)) {
            musicSearcher.searchMusic(searchKeyword, 0);
            showSearchResults();
            saveSearchTip(searchKeyword);
            refreshSearchTips();
        } else {
            searchPending = false;
        }
    }

    /**
     * 加载搜索清单
     */
    private void loadSearchTips() {
        // Reads the ten slots from 9 down to 0 and skips empty ones, refilling the same list the
        // tip adapter shows.
        if (searchTips != null) {
            searchTips.clear();
            SharedPreferences share = getSharedPreferences(
                    "short_music_shared", Context.MODE_PRIVATE);
            for (int i = 9; i >= 0; i--) {
                String tip = share.getString("music_search_tip_" + i, "");
                if (!TextUtils.isEmpty(tip)) {
                    searchTips.add(tip);
                }
            }
        }
    }

    /**
     * 保存搜索清单
     */
    private void saveSearchTip(String tip) {
        // The slots form a ring of ten. The stored index advances before writing, so index 9 gives
        // slot 0, and the eleventh save overwrites an old slot. The same keyword saved twice fills
        // two slots.
        SharedPreferences share = getSharedPreferences(
                "short_music_shared", Context.MODE_PRIVATE);
        int currentIndex = share.getInt("search_tip_current_index", 0);
        int newIndex = (currentIndex + 1) % 10;
        SharedPreferences.Editor editor = share.edit();
        editor.putString("music_search_tip_" + newIndex, tip);
        editor.putInt("search_tip_current_index", newIndex);
        editor.commit();
    }

    /**
     * 执行清除操作
     */
    private void clearSearchTips() {
        // Removes all ten slots; the ring index is left as it is.
        SharedPreferences share = getSharedPreferences(
                "short_music_shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        for (int i = 0; i < 10; i++) {
            editor.remove("music_search_tip_" + i);
        }
        editor.commit();
    }

    /**
     * 刷新搜索清单
     */
    private void refreshSearchTips() {
        loadSearchTips();
        if (searchTips == null) {
            searchTips = new ArrayList<String>();
        }
        if (tipAdapter != null) {
            tipAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示清除信息提示框
     */
    private void showClearConfirmDialog() {
        // The right button clears and reloads the tips, while the left one only dismisses.
        TipDialogs.showTwoButtonDialog(this, getResources().getString(R.string.search_clear_confirm),
                getResources().getString(R.string.inke_cancle), getResources().getString(R.string.inke_complete),
                new InkeDialogTwoButton.ButtonListener() {

                    @Override
                    public void onRightBtnClicked(InkeDialogTwoButton dialog) {
                        clearSearchTips();
                        refreshSearchTips();
                        dialog.dismiss();
                    }

                    @Override
                    public void onLeftBtnClicked(InkeDialogTwoButton dialog) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the box itself rather than s and trims it, so spaces alone count as empty and
        // bring the tips back.
        searchKeyword = searchEdit.getText().toString().trim();
        if (searchKeyword == null || TextUtils.isEmpty(searchKeyword)) {
            showSearchTips();
        } else {
            scheduleSearch();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Uses the untrimmed text, so spaces alone still show the clear button.
        if (StringUtils.isEmpty((CharSequence) s.toString())) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // This matches the IME option set on searchEdit in initViews.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // 隐藏软键盘
            hideSoftInput(this);
            // 搜索
            scheduleSearch();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Hardware Enter does the same as the IME search action, and both still go through the 500
        // ms delay.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // 隐藏软键盘
            hideSoftInput(this);
            scheduleSearch();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Every queued handler message is cleared before the player is released. Setting the
        // player to null makes any later PlayStopRunnable run return on its null check.
        super.onDestroy();
        if (searchEdit != null) {
            searchEdit.removeTextChangedListener(this);
        }
        ServiceCenter.get(DmService.class).openChat(this);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        //释放资源
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // 取消订阅
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }

    @Override
    protected void onPause() {
        // Stops the audio and the replay loop, and moves currentMusic into pausedMusic so onResume
        // can restart it. Nothing is kept when no song is current.
        super.onPause();

        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.reset();
        }

        if (this.mHandler != null) {
            this.mHandler.removeCallbacks(stopPlayRunnable);
        }

        if (musicAdapter != null) {
            if (currentMusic != null) {
                musicAdapter.cancelPlay(currentMusic);
                pausedMusic = currentMusic;
                currentMusic = null;
            }
        }
    }

    @Override
    protected void onResume() {
        // Restarts the paused song from its stored offset without a play event and restores its
        // row as playing.
        super.onResume();
        if (pausedMusic != null && musicAdapter != null && mediaPlayer != null) {
            playMusic(pausedMusic, false);
            musicAdapter.setPlayingPosition(pausedMusic.itemPosition);
            pausedMusic = null;
        }
    }

    static {
        // Runs before the clickStaticPart declaration below. That declaration has no initializer,
        // so the join point built here is kept.
        initTrackPoints();
        tag = "ShortMusicSearchActivity";
    }

    private static JoinPoint.StaticPart clickStaticPart;

    /**
     * Builds the static join point describing onClick, used by the aspect call in onClick.
     */
    private static void initTrackPoints() {
        Factory factory = new Factory("ShortMusicSearchActivity.java", ShortMusicSearchActivity.class);
        clickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.shortvideo.ui.activity.ShortMusicSearchActivity", "android.view.View", "v", "", "void"), 677);
    }
}
