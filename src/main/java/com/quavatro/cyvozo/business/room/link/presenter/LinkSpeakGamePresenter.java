/*
 * Implements the game callbacks for a link speaking game by forwarding each event straight into a
 * LinkSpeakGameState it creates itself, and by reading game and word data back from it. It keeps
 * no state of its own and adds no checks, so null handling and call order are left to
 * LinkSpeakGameState.
 */
package com.quavatro.cyvozo.business.room.link.presenter;

import com.quavatro.cyvozo.business.room.link.LinkSpeakGameContract;
import com.quavatro.cyvozo.business.room.link.entity.LinkSpeakGameEntity;
import com.quavatro.cyvozo.business.room.link.entity.LinkSpeakWordEntity;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.link.entity.SpeakChangeWordEntity;
import com.quavatro.cyvozo.business.room.link.data.LinkSpeakGameState;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public class LinkSpeakGamePresenter implements LinkSpeakGameContract.SpeakGameCallback {
    /**
     * Created per presenter, so each presenter instance has its own game state.
     */
    private LinkSpeakGameContract.SpeakGameDataSource model = new LinkSpeakGameState();

    @Override
    public String getWordText() {
        return model.getWordText();
    }

    @Override
    public int getWordId() {
        return model.getScore();
    }

    @Override
    public void onScore(int score) {
        model.setWordState(score);
    }

    @Override
    public void onGameStart(LinkSpeakGameEntity speakGameEntity) {
        model.setSpeakGame(speakGameEntity);
    }

    @Override
    public boolean isReady() {
        // Ready means the state reports the game as started; answering means it reports that
        // someone is speaking.
        return model.isGameStarted();
    }

    @Override
    public boolean isAnswering() {
        return model.isSpeaking();
    }

    @Override
    public void onSpeakerChanged(LiveLinkModel newSpeaker) {
        model.setSpeaker(newSpeaker);
    }

    @Override
    public void onLiveChanged(LiveModel newLiveModel) {
        model.setLiveModel(newLiveModel);
    }

    @Override
    public void onWordChanged(SpeakChangeWordEntity changeWordEntity) {
        model.setChangedWord(changeWordEntity);
    }

    @Override
    public void onGameEnd(LinkSpeakGameEntity result) {
        model.setGameResult(result);
    }

    @Override
    public LinkSpeakGameEntity getGame() {
        return model.getSpeakGame();
    }

    @Override
    public LinkSpeakWordEntity getWord() {
        return model.getSpeakWord();
    }
}
