/*
 * Shows the guessing side of the game: a countdown text with a progress bar, a hint line and the
 * current word text, all read from a game model that the owning controller passes in through
 * setPresenter. The controller calls setMaxProgress and updateTime on each tick, and
 * showGuessState or showGuessResult when rounds or words change.
 */
package com.quavatro.cyvozo.business.room.link.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.link.LinkSpeakGameContract;
import com.quavatro.cyvozo.business.room.link.entity.LinkSpeakGameEntity;
import com.quavatro.cyvozo.business.room.link.entity.LinkSpeakWordEntity;

/**
 * 连麦猜嘴型控制器猜的界面
 */

public class LinkSpeakGuessView extends FrameLayout {

    private ProgressBar progressBar; // 进度条
    private TextView timeText; // 倒计时时间显示
    private TextView tipText; // 显示提示
    private TextView resultText; // 显示返回结果的词
    private LinkSpeakGameEntity gameEntity; //保存游戏信息
    /**
     * showGuessResult and showGuessState return early until this is set.
     */
    private LinkSpeakGameContract.SpeakGameCallback speakModel; // 猜嘴型的接口
    private LinkSpeakWordEntity wordEntity; // 显示提示使用

    public LinkSpeakGuessView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public LinkSpeakGuessView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LinkSpeakGuessView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.link_speak_guess_layout, LinkSpeakGuessView.this, true);
        this.progressBar = (ProgressBar) view.findViewById(R.id.guess_bar);
        this.timeText = (TextView) view.findViewById(R.id.guess_time);
        this.tipText = (TextView) view.findViewById(R.id.guess_tip);
        this.resultText = (TextView) view.findViewById(R.id.guess_result);
    }

    /**
     * Replaces the result text only when the model's word text is non-empty, and then replaces the
     * hint only if the current word has a non-empty tip; otherwise both keep their previous
     * content.
     */
    public void showGuessResult() {
        if (speakModel != null) {
            String guessResult = speakModel.getWordText(); // 设置返回的词
            if (!TextUtils.isEmpty(guessResult)) {
                resultText.setText(guessResult);
                wordEntity = speakModel.getWord(); // 设置提示
                if (wordEntity != null && !TextUtils.isEmpty(wordEntity.getTip())) {
                    String tipFormat = String.format(getContext().getString(R.string.link_guess_tip), wordEntity.getTip());
                    tipText.setText(tipFormat);
                }
            }
        }
    }

    /**
     * Caches the model's game and word, and refreshes the hint and word text only when both exist;
     * each text is updated only if its new value is non-empty.
     */
    public void showGuessState() {
        if (speakModel != null) {
            gameEntity = speakModel.getGame();
            wordEntity = speakModel.getWord();
            if (gameEntity != null && wordEntity != null) {
                if (!TextUtils.isEmpty(wordEntity.getTip())) {
                    String tipFormat = String.format(getContext().getString(R.string.link_guess_tip), wordEntity.getTip());
                    tipText.setText(tipFormat);
                }
                String guessResult = speakModel.getWordText();
                if (!TextUtils.isEmpty(guessResult)) {
                    resultText.setText(guessResult);
                }
            }
        }
    }


    public void setPresenter(LinkSpeakGameContract.SpeakGameCallback presenter) {
        this.speakModel = presenter;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        reset();
    }

    public void reset() {

    }

    /**
     * Casts to int for ProgressBar; the controller passes the full timeout, so the max stays the
     * round length while updateTime sets the remaining value.
     */
    public void setMaxProgress(long maxTime) {
        progressBar.setMax((int) maxTime);
    }

    /**
     * progress is the remaining count, so the bar shrinks as time runs out, and timeFormat is
     * shown as given.
     */
    public void updateTime(String timeFormat, int progress) {
        timeText.setText(timeFormat);
        progressBar.setProgress(progress);
    }
}
