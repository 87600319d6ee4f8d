/*
 * Displays one round of a word-guessing game: a hint, the current word text, a countdown label and
 * a progress bar, plus pass and right buttons. The view holds no game logic; it pulls the game,
 * the word and the word text from a SpeakGameCallback set through setPresenter, and every refresh
 * does nothing until one is set. refreshGuessState and updateGuessResult cache the game and word
 * entities, and the button handlers send socket messages with those cached ids, so the buttons do
 * nothing until a refresh has seen both. The countdown is driven from outside through
 * setMaxProgress and updateTime.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.room.link.LinkSocketSender;
import com.quavatro.cyvozo.business.room.link.LinkSpeakGameContract;
import com.quavatro.cyvozo.business.room.link.entity.LinkSpeakGameEntity;
import com.quavatro.cyvozo.business.room.link.entity.LinkSpeakWordEntity;
import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorChecker;

/**
 * 连麦玩法显示页面
 */
public class LinkSpeakShowView extends FrameLayout implements View.OnClickListener {

    private LinkSpeakGameContract.SpeakGameCallback presenter;

    private ProgressBar progressBar;

    private TextView timeText;

    private TextView tipText;

    private TextView resultText;

    private ImageView passButton;

    private ImageView rightButton;

    /**
     * Cached from the presenter only by refreshGuessState; supplies game_id for the pass and right
     * messages.
     */
    private LinkSpeakGameEntity gameEntity;

    /**
     * Cached by refreshGuessState and updateGuessResult; supplies the word id for the pass and
     * right messages.
     */
    private LinkSpeakWordEntity wordEntity;

    public LinkSpeakShowView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public LinkSpeakShowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LinkSpeakShowView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.link_speak_show_layout, this, true);

        progressBar = (ProgressBar) view.findViewById(R.id.guess_bar);
        timeText = (TextView) view.findViewById(R.id.guess_time);
        tipText = (TextView) view.findViewById(R.id.guess_tip);
        resultText = (TextView) view.findViewById(R.id.guess_result);
        passButton = (ImageView) view.findViewById(R.id.pass);
        rightButton = (ImageView) view.findViewById(R.id.right);
        passButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    public void updateGuessResult() {
        if (presenter != null) {
            String word = presenter.getWordText();
            // An empty word text leaves the result, the hint and the cached word all unchanged.
            if (!TextUtils.isEmpty(word)) {
                resultText.setText(word);
                if (presenter.getWord() != null) {
                    wordEntity = presenter.getWord();
                    tipText.setText(presenter.getWord().getContent());
                }
            }
        }
    }

    public void refreshGuessState() {
        if (presenter != null) {
            // Both fields are overwritten even with null, which disables the pass and right
            // buttons until a later refresh brings non-null values back.
            gameEntity = presenter.getGame();
            wordEntity = presenter.getWord();
            if (gameEntity != null && wordEntity != null) {
                // An empty hint keeps the previous hint text rather than clearing it.
                if (!TextUtils.isEmpty(wordEntity.getContent())) {
                    tipText.setText(wordEntity.getContent());
                }
                String word = presenter.getWordText();
                if (!TextUtils.isEmpty(word)) {
                    resultText.setText(word);
                }
            }
        }
    }

    public void setPresenter(LinkSpeakGameContract.SpeakGameCallback presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDetachCleanup();
    }

    public void onDetachCleanup() {

    }

    @Override
    @VisitorChecker.Check(jump = 2)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pass:
                // The click must pass ClickUtils.isValidClick, and both a word and a game must be
                // cached, before the pass is sent; the right button below follows the same rule.
                if (ClickUtils.isValidClick(view) && wordEntity != null && gameEntity != null) {
                    LinkSocketSender.sendPassWord(wordEntity.getId(), gameEntity.game_id);
                }
                break;
            case R.id.right:
                if (ClickUtils.isValidClick(view) && wordEntity != null && gameEntity != null) {
                    LinkSocketSender.sendAnswerWord(wordEntity.getId(), gameEntity.game_id);
                }
                break;
        }
    }

    public void setMaxProgress(long maxTime) {
        // The long is narrowed to int, so a maximum above Integer.MAX_VALUE wraps; a value such as
        // 60000 passes through unchanged.
        progressBar.setMax((int) maxTime);
    }

    public void updateTime(String timeText, int time) {
        // The label text and the bar position come separately from the caller, so time must use
        // the same units as the maximum given to setMaxProgress.
        this.timeText.setText(timeText);
        progressBar.setProgress(time);
    }
}
