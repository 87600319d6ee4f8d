/*
 * Bottom-sheet playlist player for an audio room. It lists saved songs, plays, pauses and skips
 * them through ClubManagerInstance, and drives a music-gain slider. Playback state lives in the
 * PlaylistManager singleton so a reopened dialog can restore it: the current song and index, the
 * playing and paused flags, the start time, the play mode and the first-play flag. show() asks
 * SongPlaylistPresenter to load songs, and it calls back showSongs or showEmpty; the skip and
 * scroll methods read songList and adapter, which only showSongs sets. Listeners on
 * MessageDispatcher and EventBus, added in show and removed in unregisterListeners, react to song
 * messages, message 3010 and MuteEvent.
 */
package com.quavatro.cyvozo.business.audio.playlist.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.base.utils.preference.EventCenter;
import com.quavatro.cyvozo.business.audio.AudioReporter;
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance;
import com.quavatro.cyvozo.business.audio.playlist.data.PlayStateEvent;
import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistManager;
import com.quavatro.cyvozo.business.audio.playlist.data.SongModel;
import com.quavatro.cyvozo.business.audio.playlist.presenter.PlaylistSongView;
import com.quavatro.cyvozo.business.audio.playlist.presenter.SongPlaylistPresenter;
import com.quavatro.cyvozo.business.audio.playlist.event.MuteEvent;
import com.quavatro.cyvozo.business.audio.playlist.controller.PlaylistController;
import com.quavatro.cyvozo.business.room.acco.AccoFileUtils;
import com.quavatro.cyvozo.business.room.acco.model.manager.AccoLocalManager;
import com.quavatro.cyvozo.business.room.acco.model.manager.AudioGainConfig;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.common.widget.dialog.CustomBottomSheetDialog;
import com.quavatro.cyvozo.entity.acco.AccoModel;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.seven.FileCipher;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import rx.functions.Action1;

public class AudioRoomPlaylistDialog extends CustomBottomSheetDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, PlaylistSongView, AudioRoomPlaylistAdapter.PlaylistItemListener {
    private RecyclerView playlistView;
    private SeekBar volumeSeekBar;
    private ImageView addButton;
    private ImageView preButton;
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView playModeButton; //播放模式
    private TextView emptyAddButton; //添加歌单按钮
    private TextView addTipText; //添加歌单提示文字
    private LinearLayout operContainer; //底部操作按钮容器
    private Context context;
    /**
     * Read back from PlaylistManager in showSongs; currentIndex indexes into it, and scrollToSong
     * rewrites the isPlaying flag of its items.
     */
    private ArrayList<SongModel> songList;
    private AudioRoomPlaylistAdapter adapter;
    private SongModel currentSong; //当前播放歌曲信息
    private int currentIndex; //当前播放歌曲下标
    /**
     * Gain config shared with PlaylistManager as its eq manager; holds the music gain, which the
     * slider keeps in the range 0 to 100.
     */
    private AudioGainConfig volumeHolder;
    /**
     * Last slider value, written both while dragging and on release.
     */
    private int pendingVolume;
    private SongPlaylistPresenter presenter;
    /**
     * 0 means list cycle, 1 single repeat and 2 random; it is loaded from PlaylistManager in show
     * and advanced by switchPlayMode.
     */
    private int playMode = 0;


    /**
     * initViews and initVolume run before the context field is set; neither reads that field
     * (initViews uses getContext()).
     */
    public AudioRoomPlaylistDialog(Context context) {
        super(context, R.style.Room_User_BottomShowDialog);

        setContentView(R.layout.audio_room_playlist);
        getWindow().setDimAmount(0f);
        initViews();
        initVolume();
        this.context = context;
        presenter = new SongPlaylistPresenter(this);
    }

    /**
     * Reuses the gain config kept by PlaylistManager, creating and storing one on first use. It
     * then loads the last saved gain, default 50, so the slider reopens where it was left.
     */
    public void initVolume() {
        this.volumeHolder = PlaylistManager.getInstance().getEqManager();
        if (volumeHolder == null) {
            volumeHolder = new AudioGainConfig();
            PlaylistManager.getInstance().setEqManager(volumeHolder);
        }

        EventCenter.EventChannel lastVolume = EventCenter.getIntChannel("PREFER_AUDIO_PLAYLIST_VOLUME", 50);
        this.volumeHolder.setMusicGain(lastVolume.get());
        this.volumeSeekBar.setMax(100);
        // setProgress here is not from the user, so onProgressChanged does not push this value to
        // the player.
        this.volumeSeekBar.setProgress(this.volumeHolder.getMusicGain());
    }

    /**
     * Any mode other than 0, 1 or 2 leaves the icon as it was.
     */
    private void updatePlayModeIcon() {
        switch (playMode) {
            case 0://列表循环
                playModeButton.setImageResource(R.drawable.playlist_list_cycle);
                break;
            case 1://单曲循环
                playModeButton.setImageResource(R.drawable.playlist_single_cycle);
                break;
            case 2://随机播放
                playModeButton.setImageResource(R.drawable.playlist_random);
                break;
            default:
                break;
        }

    }

    /**
     * The five buttons and the empty-state add text all share onClick as their listener.
     */
    protected void initViews() {
        playlistView = (RecyclerView) this.findViewById(R.id.playlist);
        playlistView.setHasFixedSize(true);
        SafeLinearLayoutManager linearLayoutManager = new SafeLinearLayoutManager(this.getContext());
        playlistView.setLayoutManager(linearLayoutManager);
        volumeSeekBar = (SeekBar) this.findViewById(R.id.playlist_seekbar);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        operContainer = (LinearLayout) this.findViewById(R.id.playlist_oper_container);
        addButton = (ImageView) this.findViewById(R.id.playlist_add);
        addButton.setOnClickListener(this);
        preButton = (ImageView) this.findViewById(R.id.playlist_pre);
        preButton.setOnClickListener(this);
        playButton = (ImageView) this.findViewById(R.id.playlist_play);
        playButton.setOnClickListener(this);
        nextButton = (ImageView) this.findViewById(R.id.playlist_next);
        nextButton.setOnClickListener(this);
        playModeButton = (ImageView) this.findViewById(R.id.playlist_play_mode);
        playModeButton.setOnClickListener(this);
        emptyAddButton = (TextView) this.findViewById(R.id.playlist_add_btn);
        emptyAddButton.setOnClickListener(this);
        addTipText = (TextView) this.findViewById(R.id.playlist_add_tip);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Saves the gain to preferences once, when the drag ends; onProgressChanged has already
     * applied it live.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        pendingVolume = seekBar.getProgress();
        volumeHolder.setMusicGain(pendingVolume);

        EventCenter.EventChannel musicGainStore = EventCenter.getIntChannel("PREFER_AUDIO_PLAYLIST_VOLUME", 50);
        musicGainStore.set(pendingVolume);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags change the player gain, so restoring the slider in initVolume does not.
        if (fromUser) {
            pendingVolume = progress;
            volumeHolder.setMusicGain(pendingVolume);
            ClubManagerInstance.getInstance().setVoiceGain(volumeHolder.getMusicGain());
        }
    }

    /**
     * Each call builds a new adapter, then restores the current song against the new list.
     */
    @Override
    public void showSongs(ArrayList<SongModel> result) {
        emptyAddButton.setVisibility(View.GONE);
        addTipText.setVisibility(View.GONE);
        playlistView.setVisibility(View.VISIBLE);
        operContainer.setVisibility(View.VISIBLE);
        // songList must be set before restoreCurrentSong, which reads it.
        PlaylistManager.getInstance().setSongList(result);
        songList = PlaylistManager.getInstance().getSongList();
        adapter = new AudioRoomPlaylistAdapter(context, this);
        adapter.setItems(result);
        playlistView.setAdapter(adapter);
        restoreCurrentSong();
    }

    /**
     * 恢复当前播放歌曲
     */
    private void restoreCurrentSong() {
        // With no saved song, the first entry becomes current at index 0; if the list is empty,
        // currentSong is left as it was. Otherwise scrollToSong finds the saved song, marks it
        // playing and returns its index. Example: saved song at index 3 of 5 gives currentIndex 3;
        // a song missing from the list gives 0.
        if (PlaylistManager.getInstance().getCurrentSong() == null) {//首次播放
            if (!CollectionUtils.isEmpty(songList)) {
                currentSong = songList.get(0); //设置当前播放的歌曲信息
            }
            currentIndex = 0;
        } else {//恢复上一首播放状态
            currentSong = PlaylistManager.getInstance().getCurrentSong(); //设置当前播放的歌曲信息
            int position = scrollToSong(currentSong);
            currentIndex = position;
            PlaylistManager.getInstance().setCurrentPos(currentIndex);
        }
        updatePlayButton();
    }

    @Override
    public void showEmpty() {
        // INVISIBLE rather than GONE keeps the list and button area in the layout behind the
        // empty-state views.
        playlistView.setVisibility(View.INVISIBLE);
        operContainer.setVisibility(View.INVISIBLE);
        emptyAddButton.setVisibility(View.VISIBLE);
        addTipText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playlist_add_btn:
            case R.id.playlist_add:
                // Both add controls open the add-music page; the report flag is true only for the
                // top add button.
                DMGT.openAddMusic(context);
                AudioReporter.reportAddClick(v.getId() == R.id.playlist_add);
                break;
            case R.id.playlist_play:
                // Toggles playback: pause if playing, otherwise resume or start currentSong, first
                // choosing one through restoreCurrentSong if none is set.
                if (PlaylistManager.getInstance().isPlaying()) {//播放中
                    pausePlayback();
                    AudioReporter.reportPause(currentSong);
                    // Rebinds rows so the list reflects the paused state.
                    adapter.notifyDataSetChanged();
                } else {//暂停状态/未开始播放
                    if (currentSong == null) {//未开始播放
                        restoreCurrentSong();
                    }
                    playSong(currentSong);
                    scrollToSong(currentSong);//恢复滚动位置
                }
                break;
            case R.id.playlist_pre:
                // In random mode, previous and next both pick a random song.
                if (playMode == 2) {
                    playRandom();
                } else {
                    playPrevious();
                }
                break;
            case R.id.playlist_next:
                if (playMode == 2) {
                    playRandom();
                } else {
                    playNext();
                }
                break;
            case R.id.playlist_play_mode:
                // Passes the current mode; switchPlayMode moves on to the next one.
                switchPlayMode(playMode);
                break;
            default:
                break;
        }
    }

    /**
     * 刷新歌单列表
     */
    private void refreshPresenter() {
        if (presenter != null) {
            presenter.loadSongs();
        }
    }

    /**
     * Reloads songs, restores the saved play mode and its icon, records the room id and registers
     * listeners, then calls PlaylistController's unregister.
     */
    @Override
    public void show() {
        super.show();
        presenter.loadSongs();
        playMode = PlaylistManager.getInstance().getPlayMode();
        updatePlayModeIcon();
        PlaylistManager.getInstance().setLiveId(RoomManager.ins().roomId);
        registerListeners();
        PlaylistController.getInstance().unregister();
    }

    /**
     * Only dismisses; listeners stay registered until unregisterListeners is called.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * The isRegistered check lets show run again without a second EventBus registration.
     */
    private void registerListeners() {
        MessageDispatcher.getInstance().addListener(3009, songAddListener);
        MessageDispatcher.getInstance().addListener(3008, songAddListener);
        MessageDispatcher.getInstance().addListener(3097, songAddListener);
        MessageDispatcher.getInstance().addListener(3010, playEndListener);
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Removes the same ids and listener objects that registerListeners added.
     */
    public void unregisterListeners() {
        MessageDispatcher.getInstance().removeListener(3009, songAddListener);
        MessageDispatcher.getInstance().removeListener(3008, songAddListener);
        MessageDispatcher.getInstance().removeListener(3097, songAddListener);
        MessageDispatcher.getInstance().removeListener(3010, playEndListener);
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Listens for ids 3009, 3008 and 3097. Only 3009 carries an AccoModel to convert and save, and
     * every id ends with a list reload.
     */
    private MessageListener songAddListener = new MessageListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, final Object dataobj) {
            switch (what) {
                case 3009://添加云端歌曲
                    // Builds a source 1 song from the model's track; a missing singer gives an
                    // empty author and missing audio gives duration 0.
                    AccoModel accModel = (AccoModel) dataobj;
                    final SongModel netSong = new SongModel();
                    netSong.id = String.valueOf(accModel.track.id);
                    netSong.name = accModel.track.name;
                    netSong.author = accModel.track.singer != null ? accModel.track.singer.name : "";
                    netSong.filePath = AccoFileUtils.getPlayFilePath(accModel);
                    netSong.duration = accModel.track.audio != null ? accModel.track.audio.length : 0;
                    netSong.source = 1;
                    netSong.createTime = accModel.createTime;
                    // When saveSong emits an Integer, the callback toasts, reloads the list and
                    // reports the added song.
                    PlaylistManager.getInstance().saveSong(netSong).doOnNext(new Action1() {
                        @Override
                        public void call(Object o) {
                            onInsertRecordResult((Integer) o);
                        }

                        private void onInsertRecordResult(Integer newId) {
                            ToastUtil.show("已添加至歌单");
                            refreshPresenter();
                            AudioReporter.reportAddSong(netSong, RoomManager.ins().roomId, "radio");
                        }
                    }).subscribe(new DefaultSubscriber("PlaylistDataManager.getInstance().insertRecord()"));

                    break;
            }

            // For 3008 and 3097 this reload is the only action.
            refreshPresenter();
        }
    };
    /**
     * On message 3010 the next song is chosen by play mode: the next in the list, the same song
     * again, or a random one.
     */
    private MessageListener playEndListener = new MessageListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            switch (playMode) {
                case 0://列表循环
                    playNext();
                    break;
                case 1://单曲循环
                    playSong(currentSong);
                    break;
                case 2://随机播放
                    playRandom();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Cycles the mode 0 to 1 to 2 to 0, saves it in PlaylistManager, updates the icon and toasts
     * the new mode's name. Example: mode 2 becomes 0, list cycle.
     */
    private void switchPlayMode(int mode) {
        switch (mode) {
            case 0:
                playMode = 1;
                PlaylistManager.getInstance().setPlayMode(playMode);
                playModeButton.setImageResource(R.drawable.playlist_single_cycle);
                ToastUtil.show(context.getResources().getString(R.string.audio_playlist_single_cycle));
                break;
            case 1:
                playMode = 2;
                PlaylistManager.getInstance().setPlayMode(playMode);
                playModeButton.setImageResource(R.drawable.playlist_random);
                ToastUtil.show(context.getResources().getString(R.string.audio_playlist_random));
                break;
            case 2:
                playMode = 0;
                PlaylistManager.getInstance().setPlayMode(playMode);
                playModeButton.setImageResource(R.drawable.playlist_list_cycle);
                ToastUtil.show(context.getResources().getString(R.string.audio_playlist_list_cycle));
                break;
            default:
                break;
        }
    }

    /**
     * Tapping the song that is playing pauses it. Any other tap, including a paused current song,
     * makes pos current and plays it.
     */
    @Override
    public void onSongSelected(SongModel songModel, int pos) {
        if (songModel != null) {
            // Both the row's flag and the manager's playing flag must be true to count as a repeat
            // tap.
            if (songModel.isPlaying && PlaylistManager.getInstance().isPlaying()) { //重复点击播放处于播放的
                pausePlayback();

            } else {
                currentIndex = pos;
                PlaylistManager.getInstance().setCurrentPos(currentIndex);
                playSong(songModel);
            }
        }
    }

    /**
     * Deleting the current song stops playback, clears it and resets PlaylistManager; every
     * deletion then reloads the list.
     */
    @Override
    public void onSongDeleted(SongModel songModel) {
        if (songModel != null) {
            if (songModel.equals(currentSong)) {
                stopPlayback();
                currentSong = null;
                PlaylistManager.getInstance().reset();
            }
        }

        if (presenter != null) {//触发列表刷新
            presenter.loadSongs();
        }
    }


    /**
     * If a song is already playing, its elapsed whole seconds are reported before the start time
     * is reset. Source 1 songs go through playAccoSong and others play their filePath. currentSong
     * is replaced only after the play call, so the equals checks compare against the previous
     * song.
     */
    private void playSong(SongModel songModel) {
        //统计播放时长
        if (PlaylistManager.getInstance().isPlaying()) {
            long startPlayTimeStamp = PlaylistManager.getInstance().getPlayStartTime();
            // Integer division drops the remainder: a start 95,400 ms ago reports 95 seconds.
            int durationOfSecond = (int) ((System.currentTimeMillis() - startPlayTimeStamp) / 1000L);
            AudioReporter.reportPlayDuration(currentSong, RoomManager.ins().roomId, "radio", durationOfSecond);
        }

        PlaylistManager.getInstance().setPlayStartTime(System.currentTimeMillis());

        playButton.setImageResource(R.drawable.playlist_pause);
        if (songModel.source == 1) {
            playAccoSong(songModel);
        } else {
            playAudio(songModel.filePath, currentSong.equals(songModel));
        }
        // The manager keeps the song so restoreCurrentSong can find it when the dialog reopens.
        currentSong = songModel;
        PlaylistManager.getInstance().setCurrentSong(currentSong);
        //上报播放状态
        EventBus.getDefault().post(new PlayStateEvent(true));
    }


    /**
     * Same song and not paused: resumeAudio then playAudio from the start of the path. Same song
     * and paused: playVoice. A different song: resumeAudio then playAudio.
     */
    private void playAudio(String audioPath,boolean isCurrentSong) {
        if (isCurrentSong) {
            if (!PlaylistManager.getInstance().isPaused()) {//非暂停状态
                ClubManagerInstance.getInstance().resumeAudio();
                ClubManagerInstance.getInstance().playAudio(audioPath);//实际播放操作
            } else {//恢复播放
                ClubManagerInstance.getInstance().playVoice(audioPath);//恢复音频播放
            }
        } else {//选择了其他歌曲
            ClubManagerInstance.getInstance().resumeAudio();
            ClubManagerInstance.getInstance().playAudio(audioPath);//实际播放操作
        }

        // Saved gain is pushed to the player only while the manager's first-play flag is set;
        // after that, only slider drags change it.
        if (PlaylistManager.getInstance().isFirstPlay()) {
            ClubManagerInstance.getInstance().setVoiceGain(volumeHolder.getMusicGain());//恢复上一次音量大小
            PlaylistManager.getInstance().setFirstPlay(false);
        }
        // Sets playing and clears paused, so the next toggle or tap takes the pause branch.
        PlaylistManager.getInstance().setPlaying(true);
        PlaylistManager.getInstance().setPaused(false);
    }

    /**
     * 暂停当前音频播放
     */
    private void pausePlayback() {
        // Flags are set before pausing the player. The start time is kept, so the reported
        // duration counts from the last playSong.
        PlaylistManager.getInstance().setPlaying(false);
        PlaylistManager.getInstance().setPaused(true);
        playButton.setImageResource(R.drawable.playlist_play);
        ClubManagerInstance.getInstance().pauseAudio();
        int durationOfSecond = (int) ((System.currentTimeMillis() - PlaylistManager.getInstance().getPlayStartTime()) / 1000L);
        AudioReporter.reportPlayDuration(currentSong, RoomManager.ins().roomId, "radio", durationOfSecond);
        //上报播放状态
        EventBus.getDefault().post(new PlayStateEvent(false));
    }

    /**
     * 停止当前音频播放
     */
    private void stopPlayback() {
        // The playing flag is read before it is cleared, so duration is reported only if a song
        // was playing. Clearing both flags makes the next playAudio on the same song take the
        // not-paused branch.
        boolean wasPlaying = PlaylistManager.getInstance().isPlaying();
        PlaylistManager.getInstance().setPlaying(false);
        PlaylistManager.getInstance().setPaused(false);
        playButton.setImageResource(R.drawable.playlist_play);
        ClubManagerInstance.getInstance().resumeAudio();
        if (wasPlaying) {
            int durationOfSecond = (int) ((System.currentTimeMillis() - PlaylistManager.getInstance().getPlayStartTime()) / 1000L);
            AudioReporter.reportPlayDuration(currentSong, RoomManager.ins().roomId, "radio", durationOfSecond);
        }
    }


    /**
     * Wraps backwards; an index out of range also goes to the last song. Example: with 4 songs,
     * index 0 goes to 3.
     */
    private void playPrevious() {
        int prePos = currentIndex - 1;
        if (prePos < 0 || prePos >= songList.size()) {
            prePos = songList.size() - 1;
        }

        SongModel song = songList.get(prePos);
        playSong(song);
        scrollToSong(song);
        // currentIndex is set after playSong, which does not read it.
        currentIndex = prePos;
        PlaylistManager.getInstance().setCurrentPos(currentIndex);
    }


    /**
     * Wraps forward. Example: with 4 songs, index 3 goes to 0.
     */
    private void playNext() {
        int nextPos = currentIndex + 1;
        if (nextPos >= songList.size()) {
            nextPos = 0;
        }

        SongModel song = songList.get(nextPos);
        playSong(song);
        scrollToSong(song);
        currentIndex = nextPos;
        PlaylistManager.getInstance().setCurrentPos(currentIndex);
    }

    /**
     * Sets isPlaying only on entries equal to song and clears the rest. It then refreshes the
     * adapter, scrolls, and returns the last matching index, or 0 when none match. It needs
     * adapter and songList from showSongs.
     */
    private int scrollToSong(SongModel song) {
        int size = songList.size();
        int position = 0;
        for (int i = 0; i < size; ++i) {
            SongModel model = songList.get(i);
            if (song.equals(model)) {
                model.isPlaying = true;
                position = i;
            } else {
                model.isPlaying = false;
            }
        }
        adapter.setItems(songList);
        adapter.notifyDataSetChanged();
        playlistView.scrollToPosition(position);
        return position;
    }

    private void updatePlayButton() {
        if (PlaylistManager.getInstance().isPlaying()) {
            playButton.setImageResource(R.drawable.playlist_pause);
        } else {
            playButton.setImageResource(R.drawable.playlist_play);
        }
    }

    /**
     * Returns a uniform index in the range from 0 up to size; size must be positive.
     */
    private int randomIndex() {
        int count = songList.size();
        Random rand = new Random();

        return rand.nextInt(count);
    }

    /**
     * Avoids replaying the current index by stepping one further and wrapping. Example: with 5
     * songs, current index 4 and a draw of 4, pos becomes 5 and then 0. With one song, index 0
     * plays again.
     */
    private void playRandom() {
        int pos = randomIndex();
        if (pos == currentIndex) {
            pos ++;
        }
        if (pos >= songList.size()) {
            pos = 0;
        }
        SongModel model = songList.get(pos);
        playSong(model);
        scrollToSong(model);
        currentIndex = pos;
        PlaylistManager.getInstance().setCurrentPos(currentIndex);
        playlistView.scrollToPosition(pos);
    }

    /**
     * Looks up the downloaded accompaniment whose track id matches song.id; the last match wins.
     * It plays only a valid model whose audio is downloaded, toasting when the audio is missing;
     * every other failure plays nothing.
     */
    private void playAccoSong(SongModel songModel) {
        AccoModel acco = null;
        ArrayList<AccoModel> accoModels = AccoLocalManager.getInstance().getDownloadedAccos();
        for (AccoModel model : accoModels) {
            if (model != null && model.track != null) {
                String accoId = String.valueOf(model.track.id);
                if (songModel.id.equals(accoId)) {
                    acco = model;
                }
            }
        }

        if (acco != null && AccoFileUtils.isValidModel(acco)) {
            boolean isAccoHasAudioData = AccoFileUtils.isAudioDownloaded(acco);
            if (!isAccoHasAudioData) {
                ToastUtil.show("音乐文件不存在");
            } else {
                String audioPath = AccoFileUtils.getAudioFilePath(acco);
                if (!TextUtils.isEmpty(audioPath)) {//文件已下载
                    // When hasNewUrl is true, the downloaded file is converted by FileCipher to
                    // the play path before playing, and an existing converted file is reused.
                    if (AccoFileUtils.hasNewUrl(acco)) {//需要解码
                        //如果解码文件之前存在直接使用
                        String decodeAudioPath = AccoFileUtils.getPlayFilePath(acco);
                        if (!TextUtils.isEmpty(decodeAudioPath)) {
                            File decodeFile = new File(decodeAudioPath);
                            if (decodeFile.exists()) {//解码文件已存在
                                playAudio(decodeAudioPath, currentSong.equals(songModel));
                            } else {//解码并播放
                                // If conversion returns false, nothing plays.
                                boolean decodeSuccess = FileCipher.getInstance().convertFile(audioPath, decodeAudioPath);
                                if (decodeSuccess) {
                                    try {
                                        playAudio(decodeAudioPath, currentSong.equals(songModel));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } catch (AssertionError e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }
                    } else {//不需要解码直接播放
                        // Exceptions and AssertionErrors from playAudio are printed, not passed on
                        // to playSong.
                        try {
                            playAudio(audioPath, currentSong.equals(songModel));
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (AssertionError e) {
                            e.printStackTrace();
                        }

                    }

                }
            }
        }
    }


    /**
     * EventBus calls this on the main thread. Null or unmuted events are ignored. With hideView
     * set on a showing dialog it only dismisses and does not call stopPlayback; otherwise it stops
     * playback and clears the playing mark.
     */
    public void onEventMainThread(MuteEvent muteEvent) {
        if (muteEvent == null || !muteEvent.mute) {
            return;
        }

        if (muteEvent.hideView && this.isShowing()) {
            this.dismiss();
        } else {//停止播放
            stopPlayback();
            if (currentSong != null) {
                currentSong.isPlaying = false;
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
