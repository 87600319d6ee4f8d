/*
 * A bottom panel with music and sound shortcuts, a gift-effect switch and a volume slider.
 * onAttached slides and fades it in, spins the music icon while a song is playing, reads the club
 * link status, the stored gift flag and the club volume, and registers on EventBus. slideIn runs
 * the hide animation and unregisters; when the animation ends, the music and sound entries are
 * hidden and the BottomViewCallback is told. Volume goes from the slider through applyVolume into
 * the club session volume and a posted VolumeEvent.
 */
package com.quavatro.cyvozo.business.audio.playlist.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.base.utils.preference.EventCenter;
import com.quavatro.cyvozo.business.audio.audience.ui.view.BottomView2;
import com.quavatro.cyvozo.business.audio.audience.ui.view.BottomViewCallback;
import com.quavatro.cyvozo.business.audio.club.ClubLinkStatus;
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance;
import com.quavatro.cyvozo.business.audio.playlist.event.MuteEvent;
import com.quavatro.cyvozo.business.audio.playlist.event.ShowMusicEvent;
import com.quavatro.cyvozo.business.audio.playlist.event.ShowSoundEvent;
import com.quavatro.cyvozo.business.audio.playlist.event.VolumeEvent;
import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistManager;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import de.greenrobot.event.EventBus;

public class MusicOperView extends CustomBaseViewLinear implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, BottomView2 {

    private View musicView;
    private View soundView;

    private ImageView giftSwitchIcon;
    private TextView giftSwitchText;

    private SeekBar volumeSeekBar;
    private ImageView volumeIcon;

    private ImageView musicIcon;
    /**
     * Measured once in initViews and used as the slide distance for both the show and hide
     * animations.
     */
    private int measuredHeight;
    private AnimatorSet hideAnimator;
    private AnimatorSet showAnimator;

    private BottomViewCallback listener;

    /**
     * Percent from 0 to 100; 0 selects the closed icon and the plain seek bar drawable.
     */
    private int volume;

    private ObjectAnimator rotateAnimator;

    /**
     * Null until animateIn reads the stored flag; toggling and setGiftSwitchView do nothing while
     * it is null.
     */
    private EventCenter.FlagValue giftSwitchState = null;

    public MusicOperView(Context context) {
        super(context);
    }

    public MusicOperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.audio_room_music;
    }

    @Override
    protected void initViews() {
        // Measuring with UNSPECIFIED specs before layout gives the full natural height, e.g. 180
        // px, so the panel slides exactly its own height.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        this.measure(width, height);
        this.measuredHeight = getMeasuredHeight();

        musicView = findViewById(R.id.ll_music);
        musicView.setOnClickListener(this);

        soundView = findViewById(R.id.ll_sound);
        soundView.setOnClickListener(this);

        View giftSwitchView = findViewById(R.id.ll_gift_switch);
        giftSwitchView.setOnClickListener(this);
        giftSwitchIcon = (ImageView) findViewById(R.id.iv_gift_switch);
        giftSwitchText = (TextView) findViewById(R.id.tv_gift_switch);

        musicIcon = (ImageView) findViewById(R.id.iv_music);

        volumeSeekBar = (SeekBar) findViewById(R.id.volume_seekbar);
        volumeSeekBar.setOnSeekBarChangeListener(this);

        volumeIcon = (ImageView) findViewById(R.id.iv_volume);
    }

    @Override
    public void onClick(View v) {
        if (ClickFilter.isFastClick(1000L, v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_music:
                EventBus.getDefault().post(new ShowMusicEvent());
                break;
            case R.id.ll_sound:
                EventBus.getDefault().post(new ShowSoundEvent());
                break;
            case R.id.ll_gift_switch:
                if (giftSwitchState != null) {
                    // The new state is the opposite of the stored flag; setGiftSwitchView writes
                    // it through applyGiftSwitch, then a toast reports on or off.
                    boolean enabled = !giftSwitchState.isEnabled();
                    setGiftSwitchView(enabled);
                    if (enabled) {
                        ToastUtil.show(getContext().getResources().getString(R.string.audio_effect_toast_on));
                    } else {
                        ToastUtil.show(getContext().getResources().getString(R.string.audio_effect_toast_off));
                    }

                }
                break;
            default:
                break;

        }
    }

    private void setGiftSwitchView(boolean enabled) {
        if (giftSwitchState == null || giftSwitchText == null) {
            return;
        }
        applyGiftSwitch(enabled);
        giftSwitchIcon.setImageResource(enabled ? R.drawable.icon_gift_switch_on : R.drawable.icon_gift_switch_off);
        // The label names the opposite action: the off string when enabled and the on string when
        // disabled.
        giftSwitchText.setText(enabled ? getContext().getResources().getString(R.string.audio_effect_off) : getContext().getResources().getString(R.string.audio_effect_on));
    }

    private void updateVolumeView() {
        if (volumeIcon == null || volumeSeekBar == null) {
            return;
        }
        volumeIcon.setImageResource(volume == 0 ? R.drawable.icon_volume_close : R.drawable.icon_volume_open);
        // The replacement drawable gets the old one's bounds so it draws at the same size without
        // waiting for another layout.
        Rect rect = volumeSeekBar.getProgressDrawable().getBounds();
        volumeSeekBar.setProgressDrawable(volume == 0 ? getContext().getResources().getDrawable(R.drawable.volume_seekbar) : getContext().getResources().getDrawable(R.drawable.volume_seekbar_open));
        volumeSeekBar.getProgressDrawable().setBounds(rect);
    }

    private void applyGiftSwitch(boolean enabled) {
        // The flag is written only when the value really changes.
        if (enabled == giftSwitchState.isEnabled()) {
            return;
        }
        giftSwitchState.setEnabled(enabled);
    }

    @Override
    public void onAttached() {
        animateIn();
    }

    @Override
    public void slideIn() {
        animateOut();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void animateOut() {
        if (hideAnimator == null) {
            hideAnimator = new AnimatorSet();
            // Built once, then reused: slides down by measuredHeight while fading from 1 to 0 over
            // 200 ms.
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(this, "translationY", 0.0f, measuredHeight);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
            hideAnimator.play(animator2).with(animator1);
            hideAnimator.setDuration(200);
            hideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Rotation stops when the hide starts, not when it ends.
                    stopRotation();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setMusicAndSoundView(false);
                    if (listener != null) {
                        listener.onViewAction();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
        hideAnimator.start();
    }

    private void animateIn() {
        if (showAnimator == null) {
            showAnimator = new AnimatorSet();
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(this, "translationY", measuredHeight, 0.0f);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f);
            showAnimator.play(animator2).with(animator1);
            showAnimator.setDuration(200);
        }
        showAnimator.start();
        startRotation();
        // The music and sound entries are shown only when isStatusTwo is true.
        setMusicAndSoundView(ClubLinkStatus.getInstance().isStatusTwo());
        // Read again on each show, with a default of true.
        giftSwitchState = EventCenter.getFlagValue("sp_key_gift_switch", true);
        if (giftSwitchState != null) {
            setGiftSwitchView(giftSwitchState.isEnabled());
        }
        volumeSeekBar.setMax(100);
        // The club's float volume becomes a percent, and the cast truncates: 0.356f becomes 35.
        volume = (int) (ClubManagerInstance.getInstance().getVolume() * 100.0f);
        volumeSeekBar.setProgress(volume);
        // Each show also writes the same volume back to the session and posts a VolumeEvent.
        applyVolume();
        // The guard keeps repeated shows from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void setCallBack(BottomViewCallback callBack) {
        this.listener = callBack;
    }

    @Override
    public void setLiveModel(LiveModel liveModel) {

    }

    /**
     * A mute stops the spin, but an unmute does not restart it; only the next animateIn does.
     */
    public void onEventMainThread(MuteEvent muteEvent) {
        if (muteEvent != null && muteEvent.mute) {
            stopRotation();
        }
    }

    private void startRotation() {
        if (musicIcon != null && PlaylistManager.getInstance().isPlaying()) {
            // Any previous animator is cancelled first so two never run together; the new one
            // turns once every 5000 ms at a steady speed and repeats without end.
            stopRotation();
            rotateAnimator = ObjectAnimator.ofFloat(musicIcon, "rotation", 0f, 360f);
            rotateAnimator.setDuration(5000);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.start();
        }
    }

    private void stopRotation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            // Resets the icon to upright instead of leaving it at the angle where it stopped.
            musicIcon.setRotation(0);
        }
    }

    private void setMusicAndSoundView(boolean showSound) {
        if (musicView != null) {
            musicView.setVisibility(showSound ? View.VISIBLE : View.GONE);
        }
        if (soundView != null) {
            soundView.setVisibility(showSound ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags change the volume; the setProgress in animateIn is ignored here.
        // Example: dragging to 0 shows the closed icon and sets the session volume to 0.0f.
        if (fromUser) {
            this.volume = progress;
            applyVolume();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Releasing the thumb applies the last dragged value once more, posting another
        // VolumeEvent.
        applyVolume();
    }

    private void applyVolume() {
        updateVolumeView();
        // The percent goes back to a 0–1 float, e.g. 35 becomes 0.35f.
        ClubManagerInstance.getInstance().setSessionVolume(volume / 100.0f);
        EventBus.getDefault().post(new VolumeEvent(volume));
    }
}
