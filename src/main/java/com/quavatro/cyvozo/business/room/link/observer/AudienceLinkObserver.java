/*
 * Adds the audience side of linked-mic handling on top of AbstractLinkObserver. Direct events from
 * onMessage are sorted by LinkEventMatcher into an apply result, a mic confirmation with optional
 * game data, and a generic ask error. Pushed items the base class did not match are checked for an
 * invite or a link success. Each case builds a message object and calls the
 * AudienceLinkEventListener that setListener stored.
 */
package com.quavatro.cyvozo.business.room.link.observer;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.link.LinkEventMatcher;
import com.quavatro.cyvozo.business.room.link.entity.LinkSpeakGameEntity;
import com.quavatro.cyvozo.business.room.link.msg.ConfirmMicMessage;
import com.quavatro.cyvozo.business.room.link.msg.InviteMicMessage;
import com.quavatro.cyvozo.business.room.link.msg.LinkApplyMessage;
import com.quavatro.cyvozo.business.room.link.msg.Pladr;
import com.quavatro.cyvozo.business.room.link.msg.StartMicChangeMessage;
import com.quavatro.cyvozo.business.room.parser.PublicMessageParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudienceLinkObserver extends AbstractLinkObserver {
    /**
     * Same object as the base listener, cast once in setListener so the audience callbacks need no
     * cast per message.
     */
    private AudienceLinkEventListener audienceListener;

    @Override
    public void setListener(LinkMicEventListener linkMicEventListener) {
        super.setListener(linkMicEventListener);
        // A listener that is not an AudienceLinkEventListener makes this cast throw
        // ClassCastException after the base field has already been set.
        this.audienceListener = (AudienceLinkEventListener) linkMicEventListener;
    }

    @Override
    public void handleEventMessage(String event, JSONObject json) {
        if (json != null) {
            // err falls back to -1 when "b" or its "err" is missing, so a message without "b"
            // counts as a failure in the checks below.
            int err = -1;
            JSONObject baseJson = json.optJSONObject("b");
            String content = null;
            if (baseJson != null) {
                err = baseJson.optInt("err", -1);
                content = baseJson.optString("c", null);
            }
            if (LinkEventMatcher.isGuessAsk(event)) {
                Logger.infoRecord(true, "BaseLinkObserver 申请连麦， event : %s json : %s", event, json.toString());
                // Any non-zero err, including the -1 fallback, shows content as a toast, and the
                // listener is still told with the same err.
                if (err != 0) {
                    ToastUtils.show(content);
                }
                if (this.audienceListener != null) {
                    LinkApplyMessage sioMessage = new LinkApplyMessage(err, content);
                    // "n" defaults to 0 when absent.
                    sioMessage.n = json.optInt("n", 0);
                    this.audienceListener.onLinkApply(sioMessage);
                }
            } else if (LinkEventMatcher.isGuessBegin(event)) {
                Logger.infoRecord(true, "BaseLinkObserver 用户确认上麦， event : %s json : %s", event, json.toString());
                ConfirmMicMessage confirmMicMessage = new ConfirmMicMessage(err, content);
                // pladr is read only when err is 0; for any other err it stays unset even if the
                // JSON contains it.
                if (err == 0) {
                    JSONObject pladrJson = json.optJSONObject("pladr");
                    if (pladrJson != null) {
                        confirmMicMessage.pladr = JsonUtils.fromJson(pladrJson.toString(), Pladr.class);
                    }
                }
                if (this.audienceListener != null) {
                    LinkSpeakGameEntity gameEntity = null;
                    String gameStartText = json.optString("game_start");
                    if (!TextUtils.isEmpty(gameStartText)) {
                        // If parsing throws partway, gameEntity keeps what was set before the
                        // throw, so onConfirmMic may get null or an entity without its roles; the
                        // callback is made either way.
                        try {
                            JSONObject gameStartJson = json.getJSONObject("game_start");
                            gameEntity = JsonUtils.fromJson(gameStartJson.toString(), LinkSpeakGameEntity.class);
                            if (gameEntity != null) {
                                gameEntity.displayRole = PublicMessageParser.parseUser(gameStartJson.getJSONObject("display_role"));
                                gameEntity.guessRole = PublicMessageParser.parseUser(gameStartJson.getJSONObject("guess_role"));
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                    this.audienceListener.onConfirmMic(confirmMicMessage, gameEntity);
                }
            } else if (LinkEventMatcher.isLinkAskEvent(event) && this.audienceListener != null) {
                this.audienceListener.onLinkError(err);
            }
        }
    }

    @Override
    public void handleTypedMessage(String type, JSONObject jsonObject) {
        if (jsonObject != null) {
            // Types that match neither test are ignored here.
            if (LinkEventMatcher.isInviteLink(type)) {
                Logger.infoRecord(true, "BaseLinkObserver邀请上麦消息， type : %s json : %s", type, jsonObject.toString());
                InviteMicMessage inviteMicMessage = JsonUtils.fromJson(jsonObject.toString(), InviteMicMessage.class);
                if (this.audienceListener != null) {
                    this.audienceListener.onInviteMic(inviteMicMessage);
                }
            } else if (LinkEventMatcher.isLinkSuccess(type)) {
                Logger.infoRecord(true, "BaseLinkObserver开始上麦变动消息广播， type : %s json : %s", type, jsonObject.toString());
                StartMicChangeMessage startMicChangeMessage = new StartMicChangeMessage();
                startMicChangeMessage.adr = jsonObject.optString("adr");
                startMicChangeMessage.slt = jsonObject.optInt("slt");
                startMicChangeMessage.tp = jsonObject.optString("tp");
                // optJSONObject does not throw, so a missing "u" does not stop this message,
                // unlike the start branch in the base class.
                startMicChangeMessage.u = PublicMessageParser.parseUser(jsonObject.optJSONObject("u"));
                startMicChangeMessage.version = jsonObject.optLong("version");
                // blk and game_start share one try. A missing "blk" is skipped; a missing
                // game_start leaves it unset, yet onStartMicChange is still called.
                try {
                    JSONArray jsonArray = jsonObject.optJSONArray("blk");
                    if (jsonArray != null) {
                        int sizeOfJsonArray = jsonArray.length();
                        // An empty array leaves blk unset; "blk": [3, 5] gives blk = {3, 5}. A
                        // non-integer element makes getInt throw, which leaves blk partly filled
                        // and skips the game_start parse.
                        if (sizeOfJsonArray > 0) {
                            startMicChangeMessage.blk = new int[sizeOfJsonArray];
                            for (int index = 0; index < sizeOfJsonArray; index++) {
                                startMicChangeMessage.blk[index] = jsonArray.getInt(index);
                            }
                        }
                    }
                    JSONObject gameStartJson = jsonObject.getJSONObject("game_start");
                    startMicChangeMessage.game_start = JsonUtils.fromJson(gameStartJson.toString(), LinkSpeakGameEntity.class);
                    if (startMicChangeMessage.game_start != null) {
                        startMicChangeMessage.game_start.displayRole = PublicMessageParser.parseUser(gameStartJson.getJSONObject("display_role"));
                        startMicChangeMessage.game_start.guessRole = PublicMessageParser.parseUser(gameStartJson.getJSONObject("guess_role"));
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                if (this.audienceListener != null) {
                    this.audienceListener.onStartMicChange(startMicChangeMessage);
                }
            }
        }
    }
}
