/*
 * Shows a claim-reward button inside a dialog after an ad finishes. Tapping it dismisses the
 * dialog and calls the presenter's getRedReward with the live id, plus the task id and r_id from
 * the finish result. The reply arrives in showRedReward. Status 0 shows a failure toast. Any other
 * status posts a GiftWallUpdateEvent on the default EventBus, copies the gold from the finish
 * result into the reply, and opens a dialog tagged "TAG_DETAIL_REWORD". The live id comes only
 * from a CreateRoomActivity's createRoomFragment, so other hosts send no request.
 */
package com.quavatro.cyvozo.business.room.adsvideo.ui.view;

import org.aspectj.lang.JoinPoint;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvozo.gift.giftwall.event.GiftWallUpdateEvent;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.adsvideo.AdsVideoContract;
import com.quavatro.cyvozo.business.room.adsvideo.entity.FinishPlayAdsEntity;
import com.quavatro.cyvozo.business.room.adsvideo.entity.GetRedEntity;
import com.quavatro.cyvozo.business.room.adsvideo.ui.dialog.LiveAdsDialog;
import com.quavatro.cyvozo.business.room.ui.activity.CreateRoomActivity;
import com.quavatro.cyvozo.business.room.ui.fragment.CreateRoomFragment;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitor;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import de.greenrobot.event.EventBus;

/**
 * 直播广告-结束后的领取奖励view
 */

public class GetRewordView extends FrameLayout implements View.OnClickListener, AdsVideoContract.GetRedAdsView {
    private Context context;
    /**
     * Finish result that supplies the task id and r_id for the request and the gold value for the
     * detail dialog. It may be null, in which case a click sends nothing.
     */
    private FinishPlayAdsEntity finishAdsEntity;

    private TextView rewardButton;
    private Dialog dialog;
    /**
     * Must be set through setPresenter before a click that finds a live model.
     */
    private AdsVideoContract.AdsPresenter presenter;

    public GetRewordView(@NonNull Context context, FinishPlayAdsEntity finishlayAdsEntity, Dialog dialog) {
        super(context);
        this.context = context;
        this.finishAdsEntity = finishlayAdsEntity;
        this.dialog = dialog;
        LayoutInflater.from(context).inflate(R.layout.video_ads_dialog_get_reword, this, true);
        bindViews();
    }

    private void bindViews() {
        rewardButton = (TextView) this.findViewById(R.id.tv_get_reward);
        rewardButton.setOnClickListener(this);
    }

    /* implements for AdsVideoContract.GetRedAdsView */
    @Override
    public void showRedReward(GetRedEntity entity) {
        int status = entity.getStatus();
        // Only 0 is treated as failure. Any nonzero status goes to the success branch.
        if (status == 0)    //0：失败
        {
            ToastUtils.show(ResourceUtils.getString(R.string.business_ft_mygiftpackage_getfail));
        } else    //成功
        {
            // The gift-wall update is posted on success even when the finish result or its data is
            // null and no gold is copied.
            EventBus.getDefault().post(new GiftWallUpdateEvent());

            if (finishAdsEntity != null) {
                FinishPlayAdsEntity.DataBean finishDataBean = finishAdsEntity.getData();
                if (finishDataBean != null) {
                    // The reply's data is replaced with a new DataBean that carries only the gold
                    // from the finish result. For example, finish gold 50 makes the detail dialog
                    // receive data with gold 50.
                    GetRedEntity.DataBean redDataBean = new GetRedEntity.DataBean();
                    redDataBean.setGold(finishDataBean.getGold());
                    entity.setData(redDataBean);
                }
            }

            LiveAdsDialog receiveAdsDialog = new LiveAdsDialog(context, R.style.center_dialog);
            receiveAdsDialog.showForTag("TAG_DETAIL_REWORD", entity);
        }
    }

    @Override
    public void setPresenter(AdsVideoContract.AdsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    @RoomVisitor
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.tv_get_reward) {
            // The dialog is closed before the request, so it disappears even when no request is
            // sent.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            if (finishAdsEntity != null) {
                FinishPlayAdsEntity.DataBean dataBean = finishAdsEntity.getData();
                if (dataBean != null) {
                    LiveModel liveModel = null;
                    if (context instanceof CreateRoomActivity) {
                        CreateRoomActivity activity = (CreateRoomActivity) context;
                        CreateRoomFragment createRoomFragment = activity.createRoomFragment;
                        if (createRoomFragment != null) {
                            liveModel = createRoomFragment.getLiveModel();
                        }
                    }

                    // No request is made outside a CreateRoomActivity, or when its fragment or
                    // live model is null.
                    if (liveModel != null) {
                        presenter.getRedReward(liveModel.id, dataBean.getTask_id(), dataBean.getR_id());
                    }

                }
            }
        }
    }

    /**
     * The click body as the visitor aspect's closure replays it.
     */
    static final void handleClick(GetRewordView target, View v, JoinPoint joinPoint) {
        // Delegates straight to onClick, which handles only the reward button.
        target.onClick(v);
    }
}
