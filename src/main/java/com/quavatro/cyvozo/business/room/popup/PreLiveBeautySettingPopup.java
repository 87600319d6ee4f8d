/*
 * Popup for choosing a video beauty preset and fine-tuning it with two seek bars, applying every
 * change straight to the VideoManager. Showing it reads the saved level and slider values from
 * PreferenceManager and checks the matching radio button, which runs selectLevel to push that
 * preset's parameters; the saved slider values then override the preset through the seek bar
 * listeners. Dismissing it posts a ShowEvent, saves the current level and sliders, and only then
 * calls the listener the caller registered. The field level, from -1 for none to 3, indexes the
 * four preset arrays and is shared by every handler.
 */
package com.quavatro.cyvozo.business.room.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.mechanism.event.ShowEvent;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.meelivevideo.VideoManager;

import de.greenrobot.event.EventBus;

/**
 * 直播前美颜设置
 */
public class PreLiveBeautySettingPopup extends PopupWindow implements PopupWindow.OnDismissListener, RadioGroup.OnCheckedChangeListener {
    private static final String TAG = PreLiveBeautySettingPopup.class.getSimpleName();
    private VideoManager videoManager;
    private SeekBar whiteSeekBar;
    private SeekBar skinSeekBar;
    private Context context;
    private RadioGroup beautyGroup;
    private RadioButton noBeautyButton;
    private RadioButton level1Button;
    private RadioButton level2Button;
    private RadioButton level3Button;
    private RadioButton level4Button;

    private View contentView;
    private LinearLayout titleLayout;
    private LinearLayout topSpaceView;
    private TextView restoreView;
    private OnDismissListener dismissListener;
    /**
     * Selected preset: -1 means beauty off, and 0 to 3 pick a column of the four preset arrays
     * below, so every array lookup has to be guarded against -1.
     */
    int level = -1;

    /**
     * Preset tables, one entry per level 0 to 3; applyBeautyParams receives skin as beautyRough,
     * pink as beautyLevel, white as beautyBright and red as beautyRuddy, so level 2 sends (60, 64,
     * 74, 23).
     */
    private int[] pinkValues = new int[]{20, 52, 64, 100};
    private int[] whiteValues = new int[]{10, 46, 74, 86};

    private int[] redValues = new int[]{16, 16, 23, 40};

    //皮肤
    private int[] skinValues = new int[]{50, 66, 60, 66};


    public PreLiveBeautySettingPopup(Context context, VideoManager videoManager) {
        super(context);
        setAnimationStyle(R.style.dialog_animation);
        this.context = context;
        this.videoManager = videoManager;
        initViews();
    }

    /**
     * The popup's own dismiss slot is taken by this class in initViews, so a caller's listener is
     * only stored here and run at the end of onDismiss instead of replacing the save logic.
     */
    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.dismissListener = onDismissListener;
    }

    /**
     * 初始化内容
     *
     */
    private void initViews() {
        contentView = LayoutInflater.from(context).inflate(R.layout.pre_live_beauty_setting, null);
        // Measuring with unspecified specs gives the layout its natural height before it is shown,
        // which getContentHeight relies on.
        contentView.measure(0, 0);
        setContentView(contentView);
        beautyGroup = (RadioGroup) contentView.findViewById(R.id.rg_beauty);
        beautyGroup.setOnCheckedChangeListener(this);
        noBeautyButton = (RadioButton) contentView.findViewById(R.id.rb_beauty_0);
        level1Button = (RadioButton) contentView.findViewById(R.id.rb_beauty_1);
        level2Button = (RadioButton) contentView.findViewById(R.id.rb_beauty_2);
        level3Button = (RadioButton) contentView.findViewById(R.id.rb_beauty_3);
        level4Button = (RadioButton) contentView.findViewById(R.id.rb_beauty_4);
        setClippingEnabled(true);
        setFocusable(true);
        // Registers this class as the real dismiss listener through super, because the overridden
        // setter only stores the caller's listener.
        super.setOnDismissListener(this);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Only the inflated layout is visible.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(dw);
        whiteSeekBar = (SeekBar) contentView.findViewById(R.id.seekbar_white_beauty);
        skinSeekBar = (SeekBar) contentView.findViewById(R.id.seekbar_skin_beauty);
        titleLayout = (LinearLayout) contentView.findViewById(R.id.ll_title);
        topSpaceView = (LinearLayout) contentView.findViewById(R.id.ll_topspace);
        topSpaceView.setOnClickListener(new TopSpaceClickListener(this));
        restoreView = (TextView) contentView.findViewById(R.id.tv_beauty_restore);
        restoreView.setOnClickListener(new RestoreClickListener(this));
        // Hidden until a slider leaves its preset value; selectLevel hides it again.
        restoreView.setVisibility(View.INVISIBLE);
        whiteSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // With beauty off there is no preset column and indexing the arrays with -1 would
                // throw, so slider moves are ignored.
                if (level == -1) {
                    return;
                }
                applyWhiteBeauty(progress);

                // At level 1 the white preset is 46, so moving to 50 shows the restore link;
                // setProgress calls made by this class also arrive here.
                if (progress != whiteValues[level]) {
                    restoreView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });
        skinSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Same guard as the white slider; here the value replaces only beautyRough.
                if (level == -1) {
                    return;
                }
                applySkinBeauty(progress);

                if (progress != skinValues[level]) {
                    restoreView.setVisibility(View.VISIBLE);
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

    /**
     * Sends the slider value as brightness, with skin, pink and red taken from the current level's
     * presets rather than from the other slider.
     */
    private void applyWhiteBeauty(int progress) {
        applyBeautyParams(skinValues[level], pinkValues[level], progress, redValues[level]);
        videoManager.enableBeauty(true);
    }

    /**
     * Sends the slider value as beautyRough, keeping the level's pink, white and red presets.
     */
    private void applySkinBeauty(int progress) {
        applyBeautyParams(progress, pinkValues[level], whiteValues[level], redValues[level]);
        videoManager.enableBeauty(true);
    }

    /**
     * Reads the stored level, -1 if none, and restores it; when a level exists the saved slider
     * values default to that level's presets, so level 0 with nothing else saved gives white 10
     * and skin 50.
     */
    private void loadSavedLevel() {
        level = PreferenceManager.getInstance().getInt(
                "beauty_effect_level", -1);
        // Returns without touching the UI if any of these four buttons is missing from the layout.
        if (noBeautyButton == null || level1Button == null || level2Button == null || level3Button == null) {
            return;
        }
        if (level != -1) {
            setBeautyLevel(level, PreferenceManager.getInstance().getInt("beauty_effect_white", whiteValues[level]),
                    PreferenceManager.getInstance().getInt("beautiful_effect_skin", skinValues[level]));
        } else {
            setBeautyLevel(level, 0, 0);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the five buttons to levels -1 to 3; an unknown id leaves the state unchanged.
        switch (checkedId) {
            case R.id.rb_beauty_0:
                selectLevel(-1);
                break;
            case R.id.rb_beauty_1:
                selectLevel(0);
                break;
            case R.id.rb_beauty_2:
                selectLevel(1);
                break;
            case R.id.rb_beauty_3:
                selectLevel(2);
                break;
            case R.id.rb_beauty_4:
                selectLevel(3);
                break;

            default:
                break;
        }
    }

    public int getContentHeight() {
        return contentView.getMeasuredHeight();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Restores the saved level on every show, so the choice from the last dismissal reappears.
        loadSavedLevel();
    }

    @Override
    public void onDismiss() {
        // The status code is built before saving, from the level and slider positions at the
        // moment of dismissal.
        buildStatusString();
        EventBus.getDefault().post(new ShowEvent(false));
        // With a level chosen, the level and both slider positions are saved; with beauty off only
        // -1 is written, leaving the earlier slider values stored.
        if (level != -1) {
            PreferenceManager.getInstance().putInt(
                    "beauty_effect_level", level);
            PreferenceManager.getInstance().putInt("beauty_effect_white", whiteSeekBar.getProgress());
            PreferenceManager.getInstance().putInt("beautiful_effect_skin", skinSeekBar.getProgress());
            PreferenceManager.getInstance().commit();
        } else {
            PreferenceManager.getInstance().putInt("beauty_effect_level", level);
            PreferenceManager.getInstance().commit();
        }

        // Runs last, so the caller is notified after the preferences have been committed.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * Builds level+1, an underscore, a 0 or 1 flag per slider for whether it differs from its
     * preset, then two zeros; level 1 with white 46 and skin 80 gives 2_0100, and beauty off gives
     * 0_0000.
     */
    private void buildStatusString() {
        StringBuffer statusBuffer = new StringBuffer("");
        statusBuffer.append(level + 1);
        statusBuffer.append("_");
        if (level == -1) {
            statusBuffer.append("0");
        } else {
            if (whiteSeekBar.getProgress() == whiteValues[level]) {
                statusBuffer.append("0");
            } else {
                statusBuffer.append("1");
            }
        }
        if (level == -1) {
            statusBuffer.append("0");
        } else {
            if (skinSeekBar.getProgress() == skinValues[level]) {
                statusBuffer.append("0");
            } else {
                statusBuffer.append("1");
            }
        }
        statusBuffer.append("00");
    }


    /**
     * Checks the button first, which runs selectLevel and moves the sliders to presets when it
     * changes the checked button, then overwrites the sliders with the given values; these int
     * parameters shadow the preset arrays. Any other level, including -1, only checks the
     * no-beauty button.
     */
    private void setBeautyLevel(int level, int whiteValues, int skinValues) {
        switch (level) {
            case 0:
                level1Button.setChecked(true);
                whiteSeekBar.setProgress(whiteValues);
                skinSeekBar.setProgress(skinValues);
                break;
            case 1:
                level2Button.setChecked(true);
                whiteSeekBar.setProgress(whiteValues);
                skinSeekBar.setProgress(skinValues);
                break;
            case 2:
                level3Button.setChecked(true);
                whiteSeekBar.setProgress(whiteValues);
                skinSeekBar.setProgress(skinValues);
                break;
            case 3:
                level4Button.setChecked(true);
                whiteSeekBar.setProgress(whiteValues);
                skinSeekBar.setProgress(skinValues);
                break;

            default:
                noBeautyButton.setChecked(true);
                break;
        }
    }

    /**
     * Stores the level even when videoManager is null, but touches the views and the video stream
     * only when it is set.
     */
    final void selectLevel(int level) {
        this.level = level;
        if (videoManager != null) {
            titleLayout.setVisibility(View.VISIBLE);
            // Hidden before the sliders move to preset values, so the listeners see progress equal
            // to the preset and leave it hidden.
            restoreView.setVisibility(View.INVISIBLE);
            switch (level) {
                case 0:
                    whiteSeekBar.setProgress(whiteValues[0]);
                    skinSeekBar.setProgress(skinValues[0]);
                    applyBeautyParams(skinValues[0], pinkValues[0], whiteValues[0], redValues[0]);
                    videoManager.enableBeauty(true);
                    break;
                case 1:
                    whiteSeekBar.setProgress(whiteValues[1]);
                    skinSeekBar.setProgress(skinValues[1]);
                    applyBeautyParams(skinValues[1], pinkValues[1], whiteValues[1], redValues[1]);
                    videoManager.enableBeauty(true);
                    break;
                case 2:
                    whiteSeekBar.setProgress(whiteValues[2]);
                    skinSeekBar.setProgress(skinValues[2]);
                    applyBeautyParams(skinValues[2], pinkValues[2], whiteValues[2], redValues[2]);
                    videoManager.enableBeauty(true);
                    break;
                case 3:
                    whiteSeekBar.setProgress(whiteValues[3]);
                    skinSeekBar.setProgress(skinValues[3]);
                    applyBeautyParams(skinValues[3], pinkValues[3], whiteValues[3], redValues[3]);
                    videoManager.enableBeauty(true);
                    break;
                // Beauty off hides the slider title area and disables the effect without changing
                // slider positions.
                default:
                    titleLayout.setVisibility(View.INVISIBLE);
                    videoManager.enableBeauty(false);
                    break;
            }
        }

    }

    private void applyBeautyParams(int beautyRough, int beautyLevel, int beautyBright, int beautyRuddy) {
        videoManager.setBeautyParam(beautyRough, beautyLevel, beautyBright, beautyRuddy);
    }
}
