/*
 * Callbacks that AbstractLinkObserver makes while dispatching pushed "ms" items, each receiving
 * the object parsed from one item; the host and audience listener interfaces extend it.
 */
package com.quavatro.cyvozo.business.room.link.observer;

import com.quavatro.cyvozo.business.room.link.entity.LinkEnterNumEntity;
import com.quavatro.cyvozo.business.room.link.entity.LinkSpeakGameEntity;
import com.quavatro.cyvozo.business.room.link.entity.SpeakChangeWordEntity;
import com.quavatro.cyvozo.business.room.link.entity.SpeakGameEndEntity;
import com.quavatro.cyvozo.business.room.link.msg.CommonLinkUsersMessage;
import com.quavatro.cyvozo.business.room.link.msg.EndMicChangeMessage;
import com.quavatro.cyvozo.business.room.link.msg.HostWaitLinkMicStatusResetMessage;
import com.quavatro.cyvozo.business.room.link.msg.StartMicMessage;

public interface LinkMicEventListener {
    void onCommonLinkUsers(CommonLinkUsersMessage commonLinkUsersMessage);

    void onEndMicChange(EndMicChangeMessage endMicChangeMessage);

    void onHostWaitStatusReset(HostWaitLinkMicStatusResetMessage hostWaitLinkMicStatusResetMessage);

    void onLinkEnterNumChanged(LinkEnterNumEntity linkEnterNumEntity);

    /**
     * displayRole and guessRole are filled in; the call is skipped when either is missing from the
     * item.
     */
    void onRoundResult(LinkSpeakGameEntity linkSpeakGameEntity);

    /**
     * Used for both answered and passed words; isGuessRight is true only for "guess_answer_word".
     */
    void onSpeakChangeWord(SpeakChangeWordEntity speakChangeWordEntity);

    void onSpeakGameEnd(SpeakGameEndEntity speakGameEndEntity);

    void onStartMic(StartMicMessage startMicMessage);
}
