/*
 * Static helpers that build and show the PK dialogs and start the PK network calls behind them.
 * The two prize-pool methods set up a PrizePoolDialog, either as an invitation with a countdown or
 * as a ratio picker, and leave clicks to the caller's listeners. The relation refreshers and the
 * exit dialog start Rx requests and put their Subscriptions into the caller's
 * CompositeSubscription, so unsubscribing that composite stops pending callbacks. Relation results
 * are not returned; they are written onto the passed user and announced as UserEvents on the
 * default EventBus.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.room.roompk.listener2.PkRoomListener;
import com.quavatro.cyvozo.business.room.roompk.entity.PKBetDocEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKBetInviteEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKPrizePoolInfo;
import com.quavatro.cyvozo.business.room.roompk.entity.PKStartEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKUserInfo;
import com.quavatro.cyvozo.business.room.roompk.entity.UserRelationEntity;
import com.quavatro.cyvozo.business.room.roompk.manager.RoomPkNetManager;
import com.quavatro.cyvozo.business.room.roompk.util.PkTracker;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.event.UserEvent;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import de.greenrobot.event.EventBus;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * Description:PK相关的弹框管理类
 */

public class PkDialogHelper {

    /**
     * Shows a pending prize-pool invitation as a confirm-or-refuse dialog. Nothing happens when
     * the entity is null or the dialog is already showing, so a repeated invitation does not reset
     * a visible dialog.
     */
    public static void showBetInvitePrizePool(PrizePoolDialog mPrizePoolDialog, Context mContext, PKBetInviteEntity betInviteEntity, View.OnClickListener onConfirmListener, View.OnClickListener onCancelListener) {
        if (betInviteEntity != null) {
            if (mPrizePoolDialog == null) {
                mPrizePoolDialog = new PrizePoolDialog(mContext);
            }

            if (!mPrizePoolDialog.isShowing()) {
                //设置标题和比例
                mPrizePoolDialog.setTitle(String.format("你的好友设置了%s%%的奖池比例", betInviteEntity.ratio));
                mPrizePoolDialog.setTips("PK胜利方的观众将拿到对应比例的返钻");

                //隐藏比例选择
                mPrizePoolDialog.setContentVisible(false);
                // The timeout is in seconds and the timer takes milliseconds, so a timeout of 15
                // gives 15000 ms. When it runs out the dialog clicks its own cancel button, so
                // expiry acts like pressing refuse.
                mPrizePoolDialog.startCountdown(betInviteEntity.timeout * 1000);

                //设置确认
                mPrizePoolDialog.setConfirmListener(onConfirmListener);
                //设置取消
                mPrizePoolDialog.setCancelText("拒绝");
                mPrizePoolDialog.setCancelListener(onCancelListener);

                mPrizePoolDialog.show();
            }
        }
    }

    /**
     * Shows the ratio picker from server data; the caller's confirm listener can read the choice
     * through getSelectedRatio. No countdown starts here, so the dialog stays open until a button
     * is pressed.
     */
    public static void showPrizePoolInfo(PrizePoolDialog mPrizePoolDialog, Context mContext, PKPrizePoolInfo pkPrizePoolInfo, View.OnClickListener onConfirmListener, View.OnClickListener onCancelListener) {
        if (pkPrizePoolInfo != null) {
            if (mPrizePoolDialog == null) {
                mPrizePoolDialog = new PrizePoolDialog(mContext);
            }

            if (!mPrizePoolDialog.isShowing()) {
                //设置比例
                mPrizePoolDialog.setStairs(pkPrizePoolInfo.staires, pkPrizePoolInfo.default_ratio);
                //设置标题和比例
                mPrizePoolDialog.setTitle(pkPrizePoolInfo.title);
                mPrizePoolDialog.setTips(pkPrizePoolInfo.tips);

                //设置确认
                mPrizePoolDialog.setConfirmListener(onConfirmListener);

                //设置取消
                mPrizePoolDialog.setCancelText("取消");
                mPrizePoolDialog.setCancelListener(onCancelListener);

                mPrizePoolDialog.show();
            }
        }
    }

    /**
     * Only the first doc entry is shown; a null entity or an empty doc list shows nothing.
     */
    public static void showBetDoc(PKBetDocEntity betDocEntity, Context mContext) {
        if (betDocEntity != null && !CollectionUtils.isEmpty(betDocEntity.doc)) {
            IntroduceDialog dialog = new IntroduceDialog(mContext);
            dialog.addIntroduction(betDocEntity.doc.get(0).intro);
            dialog.setTitle(betDocEntity.doc.get(0).title);
            dialog.showSafely();
        }
    }

    /**
     * Fetches the red side's relation, stores it on the passed object and posts a UserEvent
     * carrying that same object. The filter drops null or unsuccessful responses and the empty
     * error handler swallows failures, so a failed request leaves relation unchanged and posts
     * nothing.
     */
    public static void refreshRedRelation(final PKUserInfo red, CompositeSubscription mSubscription) {
        Subscription subscribre = RoomPkNetManager.getUserRelations(red.getUid())
                .filter(rsp -> rsp != null && rsp.success && rsp.getData() != null)
                .doOnNext(rsp -> {
                    UserRelationEntity resultEntity = rsp.getData();
                    red.relation = resultEntity.relation;
                    EventBus.getDefault().post(new UserEvent(red, true, true));
                }).subscribe(rsp -> { }, throwable -> { });

        mSubscription.add(subscribre);
    }

    /**
     * Same flow as refreshRedRelation, but it also sets isFollowing for the blue side.
     */
    public static void refreshBlueRelation(final PKUserInfo blue, CompositeSubscription mSubscription) {
        Subscription subscribre = RoomPkNetManager.getUserRelations(blue.getUid())
                .filter(rsp -> rsp != null && rsp.success && rsp.getData() != null)
                .doOnNext(rsp -> {
                    UserRelationEntity resultEntity = rsp.getData();
                    blue.relation = resultEntity.relation;
                    // Only the relation values following and mutual count as following; any other
                    // value, or null, sets isFollowing to false.
                    blue.isFollowing = (blue.relation != null && (TextUtils.equals("following", blue.relation) || TextUtils.equals("mutual", blue.relation)));
                    EventBus.getDefault().post(new UserEvent(blue, true, true));
                }).subscribe(rsp -> { }, throwable -> { });
        mSubscription.add(subscribre);
    }

    /**
     * Asks for confirmation before leaving a PK. Confirming sends breakPk for the current live id
     * and pkid. The dialog stays open until the server reports success, and onPkCancel runs only
     * when isFinishLive is set. Cancelling just closes the dialog.
     */
    public static void showExitPkDialog(final boolean fromBackPressed, final boolean isFinishLive, String content, final Context mContext, final LiveModel mLiveModel, final PKStartEntity mPKStartEntity, final PkRoomListener mRoomCallback, CompositeSubscription mSubscription) {
        final InkeDialogTwoButton tipDialog = InkeDialogTwoButton.newInstance(mContext);
        tipDialog.hideTitle();
        tipDialog.setContent(content);
        tipDialog.setOnBtnClickListener(new InkeDialogTwoButton.ButtonListener() {
            @Override
            public void onRightBtnClicked(InkeDialogTwoButton dialog) {
                // The double-tap guard keeps one tap from sending two breakPk requests.
                if (!ClickUtils.isFastDoubleClick(dialog)) {
                    Subscription subscribe = RoomPkNetManager.breakPk(mLiveModel.id, String.valueOf(mPKStartEntity.pkid))
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext(new Action1<ObjectResponse<BaseModel>>() {
                                @Override
                                public void call(final ObjectResponse<BaseModel> baseModelRspInkeDefault) {
                                    // Tracking runs before the success filter, so failed and
                                    // unsuccessful responses are recorded too.
                                    PkTracker.trackPkBreak(mLiveModel, mPKStartEntity, baseModelRspInkeDefault);
                                }
                            })
                            .filter(rsp -> rsp != null && rsp.success)
                            .doOnNext(baseModelRspInkeDefault -> {
                                dialog.dismiss();
                                if (isFinishLive) {
                                    mRoomCallback.onPkCancel();
                                }
                            })
                            .subscribe(new DefaultSubscriber("exitPK"));

                    mSubscription.add(subscribe);
                }
            }

            @Override
            public void onLeftBtnClicked(InkeDialogTwoButton dialog) {
                dialog.dismiss();
            }
        });
        tipDialog.setFromBackToShow(fromBackPressed);
        tipDialog.show();
    }

    /**
     * Dismisses only when the dialog is showing and its Activity, if any, is not finishing. On API
     * 17 and later, where isDestroyed exists, the Activity must also not be destroyed; otherwise
     * the dialog is left as is. It returns the same dialog.
     */
    public static Dialog dismissSafely(Dialog dialog) {
        if (dialog.isShowing()) {
            // Dialog wraps its context in a ContextThemeWrapper, so the base context is the one
            // the dialog was built with.
            ContextWrapper contextWrapper = (ContextWrapper) dialog.getContext();
            Context dialogContext = contextWrapper.getBaseContext();
            if (dialogContext instanceof Activity) {
                if (!((Activity) dialogContext).isFinishing()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (!((Activity) dialogContext).isDestroyed()) {
                            dialog.dismiss();
                        }
                    } else {
                        dialog.dismiss();
                    }
                }
            } else {
                dialog.dismiss();
            }
        }
        return dialog;
    }

}
