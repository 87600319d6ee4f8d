/*
 * Holds the state of one game round on a link: the game entity, the current word, a right-answer
 * count, the room model and the speaking link user. New game entities and word changes update the
 * word here and push it, together with the game id, to LinkStateManager. The two role checks and
 * getWordText need setLiveModel, setSpeaker and a game with both roles set; until then, both
 * checks return false and the host text is chosen.
 */
package com.quavatro.cyvozo.business.room.link.data;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.link.LinkSpeakGameContract;
import com.quavatro.cyvozo.business.room.link.LinkStateManager;
import com.quavatro.cyvozo.business.room.link.entity.LinkSpeakGameEntity;
import com.quavatro.cyvozo.business.room.link.entity.LinkSpeakWordEntity;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.link.entity.SpeakChangeWordEntity;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;

public class LinkSpeakGameState implements LinkSpeakGameContract.SpeakGameDataSource {
    private LiveModel liveModel;
    private LinkSpeakWordEntity speakWord;
    private LinkSpeakGameEntity gameEntity;
    private LiveLinkModel linkModel;
    /**
     * Right-answer count that getWordText formats and getScore returns; it starts at 0.
     */
    private int rightNumber = 0;
    @Override
    public LinkSpeakGameEntity getSpeakGame() {
        return gameEntity;
    }
    @Override
    public LinkSpeakWordEntity getSpeakWord() {
        return speakWord;
    }
    @Override
    public void setSpeakGame(LinkSpeakGameEntity speakGame) {
        if (speakGame != null) {
            LinkStateManager.getInstance().setGameId(speakGame.game_id);
            this.gameEntity = speakGame;
            this.speakWord = speakGame.word;
            // A zero right_number counts as absent, so the earlier count is kept: a count of 3 and
            // a new game carrying 0 stays 3.
            if (speakGame.right_number != 0) {
                this.rightNumber = speakGame.right_number;
            }
            LinkStateManager.getInstance().setSpeakWordEntity(speakWord);
        }
    }
    @Override
    public boolean isGameStarted() {
        // True only when all parts are set and the guessing role's id matches the link user given
        // to setSpeaker.
        return !isGameIncomplete() && gameEntity.guessRole.id == linkModel.getLinkUserId();
    }
    @Override
    public boolean isSpeaking() {
        // True when all parts are set and the speaker given to setSpeaker is the logged-in user;
        // the game's roles are not compared.
        return !isGameIncomplete() && UserManager.getInstance().getUid() == linkModel.getLinkUserId();
    }
    @Override
    public void setSpeaker(LiveLinkModel linkUser) {
        this.linkModel = linkUser;
    }
    @Override
    public void setLiveModel(LiveModel liveModel) {
        this.liveModel = liveModel;
    }
    @Override
    public String getWordText() {
        if (isGameStarted()) {
            // The user text is used when isGameStarted holds, and the host text otherwise,
            // including while the game is incomplete; both are formatted with the count, for
            // example 4.
            return String.format(ResourceUtils.getString(R.string.link_user_guess_result), rightNumber);
        } else {
            return String.format(ResourceUtils.getString(R.string.link_host_guess_result), rightNumber);
        }
    }
    @Override
    public int getScore() {
        return this.rightNumber;
    }
    @Override
    public void setWordState(int rightNumber) {
        this.rightNumber = rightNumber;
    }
    @Override
    public void setChangedWord(SpeakChangeWordEntity changeWordEntity) {
        if (changeWordEntity != null) {
            // Unlike setSpeakGame, a zero right_num is applied here and resets the count.
            this.rightNumber = changeWordEntity.right_num;
            this.speakWord = changeWordEntity.next_word;
            // Keeps the stored game's word in step, so later reads of the game entity see the new
            // word.
            if (gameEntity != null)
                gameEntity.word = this.speakWord;
            LinkStateManager.getInstance().setSpeakWordEntity(speakWord);
        }
    }
    private boolean isGameIncomplete() {
        // displayRole and liveModel are checked here only; a missing one still makes both role
        // checks false.
        return gameEntity == null || gameEntity.guessRole == null || gameEntity.displayRole == null
                || liveModel == null || linkModel == null;
    }
    @Override
    public void setGameResult(LinkSpeakGameEntity speakGame) {
        // Handled exactly like a new game entity, so the same zero-count rule and LinkStateManager
        // updates apply.
        setSpeakGame(speakGame);
    }
}
