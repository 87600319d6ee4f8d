/*
 * Bottom audio-effect panel that edits an AudioEffectSettings object: a tone control, a row of
 * environment buttons and two vertical sliders for accompaniment and voice gain. The constructor
 * sizes the window, wires every control to this dialog, starts an asset copy on an IO worker and
 * calls refreshViews, which reloads the stored settings and rebuilds the controls from them.
 * onClick handles close, reset and the tone buttons by id, then checks the view tag to catch
 * environment buttons, whose ids are their indices. Reset clears the settings and runs
 * refreshViews again.
 */
package com.quavatro.cyvozo.business.room.ui.dialog;

import org.aspectj.lang.JoinPoint;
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
import com.quavatro.cyvozo.common.widget.VerticalSeekBar;
import com.quavatro.cyvozo.mechanism.helper.AssetCopyHelper;
import com.quavatro.meelivevideo.VideoManager;

import rx.functions.Action0;
import rx.schedulers.Schedulers;

// 音效设置(EQ、伴奏、混响等)
@SuppressLint("InflateParams")
public class EqDialog extends Dialog implements View.OnClickListener,
        VerticalSeekBar.ProgressChangeListener, VerticalSeekBar.ProgressStopListener {


    private ImageView closeView;
    private ImageView resetView;

    private HorizontalScrollView bottomScroll;
    private LinearLayout bottomContainer;
    private ImageView addView;
    private ImageView subView;
    private TextView toneValueText;
    private VerticalSeekBar accompanySeekBar;
    private VerticalSeekBar voiceSeekBar;
    private String[] environmentNames;
    /**
     * Static, so every EqDialog shares one Handler; it only runs the delayed scroll in
     * refreshViews.
     */
    private final static Handler mainHandler = new Handler();
    /**
     * Button matching the stored environment, used as the scroll target.
     */
    private Button selectedButton = null;
    private AudioEffectSettings eqManager;

    public EqDialog(Context context, VideoManager vm, AudioEffectSettings eq) {
        super(context, R.style.BottomShowDialog);
        // One environment button is built per comma-separated name, so this string resource sets
        // the button count.
        environmentNames = context.getString(R.string.room_live_dialog_eq_environments_song).split(",");
        eqManager = eq;
        if (context instanceof Activity) {
            this.setOwnerActivity((Activity) context);
        }
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = (int) (context.getResources().getDimension(R.dimen.dimens_dip_270));
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        dialogWindow.setAttributes(lp);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.room_eq_dialog);

        closeView = (ImageView) findViewById(R.id.close);
        resetView = (ImageView) findViewById(R.id.reset);

        closeView.setOnClickListener(this);
        resetView.setOnClickListener(this);

        bottomScroll = (HorizontalScrollView) findViewById(R.id.bottom_horizontal);
        bottomContainer = (LinearLayout) findViewById(R.id.bottom);

        addView = (ImageView) findViewById(R.id.add);
        subView = (ImageView) findViewById(R.id.sub);

        addView.setOnClickListener(this);
        subView.setOnClickListener(this);

        toneValueText = (TextView) findViewById(R.id.txt_tone_value);
        accompanySeekBar = (VerticalSeekBar) findViewById(R.id.accompany);
        accompanySeekBar.setOnProgressChangeListener(this);
        accompanySeekBar.setOnProgressStopListener(this);
        voiceSeekBar = (VerticalSeekBar) findViewById(R.id.voice);
        voiceSeekBar.setOnProgressChangeListener(this);
        voiceSeekBar.setOnProgressStopListener(this);

        // The copy runs off the main thread, so the views below are filled without waiting for it.
        scheduleResourceCopy();
        refreshViews(context);
    }

    private void refreshViews(Context context) {

        eqManager.loadSettings();
        int music_tone = eqManager.getToneGain();
        music_tone = music_tone - 4; // 0-8 对应 变调-4 +4
        // Example: a stored gain of 6 is displayed as 2.
        toneValueText.setText(String.valueOf(music_tone));

        // Square buttons of 45 dp with 15 dp gaps and none before the first; at density 2.0 that
        // is 90 px buttons spaced 30 px apart.
        int w = (int) (context.getResources().getDisplayMetrics().density * 45);
        int h = w;
        // Clearing first lets reset rebuild the row instead of appending a second set.
        bottomContainer.removeAllViews();
        for (int i = 0; i < environmentNames.length; i++) {
            Button button = (Button) LayoutInflater.from(context).inflate(R.layout.room_eq_button_cell, null);
            button.setOnClickListener(EqDialog.this);
            // The id is the index, which onClick passes to selectEnvironment and which matches the
            // child position.
            button.setId(i);
            button.setTag("Environment");
            button.setText(environmentNames[i]);
            button.setSelected(mapEnvironmentToPreset(i) == eqManager.getEnv());
            // When the stored environment is 0, index 0 and every index above 2 match, so each of
            // them is marked selected and selectedButton ends on the last one.
            if (mapEnvironmentToPreset(i) == eqManager.getEnv()) {
                selectedButton = button;
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
            params.gravity = Gravity.CENTER_VERTICAL;
            if (i == 0) {
                params.leftMargin = 0;
            } else {
                params.leftMargin = (int) (context.getResources().getDisplayMetrics().density * 15);
            }
            bottomContainer.addView(button, params);
        }

        accompanySeekBar.setMax(100);
        accompanySeekBar.setProgress(eqManager.getMusicGain());
        voiceSeekBar.setMax(100);
        voiceSeekBar.setProgress(eqManager.getVoiceGain());

        if (selectedButton != null) {
            // 延迟滚动到选中的按钮
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomScroll.smoothScrollTo(selectedButton.getLeft(), 0);
                }
            }, 500);
        }
    }

    private void scheduleResourceCopy() {
        // Copies four WAV assets into the voice directory from VideoPaths on an RxJava IO worker,
        // once per constructed dialog.
        Schedulers.io().createWorker().schedule(new Action0() {
            @Override
            public void call() {
                String voiceDir = VideoPaths.getVoiceDir();
                AssetCopyHelper.copyAsset("01 Large Plate.wav", voiceDir + "01 Large Plate.wav");
                AssetCopyHelper.copyAsset("04 Vocal Plate.wav", voiceDir + "04 Vocal Plate.wav");
                AssetCopyHelper.copyAsset("06 Snare Plate.wav", voiceDir + "06 Snare Plate.wav");
                AssetCopyHelper.copyAsset("L960-Fat Plate.wav", voiceDir + "L960-Fat Plate.wav");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.reset:
                eqManager.clearSettings();
                refreshViews(this.getContext());
                break;
            case R.id.add: {
                int tone_gain = eqManager.getToneGain();
                // Clamped at 8: pressing add at stored 8 gives 9, which is reset to 8, so the
                // display stays at 4.
                if (++tone_gain > 8) { // 调到极限
                    tone_gain = 8;
                }
                eqManager.setToneGain(tone_gain);
                toneValueText.setText(String.valueOf(tone_gain - 4));
            }
            break;
            case R.id.sub:

                int tone_gain = eqManager.getToneGain();
                // Clamped at 0: pressing sub at stored 0 gives -1, which is reset to 0 and shown
                // as -4.
                if (--tone_gain < 0) {
                    tone_gain = 0;
                }
                eqManager.setToneGain(tone_gain);
                toneValueText.setText(String.valueOf(tone_gain - 4));

                break;
        }

        // Runs after the switch for every click; only the environment buttons carry this tag.
        if (v.getTag() != null) {
            if ("Environment".equals(v.getTag().toString())) {
                selectEnvironment(v.getId());
            }
        }
    }

    private void selectEnvironment(int index) {
        // Child position equals button id because refreshViews adds the buttons in index order, so
        // exactly the clicked one ends up selected.
        int buttonCount = bottomContainer.getChildCount();
        for (int i = 0; i < buttonCount; i++) {
            View child = bottomContainer.getChildAt(i);
            child.setSelected(i == index);
        }
        eqManager.setEnv(mapEnvironmentToPreset(index));
    }

    private int mapEnvironmentToPreset(int cellIndex) {
        /* 按钮索引 -> 音效环境值
         * 1 -> 3
         * 2 -> 4
         * 其他 -> 0 */
        int ret = 0;
        switch (cellIndex) {
            case 0:
                ret = 0;
                break;
            case 1:
                ret = 3;
                break;
            case 2:
                ret = 4;
                break;
        }
        return ret;
    }

    @Override
    public void onProgressStop(VerticalSeekBar vertical, int progress) {
        // Gains are written to the settings only when a drag stops, reading the slider's current
        // progress.
        if (vertical == accompanySeekBar) {
            eqManager.setMusicGain(vertical.getProgress());
        } else if (vertical == voiceSeekBar) {
            eqManager.setVoiceGain(vertical.getProgress());
        }
    }

    @Override
    public void onProgressChanged(VerticalSeekBar vertical, int progress) {
        // Persists the settings on every progress step; the gain from the drag in progress is set
        // only later, in onProgressStop.
        eqManager.saveSettings();
    }

    /**
     * The click body as the visitor aspect's closure replays it.
     */
    static final void onClickBody(EqDialog target, View v, JoinPoint joinPoint) {
        // Forwards to onClick; the join point is not used.
        target.onClick(v);
    }
}
