/*
 * Declares the speak guessing game's two roles. SpeakGameDataSource holds the game, word, score,
 * speaker, word state and live model behind getters and setters. SpeakGameCallback receives start,
 * speaker, word, score, end and live-change events, and also answers queries about the current
 * word and game.
 */
package com.quavatro.cyvozo.business.room.link;

import com.quavatro.cyvozo.business.room.link.entity.LinkSpeakGameEntity;
import com.quavatro.cyvozo.business.room.link.entity.LinkSpeakWordEntity;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.link.entity.SpeakChangeWordEntity;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public interface LinkSpeakGameContract {

    interface SpeakGameDataSource {

        /**
         * gets
         */

        LinkSpeakGameEntity getSpeakGame();
        boolean isGameStarted();

        int getScore();

        LinkSpeakWordEntity getSpeakWord();  // 当前游戏的题

        String getWordText();

        boolean isSpeaking();

        /**
         * Sets
         */
        void setSpeaker(LiveLinkModel speaker);

        void setChangedWord(SpeakChangeWordEntity word);

        void setGameResult(LinkSpeakGameEntity result);

        void setSpeakGame(LinkSpeakGameEntity game);

        void setWordState(int wordState);

        void setLiveModel(LiveModel live);

    }

    /**
     * Mixes notifications (on*) with queries (get*, is*), so an implementer both reacts to changes
     * and reports the current word, game and answering state.
     */
    interface SpeakGameCallback {

        void onGameStart(LinkSpeakGameEntity start);

        void onSpeakerChanged(LiveLinkModel speaker);

        void onWordChanged(SpeakChangeWordEntity word);

        void onScore(int result);

        void onGameEnd(LinkSpeakGameEntity end);

        void onLiveChanged(LiveModel live);

        String getWordText();

        LinkSpeakWordEntity getWord();

        int getWordId();

        LinkSpeakGameEntity getGame();

        boolean isReady();

        boolean isAnswering();

    }

}
