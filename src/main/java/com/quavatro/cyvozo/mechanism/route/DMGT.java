/*
 * Routes callers to screens, dialogs and web pages. Each public static method builds an Intent
 * with the extras its target reads, shows a dialog, or opens an H5 link in InKeWebActivity, and
 * many public methods only forward to another with fixed defaults. Entering a live room has two
 * paths. gotoLiveRoom, called directly or after gotoRoom2 fetches the live by id, either enters
 * directly or first checks the room's password through LockRoomModel and InputRoomPasswordDialog,
 * then opens the room in enterRoomDirect; enterRoomById and the string-source overloads go through
 * openRoomScreen with no password check. Static timestamps drop repeated taps, and
 * lastLiveModelTime is shared by both room paths, while tracking and entry statistics are handed
 * to the ConcurrentUtils executor.
 */
package com.quavatro.cyvozo.mechanism.route;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.quavatro.cyvozo.business.content.discover.category.view.ContentCategoryActivity;
import com.quavatro.cyvozo.business.audio.castpic.CastPicDetailActivity;
import com.quavatro.cyvozo.business.audio.makefriend.MakeFriendMatchActivity;
import com.quavatro.cyvozo.business.audio.castpic.CastPicPickerActivity;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionIsBindModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionMoneyModel;
import com.quavatro.cyvozo.business.commercial.gain.ui.ConversionListActivity;
import com.quavatro.cyvozo.business.commercial.gain.ui.IDCardCaptureActivity;
import com.quavatro.cyvozo.business.commercial.gain.ui.FirstWithdrawCashStepTwoActivity;
import com.quavatro.cyvozo.business.commercial.gain.ui.UploadIdCardActivity;
import com.quavatro.cyvozo.business.commercial.gain.ui.WithDrawCashConfirmActivity;
import com.quavatro.cyvozo.business.commercial.gain.ui.WithDrawCashSuccessActivity;
import com.quavatro.cyvozo.business.commercial.gain.ui.WithDrawHistoryActivity;
import com.quavatro.cyvozo.business.imchat.dialog.IMChatContactsListDialog;
import com.quavatro.cyvozo.business.room.acco.ui.dialog.AccoSearchListDialog;
import com.quavatro.cyvozo.business.room.acco.ui.dialog.RoomGoldCountDialog;
import com.quavatro.cyvozo.business.room.ui.activity.SecretLiveUsersActivity;
import com.quavatro.cyvozo.business.user.account.ui.MyGiftPackageActivity;
import com.quavatro.cyvozo.business.user.account.ui.share.HomeShareDialog;
import com.quavatro.cyvozo.business.user.usershare.UserShareNetManager;
import com.quavatro.cyvozo.business.user.usershare.model.HomeShareDataModel;
import com.quavatro.cyvozo.business.user.account.ui.PrivateDistanceSettingActivity;
import com.quavatro.cyvozo.business.user.account.ui.PrivateShortVideoOnlineSettingActivity;
import com.quavatro.cyvozo.business.user.account.ui.UserPushNotifyActivity;
import com.quavatro.cyvozo.business.user.search.ui.SpecialSearchActivity;
import com.quavatro.cyvozo.business.audio.record.ui.AudioLiveRecordActivity;
import com.quavatro.cyvozo.business.main.city.CityChoiceAreaActivity;
import com.quavatro.cyvozo.business.room.entity.live.ChannelLiveModel;
import com.quavatro.cyvozo.business.room.ui.activity.CreateRoomActivity;
import com.quavatro.cyvozo.business.room.ui.activity.LiveRecordActivity;
import com.quavatro.cyvozo.business.user.entity.SearchRoomModel;
import com.quavatro.cyvozo.record.list.RecordListActivity;
import com.quavatro.cyvozo.business.main.recommend.RecGoldOfficialActivity;
import com.quavatro.cyvozo.business.main.roam.activity.RecentChoiceAreaActivity;
import com.quavatro.cyvozo.business.main.ui.HallRecentOfficialActivity;
import com.quavatro.cyvozo.main.hall.areachoice.HomeChoiceAreaActivity;
import com.quavatro.cyvozo.base.utils.concurrent.ConcurrentUtils;
import com.ralmevia.chatdata.entity.IChatContact;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.audio.audience.ui.AudioRoomActivity;
import com.quavatro.cyvozo.business.audio.background.ui.RoomBackgroundActivity;
import com.quavatro.cyvozo.business.audio.background.ui.RoomBgPreviewActivity;
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance;
import com.quavatro.cyvozo.business.audio.event.LiveModelSelectEvent;
import com.quavatro.cyvozo.business.audio.lock.LockRoomModel;
import com.quavatro.cyvozo.business.audio.lock.pojo.GetRoomPsw;
import com.quavatro.cyvozo.business.audio.lock.pojo.JudgeChildPsw;
import com.quavatro.cyvozo.business.audio.lock.pojo.JudgeRoomPsw;
import com.quavatro.cyvozo.business.audio.lock.ui.InputRoomPasswordDialog;
import com.quavatro.cyvozo.business.audio.playlist.ui.LocalMusicActivity;
import com.quavatro.cyvozo.business.audio.share.AudioRoomShareDialog;
import com.quavatro.cyvozo.business.commercial.gain.ui.UploadAuthActivity;
import com.quavatro.cyvozo.business.commercial.launcher.ui.CyvozoLauncher;
import com.quavatro.cyvozo.business.imchat.activity.IMChatContactsActivity;
import com.quavatro.cyvozo.business.imchat.activity.IMChatRoomActivity;
import com.quavatro.cyvozo.business.imchat.activity.IMGreetActivity;
import com.quavatro.cyvozo.business.imchat.dialog.IMChatRoomChatDialog;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContactEntity;
import com.quavatro.cyvozo.business.imchat.manager.IMChatStatisticsManager;
import com.quavatro.cyvozo.business.main.home.ui.HomeRecommendActivity;
import com.quavatro.cyvozo.business.main.notification.NotificationActivity;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.room.LivePlayerLauncher;
import com.quavatro.cyvozo.business.room.constant.ReportSource;
import com.quavatro.cyvozo.business.room.entity.live.LiveResultModel;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.room.popup.ReportView;
import com.quavatro.cyvozo.business.room.ui.activity.CommonShowActivity;
import com.quavatro.cyvozo.business.room.ui.bean.CommonShowParam;
import com.quavatro.cyvozo.business.room.ui.dialog.DiamondExchangeDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.RoomUserSettingDialog;
import com.quavatro.cyvozo.business.room.util.LiveTypeUtil;
import com.quavatro.cyvozo.business.user.account.device.DevIndifyActivity;
import com.quavatro.cyvozo.business.user.account.device.DevTelCodeIndifyActivity;
import com.quavatro.cyvozo.business.user.account.device.DeviceFirstTelVertifyActivity;
import com.quavatro.cyvozo.business.user.account.device.DeviceSafeNetManager;
import com.quavatro.cyvozo.business.user.account.device.DeviceSecurityInfoResultModel;
import com.quavatro.cyvozo.business.user.account.device.UserDeviceSafeActivity;
import com.quavatro.cyvozo.business.user.account.ui.MyFavoriteActivity;
import com.quavatro.cyvozo.business.user.account.ui.OtherUserHomeActivity;
import com.quavatro.cyvozo.business.user.account.ui.PhoneBindedActivity;
import com.quavatro.cyvozo.business.user.account.ui.UserInfoEditActivity;
import com.quavatro.cyvozo.business.user.account.ui.UserRelationshipActivity;
import com.quavatro.cyvozo.business.user.account.ui.UserSettingActivity;
import com.quavatro.cyvozo.business.user.account.ui.UserSettingMsgNoDisturbActivity;
import com.quavatro.cyvozo.business.user.album.UserAlbumActivity;
import com.quavatro.cyvozo.business.user.blacklist.ui.BlackListActivity;
import com.quavatro.cyvozo.business.user.entity.UserResultModel;
import com.quavatro.cyvozo.business.user.follow.ui.FollowActivity;
import com.quavatro.cyvozo.business.user.follow.ui.UserListActivity;
import com.quavatro.cyvozo.business.user.portrait.UserPrivilegeActivity;
import com.quavatro.cyvozo.business.user.search.ui.SearchActivity;
import com.quavatro.cyvozo.business.user.search.ui.SearchFriendActivity;
import com.quavatro.cyvozo.common.plugin.model.FromEntity;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.launcher.ActivityLauncher;
import com.quavatro.cyvozo.mechanism.log.LiveLogTracker;
import com.quavatro.cyvozo.mechanism.network.H5Url;
import com.quavatro.cyvozo.mechanism.network.HtmlUrl;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.http.RequestParams;
import com.quavatro.cyvozo.mechanism.network.ConfigUrl;
import com.quavatro.cyvozo.business.room.roompk.ui.dialog.PKRankDaoWebDialog;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackUserProfile;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BaseResponse;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.newcontributor.normalcontributor.activity.GiftNormalContributorActivity;
import com.quavatro.cyvozo.newcontributor.totalcontributor.activity.GiftTotalContributorActivity;
import com.quavatro.cyvozo.stats.UmengStats;
import com.rey.material.app.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class DMGT {
    /**
     * Time of the last accepted gotoRoom2 call, in epoch milliseconds. It starts at 0, so the
     * first call always passes: the current time is far more than 2 seconds past it.
     */
    private static long lastGotoRoomTime = 0;
    /**
     * Time of the last accepted room entry, shared by gotoLiveRoom and openRoomScreen. A call on
     * either path within 1 second of an accepted call on the other is dropped too.
     */
    private static long lastLiveModelTime = 0;
    private static long lastActionTime = -1;
    /**
     * Time of the last accepted openContributorRank call. -1 marks that no call has been accepted
     * yet, and that method tests for it before comparing times.
     */
    private static long lastContributorTime = -1;
    /**
     * Time of the last accepted openChatRoom call, -1 until the first one. It is kept apart from
     * the dialog's clock, so opening a chat screen does not block the chat dialog, and the dialog
     * does not block the screen.
     */
    private static long lastChatTime = -1;
    /**
     * Time of the last accepted openChatDialog call, with the same -1 start as the chat screen's
     * clock.
     */
    private static long lastChatDialogTime = -1;

    /**
     * Opens MainActivity with no extras by handing launchIntent a null Intent.
     */
    private static void startMain(Context context) {
        launchIntent(context, null);
    }

    /**
     * Starts the given Intent through ActivityLauncher, or a bare MainActivity Intent when intent
     * is null.
     */
    public static void launchIntent(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, MainActivity.class);
        }
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * Both tracking values go to IMChatContactsActivity as string extras under the names pv_enter
     * and pv_sub.
     */
    public static void openIMChatContacts(Context context, String pv_enter, String pv_sub) {
        Intent intent = new Intent(context, IMChatContactsActivity.class);
        intent.putExtra("pv_enter", pv_enter);
        intent.putExtra("pv_sub", pv_sub);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * pv_enter is the only extra IMGreetActivity receives.
     */
    public static void openIMGreet(Context context, String pv_enter) {
        Intent intent = new Intent(context, IMGreetActivity.class);
        intent.putExtra("pv_enter", pv_enter);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * Same as the three-argument openSearch with an empty from.
     */
    public static void openSearch(Context context, String keyword) {
        openSearch(context, keyword, "");
    }

    /**
     * keyword and from go to SearchActivity as string extras under their own names.
     */
    public static void openSearch(Context context, String keyword, String from) {
        final Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("keyword", keyword);
        intent.putExtra("from", from);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * Opens the follow list without saving the keyword to search history.
     */
    public static void openFollowList(Context context, String keyword) {
        openFollowList(context, keyword, false);
    }

    /**
     * The boolean travels as save_search_history beside the keyword.
     */
    public static void openFollowList(Context context, String keyword, boolean savesearchHistory) {
        final Intent intent = new Intent(context, FollowActivity.class);
        intent.putExtra("keyword", keyword);
        intent.putExtra("save_search_history", savesearchHistory);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * As the three-argument form, plus the int extra type.
     */
    public static void openFollowListWithType(Context context, String keyword, boolean savesearchHistory,
                                              int type) {
        final Intent intent = new Intent(context, FollowActivity.class);
        intent.putExtra("keyword", keyword);
        intent.putExtra("save_search_history", savesearchHistory);
        intent.putExtra("type", type);
        ActivityLauncher.startActivity(context, intent);
    }

    public static void openBlackList(Context context) {
        final Intent intent = new Intent(context, BlackListActivity.class);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * type is sent as friend_type, and the id of the list's owner as userid.
     */
    public static void openUserList(Context context, String type, int userid) {
        final Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra("friend_type", type);
        intent.putExtra("userid", userid);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * As gotoRoom2 with an empty obj.
     */
    public static void gotoRoom3(final Context context, String roomId, final FromEntity from,
                                 final int fromUid) {
        gotoRoom2(context, roomId, from, fromUid, "");
    }

    /**
     * Enters a room known only by its id. The call is throttled, LiveNetManager is asked for the
     * live, and the live goes to gotoLiveRoom with an empty tag id and tag name. The throttle time
     * is stamped before the request, so a request that fails or returns no live still blocks
     * another call for 2 seconds.
     */
    public static void gotoRoom2(final Context context, String roomId, final FromEntity from,
                                 final int fromUid, final String obj) {
        // A call within 2 seconds of the last accepted one, in either direction, is dropped. For
        // example, with the last call at 10000 ms, a call at 11500 ms gives 1500 ≤ 2000 and
        // returns, while a call at 12001 ms passes.
        if (Math.abs(System.currentTimeMillis() - lastGotoRoomTime) <= 2 * 1000) {
            return;
        }
        lastGotoRoomTime = System.currentTimeMillis();

        IKLog.debug("tomlee gotoRoom");

        HttpCallback<BeanResponse<LiveResultModel>> liveInfoListener =
                new HttpCallback<BeanResponse<LiveResultModel>>() {
                    @Override
                    public void onSuccess(BeanResponse<LiveResultModel> rsp) {
                        // The room is entered only when the response, its entity, the live and the
                        // live's creator are all present. Each missing piece is only logged, and
                        // no toast is shown.
                        if (rsp != null && rsp.getResultEntity() != null) {
                            LiveResultModel model = rsp.getResultEntity();
                            if (null == model || null == model.live || null == model.live.creator) {
                                IKLog.debug(
                                        "tomlee getLiveInfo null == model || null == model.live || null == model.live.creator");
                            } else {
                                gotoLiveRoom(context, model.live, from, fromUid, obj, "", "");
                            }
                        } else {
                            IKLog.debug(
                                    "tomlee getLiveInfo rsp == null || rsp.getResultEntity() == null");
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        IKLog.debug("tomlee getLiveInfo onFail code:" + code + " msg:" + msg);
                    }
                };

        // The callback above receives the answer, and the returned request is subscribed with a
        // DefaultSubscriber labelled for this method.
        LiveNetManager.getLiveInfo(liveInfoListener, roomId)
                .subscribe(new DefaultSubscriber<>("DMGT gotoRoom()"));
    }

    /**
     * As gotoRoom3 with fromUid 0.
     */
    public static void gotoRoom4(final Context context, String roomId, final FromEntity from) {
        gotoRoom3(context, roomId, from, 0);
    }

    /**
     * As the four-argument form with fromUid 0.
     */
    public static void gotoLiveRoom(Context context, LiveModel model, FromEntity from) {
        gotoLiveRoom(context, model, from, 0);
    }

    /**
     * As the full form with an empty obj, tag id and tag name.
     */
    public static void gotoLiveRoom(Context context, LiveModel model, FromEntity from,
                                    int fromUid) {
        gotoLiveRoom(context, model, from, fromUid, "", "", "");
    }

    /**
     * Enters the room of a live that is already loaded. It tracks the click, then either opens the
     * room directly or asks the back end whether the room is locked. from must not be null,
     * because its tracker is read before any branch.
     */
    public static void gotoLiveRoom(final Context context, final LiveModel model,
                                    final FromEntity from, final int fromUid, final String obj,
                                    final String tagid, final String tag_name) {
        // A null model returns before the throttle, so it does not use up the 1-second window.
        if (model == null) {
            return;
        }
        // Shares lastLiveModelTime with openRoomScreen. For example, a call accepted at 5000 ms
        // makes a call from either method at 5900 ms return here.
        if (Math.abs(System.currentTimeMillis() - lastLiveModelTime) <= 1 * 1000) {
            return;
        }
        lastLiveModelTime = System.currentTimeMillis();

        final String enter = from.getTracker();

        // Tracking passes the creator's id, so a live without a creator is entered untracked. The
        // tracking call runs on the executor, not on the caller's thread.
        if (model.creator != null) {
            ConcurrentUtils.ExecutorHolder.get().execute(new Runnable() {
                @Override
                public void run() {
                    // The schedule pages (main or sub) send the detailed view event with the
                    // show's start, end, times and title. The tag page sends the tag id and name.
                    // Every other source sends the owner event with obj.
                    if (FromRegistry.EnterSourceKind.scheduleMain().equals(from) || FromRegistry.EnterSourceKind.scheduleSub()
                            .equals(from)) {
                        LiveLogTracker.trackLiveViewDetail(model.id, model.creator.id, enter,
                                model.live_type, "click", "" + model.show_id, obj, model.start, model.end,
                                model.stime, model.etime, model.room_title, tagid, tag_name);
                    } else if (FromRegistry.EnterSourceKind.tagPage().equals(from)) {
                        LiveLogTracker.trackLiveViewTag(model.id, model.creator.id, enter, model.live_type,
                                "click", "" + model.show_id, tagid, tag_name);
                    } else {
                        LiveLogTracker.trackLiveViewOwner(model.id, model.creator.id, enter,
                                model.live_type, "click", "" + model.show_id, obj);
                    }
                }
            });
        }

        // The club's current live id decides the path. A non-empty id equal to model.id opens the
        // room directly, and so does the floating view source. Any other source first checks the
        // room's password state.
        String roomId = ClubManagerInstance.getInstance().getLiveId();
        if (!TextUtils.isEmpty(roomId) && roomId.equals(model.id)) {
            IKLog.debug("gotoRoom", "进入当前悬浮窗的直播间-roomId：" + roomId + "-from：" + from);
            enterRoomDirect(context, model, from, fromUid);
        } else if (FromRegistry.EnterSourceKind.floatingView().equals(from)) {
            IKLog.debug("gotoRoom", "从悬浮窗进入不需要输入密码-roomId：" + roomId + "-from：" + from);
            enterRoomDirect(context, model, from, fromUid);
        } else {//其他需要判断是否房间加密 进入相关直播间
            IKLog.debug("gotoRoom", "其他-roomId：" + roomId + "-from：" + from);
            checkRoomLock(context, model, from, fromUid);
        }
    }

    /**
     * Asks LockRoomModel.getRoomPsw about this room for the current user. A successful answer with
     * a password sets isLock to true and asks for the password only when needPsw says so. An
     * answer without a password sets isLock to false and opens the room. A null response is
     * ignored and a failed request is only logged, so in both cases nothing opens.
     */
    private static void checkRoomLock(final Context context, final LiveModel model,
                                      final FromEntity from, final int fromUid) {
        if (model != null) {
            IKLog.debug("DMGT.checkIfLockRoom():" + model.id);
            HttpCallback<BeanResponse<GetRoomPsw>> callback = new HttpCallback<BeanResponse<GetRoomPsw>>() {
                @Override
                public void onSuccess(BeanResponse<GetRoomPsw> rsp) {
                    IKLog.debug("DMGT.checkIfLockRoom(): success." + rsp);
                    if (rsp != null && rsp.getResultEntity() != null) {
                        GetRoomPsw result = rsp.getResultEntity();
                        if (result.isSuccess()) {
                            // isLock is written on the caller's model, so the same LiveModel
                            // object that later goes into the room's parcel carries the flag.
                            if (result.hasPsw()) {
                                model.isLock = true;
                                if (result.needPsw()) {
                                    waitRoomPassword(context, model, from, fromUid);
                                } else {
                                    enterRoomDirect(context, model, from, fromUid);
                                }
                            } else {
                                model.isLock = false;
                                enterRoomDirect(context, model, from, fromUid);
                            }
                        } else {
                            // An answer the server marks as unsuccessful shows its error_msg as a
                            // toast and opens nothing.
                            ToastUtil.show(result.error_msg);
                        }
                    }
                }

                @Override
                public void onFail(int i, String errorMsg) {
                    IKLog.debug("DMGT.checkIfLockRoom(): failed." + errorMsg);
                }
            };
            LockRoomModel.getRoomPsw(UserManager.getInstance().getUid(), model.id, callback)
                    .subscribe(new DefaultSubscriber<>("DMGT.checkIfLockRoom()"));
        }
    }

    /**
     * Shows InputRoomPasswordDialog with the lock title, the confirm text and the grey tips. Each
     * confirm checks the typed password, and in this code the dialog is dismissed only after a
     * correct password.
     */
    private static void waitRoomPassword(final Context context, final LiveModel model,
                                         final FromEntity from, final int fromUid) {
        if (model != null) {
            IKLog.debug("DMGT.waitUserInput():" + model.id);
            final InputRoomPasswordDialog dialog = new InputRoomPasswordDialog(context);
            dialog.setTitle(context.getResources().getString(R.string.room_ilock_title));
            dialog.setConfirmText(context.getResources().getString(R.string.room_lock_confirm));
            dialog.setTipsText(context.getResources().getString(R.string.room_ilock_tips),
                    context.getResources().getColor(R.color.color_999999));
            // The dialog itself is passed on, so the check can dismiss it or clear its input. The
            // log line masks the password.
            dialog.setListener(() -> {
                IKLog.debug("lockAudioRoom():pwd = ***");
                tryEnterLockedRoom(context, model, from, fromUid, dialog);
            });
            dialog.show();
        }
    }

    /**
     * Sends dialog.getPassword2() to LockRoomModel.judgeRoomPsw for the current user and room. A
     * correct password dismisses the dialog and opens the room. A wrong one clears the input and
     * shows the server's error_msg in the red tip colour. An unsuccessful answer becomes a toast,
     * and a null response or failed request leaves the dialog as it is.
     */
    private static void tryEnterLockedRoom(final Context context, final LiveModel model,
                                           final FromEntity from, final int fromUid, final InputRoomPasswordDialog dialog) {
        if (model != null) {
            IKLog.debug("DMGT.tryEnterRoom():" + model.id);
            HttpCallback<BeanResponse<JudgeRoomPsw>> callback =
                    new HttpCallback<BeanResponse<JudgeRoomPsw>>() {
                        @Override
                        public void onSuccess(BeanResponse<JudgeRoomPsw> rsp) {
                            IKLog.debug("DMGT.tryEnterRoom():success." + rsp);
                            if (rsp != null && rsp.getResultEntity() != null) {
                                JudgeRoomPsw result = rsp.getResultEntity();
                                if (result.isSuccess()) {
                                    if (result.isCorrect()) {
                                        // The dialog is dismissed before enterRoomDirect runs, so
                                        // it is gone when the room starts.
                                        dialog.dismiss();
                                        enterRoomDirect(context, model, from, fromUid);
                                    } else {
                                        dialog.clearPassword();
                                        dialog.setTipsText(result.error_msg, context.getResources()
                                                .getColor(R.color.color_ffff6793));
                                    }
                                } else {
                                    ToastUtil.show(result.error_msg);
                                }
                            }
                        }

                        @Override
                        public void onFail(int i, String errorMsg) {
                            IKLog.debug("DMGT.tryEnterRoom():fail." + errorMsg);
                        }
                    };
            LockRoomModel.judgeRoomPsw(UserManager.getInstance().getUid(), model.id, dialog.getPassword2(), callback)
                    .subscribe(new DefaultSubscriber<>("DMGT.tryEnterRoom()"));
        }
    }

    /**
     * Rooms that LiveTypeUtil.isSpecialRoom accepts open in AudioRoomActivity, the others (video
     * rooms) in RoomActivity through LivePlayerLauncher; the creator's own live opens his room
     * (AudioCreateRoomActivity or CreateRoomActivity). The enter-room statistic is reported for
     * every model.
     */
    private static void enterRoomDirect(Context context, final LiveModel model,
                                        final FromEntity from, final int fromUid) {
        // A null model does nothing. In the branches below, the creator test comes first within
        // the audio case because the next branch accepts every audio room; in the other order, a
        // host would be sent to the audience screen of his own room.
        if (model != null) {
            IKLog.debug("DMGT.gotoRoomReal():" + model.id);

            if (LiveTypeUtil.isSpecialRoom(model) && model.isCreator()) {
                // the host's own audio live (the one the home title's room button just created):
                // his room, which asks the room's name and goes live
                Intent intent = new Intent(context, com.quavatro.cyvozo.business.audio.host.ui.AudioCreateRoomActivity.class);
                intent.putExtra("data", new LiveParcelableParam(model));
                // FLAG_ACTIVITY_NEW_TASK is set on this path whatever the context is, so a
                // non-Activity context can start the screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityLauncher.startActivity(context, intent);
            } else if (LiveTypeUtil.isSpecialRoom(model)) {
                Intent intent = AudioRoomActivity.createIntent(context);
                Bundle bundle = new Bundle();
                // from and fromUid are written on the model before LiveParcelableParam is built
                // from it, so the parcel is made from a model that already holds them. The creator
                // branches do not write them.
                model.fromEntity = from;
                model.fromUid = fromUid;
                LiveParcelableParam roomParam = new LiveParcelableParam(model);
                bundle.putParcelable("live_info", roomParam);

                // is_after_create carries the model's first_create flag into the bundle.
                bundle.putBoolean("is_after_create", model.first_create);

                intent.putExtra("bundle_extra", bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    // onLiveChanged runs before the launch, and both calls sit in one try. If
                    // onLiveChanged throws, the room is not started and the exception is only
                    // printed.
                    ClubManagerInstance.getInstance().onLiveChanged(model);
                    ActivityLauncher.startActivity(context, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (model.isCreator()) {
                // the host's own video live: his room, whose create dialog starts it
                Intent intent = new Intent(context, CreateRoomActivity.class);
                intent.putExtra("data", new LiveParcelableParam(model));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityLauncher.startActivity(context, intent);
            } else {
                // Viewers of a non-audio live start through LivePlayerLauncher with search type 0,
                // an empty keyword, the source's tracker, the model's own tab_key and its stream
                // address.
                model.fromEntity = from;
                model.fromUid = fromUid;
                LivePlayerLauncher.startPlayback(context, model, 0, "", from.getTracker(), model.tab_key, "", "",
                        model.stream_addr);
            }
            // The entry is reported after all four branches, the creator's included. The floating
            // view source is reported under the literal floating_view, and every other source
            // under from.getUmeng().
            ConcurrentUtils.ExecutorHolder.get().execute(new Runnable() {
                @Override
                public void run() {
                    if (FromRegistry.EnterSourceKind.floatingView().equals(from)) {
                        UmengStats.reportEnterRoom(String.valueOf(model.show_id), "floating_view");
                    } else {
                        UmengStats.reportEnterRoom(String.valueOf(model.show_id), from.getUmeng());
                    }
                }
            });
        }
    }

    public static void openNoDisturbSettings(Context context) {
        final Intent intent = new Intent(context, UserSettingMsgNoDisturbActivity.class);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * Shows the H5Url.MY_GAIN page in InKeWebActivity.
     */
    public static void openMyGain(Context context) {
        WebKitParam webParamEntity = new WebKitParam(H5Url.MY_GAIN.getUrl());
        InKeWebActivity.openLink(context, webParamEntity);
    }

    /**
     * The target uid goes as a query on the USER_MANAGER page. For example, uid 42 gives the page
     * URL followed by ?targetUid=42&.
     */
    public static void openUserManager(Context context, int targetUid) {
        WebKitParam webParamEntity =
                new WebKitParam(H5Url.USER_MANAGER.getUrl() + "?targetUid=" + targetUid + "&");
        InKeWebActivity.openLink(context, webParamEntity);
    }

    /**
     * For example, liveId abc and showId 7 give ?liveid=abc&show_id=7& after the ROOM_MANAGER URL.
     * liveId is inserted without encoding.
     */
    public static void openRoomManager(Context context, String liveId, long showId) {
        WebKitParam webParamEntity =
                new WebKitParam(H5Url.ROOM_MANAGER.getUrl() + "?liveid=" + liveId + "&show_id=" + showId + "&");
        InKeWebActivity.openLink(context, webParamEntity);
    }

    /**
     * Only broadText goes through Uri.encode, so a space or & in it stays inside its own
     * parameter; for example, a b&c becomes a%20b%26c. liveId and the numbers are inserted as they
     * are.
     */
    public static void openBroadcastManager(Context context, String liveId, long showId,
                                            String broadText, int broadUid) {
        WebKitParam webParamEntity =
                new WebKitParam(H5Url.BROADCAST_MANAGER.getUrl() + "?liveid=" + liveId + "&show_id=" + showId
                        + "&broad_text=" + Uri.encode(broadText) + "&broad_uid=" + broadUid + "&");
        InKeWebActivity.openLink(context, webParamEntity);
    }

    /**
     * Both strings go to UserInfoEditActivity as extras under transforImageUrlFromLocal and from.
     */
    public static void openUserInfoEdit(Context context, String transforImageUrlFromLocal,
                                        String from) {
        final Intent intent = new Intent(context, UserInfoEditActivity.class);
        intent.putExtra("transforImageUrlFromLocal", transforImageUrlFromLocal);
        intent.putExtra("from", from);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * An empty from on the caller's param is replaced by from_feed in place, so the caller's
     * object keeps the change, and commonShowParam must not be null. The result comes back to
     * context's onActivityResult under requestCode.
     */
    public static void openCommonShow(Activity context, CommonShowParam commonShowParam,
                                      int requestCode) {
        if (TextUtils.isEmpty(commonShowParam.from)) commonShowParam.from = "from_feed";

        final Intent intent = new Intent(context, CommonShowActivity.class);
        intent.putExtra("data", commonShowParam);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Delegates entirely to GiftNormalContributorActivity.start.
     */
    public static void openNormalContributors(Context context, LiveModel liveModel, int rankType) {
        GiftNormalContributorActivity.start(context, liveModel, rankType);
    }

    /**
     * Defaults rankType to 1.
     */
    public static void openContributorRank(Context context, int id) {
        openContributorRank(context, id, 1);
    }

    /**
     * Drops a call less than 1 second after the last accepted one; for example, with the last at
     * 5000 ms, 5600 ms returns and 6000 ms opens. There is no Math.abs here, so after the clock is
     * set back the difference is negative, and calls are dropped until the time reaches the stored
     * value plus 1 second.
     */
    public static void openContributorRank(Context context, int id, int rankType) {
        long curTime = System.currentTimeMillis();
        if (lastContributorTime == -1 || (curTime - lastContributorTime) >= 1000) {
            lastContributorTime = System.currentTimeMillis();
        } else {
            return;
        }

        // The user id goes as userid and the rank type as type_rank.
        final Intent intent = new Intent(context, GiftNormalContributorActivity.class);
        intent.putExtra("userid", id);
        intent.putExtra("type_rank", rankType);
        ActivityLauncher.startActivity(context, intent);
    }

    public static void openUserSetting(Context context) {
        final Intent intent = new Intent(context, UserSettingActivity.class);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * Opens the system Settings screen. Any exception, such as no activity handling the action, is
     * swallowed without a log or toast.
     */
    public static void openSystemSettings(Context context) {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            ActivityLauncher.startActivity(context, intent);
        } catch (Exception e) {
        }
    }

    /**
     * Same as the three-argument form with an empty from.
     */
    public static void openOtherUserHome(Context context, int userid) {
        openOtherUserHome(context, userid, "");
    }

    /**
     * Opens the profile as not coming from a private message.
     */
    public static void openOtherUserHome(Context context, int userid, String from) {
        openOtherUserHome(context, userid, false, from);
    }

    /**
     * @param context       上下文
     * @param isFromPrivate 是否来自私信
     * @param from          来源
     */
    public static void openOtherUserHome(Context context, UserModel model, boolean isFromPrivate,
                                         String from) {
        // Hands the whole model to OtherUserHomeActivity.startWithUserModel, with no profile
        // tracking, unlike the uid form below.
        OtherUserHomeActivity.startWithUserModel(context, model, isFromPrivate, from);
    }

    /**
     * @param context       上下文
     * @param userid        用户id
     * @param isFromPrivate 私信
     * @param from          来源
     */
    public static void openOtherUserHome(Context context, int userid, boolean isFromPrivate,
                                         String from) {
        // The profile view is tracked before the screen opens, with the uid as a string and from
        // as the entry.
        TrackUserProfile trackUserProfile = new TrackUserProfile();
        trackUserProfile.obj_uid = String.valueOf(userid);
        trackUserProfile.enter = from;
        Trackers.getTracker().track(trackUserProfile);

        OtherUserHomeActivity.startWithUserId(context, userid, isFromPrivate, from);
    }

    /**
     * Defaults gotoDialog to false, so the chat opens as a full screen.
     */
    public static void requestAndOpenChat(Context context, final long userId, final int peerType,
                                          final boolean isShield) {
        requestAndOpenChat(context, userId, peerType, isShield, false);
    }

    /*gotoDialog 为true，则是启动会话框
     * */
    public static void requestAndOpenChat(final Context context, final long userId,
                                          final int peerType, final boolean isShield, boolean gotoDialog) {
        // Fetches the peer's user info with the USER_INFO request, then opens a chat with that
        // user. For peerType 0, the user comes only from the system contact of type 100: its own
        // user when it has one, otherwise the fetched user. With no such contact nothing opens;
        // other peer types use the fetched user.
        RequestUserInfoParam requestUserInfoParam = new RequestUserInfoParam();
        requestUserInfoParam.id = String.valueOf(userId);

        // HttpRequests.send fills this response object, and the callback receives it under the
        // same name, rsp.
        final BeanResponse<UserResultModel> rsp = new BeanResponse<>(UserResultModel.class);
        HttpRequests.send(requestUserInfoParam, rsp, new HttpCallback<BeanResponse<UserResultModel>>() {

            @Override
            public void onSuccess(BeanResponse<UserResultModel> rsp) {
                if (rsp != null && rsp.isSuccess()) {
                    UserResultModel userResultModel = rsp.getResultEntity();
                    if (userResultModel != null) {
                        UserModel user = null;

                        if (peerType == 0) {
                            if (IMChatStatisticsManager.getInstance().getSystemContact() != null) {
                                IChatContact contactModel = IMChatStatisticsManager.getInstance().getSystemContact();
                                if (contactModel != null
                                        && contactModel.getContact_type() == 100) {
                                    if (contactModel.getContact_user() == null) {
                                        user = userResultModel.user;
                                    } else {
                                        user = IMChatContactEntity.getContact_user_bean(contactModel);
                                    }
                                }
                            }
                        } else {
                            user = userResultModel.user;
                        }

                        if (user != null) {
                            // The dialog is used only when gotoDialog is true and the context is
                            // an Activity. Otherwise the full chat screen opens with empty source
                            // values and gift_show false.
                            if (gotoDialog && (context instanceof Activity))
                                openChatDialog((Activity) context, user, peerType, isShield, "", "", "");
                            else
                                openChatRoom(context, user, peerType, isShield, "", "", "", false);
                        }
                    }
                }
            }

            // A failed request is ignored, so nothing opens and nothing is shown.
            @Override
            public void onFail(int code, String msg) {

            }
        }, (byte) 0).subscribe(new DefaultSubscriber<BaseResponse>("RequestUserInfo error."));

    }

    public static void openMyFavorite(Context context) {
        final Intent intent = new Intent(context, MyFavoriteActivity.class);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * Opens IMChatRoomActivity for user. The 1-second throttle runs before the null check, so a
     * call with a null user still uses up the window before its toast shows.
     */
    public static void openChatRoom(Context context, UserModel user, int peerType, boolean isShield,
                                    String followFrom, String pvEnter, String pvManner, boolean gift_show) {
        long curTime = System.currentTimeMillis();
        if (lastChatTime == -1 || (Math.abs(curTime - lastChatTime) >= 1000)) {
            lastChatTime = System.currentTimeMillis();
        } else {
            return;
        }

        if (user == null) {
            ToastUtil.show(AppContexts.getString(R.string.chat_user_illegal));
            return;
        }

        // An empty followFrom becomes mess. For example, null gives mess, while feed stays feed.
        String s = TextUtils.isEmpty(followFrom) ? "mess" : followFrom;

        final Intent intent = new Intent(context, IMChatRoomActivity.class);
        intent.putExtra("peer_type", peerType);
        // The user goes as a Parcelable, so the runtime UserModel object must implement Parcelable
        // or the cast throws ClassCastException.
        intent.putExtra("user_info", (Parcelable) user);
        intent.putExtra("pv_enter", pvEnter);
        intent.putExtra("pv_manner", pvManner);
        intent.putExtra("gift_show", gift_show);
        intent.putExtra("is_shield", isShield);
        intent.putExtra("follow_from", s);
        // Started through the context directly rather than ActivityLauncher; a non-Activity
        // context gets FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Shows the same chat as IMChatRoomChatDialog over the current Activity. It throttles on its
     * own clock without Math.abs, and an exception from show is printed, not thrown.
     */
    public static void openChatDialog(Activity context, UserModel user, int peerType, boolean isShield,
                                      String followFrom, String pvEnter, String pvManner) {
        long curTime = System.currentTimeMillis();
        if (lastChatDialogTime == -1 || curTime - lastChatDialogTime >= 1000) {
            lastChatDialogTime = System.currentTimeMillis();
        } else {
            return;
        }

        // This check comes after the throttle, so a rejected call has already stamped
        // lastChatDialogTime.
        if (context == null || user == null) {
            ToastUtil.show(AppContexts.getString(R.string.chat_user_illegal));
            return;
        }

        String s = TextUtils.isEmpty(followFrom) ? "mess" : followFrom;
        IMChatRoomChatDialog dialog = new IMChatRoomChatDialog(context, user, peerType, isShield, s,
                pvEnter, pvManner);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Defaults isHideAction to false.
     */
    public static void showShareDialog(Activity context, LiveModel model, String enter, int count,
                                       boolean isRecord) {
        showShareDialog(context, model, enter, count, isRecord, false);
    }

    public static void showShareDialog(Activity context, LiveModel model, String enter, int count,
                                       boolean isRecord, boolean isHideAction) {
        // A null context or model shows nothing.
        if (context == null || model == null) {
            return;
        }

        // The dialog is fully configured before show, and an exception from show is printed and
        // swallowed.
        AudioRoomShareDialog dialog = new AudioRoomShareDialog(context);
        dialog.setEnterKind(enter);
        dialog.setRecordMode(isRecord);
        dialog.setLiveModel(model);
        dialog.setComeFromShareCount2(count);
        dialog.setHideAction2(isHideAction);
        dialog.closeShareView();
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while MainActivity is active. Otherwise it opens CyvozoLauncher when
     * launchEnabled is set, or MainActivity without extras.
     */
    public static void openHomeOrLauncher(Activity context) {
        // Any exception from the check or from starting a screen is printed and swallowed, so the
        // caller never sees it.
        try {
            if (MainActivity.isActive) {
                return;
            }
            //launcher
            if (CyvozoLauncher.launchEnabled) {
                Intent intent = new Intent(context, CyvozoLauncher.class);
                ActivityLauncher.startActivity(context, intent);
            } else {
                startMain(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens CyvozoLauncher whatever launchEnabled holds, unlike openHomeOrLauncher.
     */
    public static void openLauncher(Context context) {
        final Intent intent = new Intent(context, CyvozoLauncher.class);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * Same as openMainWithLive with no live, so only from_login is set.
     */
    public static void openMainFromLogin(Context context) {
        openMainWithLive(context, null);
    }

    /**
     * from_login is always true here, and live_info is added only for a non-null live.
     */
    public static void openMainWithLive(Context context, LiveModel live) {
        final Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("from_login", true);
        if (live != null) {
            intent.putExtra("live_info", new LiveParcelableParam(live));
        }
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * The pushed user string goes as user_from_push.
     */
    public static void openMainFromPush(Context ctx, String user) {
        final Intent intent = new Intent(ctx, MainActivity.class);
        intent.putExtra("user_from_push", user);
        ActivityLauncher.startActivity(ctx, intent);
    }

    /**
     * type goes as push_to_hall.
     */
    public static void openMainHall(Context context, int type) {
        final Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("push_to_hall", type);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * push_to_hall is fixed at 19, and the tab key goes as tab_category; openHallVideoTab passes
     * video.
     */
    public static void openMainTab(Context context, String tab_key) {
        final Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("push_to_hall", 19);
        intent.putExtra("tab_category", tab_key);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * Takes a context and does nothing. noOpAlt below does the same.
     */
    public static void noOp(Context context) {
    }

    public static void noOpAlt(Context context) {
    }

    /**
     * Opens msg as an ACTION_VIEW Uri. Any failure, such as no app for the link, prints the trace
     * and shows the please_install_wx string as a toast, whatever the link was.
     */
    public static void openViewUri(Context context, String msg) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(msg));
            ActivityLauncher.startActivity(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(AppContexts.getString(R.string.please_install_wx));
        }
    }

    /**
     * @param url     外部浏览器打开
     */
    public static void openUrlExternal(Context context, String url) {
        // A failure here is only printed, with no toast, unlike openViewUri. A non-Activity
        // context gets FLAG_ACTIVITY_NEW_TASK.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ActivityLauncher.startActivity(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @功能描述 钻石兑换
     */
    public static void openDiamondExchange(Context context) {
        // Shows the H5Url.DIAMOND_EXCHANGE page. showDiamondExchangeDialog shows a native dialog
        // instead.
        WebKitParam webParamEntity = new WebKitParam(H5Url.DIAMOND_EXCHANGE.getUrl());
        InKeWebActivity.openLink(context, webParamEntity);
    }

    /**
     * The phone number and country code go as TEL_NUM and COUNTRY_NUM. The result comes back to
     * context's onActivityResult under request code 1.
     */
    public static void openDeviceTelVerify(Activity context, String phone, String country_code) {
        Intent intent = new Intent(context, DeviceFirstTelVertifyActivity.class);
        intent.putExtra("TEL_NUM", phone);
        intent.putExtra("COUNTRY_NUM", country_code);
        context.startActivityForResult(intent, 1);
    }

    /**
     * Same extras as openDeviceTelVerify, but started without asking for a result.
     */
    public static void openDevIndify(Activity context, String phone, String country_code) {
        Intent intent = new Intent(context, DevIndifyActivity.class);
        intent.putExtra("TEL_NUM", phone);
        intent.putExtra("COUNTRY_NUM", country_code);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * Adds the request id under REQUEST_ID to the phone extras.
     */
    public static void openDevTelCodeIndify(Activity context, String phone, String country_code, String requestId) {
        Intent intent = new Intent(context, DevTelCodeIndifyActivity.class);        // 输入验证码
        intent.putExtra("TEL_NUM", phone);
        intent.putExtra("COUNTRY_NUM", country_code);
        intent.putExtra("REQUEST_ID", requestId);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * Opens the device safety screen only after the back end answers. The filter drops a null,
     * unsuccessful or empty response and one without a device list, so in those cases nothing
     * opens and nothing is shown.
     */
    public static void openDeviceSafeInfo(final Context context) {
        DeviceSafeNetManager.getDeviceSecurityInfo(null)
                .filter(new Func1<BeanResponse<DeviceSecurityInfoResultModel>, Boolean>() {
                    @Override
                    public Boolean call(BeanResponse<DeviceSecurityInfoResultModel> rsp) {
                        return rsp != null && rsp.success && rsp.getResultEntity() != null
                                && rsp.getResultEntity().getDevices_list() != null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<BeanResponse<DeviceSecurityInfoResultModel>>() {
                    @Override
                    public void call(BeanResponse<DeviceSecurityInfoResultModel> rsp) {
                        // Runs on the main thread because of the observeOn above. The entity goes
                        // as a Parcelable under USER_DEV_INFO, so the cast throws if it does not
                        // implement Parcelable.
                        Intent intent = new Intent(context, UserDeviceSafeActivity.class);
                        intent.putExtra("USER_DEV_INFO", (Parcelable) rsp.getResultEntity());
                        ActivityLauncher.startActivity(context, intent);
                    }
                }).subscribe(new DefaultSubscriber<BeanResponse<DeviceSecurityInfoResultModel>>("DMGT gotoDeviceSafeInfo()"));
    }

    /**
     * 打开本地音乐界面
     */
    public static void openLocalMusic(Context context) {
        Intent intent = new Intent(context, LocalMusicActivity.class);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * The list goes through putExtra's Serializable overload under data, since ArrayList is
     * Serializable; from goes under from.
     */
    public static void openUserPrivilege(Context context, ArrayList<UserModel.VerifyInfo> verifyInfo,
                                         String from) {
        Intent intent = new Intent(context, UserPrivilegeActivity.class);
        intent.putExtra("data", verifyInfo);
        intent.putExtra("from", from);
        ActivityLauncher.startActivity(context, intent);
    }

    public static void openNotifications(Context context) {
        Intent intent = new Intent(context, NotificationActivity.class);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * The creator's model is stored under the full class name of UserModel as its key, beside
     * userid and from.
     */
    public static void openGiftTotalContributors(Context mContext, UserModel createUserModel, int uid,
                                                 String from) {
        Intent intent = new Intent(mContext, GiftTotalContributorActivity.class);
        intent.putExtra("userid", uid);
        intent.putExtra("from", from);
        intent.putExtra(UserModel.class.getName(), (Parcelable) createUserModel);
        ActivityLauncher.startActivity(mContext, intent);
    }

    /**
     * Fixes phone_bind_type to phone_unbind and passes the number under phone_bind_num.
     */
    public static void openPhoneUnbind(Context context, String phone) {
        Intent intent = new Intent(context, PhoneBindedActivity.class);
        intent.putExtra("phone_bind_type", "phone_unbind");
        intent.putExtra("phone_bind_num", phone);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * from and type go as string extras under their own names.
     */
    public static void openUserRelationship(Context context, String from, String type) {
        Intent intent = new Intent(context, UserRelationshipActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("type", type);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * Posts a LiveModelSelectEvent with model on the default EventBus. context is only checked for
     * null, and nothing is posted when either value is null.
     */
    public static void postAudioRoomEvent(Activity context, LiveModel model) {
        if (context != null && model != null) {
            EventBus.getDefault().post(new LiveModelSelectEvent(model));
        }
    }

    public static void openUploadAuth(Context mContext) {
        Intent intent = new Intent(mContext, UploadAuthActivity.class);
        ActivityLauncher.startActivity(mContext, intent);
    }

    /**
     * A null context or user shows nothing.
     */
    public static void showRoomUserSetting(Context context, UserModel userModel) {
        if (context != null && userModel != null) {
            RoomUserSettingDialog dialog = new RoomUserSettingDialog(context, userModel);
            dialog.show();
        }
    }

    /**
     * A sheet dismissal from either picking a reason or cancelling passes through to the caller's
     * listener. When the mapped source string equals "room" and an audio club room is open,
     * ClubManagerInstance's current live id is reported instead of the liveId argument.
     */
    public static void showReportDialog(final Activity context, boolean isLiveHost, int uid, String liveId, List<String> reasonList, DialogInterface.OnDismissListener listener, String from) {
        // A null context shows nothing. reportSource(from) is computed twice: once to choose the
        // live id and once as the source handed to ReportView. For example, from ROOM maps to the
        // room source, ignoring case.
        if (context != null) {
            ReportView reportPopup = new ReportView(context, isLiveHost, uid,
                    "room".equals(reportSource(from)) && !TextUtils.isEmpty(ClubManagerInstance.getInstance().getLiveId())
                            ? ClubManagerInstance.getInstance().getLiveId() : liveId, reasonList, reportSource(from));
            final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
            reportPopup.setOnItemClickListener(new ReportView.ReportItemClickListener() {
                @Override
                public void onItemSelected(int index) {
                    bottomSheetDialog.dismiss();
                }

                @Override
                public void onCancel() {
                    bottomSheetDialog.dismiss();
                }
            });
            bottomSheetDialog.setOnDismissListener(listener);
            // The sheet uses 300 ms in and out animations with an accelerate-decelerate curve, and
            // the user can cancel it.
            bottomSheetDialog.contentView(reportPopup).inDuration(300).outDuration(300)
                    .inInterpolator(new AccelerateDecelerateInterpolator())
                    .outInterpolator(new AccelerateDecelerateInterpolator()).cancelable(true).show();
        }
    }

    /**
     * 判断是什么来源举报
     */
    private static String reportSource(String from) {
        // Maps the caller's source to a ReportSource value, ignoring case. For example,
        // Private_Msg gives MESSAGE; srh_result and the two relationship sources give
        // USER_PROFILE; an empty or unlisted from gives UNKNOWN.
        if (TextUtils.isEmpty(from)) {
            return ReportSource.UNKNOWN.getSource();
        } else if ("room".equalsIgnoreCase(from)) {
            return ReportSource.ROOM.getSource();
        } else if ("private_msg".equalsIgnoreCase(from)) {
            return ReportSource.MESSAGE.getSource();
        } else if ("srh_result".equalsIgnoreCase(from)
                || "user_relationship".equalsIgnoreCase(from)
                || "user_relationship_search".equalsIgnoreCase(from)) {
            return ReportSource.USER_PROFILE.getSource();
        } else {
            return ReportSource.UNKNOWN.getSource();
        }
    }

    /**
     * A null context does nothing, and the page URL gets closePage=1 as its query.
     */
    public static void openRealNameCertificate(Context context) {
        if (context != null) {
            InKeWebActivity.openLink(context,
                    new WebKitParam(H5Url.REAL_NAME_CERTIFICATE.getUrl() + "?closePage=1&"));
        }
    }

    /**
     * 打开背景设置界面
     */
    public static void openRoomBackground(Context context, String liveId, int selectedBgId) {
        // A null context does nothing. The live id and the selected background id go as
        // key_live_id and key_selected_bg_id.
        if (context != null) {
            Intent i = new Intent(context, RoomBackgroundActivity.class);
            i.putExtra("key_live_id", liveId);
            i.putExtra("key_selected_bg_id", selectedBgId);
            ActivityLauncher.startActivity(context, i);
        }
    }

    /**
     * 打开房间背景预览界面
     */
    public static void openRoomBgPreview(Activity context, int map, String url, String name, int position) {
        // A null context does nothing. The screen is opened for a result under request code 12;
        // map is sent as the preview id, with name, url and position beside it.
        if (context != null) {
            Intent intent = new Intent(context, RoomBgPreviewActivity.class);
            intent.putExtra("key_bg_preview_id", map);
            intent.putExtra("key_bg_preview_name", name);
            intent.putExtra("key_bg_preview_bg_url", url);
            intent.putExtra("key_bg_preview_position", position);
            context.startActivityForResult(intent, 12);
        }
    }

    /**
     * 打开直播数据
     */
    public static void openRoomData(Context context) {
        // Shows the H5Url.ROOM_DATA page.
        WebKitParam webParamEntity = new WebKitParam(H5Url.ROOM_DATA.getUrl());
        InKeWebActivity.openLink(context, webParamEntity);
    }

    /**
     * 打开首页推荐页面
     */
    public static void openHomeRecommend(Context context) {
        // A null context does nothing.
        if (context != null) {
            final Intent intent = new Intent(context, HomeRecommendActivity.class);
            ActivityLauncher.startActivity(context, intent);
        }
    }

    /**
     * 强制显示儿童锁密码输入框
     */
    public static void showChildLockDialog(Context context,
                                           DialogInterface.OnDismissListener dismissListener) {
        // The dialog is not cancelable and its back key is swallowed, and in this code it is
        // dismissed only after a correct password. The caller's listener is attached as the outer
        // dismiss listener, so it runs when the dialog closes.
        IKLog.debug("DMGT.waitUserInputChildLock():");
        final InputRoomPasswordDialog dialog =
                new InputRoomPasswordDialog(context, "child_lock");
        dialog.setTitle(context.getResources().getString(R.string.child_lock_title));
        dialog.setConfirmText(context.getResources().getString(R.string.child_lock_confirm));
        dialog.setTipsText(context.getResources().getString(R.string.child_lock_tips),
                context.getResources().getColor(R.color.color_999999));
        dialog.setCancelable(false);
        // swallow the back key so the dialog can't be dismissed
        dialog.setOnKeyListener((dialogInterface, i, keyEvent) ->
                keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_BACK);
        // Each confirm checks the current input again, so the user can retry after a wrong
        // password.
        dialog.setListener(() -> {
            IKLog.debug("lockChild():pwd = ***");
            verifyChildLock(context, dialog);
        });
        dialog.setOuterOnDismissListener(dismissListener);
        dialog.show();
    }

    /**
     * 确认儿童锁密码是否正确
     */
    private static void verifyChildLock(Context context, InputRoomPasswordDialog dialog) {
        // Sends the typed password to LockRoomModel.judgeChildPsw. An unsuccessful answer shows a
        // retry toast. A successful one dismisses the dialog when the password is correct, and
        // otherwise clears the input and shows a red tip.
        LockRoomModel.judgeChildPsw(dialog.getPassword2()).subscribe(new Action1<BeanResponse<JudgeChildPsw>>() {
            @Override
            public void call(BeanResponse<JudgeChildPsw> response) {
                if (response.success) {
                    handleResult(response);
                } else {
                    showNetworkError();
                }
            }

            private void showNetworkError() {
                ToastUtil.show("网络不稳定，请重试");
            }

            private void handleResult(BeanResponse<JudgeChildPsw> response) {
                if (response != null && response.getResultEntity() != null) {
                    JudgeChildPsw result = response.getResultEntity();
                    if (result.isCorrect()) {
                        dialog.dismiss();
                    } else {
                        dialog.clearPassword();
                        dialog.setTipsText("密码错误",
                                context.getResources().getColor(R.color.color_ffff6793));
                    }
                }
            }
        });
    }

    /**
     * 打开用户相册
     */
    public static void openUserAlbum(Context context, ArrayList<String> imgUrls, int index,
                                     String pageType, int userId) {
        // The URL list goes through putExtra's Serializable overload under img_urls. The index,
        // page type and user id go as img_index, img_type and user_id.
        Intent intent = new Intent(context, UserAlbumActivity.class);
        intent.putExtra("img_urls", imgUrls);
        intent.putExtra("img_index", index);
        intent.putExtra("img_type", pageType);
        intent.putExtra("user_id", userId);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * 打开推荐说明
     */
    public static void openRecommendDes(Context context) {
        // Shows the H5Url.RECOMMEND_DES page.
        WebKitParam webParamEntity = new WebKitParam(H5Url.RECOMMEND_DES.getUrl());
        InKeWebActivity.openLink(context, webParamEntity);
    }

    /**
     * The USER_INFO request, built by InkeDefaultURLBuilder, that requestAndOpenChat sends. id
     * holds the user id as a string, and with_album starts as true.
     */
    @URLBuilder.RequestConfig(name = "USER_INFO", builder = InkeDefaultURLBuilder.class)
    static class RequestUserInfoParam extends ParamEntity {
        public String id;
        public boolean with_album = true;
    }

    // ---- the same screens under the names other screens call them by ----

    public static void openUserHome(Context context, int userid) {
        // Same as openOtherUserHome with an empty from. The aliases down to openOtherUserHomeFrom
        // forward to one of the two uid forms of openOtherUserHome.
        openOtherUserHome(context, userid);
    }

    public static void openUserHomePage(Context context, int userid) {
        openOtherUserHome(context, userid);
    }

    public static void showUserHome(Context context, int userid) {
        openOtherUserHome(context, userid);
    }

    public static void showUserHome(Context context, int userid, String from) {
        openOtherUserHome(context, userid, from);
    }

    public static void showUserHomePage(Context context, int userid, String from) {
        openOtherUserHome(context, userid, from);
    }

    public static void openUserHomeById(Context context, int userid, String from) {
        openOtherUserHome(context, userid, from);
    }

    public static void openOtherUserHomeFrom(Context context, int userid, String from) {
        openOtherUserHome(context, userid, from);
    }

    public static void openOtherUserHomeByModel(Context context, UserModel user) {
        // A null user opens nothing. Only user.id is passed on, with an empty from.
        if (user != null) {
            openOtherUserHome(context, user.id);
        }
    }

    /**
     * Forwards to openHomeOrLauncher, so it also does nothing while MainActivity is active.
     */
    public static void gotoLauncherOrMain(Activity context) {
        openHomeOrLauncher(context);
    }

    /**
     * Opens CyvozoLauncher without the launchEnabled check.
     */
    public static void startLauncher(Context context) {
        openLauncher(context);
    }

    /**
     * Same as startMain: a bare MainActivity.
     */
    public static void openMain(Context context) {
        startMain(context);
    }

    public static void startMainActivity(Context context) {
        startMain(context);
    }

    public static void openHallTab(Context context, int type) {
        openMainHall(context, type);
    }

    /**
     * Shows a native DiamondExchangeDialog at once, unlike openDiamondExchange, which opens a web
     * page.
     */
    public static void showDiamondExchangeDialog(Context context) {
        new DiamondExchangeDialog(context).show();
    }

    public static void gotoNoDisturb(Context context) {
        openNoDisturbSettings(context);
    }

    public static void gotoMyFavorite(Context context) {
        openMyFavorite(context);
    }

    public static void gotoMyGain(Context context) {
        openMyGain(context);
    }

    public static void openSetting(Context context) {
        openUserSetting(context);
    }

    public static void openGreet(Context context, String pvEnter) {
        openIMGreet(context, pvEnter);
    }

    public static void openChatContacts(Context context, String pvEnter, String pvSub) {
        openIMChatContacts(context, pvEnter, pvSub);
    }

    public static void openMessageList(Context context, String pvEnter, String pvSub) {
        openIMChatContacts(context, pvEnter, pvSub);
    }

    /**
     * Forwards all five values to requestAndOpenChat.
     */
    public static void openIMChat(Context context, long userId, int peerType, boolean isShield, boolean gotoDialog) {
        requestAndOpenChat(context, userId, peerType, isShield, gotoDialog);
    }

    /**
     * Rank type 1 through openContributorRank, sharing its 1-second throttle.
     */
    public static void openGiftContributorList(Context context, int userId) {
        openContributorRank(context, userId);
    }

    public static void openContributorList(Context context, int userId) {
        openContributorRank(context, userId);
    }

    public static void openSearchFrom(Context context, String keyword, String from) {
        openSearch(context, keyword, from);
    }

    /**
     * As openSearch, with IS_FROM_HALL set to the opposite of showInput; for example, showInput
     * true sends false.
     */
    public static void openSearchHideInput(Context context, String keyword, String from, boolean showInput) {
        final Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("keyword", keyword);
        intent.putExtra("from", from);
        // SearchActivity keeps the keyboard hidden when IS_FROM_HALL is true.
        intent.putExtra("IS_FROM_HALL", !showInput);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * The search screen from a user list (tab 2 = users). The search screen takes no tab extra: it
     * opens on its first tab.
     */
    public static void openSearch(Context context, String keyword, boolean showInput, int tab) {
        // Forwards keyword and showInput to openSearchHideInput with an empty from.
        openSearchHideInput(context, keyword, "", showInput);
    }

    /**
     * The online status setting (who sees that the user is online).
     */
    public static void openOnlineStatus(Context context) {
        // Starts PrivateShortVideoOnlineSettingActivity with no extras.
        ActivityLauncher.startActivity(context, new Intent(context, PrivateShortVideoOnlineSettingActivity.class));
    }

    public static void openFollowSearchWithoutHistory(Context context, String keyword) {
        // Never saves the keyword to search history.
        openFollowList(context, keyword, false);
    }

    public static void openRelationList(Context context, String type, int userid) {
        // Same as openUserList: type as friend_type and userid.
        openUserList(context, type, userid);
    }

    public static void showRelationList(Context context, String from, String type) {
        openUserRelationship(context, from, type);
    }

    public static void openAlbumPreview(Context context, ArrayList<String> imgUrls, int index, String pageType, int userId) {
        openUserAlbum(context, imgUrls, index, pageType, userId);
    }

    public static void openPhotoPreview(Context context, ArrayList<String> imgUrls, int index, String pageType, int userId) {
        openUserAlbum(context, imgUrls, index, pageType, userId);
    }

    public static void showAlbumPreview(Context context, ArrayList<String> imgUrls, int index, String pageType, int userId) {
        openUserAlbum(context, imgUrls, index, pageType, userId);
    }

    public static void showEditProfile(Context context, String transforImageUrlFromLocal, String from) {
        openUserInfoEdit(context, transforImageUrlFromLocal, from);
    }

    /**
     * Clock used only by isRecordEnterCoolingDown and isTooFrequent; the other throttles keep
     * their own fields. It starts at 0, so the first call is accepted.
     */
    private static long lastThrottledTime = 0;

    /**
     * True when another call came less than spanMillis ago (the caller then does nothing);
     * otherwise the time is noted and false returned.
     */
    public static synchronized boolean isRecordEnterCoolingDown(long spanMillis) {
        // The check and the stamp sit in one synchronized method, so two threads cannot both pass
        // within the same window. A gap strictly less than spanMillis cools down. With spanMillis
        // 1000 and the last accepted call at 5000 ms, 5400 ms returns true without stamping, while
        // 6000 ms gives a gap of 1000, returns false and stores 6000.
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastThrottledTime) < spanMillis) {
            return true;
        }
        lastThrottledTime = now;
        return false;
    }

    /**
     * Same clock and window rule as isRecordEnterCoolingDown.
     */
    public static boolean isTooFrequent(long spanMillis) {
        return isRecordEnterCoolingDown(spanMillis);
    }

    /**
     * Hands a link of another app (Taobao, Tmall, WeChat...) to that app.
     */
    public static void openThirdPartyApp(Context context, String url) {
        // Forwards to openViewUri, so a failure shows the same please_install_wx toast. The next
        // four methods forward the same way.
        openViewUri(context, url);
    }

    public static void openTaobao(Context context, String url) {
        openViewUri(context, url);
    }

    public static void openUrl(Context context, String url) {
        openViewUri(context, url);
    }

    public static void openWeixin(Context context, String url) {
        openViewUri(context, url);
    }

    public static void openWechatOrInstallHint(Context context, String url) {
        openViewUri(context, url);
    }

    public static void showChatRoomDialog(Activity context, UserModel user, int peerType, boolean isShield,
                                          String followFrom, String pvEnter, String pvManner) {
        // Forwards to openChatDialog unchanged and shares its throttle. openPrivateChat below does
        // the same.
        openChatDialog(context, user, peerType, isShield, followFrom, pvEnter, pvManner);
    }

    public static void openPrivateChat(Activity context, UserModel user, int peerType, boolean isShield,
                                       String followFrom, String pvEnter, String pvManner) {
        openChatDialog(context, user, peerType, isShield, followFrom, pvEnter, pvManner);
    }

    /**
     * shareSource names where the share started; the dialog counts the shares from count.
     */
    public static void showRoomShareDialog(Activity context, LiveModel model, boolean isRecord, String enter,
                                           String shareSource, int count) {
        // Forwards to showShareDialog with isHideAction false. count sets the dialog's share
        // count.
        showShareDialog(context, model, enter, count, isRecord);
    }

    /**
     * The info edit screen scrolled to the view whose id is anchor (-1: no scroll).
     */
    public static void openUserInfoEditAnchor(Context context, String transforImageUrlFromLocal, String from, int anchor) {
        // As openUserInfoEdit, plus the int extra anchor.
        final Intent intent = new Intent(context, UserInfoEditActivity.class);
        intent.putExtra("transforImageUrlFromLocal", transforImageUrlFromLocal);
        intent.putExtra("from", from);
        intent.putExtra("anchor", anchor);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * The sign is edited on the info edit screen (its description field, whose input dialog holds
     * the sign's rules): the screen opens scrolled to it.
     */
    /**
     * The PK rank (tier) of a user, in the web dialog of the PK screens: the rank page that the
     * config names (RANK_INFO_PAGE), for that user.
     */
    public static void showPkRankDialog(Activity activity, int uid) {
        // A null or finishing activity shows nothing. The page URL comes from
        // ConfigUrl.RANK_INFO_PAGE with uid added as a request parameter, and the dialog loads it
        // through a WebKitParam built from those parameters.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        RequestParams params = new RequestParams(ConfigUrl.RANK_INFO_PAGE.getUrl());
        params.addParam("uid", uid);
        PKRankDaoWebDialog dialog = new PKRankDaoWebDialog(activity);
        dialog.loadWebParam(new WebKitParam("", params));
        dialog.show();
    }

    /**
     * Opens the info edit screen with an empty image, from set to uc, and anchor set to
     * R.id.description_edit.
     */
    public static void showSignEditDialog(Context context, String gender) {
        openUserInfoEditAnchor(context, "", "uc", R.id.description_edit);
    }

    /**
     * 添加好友: the friend search screen, keyword its first search.
     */
    public static void openAddFriend(Context context, String keyword, String from) {
        // Only keyword is sent to SearchFriendActivity, under the key keyword.
        final Intent intent = new Intent(context, SearchFriendActivity.class);
        intent.putExtra("keyword", keyword);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * A phone number that can no longer take the code: the help page, where the customer service
     * is reached.
     */
    public static void openPhoneNumUnavailable(Context context) {
        // Forwards to openCustomerService, the help page.
        openCustomerService(context);
    }

    public static void openAllSearch(Context context, String keyword, boolean saveHistory) {
        // Forwards to the one-argument openSearch, so from is empty.
        openSearch(context, keyword);
    }

    public static void openUserHomeTab(Context context, int userid, String tab, String from) {
        // Forwards userid and from to openOtherUserHome.
        openOtherUserHome(context, userid, from);
    }

    public static void openUserHome(Context context, int userid, String from) {
        openOtherUserHome(context, userid, from);
    }

    public static void openUserHome(Context context, int userid, String tab, String from) {
        openOtherUserHome(context, userid, from);
    }

    public static void openUserHome(Context context, UserModel user, boolean isFromPrivate, String from) {
        // Forwards the whole model to the model form of openOtherUserHome, which does no profile
        // tracking.
        openOtherUserHome(context, user, isFromPrivate, from);
    }

    /**
     * Opens the main screen, which then routes url as a launch link.
     */
    public static void openMainWithLink(Context context, String url) {
        // The link goes as the clickurl extra.
        final Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("clickurl", url);
        ActivityLauncher.startActivity(context, intent);
    }

    public static void openHomeChoiceArea(Context context, String from) {
        // from goes as FROM.
        final Intent intent = new Intent(context, HomeChoiceAreaActivity.class);
        intent.putExtra("FROM", from);
        ActivityLauncher.startActivity(context, intent);
    }

    public static void openRecentChoiceArea(Context context) {
        ActivityLauncher.startActivity(context, new Intent(context, RecentChoiceAreaActivity.class));
    }

    public static void openRoamPage(Context context) {
        // Same screen as openRecentChoiceArea.
        openRecentChoiceArea(context);
    }

    public static void openRecentOfficialList(Context context, String title, String from, String tabKey) {
        // The title, source and tab key go as title, from and tabkey. openRecGoldOfficial below
        // uses the same keys for RecGoldOfficialActivity.
        final Intent intent = new Intent(context, HallRecentOfficialActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("from", from);
        intent.putExtra("tabkey", tabKey);
        ActivityLauncher.startActivity(context, intent);
    }

    public static void openRecGoldOfficial(Context context, String title, String from, String tabKey) {
        final Intent intent = new Intent(context, RecGoldOfficialActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("from", from);
        intent.putExtra("tabkey", tabKey);
        ActivityLauncher.startActivity(context, intent);
    }

    public static void openContentCategory(Context context, String title, String categoryKey, String discoveryKey,
                                           String position) {
        // The title goes as title_name, and position as a string extra under category_pos.
        final Intent intent = new Intent(context, ContentCategoryActivity.class);
        intent.putExtra("title_name", title);
        intent.putExtra("category_key", categoryKey);
        intent.putExtra("discovery_key", discoveryKey);
        intent.putExtra("category_pos", position);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * Opens the main screen on the hall's short video tab.
     */
    public static void openHallVideoTab(Context context) {
        // Passes the tab key video through openMainTab.
        openMainTab(context, "video");
    }

    // ---- entering a room by what the lists and pages hold: a model, or only the room's id ----

    public static void openLiveRoom(Context context, LiveModel model, FromEntity from) {
        // Takes the gotoLiveRoom path, with its lock check, because from is a FromEntity. The
        // string-source methods below go through openRoomScreen, which makes no lock check.
        gotoLiveRoom(context, model, from);
    }

    public static void openLiveRoom(Context context, LiveModel model, String from, String tabKey, int position,
                                    String distance) {
        // Same as gotoRoomWithTab.
        gotoRoomWithTab(context, model, from, tabKey, position, distance);
    }

    public static void gotoRoomWithTab(Context context, LiveModel model, String from, String tabKey, int position,
                                       String distance) {
        // A non-null distance is stored on the caller's model before the room opens. The room
        // opens with search type 0 and no keyword.
        if (model != null && distance != null) {
            model.distance = distance;
        }
        openRoomScreen(context, model, from, tabKey, position, 0, null, "");
    }

    public static void gotoRoomFromSearch(Context context, LiveModel model, int searchType, String keyword,
                                          String from, String tabKey, int position) {
        // On the audio branch, the search type and keyword ride on the room's parcel; on the other
        // branch they go to LivePlayerLauncher.
        openRoomScreen(context, model, from, tabKey, position, searchType, keyword, "");
    }

    /**
     * As gotoRoomFromSearch; recText (the card's recommendation text) goes with the click's track.
     */
    public static void gotoRoomFromSearchTracked(Context context, LiveModel model, int searchType, String keyword,
                                                 String from, String tabKey, int position, String row,
                                                 String column, String recText) {
        // As gotoRoomFromSearch, with recText as the tracked obj.
        openRoomScreen(context, model, from, tabKey, position, searchType, keyword, recText);
    }

    public static void enterRoom(Context context, LiveModel model, int searchType, String keyword, String from,
                                 String tabKey, int position) {
        openRoomScreen(context, model, from, tabKey, position, searchType, keyword, "");
    }

    public static void enterLiveRoom(Context context, LiveModel model, String from, int position) {
        // No tab key and search type 0.
        openRoomScreen(context, model, from, null, position, 0, null, "");
    }

    public static void enterRelationRoom(Context context, LiveModel model, String from) {
        // Position 0 and no tab key.
        openRoomScreen(context, model, from, null, 0, 0, null, "");
    }

    public static void openCategoryLiveRoom(Context context, LiveModel model, String categoryKey, int displayIndex,
                                            String itemPosition) {
        // categoryKey serves as both the source and the tab key. itemPosition is tracked as obj,
        // and displayIndex becomes the model's position.
        openRoomScreen(context, model, categoryKey, categoryKey, displayIndex, 0, null, itemPosition);
    }

    public static void enterRoom(Context context, String liveId, String from, int position) {
        // Forwards the position with an empty obj.
        enterRoomById(context, liveId, from, position, "");
    }

    /**
     * obj (the match's id on the make-friend page) goes with the click's track.
     */
    public static void enterRoom(Context context, String liveId, String from, int position, String obj) {
        enterRoomById(context, liveId, from, position, obj);
    }

    public static void enterRoomById(Context context, String liveId, String from, int position) {
        enterRoomById(context, liveId, from, position, "");
    }

    public static void enterLiveRoom(Context context, String liveId, String from) {
        enterRoomById(context, liveId, from, 0, "");
    }

    public static void enterChannelRoom(Context context, ChannelLiveModel channelLive, String from, int position) {
        // A null channel live opens nothing. Only its id is used, so the live is fetched again by
        // enterRoomById.
        if (channelLive != null) {
            enterRoomById(context, channelLive.id, from, position, "");
        }
    }

    public static void enterSearchRoom(Context context, SearchRoomModel room, String from) {
        // A null room opens nothing. Only its id is used, with position 0.
        if (room != null) {
            enterRoomById(context, room.id, from, 0, "");
        }
    }

    /**
     * The short video feed and the route service open a room by id; the fourth value is the
     * creator's id, tracked with the click.
     */
    public static void gotoRoomFromPosition(Context context, String liveId, String from, int creatorId) {
        // For example, creatorId 1234 is tracked as the string 1234, with position 0.
        enterRoomById(context, liveId, from, 0, String.valueOf(creatorId));
    }

    /**
     * Asks the back end for the live of liveId and opens its room once it answers with a live that
     * has a creator; otherwise the failure is only logged.
     */
    private static void enterRoomById(final Context context, final String liveId, final String from,
                                      final int position, final String obj) {
        // No throttle here. The 1-second window is checked in openRoomScreen when the answer
        // arrives, so several requests can be in flight, and answers arriving within 1 second of
        // an accepted entry are dropped there. An empty liveId sends nothing.
        if (TextUtils.isEmpty(liveId)) {
            return;
        }
        HttpCallback<BeanResponse<LiveResultModel>> liveInfoListener =
                new HttpCallback<BeanResponse<LiveResultModel>>() {
                    @Override
                    public void onSuccess(BeanResponse<LiveResultModel> rsp) {
                        LiveResultModel model = rsp == null ? null : rsp.getResultEntity();
                        if (model == null || model.live == null || model.live.creator == null) {
                            IKLog.debug("DMGT.enterRoomById(): no live for " + liveId);
                            return;
                        }
                        // The fetched live opens with no tab key, search type 0, and obj as the
                        // tracked value.
                        openRoomScreen(context, model.live, from, null, position, 0, null, obj);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        IKLog.debug("DMGT.enterRoomById() onFail code:" + code + " msg:" + msg);
                    }
                };
        LiveNetManager.getLiveInfo(liveInfoListener, liveId)
                .subscribe(new DefaultSubscriber<>("DMGT enterRoomById()"));
    }

    /**
     * Opens the room of model: audio rooms (LiveTypeUtil.isSpecialRoom) in AudioRoomActivity, the
     * others through LivePlayerLauncher, which starts the stream ahead of RoomActivity. Both rooms
     * read the live from bundle_extra's live_info; the tab key and the position travel on the
     * model, the search type and keyword on the parcel. The click is tracked with from, and the
     * entry reported. Calls within 1 second of the last one are dropped.
     */
    private static void openRoomScreen(Context context, final LiveModel model, final String from, String tabKey,
                                       int position, int searchType, String keyword, final String obj) {
        // A null context or model returns before the throttle, so it does not stamp
        // lastLiveModelTime.
        if (context == null || model == null) {
            return;
        }
        // Same clock as gotoLiveRoom. For example, a gotoLiveRoom call accepted at 1000 ms makes a
        // call here at 1800 ms return.
        if (Math.abs(System.currentTimeMillis() - lastLiveModelTime) <= 1 * 1000) {
            return;
        }
        lastLiveModelTime = System.currentTimeMillis();
        // A non-empty tabKey overwrites the model's tab_key, and a null or empty one keeps what
        // the model already held.
        if (!TextUtils.isEmpty(tabKey)) {
            model.tab_key = tabKey;
        }
        // position is always written, so 0 replaces an earlier position.
        model.position = position;

        if (LiveTypeUtil.isSpecialRoom(model)) {
            Intent intent = AudioRoomActivity.createIntent(context);
            Bundle bundle = new Bundle();
            // the room screen reads where it was entered from off the model (AudioRoomActivity)
            model.fromEntity = FromRegistry.EnterSourceKind.fromName(from);
            // fromUid is not written on this path, unlike enterRoomDirect, so the model keeps
            // whatever value it held.
            LiveParcelableParam roomParam = new LiveParcelableParam(model);
            roomParam.specSearchType = searchType;
            roomParam.specSearchKeyword = keyword;
            bundle.putParcelable("live_info", roomParam);
            bundle.putBoolean("is_after_create", model.first_create);
            intent.putExtra("bundle_extra", bundle);
            // The new-task flag is added only for a non-Activity context, whereas enterRoomDirect
            // sets it on every branch.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // onLiveChanged runs before the launch and outside any try, so an exception from it or
            // from the start reaches the caller.
            ClubManagerInstance.getInstance().onLiveChanged(model);
            ActivityLauncher.startActivity(context, intent);
        } else {
            // The tab key passed here is the argument, which may be null even when the model kept
            // its own tab_key. position goes as its string form; for example, 3 becomes "3".
            LivePlayerLauncher.startPlayback(context, model, searchType, keyword, from, tabKey, "",
                    String.valueOf(position), model.stream_addr);
        }

        // The owner view is tracked only when the live has a creator. The entry is reported under
        // the raw from string, whatever it holds.
        ConcurrentUtils.ExecutorHolder.get().execute(new Runnable() {
            @Override
            public void run() {
                if (model.creator != null) {
                    LiveLogTracker.trackLiveViewOwner(model.id, model.creator.id, from, model.live_type, "click",
                            "" + model.show_id, obj);
                }
                UmengStats.reportEnterRoom(String.valueOf(model.show_id), from);
            }
        });
    }

    /**
     * Opens the audio room just made by its creator.
     */
    public static void gotoAudioRoomAfterCreate(Context context, LiveModel model, String from) {
        // first_create is set before openRoomScreen, and on the audio branch it becomes the
        // bundle's is_after_create.
        if (model == null) {
            return;
        }
        model.first_create = true;
        openRoomScreen(context, model, from, null, 0, 0, null, "");
    }

    public static void openCreateRoom(Context context) {
        // Starts CreateRoomActivity with no extras.
        ActivityLauncher.startActivity(context, new Intent(context, CreateRoomActivity.class));
    }

    // ---- records (replays) ----

    /**
     * Plays the record of model: audio records in AudioLiveRecordActivity, the others in
     * LiveRecordActivity; both read live_model and param_from.
     */
    public static void gotoLiveRecord(Context context, LiveModel model, int position, String tabKey) {
        // A null model returns. position is always written, and a non-empty tabKey replaces
        // tab_key. The audio or video record screen is chosen by LiveTypeUtil.isSpecialRoom, and
        // the record screen receives tabKey as param_from.
        if (model == null) {
            return;
        }
        model.position = position;
        if (!TextUtils.isEmpty(tabKey)) {
            model.tab_key = tabKey;
        }
        openRecordScreen(context, model, tabKey, LiveTypeUtil.isSpecialRoom(model));
    }

    /**
     * Plays the record of an audio room in AudioLiveRecordActivity.
     */
    public static void gotoAudioRecord(Context context, LiveModel model, int position, String tabKey) {
        // As gotoLiveRecord, but always the audio record screen.
        if (model == null) {
            return;
        }
        model.position = position;
        if (!TextUtils.isEmpty(tabKey)) {
            model.tab_key = tabKey;
        }
        openRecordScreen(context, model, tabKey, true);
    }

    public static void playRecord(Context context, LiveModel model, int position, String from) {
        // from goes as param_from, and the model's tab_key is left as it is.
        if (model == null) {
            return;
        }
        model.position = position;
        openRecordScreen(context, model, from, LiveTypeUtil.isSpecialRoom(model));
    }

    public static void openVideoRecordRoom(Context context, String recordId, int uid, String from) {
        // The record is built from its id and creator uid and opens on the video screen.
        // openRecordPlayer below does the same.
        openRecordScreen(context, recordModel(recordId, uid), from, false);
    }

    public static void openRecordPlayer(Context context, String recordId, int uid, String from) {
        openRecordScreen(context, recordModel(recordId, uid), from, false);
    }

    public static void openAudioRecordRoom(Context context, String recordId, int uid, String from) {
        // Opens the same kind of id-only record on the audio screen.
        openRecordScreen(context, recordModel(recordId, uid), from, true);
    }

    public static void gotoAudioRecordById(Context context, String recordId, int uid, String from) {
        openAudioRecordRoom(context, recordId, uid, from);
    }

    /**
     * A record known only by its id and its creator's uid.
     */
    private static LiveModel recordModel(String recordId, int uid) {
        // Every other field keeps LiveModel's defaults. With a null or empty recordId,
        // openRecordScreen opens nothing.
        LiveModel model = new LiveModel();
        model.id = recordId;
        model.creator = new UserModel();
        model.creator.id = uid;
        return model;
    }

    /**
     * Requires a context, a model and a non-empty id, and otherwise opens nothing. The model goes
     * through putExtra's Serializable form, so LiveModel must be Serializable at runtime or the
     * cast throws.
     */
    private static void openRecordScreen(Context context, LiveModel model, String from, boolean audio) {
        if (context == null || model == null || TextUtils.isEmpty(model.id)) {
            return;
        }
        Intent intent = new Intent(context, audio ? AudioLiveRecordActivity.class : LiveRecordActivity.class);
        intent.putExtra("live_model", (java.io.Serializable) model);
        intent.putExtra("param_from", from);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * The records of user uid (RecordListActivity reads RECORD_LIST_FROM and USER_ID).
     */
    public static void openRecordList(Context context, String from, int uid) {
        Intent intent = new Intent(context, RecordListActivity.class);
        intent.putExtra("RECORD_LIST_FROM", from);
        intent.putExtra("USER_ID", uid);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * The city tab's area choice; CITY is the tab's current city (its key), which the screen
     * shows in its title.
     */
    public static void openCityChoiceArea(Context context, String city) {
        Intent intent = new Intent(context, CityChoiceAreaActivity.class);
        intent.putExtra("CITY", city);
        ActivityLauncher.startActivity(context, intent);
    }

    // ---- the user's pages and settings ----

    public static void openPrivateDistanceSetting(Context context) {
        // Starts PrivateDistanceSettingActivity with no extras.
        ActivityLauncher.startActivity(context, new Intent(context, PrivateDistanceSettingActivity.class));
    }

    /**
     * The per-anchor live notice switches (UserPushNotifyActivity hands "from" to its view).
     */
    public static void openUserPushNotify(Context context, String from) {
        Intent intent = new Intent(context, UserPushNotifyActivity.class);
        intent.putExtra("from", from);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * The push settings of the settings page: the live notice switches.
     */
    public static void openPushManage(Context context) {
        // Passes setting as the from value.
        openUserPushNotify(context, "setting");
    }

    /**
     * The user's fans: the user list of type_fans for the current user.
     */
    public static void openFansList(Context context) {
        // Uses the current user's uid from UserManager.
        openUserList(context, "type_fans", UserManager.getInstance().getUid());
    }

    /**
     * A search page of one kind (search_type: 1 a keyword, 4 a label), titled title.
     */
    public static void openSpecialSearchTab(Context context, int searchType, String title, String keyword,
                                            boolean isSelf) {
        // A null keyword is sent as an empty string. The title goes as title_name and isSelf as
        // is_self.
        Intent intent = new Intent(context, SpecialSearchActivity.class);
        intent.putExtra("search_type", searchType);
        intent.putExtra("search_keyword", keyword == null ? "" : keyword);
        intent.putExtra("title_name", title);
        intent.putExtra("is_self", isSelf);
        ActivityLauncher.startActivity(context, intent);
    }

    // ---- rooms: their lists and dialogs ----

    public static void openSecretLiveUsers(Activity context, int uid) {
        // uid goes as user_id.
        Intent intent = new Intent(context, SecretLiveUsersActivity.class);
        intent.putExtra("user_id", uid);
        ActivityLauncher.startActivity(context, intent);
    }

    public static void openGoldCount(Context context, int uid, String from) {
        // Shows RoomGoldCountDialog at once with uid and from.
        new RoomGoldCountDialog(context, uid, from).show();
    }

    public static void showAccoSearchDialog(Context context) {
        new AccoSearchListDialog(context).show();
    }

    public static void showChatContactsDialog(Activity context, String from) {
        // Shows the contacts list dialog over context with from.
        new IMChatContactsListDialog(context, from).show();
    }

    /**
     * The super admin's page for user uid (the user manager page).
     */
    public static void showSuperAdminUserManage(Context context, int uid) {
        // Forwards uid to openUserManager.
        openUserManager(context, uid);
    }

    // ---- audio rooms: cast pictures ----

    public static void openCastPicPicker(Context context, boolean casting) {
        // casting goes as the boolean CASTING_STATUS.
        Intent intent = new Intent(context, CastPicPickerActivity.class);
        intent.putExtra("CASTING_STATUS", casting);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * The picture at path in full; castFrom tells the detail where it was opened from.
     */
    public static void openCastPicDetail(Activity context, android.view.View view, String path, int castFrom) {
        // path goes as CAST_PIC_URI and castFrom as CAST_PIC_FROM.
        Intent intent = new Intent(context, CastPicDetailActivity.class);
        intent.putExtra("CAST_PIC_URI", path);
        intent.putExtra("CAST_PIC_FROM", castFrom);
        ActivityLauncher.startActivity(context, intent);
    }

    // ---- gain and withdraw ----

    /**
     * The records of one kind (TYPE: TYPE_POINT_VIEW the point records, else the cash ones).
     */
    public static void showRecordList(Context context, String type) {
        // type goes under TYPE to WithDrawHistoryActivity.
        Intent intent = new Intent(context, WithDrawHistoryActivity.class);
        intent.putExtra("TYPE", type);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * The conversion list (TYPE_POINT: points, with the balance point).
     */
    public static void openConvertPoint(Context context, int point, String type) {
        // point and type go as POINT and TYPE.
        Intent intent = new Intent(context, ConversionListActivity.class);
        intent.putExtra("POINT", point);
        intent.putExtra("TYPE", type);
        ActivityLauncher.startActivity(context, intent);
    }

    public static void openUploadIdCard(Context context, String name) {
        // name goes under the key name.
        Intent intent = new Intent(context, UploadIdCardActivity.class);
        intent.putExtra("name", name);
        ActivityLauncher.startActivity(context, intent);
    }

    public static void showFirstWithdrawStepTwo(Context context) {
        ActivityLauncher.startActivity(context, new Intent(context, FirstWithdrawCashStepTwoActivity.class));
    }

    /**
     * Withdrawing once the account is bound: the conversion list of cash.
     */
    public static void showWithdrawCash(Context context) {
        // TYPE is fixed to TYPE_CASH, and no POINT extra is sent.
        Intent intent = new Intent(context, ConversionListActivity.class);
        intent.putExtra("TYPE", "TYPE_CASH");
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * The confirmation of a withdrawal of money to the bound account (the screen reads money as
     * an int extra).
     */
    public static void openWithDrawConfirm(Context context, ConversionIsBindModel bindModel, double money) {
        Intent intent = new Intent(context, WithDrawCashConfirmActivity.class);
        intent.putExtra("bind_model", bindModel);
        // The cast to int drops the fraction toward zero: 12.9 is sent as 12, and -0.5 as 0.
        intent.putExtra("money", (int) money);
        ActivityLauncher.startActivity(context, intent);
    }

    public static void openWithDrawSuccess(Context context, ConversionMoneyModel result, String account) {
        // result goes as result_data and account as account.
        Intent intent = new Intent(context, WithDrawCashSuccessActivity.class);
        intent.putExtra("result_data", result);
        intent.putExtra("account", account);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * Takes a picture of an ID card side: requestCode 15 is the front (its mask), others the back;
     * the picture comes back to activity's onActivityResult under requestCode.
     */
    public static void openIdCardCapture(Activity activity, int requestCode) {
        // A null activity does nothing. masktype carries the same value as the request code.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, IDCardCaptureActivity.class);
        intent.putExtra("masktype", requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The help page, where the user reaches the customer service.
     */
    public static void openCustomerService(Context context) {
        // Shows the HtmlUrl.URL_HELP page in InKeWebActivity.
        InKeWebActivity.openLink(context, new WebKitParam(HtmlUrl.URL_HELP.getUrl()));
    }

    /**
     * The same help page for a user not logged in (the device check screens).
     */
    public static void openCustomerServiceNoLogin(Activity context) {
        // Forwards to openCustomerService.
        openCustomerService(context);
    }

    /**
     * The make-friend match of play playId.
     */
    public static void openFastMatch(Context context, String playId) {
        // playId goes under the key playId.
        Intent intent = new Intent(context, MakeFriendMatchActivity.class);
        intent.putExtra("playId", playId);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * Adding songs to the audio room's playlist: the local music list.
     */
    public static void openAddMusic(Context context) {
        // Forwards to openLocalMusic.
        openLocalMusic(context);
    }

    /**
     * The user's gift package.
     */
    public static void openUserBag(Context context) {
        // Starts MyGiftPackageActivity with no extras.
        ActivityLauncher.startActivity(context, new Intent(context, MyGiftPackageActivity.class));
    }

    /**
     * The super admin's operations on user: the user manager page.
     */
    public static void showAdminOperationDialog(Activity context, UserModel user) {
        // A null user does nothing. Only user.id goes to openUserManager.
        if (user != null) {
            openUserManager(context, user.id);
        }
    }

    /**
     * The audio room's share sheet; shareSource is where the share was asked for.
     */
    public static void showAudioRoomShareDialog(Activity context, LiveModel model, String enter, String userLabel,
                                                int shareSource, boolean isRecord) {
        // Forwards to showShareDialog with shareSource in its count position and isHideAction
        // false.
        showShareDialog(context, model, enter, shareSource, isRecord);
    }

    /**
     * Shares user's home page: asks the back end for the page's share data, then shows the share
     * sheet; from is where the share was asked for. A failed request is only logged.
     */
    public static void openShare(final Activity context, final UserModel user, final String from) {
        // A null activity or user sends nothing. The request carries the user's id and nick.
        if (context == null || user == null) {
            return;
        }
        HttpCallback<ObjectResponse<HomeShareDataModel>> callback = new HttpCallback<ObjectResponse<HomeShareDataModel>>() {
            @Override
            public void onSuccess(ObjectResponse<HomeShareDataModel> rsp) {
                HomeShareDataModel data = rsp == null ? null : rsp.getData();
                // The activity may have finished while the request ran, so a finishing one gets no
                // dialog. A null response or missing data also shows nothing.
                if (data == null || context.isFinishing()) {
                    return;
                }
                HomeShareDialog dialog = new HomeShareDialog(context, user, data);
                dialog.setEnter(from);
                dialog.show();
            }

            @Override
            public void onFail(int code, String msg) {
                IKLog.debug("DMGT.openShare() onFail code:" + code + " msg:" + msg);
            }
        };
        UserShareNetManager.getHomeShareData(user.id, user.nick, callback)
                .subscribe(new DefaultSubscriber<>("DMGT openShare()"));
    }
}
