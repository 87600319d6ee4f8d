/*
 * Keeps one process-wide record of the room the user is in and turns incoming room socket events
 * into state changes, toasts, dialogs and EventBus posts. onMessage matches the event name and
 * hands the JSON to a handler. Handlers update chat and admin flags, post dialogs and charge pages
 * to the main looper, or publish events that the room screens subscribe to. Gift actions go out
 * through RoomMessageSender, and handleGift also passes each gift reply to a callback registered
 * by a link-mic guest. clearRunData resets the per-room fields on leaving, and the host URL list
 * is read from LocalStorage when the singleton is built and replaced by setHostUrl.
 */
package com.quavatro.cyvozo.business.room.model.manager;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cyvozo.gift.giftwall.delegate.model.GiftDynamicInfo;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqContinueGiftEndParam;
import com.cyvozo.gift.giftwall.delegate.model.req.SendGiftRequest;
import com.cyvozo.gift.giftwall.event.BagCheckEvent;
import com.cyvozo.gift.giftwall.event.GiftSendFailEvent;
import com.cyvozo.gift.giftwall.event.GiftWallResetEvent;
import com.cyvozo.gift.giftwall.event.RoomGiftWallUpdate;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.business.room.link.msg.SioMessage;
import com.quavatro.cyvozo.business.audio.event.RoomControlEvent;
import com.quavatro.cyvozo.business.room.message.RoomMessageObserver;
import com.quavatro.cyvozo.business.room.connection.RoomMessageSender;
import com.quavatro.cyvozo.business.room.parser.PublicMessageParser;
import com.quavatro.cyvozo.business.room.roomdata.CountDownMessage;
import com.quavatro.cyvozo.business.room.roomdata.RoomBgInfoHolder;
import com.quavatro.cyvozo.business.room.roomdata.RoomNameInfo;
import com.quavatro.cyvozo.business.room.ui.bean.HeartColor;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoBaseDialog;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.common.plugin.model.FromEntity;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.dialog.DialogUtils;
import com.quavatro.cyvozo.common.widget.webkit.bridge.JsFollowCallback;
import com.quavatro.cyvozo.entity.acco.AccoModel;
import com.quavatro.cyvozo.event.EmojiSendFailEvent;
import com.quavatro.cyvozo.event.MessageEvent;
import com.quavatro.cyvozo.json.JsonUtils;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.AdminManagerHolder;
import com.quavatro.cyvozo.mechanism.event.TipEvent;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.log.JsonTracker;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.charge.ChargeService;
import com.quavatro.cyvozo.mechanism.servicecenter.room.RoomInfoProvider;
import com.quavatro.cyvozo.mechanism.servicecenter.room.RoomStatus;
import com.quavatro.cyvozo.business.room.link.callback.LinkMessageCallback;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserService;
import com.quavatro.cyvozo.mechanism.storage.LocalStorage;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPayFirstRecharge;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.user.account.BalanceChangeEvent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * As a RoomMessageObserver the singleton receives room events through onMessage, and it exposes
 * the current creator and live to other modules through RoomInfoProvider and RoomStatus.
 */
public final class RoomManager extends RoomMessageObserver implements ProguardKeep, RoomInfoProvider, RoomStatus {

    private static final String TAG = RoomManager.class.getSimpleName();

    /**
     * LocalStorage key for the host list, stored as one pipe-separated string; the constructor
     * reads it and setHostUrl writes it.
     */
    public static final String HOST_URL = "host_url";

    public int fromUid;
    public int prevLiveUid;
    public int preLiveCardPos;
    public int preLiveStayTime;

    public LiveModel currentLive = null;
    public UserModel creator = null;
    public String roomId = null;

    public AccoModel currentAcco = null;
    public String publish_addr = null;
    public boolean detect_fast_server = false;

    public UserModel currentUser = null;
    public HeartColor heartColor = null;
    public boolean roominfoGetted = false;

    public boolean isInRoom = false;

    /**
     * Volatile so a callback set or cleared from any thread is seen by handleGift, which copies it
     * to a local first so an unregister between the null check and the call cannot null it.
     */
    private volatile LinkMessageCallback sendGiftCallback;

    public boolean isLiveInfoGotten = false;
    public String roomHost = "";
    /**
     * Static, so every reader sees the list most recently set by setHostUrl; when nothing is
     * stored, splitting the default yields one empty element rather than an empty array.
     */
    public static String[] hostUrl;
    /**
     * -1 marks "not started"; clearRunData puts it back to -1.
     */
    public long connectStartTime = -1;

    /**
     * 频率控制
     */
    public int chatFreq = 1;
    public boolean isForbidLike = false;
    public int likeFreq = 0;
    public boolean isForbidGift = false;
    public int giftFreq = 0;
    public boolean isForbidBarrage = false;
    /**
     * A Vector, so single add, remove and get calls are synchronized on the list itself.
     */
    public Vector<Integer> banGiftEffectList = new Vector<Integer>();
    /**
     * -1 means no chat or like has been timed yet in this room; clearRunData returns both to -1
     * along with chatFreq 1 and likeFreq/giftFreq 0.
     */
    public long lastChatTime = -1;
    public long lastLikeTime = -1;

    /**
     * Set from the join payload in joinRoom and switched by plain event names in onMessage, with
     * no payload check; clearRunData sets it back to false.
     */
    public boolean isForbidChat = false;
    public boolean isPauseChat = false;


    public boolean isStarted = false;

    public int receivedGoldCount = 0;
    public int goldCount = 0;
    public boolean isPlayerRoomChat = false;

    public boolean isPhoning = false;
    public boolean isSioConnected = false;

    /**
     * Host for the charge page and the dialogs posted to the main looper; clearRunData nulls it so
     * the singleton stops holding the Activity once the room is left.
     */
    public Activity roomActivity;
    public boolean hasFollowedHost = false;

    public FromEntity from;

    /**
     * The entry source that room pages pass by name: the registered one of that name (with its
     * tracker keys), else one carrying just the name.
     */
    public static FromEntity fromOf(String name) {
        // A null name skips the registry and yields an entity whose name is null.
        if (name != null) {
            FromEntity registered = FromRegistry.INSTANCE.getByKey(name);
            // The registry result is used only when its name equals the requested key exactly; any
            // other result falls through to a bare entity with no tracker keys.
            if (name.equals(registered.getName())) {
                return registered;
            }
        }
        FromEntity entity = new FromEntity();
        entity.setName(name);
        return entity;
    }

    public RoomUserInfoBaseDialog.PrivateChatListener privateChatListener;


    /**
     * Set by joinRoom when the join answer carries err -3, and consumed by the next forceOut,
     * which returns silently and clears it, so the session-expiry tip is not followed by a
     * kick-out message.
     */
    private boolean sessionExpire = false;

    /**
     * enterTime and enterSucessTime start at -1, are set only through their setters, and are
     * zeroed by clearRunData; getLiveOpenTime and getSpendTime derive durations from them.
     */
    private long enterTime = -1;
    private long enterSucessTime = -1;
    //房管加载更多step
    public int mLoadMoreLimit = -1;
    //房管总页数
    public int mTotalPageNum = -1;

    /**
     * Holder idiom: the JVM loads InstanceHolder only when ins() first reads it, so the singleton
     * is built lazily and exactly once without explicit locking.
     */
    private static class InstanceHolder {
        private static final RoomManager instance = new RoomManager();
    }

    /**
     * 禁言
     */
    public static final int FORBID_CHAT = 1;

    private RoomManager() {
        // Runs once for the process, so the stored host list is read only at first use of ins();
        // later changes go through setHostUrl.
        hostUrl = LocalStorage.getInstance()
                .getString(HOST_URL, "").split("\\|");
    }

    public static RoomManager ins() {
        return InstanceHolder.instance;
    }

    /**
     * Hands the request to RoomMessageSender and changes no state here; the server's reply is
     * handled later through onMessage.
     */
    public void sendGift(SendGiftRequest params) {
        RoomMessageSender.sendGift(params);
    }

    /**
     * 点击礼物
     *
     * @param params
     */
    public void sendGift(SendGiftRequest params, int buz_id) {
        // Same as the one-argument form, but the caller's buz_id travels with the request.
        RoomMessageSender.sendGiftWithBuzId(params, buz_id);
    }

    public void continueGiftEnd(ReqContinueGiftEndParam params) {
        RoomMessageSender.sendContinueGift(params);
    }

    public void sendFreeStarGift(int giftid, int giftcount) {
        // Sends the gift id and count as a batch through sendGiftBatch rather than building a
        // SendGiftRequest.
        RoomMessageSender.sendGiftBatch(giftid, giftcount);
    }

    /**
     * 发送游戏礼物
     *
     * @param params
     */
    public void sendGameGift(SendGiftRequest params) {
        // Takes exactly the same path as sendGift(params); nothing here tells a game gift apart.
        RoomMessageSender.sendGift(params);
    }

    //关注主播
    public void followAnchor(final JsFollowCallback listener) {
        // Fails at once when no creator is known or the current uid is 0, without calling
        // UserInfoCtrl.
        if (this.creator == null) {
            listener.onFail();
        } else {
            int uid = UserManager.getInstance().getUid();
            if (uid == 0) {
                listener.onFail();
            } else {
                UserInfoCtrl.followUser(this.creator,
                        new UserService.FollowStatusCallback() {

                            /**
                             * 开始
                             */
                            @Override
                            public void onStart() {

                            }

                            /**
                             * 关注状态
                             *
                             * @param isFollow
                             */
                            @Override
                            public void onFollowStatus(boolean isFollow) {
                                // onFollowStatus(false) reports neither success nor failure to the
                                // listener, so a caller waiting on one of the two gets no answer
                                // on that path.
                                if (isFollow) {
                                    listener.onSuccess();
                                }
                                IKLog.debug("");
                            }

                            /**
                             * 失败
                             */
                            @Override
                            public void onFail() {
                                listener.onFail();
                            }

                        });

            }

        }
    }

    @Override
    public void onMessage(String event, JSONObject json) {
        if ("".equals(event) || "".equals(event)) {
            joinRoom(json);
            IKLog.info(json == null ? "" : json.toString());
        } else if ("s.live_data".equals(event)) {
            // Room text and background data; roomLiveData acts on it only when it concerns the
            // current user.
            roomLiveData(json);
        } else if ("".equals(event)) {
            PublicMessageDispatcher.getInstance().dispatchJson(json);
        } else if ("".equals(event)) {
            PublicMessageDispatcher.getInstance().dispatchJson(json);
        } else if ("".equals(event)) {
            // Chat forbid flags flip on the event name alone; nothing in the payload is read.
            this.isForbidChat = true;
        } else if ("".equals(event) || "".equals(event)) {
            this.isForbidChat = false;
        } else if ("".equals(event)) {
            handleServerForbidCompetence(json);
        } else if ("".equals(event)) {
            showKickPersonBackToast(json);
        } else if ("".equals(event)) {
            ToastUtil.show(AppContexts
                    .getString(R.string.room_roomuser_forbidchat_success));
        } else if ("".equals(event)) {
            ToastUtil.show(AppContexts
                    .getString(R.string.room_roomuser_del_forbidchat_success));
        } else if ("".equals(event)) {
            handleGift(json);
        } else if ("".equals(event)) {
            //发送免费星星
            handleFreeGiftGift(json);
        } else if ("".equals(event)) {
            forceOut(json);
        } else if ("".equals(event)) {
            secretForceOut(json);
        } else if ("".equals(event)) {
            handleBarrage(json);
        } else if ("".equals(event)) {
            handleReduceUser(json);
        } else {
            if ("".equals(event)) {
                handleInviteUser(json);
            }

            // When the inner object is missing, errNum stays -1 and errStr null, and SioMessage
            // decides whether that counts as success; a failed result posts EmojiSendFailEvent.
            if ("".equals(event)) {
                JSONObject simpleJSON = json.optJSONObject("");
                int errNum = -1;
                String errStr = null;
                if (simpleJSON != null) {
                    errNum = simpleJSON.optInt("err", -1);
                    errStr = simpleJSON.optString("", null);
                }

                SioMessage sioMessage = new SioMessage(errNum, errStr);
                if (!sioMessage.isSuccess()) {
                    EventBus.getDefault().post(new EmojiSendFailEvent());
                }
            }
            // Both room password events produce a single RoomControlEvent; errNum defaults to -1
            // when the inner result object is absent.
            if ("c.setRoomPwd".equals(event) || "c.setRoomPwdRoomBoard".equals(event)) {
                JSONObject simpleJSON = json.optJSONObject("");
                int errNum = -1;
                String errStr = "";
                if (simpleJSON != null) {
                    errNum = simpleJSON.optInt("err", -1);
                    errStr = simpleJSON.optString("", "");
                }

                String lock_type = "";
                // Only a 0 result reads lock_type and replaces the message with the top-level
                // "toast" text. For example, err 0 gives the lock_type from json and the toast
                // text, while err 5 gives an empty lock_type and keeps the inner message.
                if (errNum == 0) {
                    lock_type = json.optString("lock_type");
                    errStr = json.optString("toast");
                }

                // The board variant always posts an empty message, whatever the outcome.
                if ("c.setRoomPwdRoomBoard".equals(event)) {
                    errStr = "";
                }

                RoomControlEvent event1 = new RoomControlEvent(errNum, errStr, lock_type);
                EventBus.getDefault().post(event1);
            }
        }
    }

    /**
     * 减少用户的回调
     *
     * @param json
     */
    private void handleReduceUser(JSONObject json) {
        if (json != null) {

            JSONObject response = json.optJSONObject("");
            if (response != null) {
                // optInt returns 0 when "err" is missing, so a response object without it shows
                // the success toast.
                int status = response.optInt("err");
                if (status == 0) {
                    ToastUtil.show(AppContexts.getString(R.string.reduce_user_success));
                } else {
                    ToastUtil.show(AppContexts.getString(R.string.operation_failure));
                }
            }
        }
    }

    /**
     * 房间邀请用户的回调
     *
     * @param json
     */
    private void handleInviteUser(JSONObject json) {
        if (json != null) {
            JSONObject response = json.optJSONObject("");
            if (response != null) {
                // As in handleReduceUser, a missing "err" reads as 0 and takes the first branch.
                int status = response.optInt("err");
                if (status == 0) {
                    ToastUtil.show("");
                } else {
                    ToastUtil.show("");
                }
            }
        }
    }

    private void handleBarrage(JSONObject json) {
        if (json != null) {
            JSONObject response = json.optJSONObject("");
            if (response != null) {
                int status = response.optInt("err");
                // Only status -8 is acted on: the server text is shown as a toast, and then a
                // confirm dialog is posted to the main looper, because it may be built off the UI
                // thread.
                if (-8 == status) {
                    ToastUtil.show(response.optString(""));
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showTwoButton(roomActivity, AppContexts.getString(R.string.global_tip),
                                    AppContexts.getString(R.string.charge_not_enough_goldcoin),
                                    new InkeDialogTwoButton.OnButtonClickListener() {
                                        @Override
                                        public void onConfirm(InkeDialogTwoButton dialog) {
                                            dialog.dismiss();
                                            // Confirming opens the charge page with source "mlive"
                                            // for a multi-live room and "live" otherwise, and
                                            // tracks TrackPayFirstRecharge in both cases.
                                            if (getCurrentLive() != null && getCurrentLive().isMultiLive()) {
                                                ServiceCenter.resolve(ChargeService.class).openChargePage(roomActivity, "mlive", "click_charge");
                                                TrackPayFirstRecharge track = new TrackPayFirstRecharge();
                                                track.enter = "";
                                                track.stage = "";
                                                Trackers.getTracker().trackEvent(track);
                                            } else {
                                                ServiceCenter.resolve(ChargeService.class).openChargePage(roomActivity,
                                                        "live", "click_charge");
                                                TrackPayFirstRecharge track = new TrackPayFirstRecharge();
                                                track.enter = "";
                                                track.stage = "";
                                                Trackers.getTracker().trackEvent(track);
                                            }
                                        }

                                        @Override
                                        public void onCancel(InkeDialogTwoButton dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                        }
                    });
                }

            }
        }
    }

    /**
     * A link-mic guest waits for the answer to the gift it sent: each gift answer is handed to it
     * until it unregisters.
     */
    public void registerSendGiftCallback(LinkMessageCallback callback) {
        this.sendGiftCallback = callback;
    }

    /**
     * After this, handleGift stops forwarding replies; unregistering when nothing is registered
     * has no effect.
     */
    public void unRegisterSendGiftCallback() {
        this.sendGiftCallback = null;
    }

    private void handleGift(JSONObject json) {
        // The raw reply goes to the registered callback before any parsing, whatever its status,
        // so the callback also sees failures and null json.
        LinkMessageCallback callback = this.sendGiftCallback;
        if (callback != null) {
            callback.onMessage(json);
        }
        if (json != null) {
            JSONObject response = json.optJSONObject("");
            if (response != null) {
                int status = response.optInt("err");
                // Statuses 20003 and 20001 only post BagCheckEvent(-2); no toast is shown and
                // nothing is tracked.
                if (20003 == status || 20001 == status) {
                    EventBus.getDefault().post(new BagCheckEvent(-2));
                } else if (-16 == status) {
                    ToastUtil.show(response.optString(""));
                    JsonTracker.trackJsonError(json, "" + status, response.optString(""));
                } else if (-8 == status) {
                    // The charge page is posted to the main looper only while a room Activity is
                    // set, but the toast and error tracking below run either way.
                    // GiftWallResetEvent is posted after the page opens.
                    if (this.roomActivity != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (getCurrentLive() != null && getCurrentLive().isMultiLive()) {
                                    ServiceCenter.resolve(ChargeService.class).openChargePage(roomActivity, "mlive", "click_charge");
                                    TrackPayFirstRecharge track = new TrackPayFirstRecharge();
                                    track.enter = "";
                                    track.stage = "";
                                    Trackers.getTracker().trackEvent(track);
                                } else {
                                    ServiceCenter.resolve(ChargeService.class).openChargePage(roomActivity, "live", "click_charge");
                                    TrackPayFirstRecharge track = new TrackPayFirstRecharge();
                                    track.enter = "";
                                    track.stage = "";
                                    Trackers.getTracker().trackEvent(track);
                                }
                                EventBus.getDefault().post(new GiftWallResetEvent());
                            }
                        });
                    }
                    ToastUtil.show(response.optString(""));
                    JsonTracker.trackJsonError(json, "" + status, response.optString(""));
                } else if (-17 == status) {
                    // -17 differs from the generic failure only by also posting GiftSendFailEvent,
                    // which lets the gift wall react.
                    ToastUtil.show(response.optString(""));
                    EventBus.getDefault().post(new GiftSendFailEvent());
                    JsonTracker.trackJsonError(json, "" + status, response.optString(""));
                } else if (-10 == status) {
                    ToastUtil.show(response.optString(""));
                    JsonTracker.trackJsonError(json, "" + status, response.optString(""));
                } else if (-22 == status) {
                    // After the usual toast and tracking, a "gift" object that passes both
                    // presence checks is turned into a GiftModel and posted as a gift wall update
                    // of type 54; otherwise the method returns there.
                    ToastUtil.show(response.optString(""));
                    JsonTracker.trackJsonError(json, "" + status, response.optString(""));
                    JSONObject paramSuccess = json.optJSONObject("gift");
                    int gift_id = json.optInt("");
                    if (paramSuccess != null) {
                        IKLog.debug("", paramSuccess);
                        if (!paramSuccess.has("")) {
                            return;
                        }
                        if (!paramSuccess.has("")) {
                            return;
                        }
                        GiftModel gm = SafeJsonUtils.fromJson(paramSuccess.toString(), GiftModel.class);
                        // The model's id is taken from the outer json, overriding any id parsed
                        // from the gift object.
                        gm.id = gift_id;

                        RoomGiftWallUpdate update = new RoomGiftWallUpdate();
                        update.tp = 54;
                        update.gifts = new ArrayList();
                        update.gifts.add(gm);
                        EventBus.getDefault().post(update);
                    }
                } else if (status == 0) {
                    int galaxy = json.optInt("");
                    // galaxy 4 only triggers a bag check. Other successes update the balance, the
                    // upgrade state and the gift model.
                    if (galaxy == 4) {
                        EventBus.getDefault().post(new BagCheckEvent());
                    } else {
                        double goldcoin = json.optDouble("");
                        double starlight = json.optDouble("");
                        // optDouble yields NaN for a missing field, and NaN >= 0 is false, so the
                        // balance event needs both values present. For example, goldcoin 120 and
                        // starlight 3 post BalanceChangeEvent("120.0", "3.0", -1, -1.0).
                        if (goldcoin >= 0 && starlight >= 0) {
                            EventBus.getDefault().post(new BalanceChangeEvent(String
                                    .valueOf(goldcoin), String.valueOf
                                    (starlight), -1, -1.0));
                        }
                        JsonTracker.trackJson(json);

                        /**
                         * 礼物升级处理
                         */
                        JSONObject updatePram = json.optJSONObject("upgrade_gift");
                        // An upgrade is posted as type 62, and the same model is set as
                        // shortcutGiftModel, so both consumers get the new level and experience.
                        if (updatePram != null) {
                            GiftDynamicInfo gdi = SafeJsonUtils.fromJson(updatePram.toString(), GiftDynamicInfo.class);
                            //发送升级通知
                            RoomGiftWallUpdate update = new RoomGiftWallUpdate();
                            update.tp = 62;
                            update.gifts = new ArrayList();

                            GiftModel gm = parseUpgradeGiftModel(gdi);
                            update.gifts.add(gm);
                            update.shortcutGiftModel = gm;
                            EventBus.getDefault().post(update);

                        }

                        // Runs after any upgrade post, so a return from the presence check below
                        // skips only this gift update and not the upgrade already sent.
                        JSONObject paramSuccess = json.optJSONObject("gift");
                        int gift_id = json.optInt("");
                        if (paramSuccess != null) {
                            IKLog.debug("", paramSuccess);
                            if (!paramSuccess.has("")) {
                                return;
                            }
                            GiftModel gm = SafeJsonUtils.fromJson(paramSuccess.toString(), GiftModel.class);
                            gm.id = gift_id;

                            RoomGiftWallUpdate update = new RoomGiftWallUpdate();
                            update.tp = 54;
                            update.gifts = new ArrayList();
                            update.gifts.add(gm);

                            EventBus.getDefault().post(update);
                        }
                    }
                } else {
                    // Any status not matched above gets the server text as a toast and is tracked
                    // as a json error.
                    ToastUtil.show(response.optString(""));
                    JsonTracker.trackJsonError(json, "" + status, response.optString(""));
                }
            }
        }
    }

    /**
     * 免费领取明星赠送
     *
     * @param json
     */
    private void handleFreeGiftGift(JSONObject json) {
        if (json != null) {
            JSONObject response = json.optJSONObject("");
            if (response != null) {
                int status = response.optInt("err");
                // Success is silent, and a missing "err" reads as 0, so it is also silent; only
                // other codes show the server text.
                if (status != 0) {
                    ToastUtil.show(response.optString(""));
                }
            }
        }
    }

    private void handleServerForbid(JSONObject json) {
        if (json != null) {
            String s = "";
            String cause = "";
            try {
                JSONArray auJson = json.getJSONArray("");
                for (int i = 0; i < auJson.length(); i++) {
                    s = auJson.getJSONObject(i).optString("");
                }
                cause = json.getString("");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if ("".equals(s)) {
                AdminManagerHolder.getAdminManager().setManager(true);
            } else {
                AdminManagerHolder.getAdminManager().setManager(false);
            }

            if (AdminManagerHolder.getAdminManager().isManager()
                    && "".equals(cause)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (roomActivity != null) {
                            DialogUtils.showOneButtonWithTitle(roomActivity,
                                    AppContexts.getString(R.string.global_tip),
                                    AppContexts.getString(R.string.room_be_sendmanager),
                                    AppContexts.getString(R.string.confirm),
                                    new InkeDialogOneButton.OnConfirmListener() {
                                        @Override
                                        public void onConfirm(Dialog dialog) {
                                            dialog.cancel();
                                        }
                                    });
                        }
                    }
                });

            } else if (!AdminManagerHolder.getAdminManager().isManager()
                    && "".equals(cause)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (roomActivity != null) {
                            DialogUtils.showOneButtonWithTitle(
                                    roomActivity,
                                    AppContexts.getString(R.string.global_tip),
                                    AppContexts.getString(R.string.room_be_cancelmanager),
                                    AppContexts.getString(R.string.confirm),
                                    new InkeDialogOneButton.OnConfirmListener() {

                                        @Override
                                        public void onConfirm(Dialog dialog) {
                                            dialog.cancel();
                                        }
                                    });
                        }
                    }
                });
            }
        }
    }


    private void handleServerForbidCompetence(JSONObject json) {
        if (json != null) {
            String cause = "";
            try {
                JSONArray auJson;
                // Reads the role array from one of two keys, depending on which is present.
                // getJSONArray throws when the array is missing, and that aborts in the catch
                // before any flag changes.
                if (json.has("")) {
                    auJson = json.getJSONArray("");
                } else {
                    auJson = json.getJSONArray("");
                }
                if (json.has("")) {
                    cause = json.optString("");
                }
                // Each matching entry only raises the manager or competence flag; a non-empty list
                // never lowers either one.
                for (int i = 0; i < auJson.length(); i++) {
                    String s = auJson.getJSONObject(i).optString("");
                    if (s != null && "".equals(s)) {
                        AdminManagerHolder.getAdminManager().setManager(true);
                    }
                    if ("".equals(s)) {
                        AdminManagerHolder.getAdminManager().setCompetence(true);
                    }
                }
                // Both flags are cleared only when the list is empty and the cause matches; any
                // other combination leaves flags that are already set as they are.
                if (cause != null && cause.equals("") && auJson.length()==0) {
                    AdminManagerHolder.getAdminManager().setManager(false);
                    AdminManagerHolder.getAdminManager().setCompetence(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void showManagerTost(String cause) {
        if (AdminManagerHolder.getAdminManager().isManager()
                && "".equals(cause)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (roomActivity != null) {
                        DialogUtils.showOneButtonNoTitle(roomActivity,
                                AppContexts.getString(R.string.room_be_sendmanager),
                                AppContexts.getString(R.string.confirm),
                                new InkeDialogOneButton.OnConfirmListener() {
                                    @Override
                                    public void onConfirm(Dialog dialog) {
                                        dialog.cancel();
                                    }
                                });
                    }
                }
            });

        } else if (!AdminManagerHolder.getAdminManager().isManager()
                && "".equals(cause)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (roomActivity != null) {
                        DialogUtils.showOneButtonNoTitle(
                                roomActivity,
                                AppContexts.getString(R.string.room_be_cancelmanager),
                                AppContexts.getString(R.string.confirm),
                                new InkeDialogOneButton.OnConfirmListener() {

                                    @Override
                                    public void onConfirm(Dialog dialog) {
                                        dialog.cancel();
                                    }
                                });
                    }
                }
            });
        }
    }

    /**
     * 踢出观众Toast逻辑
     *
     * @param json
     */
    private void showKickPersonBackToast(JSONObject json) {
        if (json != null) {
            int errCode = json.optJSONObject("").optInt("err");
            // Only -11, -7, -2 and 0 produce a toast, and other codes are silent. Because optInt
            // defaults to 0, a result object without "err" shows the success toast.
            switch (errCode) {
                case -11:
                    ToastUtil.show(AppContexts.getString(R.string.kick_person_not_in_room));
                    break;
                case -7:
                    ToastUtil.show(AppContexts.getString(R.string.kick_person_no_permission));
                    break;
                case -2:
                    ToastUtil.show(AppContexts.getString(R.string.kick_person_fail));
                    break;
                case 0:
                    ToastUtil.show(AppContexts.getString(R.string.kick_person_success));
                    break;

                default:
                    break;
            }
        }
    }

    private void secretForceOut(JSONObject json) {
        String message = "";
        if (json != null) {
            message = json.optString("");
        }

        // An empty or missing server message is replaced by a fixed fallback text, so the
        // SECRET_FORCE_OUT tip always carries text.
        if (TextUtils.isEmpty(message)) {
            message = "您已经被请出房间";
        }
        EventBus.getDefault().post(new TipEvent("SECRET_FORCE_OUT", message));
    }

    private void forceOut(JSONObject json) {
        if (json != null) {
            // Swallows exactly one kick-out after a session-expiry join answer and clears the
            // flag, so later kick-outs are reported normally.
            if (sessionExpire) {
                sessionExpire = false;
                return;
            }

            String message = json.optString("");
            if (TextUtils.isEmpty(message)) {
                message = AppContexts.getString(R.string.room_live_kickedout);
            }
            String from = json.optString("from");
            long remainingTime = json.optLong("remaining_time"); // 0-立刻退出，其他用来显示倒计时

            // A logout source passes the remaining time on to the tip. The second branch counts
            // down for a positive time, exits at once for 0, and posts nothing for a negative
            // value; any other source exits at once. For example, remaining_time 30 posts
            // CountDownMessage(message, 30).
            if ("logout".equals(from)) {
                EventBus.getDefault().post(new TipEvent("USER_LOGOUT", message,
                        remainingTime));
            } else if (from.equals("")) {
                if (remainingTime > 0) {
                    EventBus.getDefault().post(new CountDownMessage(message, remainingTime));
                }
                if (remainingTime == 0) {
                    MessageDispatcher.getInstance().postMessage(3014, 0, 0, message);
                    EventBus.getDefault().post(new MessageEvent(message));
                }
            } else {
                // The immediate-exit path sends message 3014 through MessageDispatcher and a
                // MessageEvent on EventBus, so listeners on both channels get the text.
                MessageDispatcher.getInstance().postMessage(3014, 0, 0,
                        message);
                EventBus.getDefault().post(new MessageEvent(message));
            }
        }
    }

    /**
     * 该方法用于控制join room
     */
    private synchronized void joinRoom(JSONObject json) {
        isSioConnected = true;

        // ins() is this same instance; the current user is copied in at each join.
        ins().currentUser = UserManager.getInstance()
                .getCurrentUser();

        ins().heartColor = PublicMessageParser
                .parseHeartColor(json.optJSONArray(""));

        int cf = json.optInt("");
        // Only the value FORBID_CHAT forbids chat; any other value, including a missing one that
        // optInt reads as 0, allows it.
        if (FORBID_CHAT == cf) {
            isForbidChat = true;
        } else {
            isForbidChat = false;
        }
        String ERROR_JOIN_ROOM_FAIL = AppContexts.getString(R.string.room_live_error_join_fail);
        int err = 0;
        String desc = "";
        JSONObject respJson = json.optJSONObject("");
        // Without a result object err stays 0 and the join counts as success (message 3016). With
        // the object but no "err", the value is -1 and falls to the generic 3015 path, which
        // carries err and the whole json.
        if (null != respJson) {
            err = respJson.optInt("err", -1);
            desc = respJson.optString("", "");
        }
        if (err == 0) {
            MessageDispatcher.getInstance().postMessage(3016, 0, 0, null);
        } else if (-7 == err) {
            EventBus.getDefault().post(new TipEvent("CANT_JOIN_ROOM", desc));
        } else if (err == -3) {
            // The flag is set before the tip is posted, so the kick-out the server sends next is
            // swallowed by forceOut.
            sessionExpire = true;
            EventBus.getDefault().post(new TipEvent("SESSION_EXPIRE", desc));
        } else if (err == -6 || err == -16) {
            EventBus.getDefault().post(new TipEvent("USER_BLACK_LIST", desc));
        } else {
            MessageDispatcher.getInstance().postMessage(3015, err, 0, json);
        }
    }

    /**
     * 房间文字背景
     *
     * @param json
     */
    private void roomLiveData(JSONObject json) {
        int userid = json.optInt("userid");
        // Only data for the current user's own uid is handled; events for other users are ignored.
        if (userid == UserManager.getInstance().getUid()) {
            String liveid = json.optString("liveid");
            //文字相关
            JSONArray msJsonArray = json.optJSONArray("");
            // isNull(0) is true for an empty array or a JSON null first element, so both skip all
            // work. Only the first element is read.
            if (msJsonArray != null && !msJsonArray.isNull(0)) {
                JSONObject msJson = msJsonArray.optJSONObject(0);
                IKLog.debug("", msJson.toString());
                if (msJson.has("")) {
                    RoomBgInfo roomBgInfo = (RoomBgInfo) JsonUtils.fromJson(msJson.optJSONObject("").toString(), (Type) RoomBgInfo.class);
                    //房间背景广播
                    if (roomBgInfo != null) {
                        // Both posts carry the liveid, so background and name updates are tagged
                        // with the live they belong to.
                        EventBus.getDefault().post(new RoomBgInfoHolder(liveid, roomBgInfo));
                    }
                }

                if (msJson.has("name")) {
                    String roomName = msJson.optString("name");
                    // A present but empty name posts nothing, which leaves the shown room name
                    // unchanged.
                    if (!TextUtils.isEmpty(roomName)) {
                        EventBus.getDefault().post(new RoomNameInfo(liveid, roomName));
                    }
                }
            }
        }
    }

    private GiftModel parseUpgradeGiftModel(GiftDynamicInfo gdi) {
        // Copies the id and three level fields into a new model, writing straight into level_info,
        // so it depends on GiftModel building that object in its constructor.
        GiftModel gm = new GiftModel();

        gm.id = gdi.gift_id;
        gm.level_info.giftLevel = gdi.gift_level;
        gm.level_info.curLevelExp = gdi.cur_level_exp;
        gm.level_info.fullLevelExp = gdi.full_level_exp;

        return gm;
    }

    /**
     * 清空数据
     */
    public synchronized void clearRunData() {
        // Resets per-room state and is run when a room is left. currentUser, heartColor, from,
        // banGiftEffectList, the send-gift callback and the paging fields are left as they are.
        currentLive = null;

        roominfoGetted = false;

        isInRoom = false;
        isForbidChat = false;
        isForbidBarrage = false;
        isStarted = false;
        isForbidLike = false;
        isForbidGift = false;
        isPauseChat = false;
        publish_addr = null;
        detect_fast_server = false;
        receivedGoldCount = 0;
        // Becomes null here although the field starts as "", so readers after a reset must handle
        // null.
        roomHost = null;
        connectStartTime = -1;
        chatFreq = 1;
        likeFreq = 0;
        giftFreq = 0;

        lastChatTime = -1;
        lastLikeTime = -1;

        roomActivity = null;
        currentAcco = null;

        this.isPhoning = false;
        this.privateChatListener = null;

        hasFollowedHost = false;

        goldCount = 0;

        creator = null;

        roomId = null;
        isSioConnected = false;
        // Zeroed rather than set back to -1, so getLiveOpenTime returns 0 after a reset until both
        // setters run again.
        enterSucessTime = 0;
        enterTime = 0;
    }

    public void setInRoom() {
        // Sets the flag to true; clearRunData clears it when the room is left.
        isInRoom = true;
    }

    public static void setHostUrl(String hostUrls) {
        // A null or empty argument is ignored and the previous list is kept. Otherwise the pipe is
        // escaped because split takes a regex, the static array is replaced, and the raw string is
        // saved and committed. For example, "a|b" gives ["a", "b"].
        if (!TextUtils.isEmpty(hostUrls)) {
            hostUrl = hostUrls.split("\\|");
            LocalStorage.getInstance().putString(HOST_URL, hostUrls);
            LocalStorage.getInstance().commit();
        }
    }

    public static boolean isCreator() {
        // False when no creator is set; otherwise compares the creator's id with the logged-in
        // uid.
        return RoomManager.ins().creator != null && RoomManager.ins()
                .creator.id == UserManager.getInstance().getUid();
    }

    public void setEnterTime(long enterTime) {
        this.enterTime = enterTime;
    }

    public void setEnterSucessTime(long sucessTime) {
        this.enterSucessTime = sucessTime;
    }

    public long getLiveOpenTime() {
        // For example, an enter time of 1000 and a success time of 1800 give 800. If a setter has
        // not run since a reset, the stale 0 or -1 feeds into the difference.
        return this.enterSucessTime - this.enterTime;
    }

    public long getSpendTime() {
        // Wall-clock milliseconds since setEnterTime; while enterTime is still -1 or 0 this
        // returns roughly the current epoch time.
        return System.currentTimeMillis() - this.enterTime;
    }

    public int getGoldCount() {
        return goldCount;
    }

    public boolean isInRoom() {
        return isInRoom;
    }

    @Override
    public int getCurrentCreatorId() {
        // Returns 0 when no creator is known, the same value that followAnchor treats as "no uid".
        return creator != null ? creator.id : 0;
    }

    public LiveModel getCurrentLive() {
        return currentLive;
    }
}
