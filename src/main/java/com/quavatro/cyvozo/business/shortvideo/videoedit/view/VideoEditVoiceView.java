/*
 * Sound panel of the edit screen. bindMusic stores the controller, restores both sliders from the
 * positions remembered here, and marks which source is selected. Until bindMusic runs, the sliders
 * ignore drags because the controller is null. Dragging either slider converts its position with
 * toVolume, sends the result to the controller and remembers the position, so a later bindMusic
 * shows it again. The voice, music and no-music buttons go straight to the controller, while close
 * and complete go to the VoiceEditCallback.
 */
package com.quavatro.cyvozo.business.shortvideo.videoedit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicModel;
import com.quavatro.cyvozo.business.user.visitor.aspect.SingClick;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;

public class VideoEditVoiceView extends CustomBaseViewLinear implements View.OnClickListener {

    private VoiceEditCallback callback;

    @Override
    protected int getLayoutId() {
        return R.layout.video_voice_edit_layout;
    }

    /**
     * These hold slider positions, not volumes: 50 maps to 1.0 through toVolume. setVolumes and
     * slider drags update them.
     */
    private int originVolume = 50;
    private int musicVolume = 50;
    private VideoEditController editView;

    public VideoEditVoiceView(Context context) {
        super(context);
    }

    public VideoEditVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ImageView noneIcon;
    private ImageView musicIcon;
    private ImageView voiceIcon;
    private SeekBar originalSeekBar;
    private SeekBar musicSeekBar;
    private TextView musicTitle;


    @Override
    protected void initViews() {
        setOrientation(VERTICAL);
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_complete).setOnClickListener(this);
        findViewById(R.id.btn_voice).setOnClickListener(this);
        findViewById(R.id.btn_music).setOnClickListener(this);
        findViewById(R.id.btn_no_peiyue).setOnClickListener(this);
        noneIcon = (ImageView) findViewById(R.id.img_voice_panel_none);
        musicIcon = (ImageView) findViewById(R.id.img_voice_panel_music);
        voiceIcon = (ImageView) findViewById(R.id.img_voice_panel_voice);
        musicTitle = (TextView) findViewById(R.id.music_title);
        originalSeekBar = (SeekBar) findViewById(R.id.seekBar_original);
        originalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (editView != null) {
                    // Only user drags count. The setProgress calls in bindMusic report fromUser as
                    // false, so restoring a slider never sends a volume back to the controller.
                    if (fromUser) {
                        // The volumes are marked as changed before the new value is sent.
                        editView.onVolumeStateChanged(true);
                        float volume = toVolume(progress);
                        editView.onVideoVolumeChanged(volume);
                        // The position is stored after the controller is told, so the next
                        // bindMusic restores it.
                        originVolume = progress;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        musicSeekBar = (SeekBar) findViewById(R.id.seekBar_music);
        musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (editView != null) {
                    if (fromUser) {
                        editView.onVolumeStateChanged(true);
                        float volume = toVolume(progress);
                        editView.onMusicVolumeChanged(volume);
                        musicVolume = progress;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }

    public interface VoiceEditCallback {
        void onConfirm();

        void onClose2();

    }

    @SingClick
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                if (callback != null) {
                    callback.onClose2();
                }
                break;
            case R.id.btn_complete:
                if (callback != null) {
                    callback.onConfirm();
                }
                break;
            case R.id.btn_voice:
                editView.downloadAudioAssets();
                break;
            case R.id.btn_music:
                editView.openMusicPicker();
                break;
            case R.id.btn_no_peiyue:
                // The music volume is set to 0 on the controller only; musicVolume and the slider
                // keep their values.
                editView.onMusicVolumeChanged(0f);
                break;
        }
    }

    private ShortVideoMusicModel originMusic;
    private ShortVideoMusicModel musicModel;

    /**
     * selected picks the highlighted source: 1 selects the voice icon, 0 selects the music icon
     * with the track's title, and any other value selects the none icon and disables the music
     * slider at 0. originMusic and music are stored as given.
     */
    public void bindMusic(ShortVideoMusicModel originMusic, ShortVideoMusicModel music, int selected, VideoEditController editView) {
        this.originMusic = originMusic;
        this.musicModel = music;
        this.editView = editView;
        originalSeekBar.setEnabled(true);
        originalSeekBar.setProgress(originVolume);
        switch (selected) {
            case 1:
                musicSeekBar.setEnabled(true);
                musicSeekBar.setProgress(musicVolume);

                noneIcon.setSelected(false);
                musicIcon.setSelected(false);
                voiceIcon.setSelected(true);
                musicTitle.setText(R.string.music);
                break;
            case 0:
                musicSeekBar.setEnabled(true);
                musicSeekBar.setProgress(musicVolume);

                noneIcon.setSelected(false);
                // When selected is 0 and music is null, only the none icon is cleared; the music
                // and voice icons keep their earlier states and the title is left unchanged.
                if (music != null) {
                    musicIcon.setSelected(true);
                    musicTitle.requestFocus();
                    musicTitle.setText(music.title);
                    voiceIcon.setSelected(false);
                }
                break;
            default:
                voiceIcon.setSelected(false);
                musicSeekBar.setEnabled(false);
                musicSeekBar.setProgress(0);

                musicIcon.setSelected(false);
                noneIcon.setSelected(true);
                musicTitle.setText(R.string.music);
                break;
        }
    }

    public float toVolume(int progress) {
        // This is a linear map with 50 as unity: a progress of 0 gives 0.0, 25 gives 0.5, 50 gives
        // 1.0 and 100 gives 2.0.
        float resoult = (float) progress * 1.0f / 50.0f;
        return resoult;
    }

    /**
     * These calls only store the positions; the sliders change on the next bindMusic.
     */
    public void setVolumes(int originV, int musicV) {
        originVolume = originV;
        musicVolume = musicV;
    }


    public void setCallback(VoiceEditCallback callback) {
        this.callback = callback;
    }
}
