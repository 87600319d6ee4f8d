/*
 * Bottom-anchored audio effect panel with a tone shift, a row of environment presets, and
 * accompaniment and voice gain sliders, all read from and written to an AudioEffectSettings. The
 * constructor sizes the window, binds the views, starts copying preset files off the main thread
 * and calls refreshState. refreshState reloads the settings and rebuilds the environment buttons.
 * Clicks are handed to RoomVisitorAspect.aroundOnClick and handleClick holds their logic. Slider
 * moves write gains live, and only the end of a drag saves them.
 */
package com.quavatro.cyvozo.business.room.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.acco.model.manager.AudioEffectSettings;
import com.quavatro.cyvozo.business.shortvideo.helper.VideoPaths;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.VerticalSeekBar;
import com.quavatro.cyvozo.mechanism.helper.AssetCopyHelper;
import com.quavatro.meelivevideo.VideoManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.functions.Action0;
import rx.schedulers.Schedulers;

@SuppressLint("InflateParams")
public class RoomNewEqDialog extends Dialog implements View.OnClickListener, VerticalSeekBar.ProgressChangeListener, VerticalSeekBar.ProgressStopListener {

    private HorizontalScrollView bottomScroll;
    private Button selectedButton = null;
    private LinearLayout bottomLayout;
    private ImageView closeButton;
    private ImageView resetButton;

    private ImageView addButton;
    private ImageView subButton;
    private TextView toneValueText;
    private VerticalSeekBar accompanySeekBar;
    /**
     * Preset labels from a comma-separated string resource. Each entry becomes one button whose id
     * is its index.
     */
    private String[] environments;
    private VerticalSeekBar voiceSeekBar;
    private AudioEffectSettings audioSettings;
    private static JoinPoint.StaticPart onClickJoinPoint;
    /**
     * Created in the static initializer on the thread that first loads the class, and used to
     * delay the scroll to the selected preset.
     */
    private static final Handler uiHandler;

    static {
        initJoinPoints();
        uiHandler = new Handler();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("RoomNewEqDialog.java", RoomNewEqDialog.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.ui.dialog.RoomNewEqDialog", "android.view.View", "v", "", "void"), 172);
    }

    public RoomNewEqDialog(Context context, VideoManager videoManager, AudioEffectSettings eqManager) {
        super(context, R.style.BottomShowDialog);
        // Split on commas, so "a,b,c" gives three presets with indices 0, 1 and 2.
        this.environments = context.getString(R.string.room_live_dialog_eq_environments).split(",");
        this.audioSettings = eqManager;

        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Only the height is set, from a dimension resource, and the window is pinned to the
        // bottom-left corner.
        lp.height = (int) context.getResources().getDimension(R.dimen.dimens_dip_110);
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        dialogWindow.setAttributes(lp);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        setContentView(R.layout.room_new_eq_dialog);

        closeButton = (ImageView) this.findViewById(R.id.close);
        resetButton = (ImageView) this.findViewById(R.id.reset);
        closeButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);

        bottomScroll = (HorizontalScrollView) this.findViewById(R.id.bottom_horizontal);
        bottomLayout = (LinearLayout) this.findViewById(R.id.bottom);

        addButton = (ImageView) findViewById(R.id.add);
        subButton = (ImageView) findViewById(R.id.sub);
        addButton.setOnClickListener(this);
        subButton.setOnClickListener(this);

        toneValueText = (TextView) findViewById(R.id.txt_tone_value);

        accompanySeekBar = (VerticalSeekBar) findViewById(R.id.accompany);
        accompanySeekBar.setOnProgressChangeListener(this);
        accompanySeekBar.setOnProgressStopListener(this);

        voiceSeekBar = (VerticalSeekBar) findViewById(R.id.voice);
        voiceSeekBar.setOnProgressChangeListener(this);
        voiceSeekBar.setOnProgressStopListener(this);

        // Runs on an RxJava io worker, so the constructor returns before the copies finish.
        copyPresetFiles();

        refreshState(context);
    }

    private void refreshState(Context context) {
        this.audioSettings.loadSettings();
        // The stored tone runs from 0 to 8 and is shown shifted by 4. A stored 4 displays as 0, so
        // the shown range is -4 to +4.
        int music_tone = this.audioSettings.getToneGain() - 4;
        toneValueText.setText(String.valueOf(music_tone));

        // Buttons are 45 dp squares. At density 2.0 that is 90 px, with 15 dp (30 px) gaps between
        // buttons and no gap before the first.
        int w = (int)(45 * context.getResources().getDisplayMetrics().density);
        int h = w;

        // Cleared first because reset calls this method again; without the clear, the buttons
        // would be added a second time.
        bottomLayout.removeAllViews();

        for (int i=0;i<environments.length;i++){
            Button button = (Button) LayoutInflater.from(context).inflate(R.layout.room_eq_button_cell, null);
            button.setOnClickListener(this);
            // The index doubles as the view id, and the "Environment" tag marks the button, so
            // handleClick can route the click to selectEnvironment with that index.
            button.setId(i);
            button.setTag("Environment");
            button.setText(environments[i]);
            button.setSelected(i == audioSettings.getEnv());

            if (i == audioSettings.getEnv()) {
                selectedButton = button;
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w,h);
            params.gravity = Gravity.CENTER_VERTICAL;

            if (i == 0){
                params.leftMargin = 0;
            }else {
                params.leftMargin = (int) (15 * context.getResources().getDisplayMetrics().density);
            }

            bottomLayout.addView(button,params);
        }

        // Both sliders cover 0 to 100, and their progress is passed straight into the music and
        // voice gains.
        accompanySeekBar.setMax(100);
        accompanySeekBar.setProgress(audioSettings.getMusicGain());

        voiceSeekBar.setMax(100);
        voiceSeekBar.setProgress(audioSettings.getVoiceGain());

        // Delayed 500 ms so the new buttons have been laid out. getLeft is 0 before layout, so
        // without the delay the scroll would not reach the preset.
        if (selectedButton != null){
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomScroll.smoothScrollTo(selectedButton.getLeft(), 0);
                }
            }, 500);
        }
    }

    private void copyPresetFiles() {
        // Copies four bundled .wav assets into the voice directory under their asset names,
        // building the asset name and destination path for each file.
        Schedulers.io().createWorker().schedule(new Action0() {
            @Override
            public void call() {
                String dir = VideoPaths.getVoiceDir();
                String destFile = dir + "01 Large Plate.wav";
                String filename = "01 Large Plate.wav";
                AssetCopyHelper.copyAsset(filename, destFile);

                destFile = dir + "04 Vocal Plate.wav";
                filename = "04 Vocal Plate.wav";
                AssetCopyHelper.copyAsset(filename, destFile);

                destFile = dir + "06 Snare Plate.wav";
                filename = "06 Snare Plate.wav";
                AssetCopyHelper.copyAsset(filename, destFile);

                destFile = dir + "L960-Fat Plate.wav";
                filename = "L960-Fat Plate.wav";
                AssetCopyHelper.copyAsset(filename, destFile);
            }
        });
    }

    /**
     * Tone steps are clamped to 0..8: add at 8 stays 8, sub at 0 stays 0, and the shown value is
     * the stored one minus 4. The tag check runs after the switch for every click, so environment
     * buttons, whose ids are indices, reach selectEnvironment.
     */
    static final void handleClick(RoomNewEqDialog dialog, View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            case R.id.close:
                dialog.dismiss();
                break;
            case R.id.reset:
                // clearSettings runs before refreshState, whose loadSettings then rebuilds every
                // control from the values it returns.
                dialog.audioSettings.clearSettings();
                dialog.refreshState(dialog.getContext());
                break;
            case R.id.add:
                int tone_gain = dialog.audioSettings.getToneGain();
                tone_gain++;
                tone_gain = tone_gain > 8 ? 8 : tone_gain;
                dialog.audioSettings.setToneGain(tone_gain);
                dialog.toneValueText.setText(String.valueOf(tone_gain - 4));
                break;
            case R.id.sub:
                int tone_gain1 = dialog.audioSettings.getToneGain();
                tone_gain1 --;
                tone_gain1 = tone_gain1 < 0 ? 0 : tone_gain1;
                dialog.audioSettings.setToneGain(tone_gain1);
                dialog.toneValueText.setText(String.valueOf(tone_gain1 - 4));
            default:
        }

        if (v.getTag() != null && "Environment".equals(v.getTag().toString())) {
            dialog.selectEnvironment(v.getId());
        }
    }

    @Override
    public void onClick(View v) {
        JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
        RoomVisitorAspect aspectOf = RoomVisitorAspect.getInstance();
        Object[] objs = {this, v, joinPoint};
        aspectOf.aroundOnClick(new RoomNewEqDialogClickClosure(objs).linkClosureAndJoinPoint(69648));
    }

    /**
     * Marks only the child at index as selected and stores the index. An index past the last child
     * selects no child but is still stored.
     */
    private void selectEnvironment(int index) {
        int count = bottomLayout.getChildCount();
        for (int i=0;i<count;i++){
            bottomLayout.getChildAt(i).setSelected(i == index);
        }

        audioSettings.setEnv(index);
    }

    @Override
    public void onProgressChanged(VerticalSeekBar SeekBar, int progress) {
        // A gain is written on every progress step; nothing is saved until onProgressStop.
        if (SeekBar == accompanySeekBar){
            audioSettings.setMusicGain(SeekBar.getProgress());
        }else if (SeekBar == voiceSeekBar){
            audioSettings.setVoiceGain(SeekBar.getProgress());
        }
    }

    @Override
    public void onProgressStop(VerticalSeekBar SeekBar, int progress) {
        // Saves all settings once per finished drag on either slider.
        audioSettings.saveSettings();
    }
}
