/*
 * Fetches face animation choices for a PK, shows them in a chooser dialog, and posts the chosen
 * animation when the user confirms. show starts the fetch. On the main thread, a non-empty result
 * fills and shows a single dialog, which is created on first use and then reused, and a confirm
 * listener is subscribed to it. The context is held through a WeakReference. release dismisses the
 * dialog, clears the subscriptions and drops the context reference.
 */
package com.quavatro.cyvozo.business.room.roompk.presenter;

import android.content.Context;

import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.room.roompk.entity.FaceAnimEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKUserInfo;
import com.quavatro.cyvozo.business.room.roompk.manager.RoomPkNetManager;
import com.quavatro.cyvozo.business.room.roompk.ui.dialog.FaceAnimChooseDialog;
import com.quavatro.cyvozo.business.room.roompk.util.FaceAnimParams;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLivePkMvpConfirm;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.lang.ref.WeakReference;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class FaceAnimDialogManager {

    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private final WeakReference<Context> contextRef;

    public FaceAnimDialogManager(Context context) {
        contextRef = new WeakReference<>(context);
    }

    private FaceAnimChooseDialog dialog;

    private void requestFaceAnim(final LiveModel mLiveModel, final PKUserInfo battleUser1, final PKUserInfo battleUser2) {
        // Null, failed, data-less or empty responses are filtered out, so no dialog appears. The
        // empty error handler also hides any fetch failure.
        subscriptions.add(RoomPkNetManager.getFaceAnim(mLiveModel, UserManager.getInstance().getUid())
                .filter(faceAnimResponse -> faceAnimResponse != null && faceAnimResponse.isSuccess()
                        && faceAnimResponse.getData() != null
                        && !CollectionUtils.isEmpty(faceAnimResponse.getData().data))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(faceAnimResponse -> {
                    // This runs after observeOn(mainThread), so creating and showing the dialog
                    // happens on the UI thread.
                    if (dialog == null) {
                        // contextRef.get() returns null once release() has cleared the reference
                        // or the context has been collected.
                        dialog = new FaceAnimChooseDialog(contextRef.get());
                    }
                    dialog.setFaceAnimData(faceAnimResponse.getData().data);
                    dialog.show();
                    subscribeDialogConfirm(dialog, mLiveModel, battleUser1, battleUser2);
                }, throwable -> { }));
    }

    private void subscribeDialogConfirm(final FaceAnimChooseDialog dialog,
                                        final LiveModel mLiveModel,
                                        final PKUserInfo battleUser1,
                                        final PKUserInfo battleUser2) {
        // Every confirm click rebuilds the parameters from whatever is currently selected in the
        // dialog.
        subscriptions.add(dialog.onConfirmClicks().subscribe(aVoid -> {
            FaceAnimEntity.FaceAnimData animData = dialog.getSelectedFaceAnim();
            // The opponent is whichever battle user is not the live creator. For example, creator
            // id 7 with battleUser1.id 7 and battleUser2.id 9 gives opponent 9.
            FaceAnimParams faceAnimParamObject = new FaceAnimParams.FaceAnimParamsBuilder()
                    .setAnimData(animData)
                    .setUid(UserManager.getInstance().getUid())
                    .setLiveId(mLiveModel.id)
                    .setLiverId(mLiveModel.creator.id)
                    .setOpponentId(mLiveModel.creator.id == battleUser1.id ? battleUser2.id : battleUser1.id)
                    .build();
            // 选中动画后发送参数并关闭弹窗
            if (animData != null) {
                sendFaceAnimParam(faceAnimParamObject);
                dialog.dismiss();

                // Tracking happens only after a selection has been sent. The animation's
                // resource_id is reported as a string type.
                TrackLivePkMvpConfirm trackLivePkMvpConfirm = new TrackLivePkMvpConfirm();
                trackLivePkMvpConfirm.type = animData.resource_id + "";
                Trackers.sendTrackData(trackLivePkMvpConfirm);
            }
        }));
    }

    private void sendFaceAnimParam(FaceAnimParams faceAnimParamObject) {
        if (faceAnimParamObject.getAnimData() != null) {
            // This post is not added to subscriptions, so release() does not cancel it. The
            // server's errorMessage is toasted for any response, successful or not.
            RoomPkNetManager.postFaceAnim(faceAnimParamObject)
                    .subscribe(booleanResponse -> ToastUtils.show(booleanResponse.errorMessage),
                            throwable -> { });
        }
    }

    public void show(LiveModel mLiveModel, PKUserInfo battleUser1, PKUserInfo battleUser2) {
        requestFaceAnim(mLiveModel, battleUser1, battleUser2);
    }

    public void release() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // clear() rather than unsubscribe(), so the composite still accepts subscriptions if show
        // is called again.
        subscriptions.clear();
        contextRef.clear();
    }
}
