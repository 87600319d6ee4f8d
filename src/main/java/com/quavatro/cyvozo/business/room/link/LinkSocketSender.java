/*
 * Builds JSON messages for link-mic and guessing-game actions and sends each over the room socket
 * with RoomConnectionManager.send under a SocketCmd. Every message has a "b" object from
 * CommonUtils.buildEventJson, built with an empty first argument and the action name, followed by
 * action-specific fields. A JSONException is printed and the message is still sent, holding
 * whatever was put before the failure. The cut, end, answer and direct-request messages also carry
 * LinkPresenter.getVersion().
 */
package com.quavatro.cyvozo.business.room.link;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.business.room.link.presenter.LinkPresenter;
import com.quavatro.cyvozo.business.room.message.RoomConnectionManager;
import com.quavatro.cyvozo.business.room.socketio.connection.SocketCmd;
import com.quavatro.cyvozo.common.helper.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkSocketSender {

    private static final String TAG = LinkSocketSender.class.getSimpleName();
    /**
     * The event name goes into "b", while url and tp are copied as given; the message is sent
     * under LINK_EVENT.
     */
    public static void sendLinkEvent(String event, String url, String tp) {

        JSONObject message = new JSONObject();
        try {
            JSONObject b = CommonUtils.buildEventJson("", event);
            message.put("b", b);
            message.put("url", url);
            message.put("tp", tp);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        RoomConnectionManager.send(SocketCmd.LINK_EVENT, message);
    }

    /**
     * 发送挂断消息
     */
    public static void sendCutLink(int state, int to) {
        JSONObject message = new JSONObject();
        try {
            // LinkStateManager.isLinkTypeMatch chooses between the long guess name and the short
            // legacy "c.cm"; slt carries state and to carries the given target.
            String action = LinkStateManager.getInstance().isLinkTypeMatch() ? "c.guess_cut_link" : "c.cm";
            JSONObject b = CommonUtils.buildEventJson("", action);
            message.put("b", b);
            message.put("slt", state);
            message.put("to", to);
            // version is read from LinkPresenter when the message is built, by the same call that
            // the end, answer and request messages use.
            message.put("version", LinkPresenter.getVersion());
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        RoomConnectionManager.send(SocketCmd.LINK_CUT, message);
    }

    /**
     * 发送结束消息
     */
    public static void sendEndLink(int state) {

        JSONObject message = new JSONObject();
        try {
            // The name is chosen as in sendCutLink, either "c.guess_end_link" or "c.em"; no to
            // field is added here.
            String action = LinkStateManager.getInstance().isLinkTypeMatch() ? "c.guess_end_link" : "c.em";
            JSONObject b = CommonUtils.buildEventJson("", action);
            message.put("b", b);
            message.put("slt", state);
            message.put("version", LinkPresenter.getVersion());
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        RoomConnectionManager.send(SocketCmd.LINK_END, message);

    }

    /**
     * 发送回答消息(同意/取消)
     *
     * @param ans 接受是agree，取消是cancel
     */
    public static void sendLinkAnswer(String action, String ans, int state, String adr, int to) {

        JSONObject message = new JSONObject();
        try {
            JSONObject b = CommonUtils.buildEventJson("", action);
            message.put("b", b);
            message.put("slt", state);
            message.put("ans", ans);
            // ans is compared ignoring case: "agree" adds adr, "cancel" adds to, and any other
            // answer carries neither, so "AGREE" sends adr and no to.
            if ("agree".equalsIgnoreCase(ans)) {
                message.put("adr", adr);
            }
            if ("cancel".equalsIgnoreCase(ans)) {
                message.put("to", to);
            }
            message.put("version", LinkPresenter.getVersion());

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        RoomConnectionManager.send(SocketCmd.LINK_ANSWER, message);
    }


    /**
     * 向对方发送连麦消息
     */
    public static void sendLinkToUser(int to, String action) {

        JSONObject message = new JSONObject();
        try {
            // Unlike sendCutLink and sendEndLink, the action name comes from the caller rather
            // than from the link type; the message is sent under LINK_REQUEST.
            JSONObject b = CommonUtils.buildEventJson("", action);
            message.put("b", b);
            message.put("to", to);
            message.put("version", LinkPresenter.getVersion());
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        RoomConnectionManager.send(SocketCmd.LINK_REQUEST, message);

    }

    /**
     * 控制者发送，传递过关信息
     */
    public static void sendPassWord(int wordId, String game_id) {
        // The game messages from here on share LINK_COMMON; here the caller supplies game_id.
        JSONObject message = new JSONObject();
        try {
            JSONObject b = CommonUtils.buildEventJson("", "c.guess_pass_word");
            message.put("b", b);
            message.put("word_id", wordId);
            message.put("game_id", game_id);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        RoomConnectionManager.send(SocketCmd.LINK_COMMON, message);
    }

    /**
     * 回答者发送，表示准备回答
     */
    public static void sendAnswerWord(int wordId, String game_id) {
        JSONObject message = new JSONObject();
        try {
            JSONObject b = CommonUtils.buildEventJson("", "c.guess_answer_word");
            message.put("b", b);
            message.put("word_id", wordId);
            message.put("game_id", game_id);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        RoomConnectionManager.send(SocketCmd.LINK_COMMON, message);
    }


    /*
    控制者发送，表示回答到了正确答案
     */
    public static void sendHitWord(int wordId) {
        JSONObject message = new JSONObject();
        try {
            JSONObject b = CommonUtils.buildEventJson("", "c.guess_hit_word");
            message.put("b", b);
            message.put("word_id", wordId);
            // game_id is read from LinkStateManager when the message is built, unlike sendPassWord
            // and sendAnswerWord, which take it as a parameter.
            message.put("game_id", LinkStateManager.getInstance().getGameId());
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        RoomConnectionManager.send(SocketCmd.LINK_COMMON, message);
    }

    /**
     * 发送邀请消息
     */
    public static void sendLinkAsk(String liveid, int state) {
        JSONObject message = new JSONObject();
        try {
            JSONObject b = CommonUtils.buildEventJson("", "c.lka");
            message.put("b", b);
            message.put("liveid",liveid);
            // The slot key carries the state parameter, and "c.lka" is the name that
            // LinkEventMatcher.isLinkAskEvent matches exactly.
            message.put("slot",state);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        RoomConnectionManager.send(SocketCmd.LINK_COMMON, message);

    }
    /**
     * 发送礼物
     */
    public static void sendGuessGift(String gift_id) {
        JSONObject message = new JSONObject();
        try {
            JSONObject b = CommonUtils.buildEventJson("", "c.guess_send_gift");
            message.put("b", b);
            // Only gift_id is added; there is no game_id or version.
            message.put("gift_id", gift_id);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        RoomConnectionManager.send(SocketCmd.LINK_COMMON, message);
    }



}
