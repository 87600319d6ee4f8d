/*
 * Receives room messages for linked-mic sessions, turns their JSON into message and entity objects
 * and hands them to a LinkMicEventListener. onMessage drops calls with an empty event or null JSON
 * and logs the rest. It sends the batched "s.pb" event to dispatchMessageArray, and every other
 * event goes to the subclass through handleEventMessage. dispatchMessageArray walks the "ms" array
 * and picks a callback by each item's "tp" type; types it does not recognise fall through to
 * handleTypedMessage. The one listener stored by setListener serves both paths, and while it is
 * null no callback fires, though the reject branch still updates LinkStateManager.
 */
package com.quavatro.cyvozo.business.room.link.observer;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.room.link.LinkConstants;
import com.quavatro.cyvozo.business.room.link.LinkEventMatcher;
import com.quavatro.cyvozo.business.room.link.LinkStateManager;
import com.quavatro.cyvozo.business.room.link.entity.LinkEnterNumEntity;
import com.quavatro.cyvozo.business.room.link.entity.LinkSpeakGameEntity;
import com.quavatro.cyvozo.business.room.link.entity.SpeakChangeWordEntity;
import com.quavatro.cyvozo.business.room.link.entity.SpeakGameEndEntity;
import com.quavatro.cyvozo.business.room.link.msg.CommonLinkUsersMessage;
import com.quavatro.cyvozo.business.room.link.msg.EndMicChangeMessage;
import com.quavatro.cyvozo.business.room.link.msg.HostWaitLinkMicStatusResetMessage;
import com.quavatro.cyvozo.business.room.link.msg.StartMicMessage;
import com.quavatro.cyvozo.business.room.message.RoomMessageObserver;
import com.quavatro.cyvozo.business.room.parser.PublicMessageParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractLinkObserver extends RoomMessageObserver {
    /**
     * Null until setListener is called, and each branch below skips its callback while it is null.
     */
    private LinkMicEventListener listener;

    /**
     * Subclasses override this and call it first, so the shared field and their typed field point
     * at the same listener.
     */
    public void setListener(LinkMicEventListener linkMicEventListener) {
        this.listener = linkMicEventListener;
    }

    @Override
    public void onMessage(String event, JSONObject json) {
        // An empty event or null JSON ends the call with nothing logged or dispatched.
        if (!StringUtils.isEmpty((CharSequence) event) && json != null) {
            Logger.infoRecord(true, "LinkMicAllReceivedMessage", new Object[]{"event= " + event + "; json = " + json});
            // err and content come from the optional "b" object and default to -1 and null; here
            // they are only logged, and the subclasses read them again for their own events.
            int err = -1;
            JSONObject baseJson = json.optJSONObject("b");
            String content = null;
            if (baseJson != null) {
                err = baseJson.optInt("err", -1);
                content = baseJson.optString("c", null);
            }
            Logger.infoRecord(true, "LinkMicAllReceivedMessage", new Object[]{"err = " + err + "; content = " + content});
            // The match ignores case, so "S.PB" also takes the array path; such events never reach
            // handleEventMessage.
            if ("s.pb".equalsIgnoreCase(event)) {
                dispatchMessageArray(json);
            } else {
                handleEventMessage(event, json);
            }
        }
    }

    // Dispatches each pushed message in the "ms" array by its "tp" type
    private void dispatchMessageArray(JSONObject json) {
        // A missing or empty "ms" array dispatches nothing. Non-object entries and entries with an
        // empty "tp" are skipped one at a time, so one bad item does not stop the rest.
        JSONArray msJsonArray = json.optJSONArray("ms");
        if (msJsonArray != null && msJsonArray.length() > 0) {
            int length = msJsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = msJsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    String type = jsonObject.optString("tp");
                    if (!StringUtils.isEmpty((CharSequence) type)) {
                        // Branches are tried in order and the first match wins, so a type that
                        // several matchers accept goes to the earliest one; only types that none
                        // of them match reach handleTypedMessage at the end.
                        if (LinkEventMatcher.isLinkReject(type)) {
                            Logger.infoRecord(true, "BaseLinkObserver  主播等待连麦状态重置， type : %s json : %s", type, jsonObject.toString());
                            if (this.listener != null) {
                                this.listener.onHostWaitStatusReset(JsonUtils.fromJson(jsonObject.toString(), HostWaitLinkMicStatusResetMessage.class));
                            }
                            // Runs even with no listener, so the shared link state is set to
                            // ACTION_LEGACY whenever this type arrives.
                            LinkStateManager.getInstance().setLinkType(LinkConstants.ACTION_LEGACY);
                        } else if (LinkEventMatcher.isLinkEnd(type)) {
                            Logger.infoRecord(true, "BaseLinkObserver 结束上麦变动消息， type : %s json : %s", type, jsonObject.toString());
                            if (this.listener != null) {
                                this.listener.onEndMicChange(JsonUtils.fromJson(jsonObject.toString(), EndMicChangeMessage.class));
                            }
                        } else if (LinkEventMatcher.isLinkNumber(type)) {
                            Logger.infoRecord(true, "BaseLinkObserver 申请连麦人数变动， type : %s json : %s", type, jsonObject.toString());
                            if (this.listener != null) {
                                this.listener.onLinkEnterNumChanged(JsonUtils.fromJson(jsonObject.toString(), LinkEnterNumEntity.class));
                            }
                        } else if (LinkEventMatcher.isStartLink(type)) {
                            Logger.infoRecord(true, "BaseLinkObserver 开始上麦消息， type : %s json : %s", type, jsonObject.toString());
                            if (this.listener != null) {
                                // Built field by field; "u" and the nested game roles go through
                                // PublicMessageParser instead of JsonUtils.
                                StartMicMessage startMicMessage = new StartMicMessage();
                                // Everything up to the callback shares one try: a missing "u", a
                                // "game_start" that is not an object, or a missing role inside it
                                // throws, and onStartMic is then not called for this item. An
                                // exception thrown by onStartMic itself is caught here too.
                                try {
                                    startMicMessage.adr = jsonObject.optString("adr");
                                    startMicMessage.slt = jsonObject.optInt("slt");
                                    startMicMessage.tp = jsonObject.optString("tp");
                                    startMicMessage.version = jsonObject.optLong("version");
                                    startMicMessage.u = PublicMessageParser.parseUser(jsonObject.getJSONObject("u"));
                                    // optString gives an empty string when the key is absent, so a
                                    // message without game_start is still delivered, with
                                    // game_start left unset.
                                    String gameStartText = jsonObject.optString("game_start");
                                    if (!TextUtils.isEmpty(gameStartText)) {
                                        JSONObject gameStartJson = jsonObject.getJSONObject("game_start");
                                        startMicMessage.game_start = JsonUtils.fromJson(gameStartJson.toString(), LinkSpeakGameEntity.class);
                                        if (startMicMessage.game_start != null) {
                                            startMicMessage.game_start.displayRole = PublicMessageParser.parseUser(gameStartJson.getJSONObject("display_role"));
                                            startMicMessage.game_start.guessRole = PublicMessageParser.parseUser(gameStartJson.getJSONObject("guess_role"));
                                        }
                                    }
                                    this.listener.onStartMic(startMicMessage);
                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            }
                        } else if ("guess_answer_word".equalsIgnoreCase(type)) {
                            Logger.infoRecord(true, "答对了词， type : %s json : %s", type, jsonObject.toString());
                            if (this.listener != null) {
                                SpeakChangeWordEntity changeWordEntity = JsonUtils.fromJson(jsonObject.toString(), SpeakChangeWordEntity.class);
                                if (changeWordEntity != null) {
                                    // Answered and passed words share onSpeakChangeWord; this
                                    // flag, true here and false for "guess_pass_word", is what
                                    // tells them apart.
                                    changeWordEntity.isGuessRight = true;
                                    this.listener.onSpeakChangeWord(changeWordEntity);
                                }
                            }
                        } else if ("guess_pass_word".equalsIgnoreCase(type)) {
                            Logger.infoRecord(true, "过了词， type : %s json : %s", type, jsonObject.toString());
                            if (this.listener != null) {
                                SpeakChangeWordEntity changeWordEntity = JsonUtils.fromJson(jsonObject.toString(), SpeakChangeWordEntity.class);
                                if (changeWordEntity != null) {
                                    changeWordEntity.isGuessRight = false;
                                    this.listener.onSpeakChangeWord(changeWordEntity);
                                }
                            }
                        } else if ("round_result".equalsIgnoreCase(type)) {
                            Logger.infoRecord(true, "回合结束， type : %s json : %s", type, jsonObject.toString());
                            if (this.listener != null) {
                                LinkSpeakGameEntity speakGameEntity = JsonUtils.fromJson(jsonObject.toString(), LinkSpeakGameEntity.class);
                                if (speakGameEntity != null) {
                                    // Both "display_role" and "guess_role" must be objects; if
                                    // either is missing, the JSONException skips onRoundResult for
                                    // this item while later items still dispatch.
                                    try {
                                        speakGameEntity.displayRole = PublicMessageParser.parseUser(jsonObject.getJSONObject("display_role"));
                                        speakGameEntity.guessRole = PublicMessageParser.parseUser(jsonObject.getJSONObject("guess_role"));
                                        this.listener.onRoundResult(speakGameEntity);
                                    } catch (JSONException e2) {
                                        ThrowableExtension.printStackTrace(e2);
                                    }
                                }
                            }
                        } else if ("game_end".equalsIgnoreCase(type)) {
                            Logger.infoRecord(true, "结束你说我猜， type : %s json : %s", type, jsonObject.toString());
                            if (this.listener != null) {
                                SpeakGameEndEntity gameEndEntity = JsonUtils.fromJson(jsonObject.toString(), SpeakGameEndEntity.class);
                                this.listener.onSpeakGameEnd(gameEndEntity);
                            }
                        } else if (LinkEventMatcher.isCommonLinkUsers(type)) {
                            // Parsed before the listener check, so this work happens even when no
                            // listener is set.
                            CommonLinkUsersMessage commonLinkUsersMessage = JsonUtils.fromJson(jsonObject.toString(), CommonLinkUsersMessage.class);
                            if (this.listener != null) {
                                this.listener.onCommonLinkUsers(commonLinkUsersMessage);
                            }
                        } else {
                            // Subclass hook; the audience and host observers each pick out their
                            // own types here and ignore the rest.
                            handleTypedMessage(type, jsonObject);
                        }
                    }
                }
            }
        }
    }

    /**
     * Called only from dispatchMessageArray, once per non-null "ms" item whose non-empty type no
     * branch above matched.
     */
    public abstract void handleTypedMessage(String type, JSONObject jsonObject);

    /**
     * Called from onMessage for every event except "s.pb", only after the event was checked as
     * non-empty and the json as non-null.
     */
    public abstract void handleEventMessage(String event, JSONObject json);
}
