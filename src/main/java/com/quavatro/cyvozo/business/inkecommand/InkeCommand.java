/*
 * Turns a share code found on the system clipboard into an action. The text between two key marks
 * is Base64-decoded, and the result is either a JSON object whose info field is sent as tracking
 * data, or a live id that is looked up and then checked for being live. The lookup chains two
 * asynchronous requests through callback factories, and each outcome ends in one of the dialogs in
 * InkeCommandDialogs. Tracking data found before a user id exists is parked on a UserManager
 * watcher until login, and push messages reuse the same room dialog through showPushCommand.
 */
package com.quavatro.cyvozo.business.inkecommand;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.push.passthrough.PushModel;
import com.quavatro.cyvozo.business.room.util.LiveModelChecks;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackOffSiteInfo;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.mechanism.user.UserWatcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class InkeCommand {

    /**
     * Overwrites the clipboard with empty text so the same code is not handled again on the next
     * resume.
     */
    public static void clearClipboardCommand(Context context) {
        Logger.infoRecord(true, "[InkeCommand] clear inke command from clipboard");
        CommonUtils.copyTextSilently(context, "");
    }

    /**
     * curFrom selects the flow: "live" skips a code for the room already open, "live" and "record"
     * mark the request as coming from a room, and anything else, such as the empty string the
     * resume hook passes, does not.
     */
    public static void handleInkeCommand(Activity activity, String curLiveId, String curFrom) {
        Logger.infoRecord(true, "[InkeCommand] showInkeCommand", curLiveId, activity.getClass().getSimpleName(), curFrom);
        // Holds decoded text, not necessarily an id: empty when no code was found, null when
        // decoding failed.
        String liveId = readInkeCommandFromClipboard();
        Logger.infoRecord(true, "[InkeCommand] liveId fetch from system clipboard: %s", liveId);
        JSONObject jsonObject = null;
        // Parsing fails for plain ids and leaves jsonObject null, so control falls through to the
        // live-id path.
        try {
            if (!TextUtils.isEmpty(liveId)) {
                jsonObject = new JSONObject(liveId);
            }
        } catch (Exception ignored) {
        }
        if (jsonObject != null && jsonObject.has("info")) {
            String info = jsonObject.optString("info");
            TrackOffSiteInfo trackInfo = new TrackOffSiteInfo();
            trackInfo.info = info;

            // A uid of 0 is treated as not logged in yet, so sending is deferred to
            // PendingTrackSender's afterLogin.
            if (UserManager.getInstance().getUid() == 0) {
                Logger.infoRecord(true, "showInkeCommand() TrackOffSiteInfo uid=0, info=%s", info);
                UserManager.getInstance().addWatcher(new PendingTrackSender(trackInfo));
            } else {
                Trackers.sendTrackData(trackInfo);
            }

            clearClipboardCommand(activity);
            return;
        }
        // Nothing was extracted, so the clipboard is left untouched and no dialog is shown.
        if (TextUtils.equals(liveId, "")) {
            return;
        }
        // Cleared before the null check so an undecodable code shows its error only once.
        clearClipboardCommand(activity);
        if (liveId == null) {
            InkeCommandDialogs.showErrorDialog(activity);
            return;
        }

        if (TextUtils.isEmpty(liveId)) {
            Logger.infoRecord(true, "[InkeCommand] liveId is Empty");
            return;
        }

        if ("live".equals(curFrom)) {
            if (liveId.equals(curLiveId)) {
                Logger.infoRecord(true, "[InkeCommand] is this room, no need to open");
                return;
            }
        }
        // Example: curFrom "record" gives isFromRoom true; curFrom "" gives false, so the room
        // dialog later opens the room directly.
        if ("live".equals(curFrom) || "record".equals(curFrom)) {
            LiveInfoHelper.requestLiveInfo(liveId, createLiveInfoCallback(activity, true, curFrom));
        } else {
            LiveInfoHelper.requestLiveInfo(liveId, createLiveInfoCallback(activity, false, curFrom));
        }
    }

    /**
     * First step of the chain: a failed info request shows the error dialog, and a successful one
     * starts the live-state request with the same activity, isFromRoom and curFrom.
     */
    @NonNull
    private static LiveInfoHelper.LiveInfoListener createLiveInfoCallback(final Activity activity, final boolean isFromRoom, final String curFrom) {
        return new LiveInfoHelper.LiveInfoListener() {
            @Override
            public void onFail(String message) {
                Logger.infoRecord(true, "[InkeCommand] request liveInfo failed", curFrom);
                InkeCommandDialogs.showErrorDialog(activity);
            }


            @Override
            public void onSuccess(LiveModel liveModel) {
                Logger.infoRecord(true, "[InkeCommand] request liveInfo success，start request live state", liveModel.id);
                LiveInfoHelper.requestLiveState(liveModel, createLiveStateCallback(activity, isFromRoom, curFrom));
            }
        };
    }

    /**
     * Second step: maps the live-state result to the room dialog, the live-ended dialog or the
     * error dialog.
     */
    @NonNull
    private static LiveInfoHelper.LiveStateListener createLiveStateCallback(final Activity activity, final boolean isFromRoom, final String curFrom) {
        return new LiveInfoHelper.LiveStateListener() {
            @Override
            public void onLive(LiveModel liveModel) {
                Logger.infoRecord(true, "[InkeCommand] request live state success, alive, open room", curFrom, liveModel.id);
                InkeCommandDialogs.showLiveRoomDialog(activity, buildLiveDescription(liveModel), liveModel, isFromRoom, curFrom);
            }

            @Override
            public void onNotLive(LiveModel liveModel) {
                Logger.infoRecord(true, "[InkeCommand] request live stat success, live end, open user home");
                InkeCommandDialogs.showLiveEndDialog(activity, liveModel);
            }

            @Override
            public void onError() {
                Logger.infoRecord(true, "[InkeCommand] request live stat failed");
                InkeCommandDialogs.showErrorDialog(activity);
            }
        };
    }


    /**
     * Public rooms show the push message's abs text as the dialog content; other room types get
     * the built creator description. Both pass from "push", which gives the dialog its push title
     * and button behaviour.
     */
    public static void showPushCommand(Context context, LiveModel liveModel, PushModel pushModel) {
        Logger.infoRecord(true, "[InkeCommand] showPush", context, liveModel, pushModel);
        if ("public".equals(liveModel.live_type)) {
            InkeCommandDialogs.showLiveRoomDialog(context, pushModel.abs, liveModel, true, "push");
        } else {
            String content = buildLiveDescription(liveModel);
            InkeCommandDialogs.showLiveRoomDialog(context, content, liveModel, true, "push");
        }
    }

    /**
     * Returns a single space when the creator is missing, so callers get non-null text. The
     * wording differs for rooms LiveModelChecks reports as not audio rooms, and the city is
     * inserted only when present.
     */
    private static String buildLiveDescription(LiveModel liveModel) {
        if (liveModel.creator == null) {
            return " ";
        }
        if (LiveModelChecks.isNotAudioRoom(liveModel)) {
            return CommonUtils.getNickOrDefault(liveModel.creator.nick, liveModel.creator.id) +
                    "（音泡号" + liveModel.creator.id + "）" +
                    (TextUtils.isEmpty(liveModel.city) ? "正在进行电台直播" : "正在" + liveModel.city + "进行电台直播");
        } else {
            return CommonUtils.getNickOrDefault(liveModel.creator.nick, liveModel.creator.id) +
                    "（音泡号" + liveModel.creator.id + "）" +
                    (TextUtils.isEmpty(liveModel.city) ? "正在进行直播" : "正在" + liveModel.city + "直播");
        }
    }

    /**
     * Used by showLiveEndDialog; reads the creator's nick, with getNickOrDefault falling back on
     * the id, and the id itself.
     */
    static String buildLiveEndMessage(LiveModel liveModel) {
        return CommonUtils.getNickOrDefault(liveModel.creator.nick, liveModel.creator.id)
                + "（音泡号" + liveModel.creator.id + "）直播已结束，去他主页看看回放吧!";
    }

    /**
     * Returns empty text when the clipboard, its first item or its text is missing or empty, or
     * when no complete pair of key marks is found; returns null when the marked text cannot be
     * Base64-decoded.
     */
    private static String readInkeCommandFromClipboard() {
        String liveId = "";
        String code = "";
        String prefix = "🔑";
        int start = 0;
        int end = 0;
        // Uses the application context, so the read does not depend on the activity passed to
        // handleInkeCommand.
        ClipboardManager cbm = ((ClipboardManager) ResourceUtils.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE));
        if (cbm == null) {
            Logger.warnRecord(true, "[InkeCommand] can not acquire system clipboard instance ");
            return liveId;
        }
        ClipData cd = cbm.getPrimaryClip();
        if (cd == null) {
            Logger.infoRecord(true, "[InkeCommand] clip data == null");
            return liveId;
        }
        ClipData.Item item = cd.getItemAt(0);
        if (item == null) {
            Logger.infoRecord(true, "[InkeCommand] item == null", cd);
            return liveId;
        }
        CharSequence msg = item.getText();
        if (msg == null) {
            Logger.infoRecord(true, "[InkeCommand] item text == null", item);
            return liveId;
        }
        code = msg.toString();
        if (TextUtils.isEmpty(code)) {
            Logger.infoRecord(true, "[InkeCommand] item content is empty", code);
            return liveId;
        }
        // the command is the Base64 text between two key marks
        Pattern pattern = Pattern.compile(prefix);
        Matcher m = pattern.matcher(code);
        // The first find sets start one char after the first mark's start; the second sets end at
        // the next mark. Without a second mark end stays 0, start exceeds it, and liveId stays
        // empty.
        if (m.find()) {
            start = m.start() + 1;
        }
        if (m.find()) {
            end = m.start();
        }
        // Example: with marks at indexes 3 and 10, start is 4 and end is 10, so substring(4, 10)
        // is taken.
        if (start >= 0 && start <= end && end <= code.length()) {
            liveId = code.substring(start, end);
        }

        // Skipped when nothing was extracted, so empty text is returned as is.
        try {
            if (!TextUtils.isEmpty(liveId)) {
                byte[] data = Base64.decode(liveId, Base64.DEFAULT);
                if (data != null) {
                    liveId = new String(data, "UTF-8");
                } else {
                    liveId = null;
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            Logger.warnRecord(true, "[InkeCommand] decode inke command error: ", Log.getStackTraceString(e));
            liveId = null;
        }
        return liveId;
    }

    // sends the pending track data once, after the user has logged in
    private static class PendingTrackSender implements UserWatcher {
        /**
         * Cleared after sending, together with sent, so a later login does not send it again.
         */
        private TrackOffSiteInfo trackInfo;
        private boolean sent = false;

        public PendingTrackSender(TrackOffSiteInfo trackInfo) {
            this.trackInfo = trackInfo;
        }

        @Override
        public void beforeLogin() {

        }

        @Override
        public void onUserModelUpdated(@Nullable UserModel oldUserModel, @Nullable UserModel newUserModel) {

        }

        @Override
        public void afterLogin() {
            // Sends only on the first afterLogin; the watcher is not removed here, so later logins
            // reach this check and do nothing.
            if (!sent && trackInfo != null) {
                Trackers.sendTrackData(trackInfo);
                sent = true;
                trackInfo = null;
            }
        }

        @Override
        public void beforeLogout() {

        }

        @Override
        public void afterLogout() {

        }
    }
}
