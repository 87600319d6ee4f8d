/*
 * Shows a cancel/confirm prompt inside a dialog for one ads task. On confirm, it asks the
 * presenter to start or close ad playback, depending on the tag given to setView_tag. Both buttons
 * dismiss the owning dialog first. The live id for a request is read only from a
 * CreateRoomActivity's createRoomFragment, so other host activities send no request. Replies come
 * back through setStartPlayAds and showClosePlayAds. These either show a toast or, on a successful
 * start, open a countdown dialog for the same task.
 */
package com.quavatro.cyvozo.business.room.adsvideo.ui.view;

import org.aspectj.lang.JoinPoint;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.adsvideo.AdsDialogHelper;
import com.quavatro.cyvozo.business.room.adsvideo.AdsVideoContract;
import com.quavatro.cyvozo.business.room.adsvideo.entity.ClosePlayAdsEntity;
import com.quavatro.cyvozo.business.room.adsvideo.entity.LiveAdsListEntity;
import com.quavatro.cyvozo.business.room.adsvideo.entity.StartPlayAdsEntity;
import com.quavatro.cyvozo.business.room.adsvideo.ui.dialog.LiveAdsDialog;
import com.quavatro.cyvozo.business.room.ui.activity.CreateRoomActivity;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.business.room.ui.fragment.BaseRoomFragment;
import com.quavatro.cyvozo.business.room.ui.fragment.CreateRoomFragment;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitor;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

/**
 * 直播广告-开始播放确认view
 */

public class ConfirmPlayView extends FrameLayout implements View.OnClickListener, AdsVideoContract.ClosePlayAdsView, AdsVideoContract.StartPlayAdsView {

    private Context context;
    private TextView cancelView;
    private TextView confirmView;
    private Dialog dialog;
    /**
     * Selects what confirm does. "TAG_PLAY_ADS" starts playback and "TAG_CLOSE_ADS" closes it.
     * While the tag is null or any other value, confirm only dismisses the dialog.
     */
    private String viewTag = null;
    /**
     * Injected through setPresenter and used by both request paths. It must be set before a
     * confirm click that finds a live model and a task.
     */
    private AdsVideoContract.AdsPresenter presenter;
    /**
     * Supplies the task id for start and close requests. It is also handed to the countdown dialog
     * after a successful start.
     */
    private LiveAdsListEntity.TasksBean tasksBean;

    public ConfirmPlayView(@NonNull Context context, Dialog dialog, LiveAdsListEntity.TasksBean tasksBean) {
        super(context);
        this.context = context;
        this.dialog = dialog;
        this.tasksBean = tasksBean;
        // Inflating with attachToRoot true makes the layout's children children of this
        // FrameLayout, which is why bindViews can find them immediately.
        LayoutInflater.from(context).inflate(R.layout.video_ads_dialog_confirm_play, this, true);
        bindViews();
    }

    private void bindViews() {
        cancelView = (TextView) this.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);

        confirmView = (TextView) this.findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(this);
    }

    /**
     * The value is compared with exact, case-sensitive equals in onClick, so it has to be set
     * before the user can tap confirm.
     */
    public void setView_tag(String view_tag) {
        this.viewTag = view_tag;
    }

    @Override
    @RoomVisitor
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.tv_cancel) {
            // Dismissing only while showing avoids dismissing a dialog that is already gone or was
            // never shown.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if (vid == R.id.tv_confirm) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            if (viewTag != null) {
                if (viewTag.equals("TAG_PLAY_ADS")) {
                    // The cast requires the context to be a FragmentActivity. The fragment tagged
                    // "LiveAdsDialogFragment" is removed before the start request is sent, and
                    // setStartPlayAds removes it again on success.
                    FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                    AdsDialogHelper.removeFragment(fragmentManager, "LiveAdsDialogFragment");
                    startAdsTask();
                } else if (viewTag.equals("TAG_CLOSE_ADS")) {
                    // The room fragment's ads are refreshed before the close request is sent, not
                    // after its reply.
                    hideBaseFragment();
                    closeAdsTask();
                }
            }
        }
    }

    /**
     * Resolves the live id only through CreateRoomActivity.createRoomFragment.getLiveModel(). Any
     * other context leaves liveModel null.
     */
    private void startAdsTask() {
        LiveModel liveModel = null;
        if (context instanceof CreateRoomActivity) {
            CreateRoomActivity activity = (CreateRoomActivity) context;
            CreateRoomFragment createRoomFragment = activity.createRoomFragment;
            if (createRoomFragment != null) {
                liveModel = createRoomFragment.getLiveModel();
            }
        }

        // If either the live model or the task is missing, nothing is sent and no feedback is
        // shown.
        if (liveModel != null && tasksBean != null) {
            presenter.startPlayAds(liveModel.id, tasksBean.getTask_id());
        }
    }

    /**
     * Uses the same lookup as startAdsTask, but the request check is nested inside the
     * CreateRoomActivity branch. The outcome is the same: no request from other hosts.
     */
    private void closeAdsTask() {
        LiveModel liveModel = null;
        if (context instanceof CreateRoomActivity) {
            CreateRoomActivity activity = (CreateRoomActivity) context;
            CreateRoomFragment createRoomFragment = activity.createRoomFragment;
            if (createRoomFragment != null) {
                liveModel = createRoomFragment.getLiveModel();
            }

            if (liveModel != null && tasksBean != null) {
                presenter.closePlayAds(liveModel.id, tasksBean.getTask_id());
            }
        }
    }

    /**
     * Calls refreshAds on the current room fragment. It uses getRoomFragment for a
     * CreateRoomActivity and getLiveFragment for a RoomActivity; CreateRoomActivity is tested
     * first.
     */
    private void hideBaseFragment() {
        BaseRoomFragment baseFragment = null;
        if (context instanceof CreateRoomActivity) {
            CreateRoomActivity activity = (CreateRoomActivity) context;
            baseFragment = (BaseRoomFragment) activity.getRoomFragment();

        } else if (context instanceof RoomActivity) {
            RoomActivity activity = (RoomActivity) context;
            baseFragment = (BaseRoomFragment) activity.getLiveFragment();
        }

        if (baseFragment != null) {
            baseFragment.refreshAds();
        }
    }

    @Override
    public void setPresenter(AdsVideoContract.AdsPresenter presenter) {
        this.presenter = presenter;
    }

    /* implements for AdsVideoContract.StartPlayAdsView */
    @Override
    public void setStartPlayAds(StartPlayAdsEntity entity) {
        // Status 1 is success, 2 means no task, and 3 means no permission to broadcast. Any other
        // value falls through the switch with no visible effect.
        int status = entity.getTask_status();
        switch (status) {
            case 1: // 1：成功
                // On success the list fragment is removed and the room's ads are refreshed. Then a
                // new countdown dialog is opened with the tag "TAG_COUNT_DWON" and this view's
                // task.
                FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                AdsDialogHelper.removeFragment(fragmentManager, "LiveAdsDialogFragment");
                hideBaseFragment();

                LiveAdsDialog countDownDialog = new LiveAdsDialog(context, R.style.center_dialog);
                countDownDialog.showForTag("TAG_COUNT_DWON", tasksBean);
                break;
            case 2: // 2：没有任务
                ToastUtils.show(ResourceUtils.getString(R.string.business_ft_video_task_no_task));
                break;
            case 3: // 3：没有开播权限
                ToastUtils.show(ResourceUtils.getString(R.string.business_ft_video_task_no_permi));
                break;
        }
    }

    /* implements for AdsVideoContract.ClosePlayAdsView */
    @Override
    public void showClosePlayAds(ClosePlayAdsEntity entity) {
        // Only status 1 counts as closed. Every other value shows the close-failed toast.
        int status = entity.getStatus();
        if (status == 1) //1：关闭成功
        {
            ToastUtils.show(ResourceUtils.getString(R.string.business_ft_video_task_close_video));
        } else {    //关闭失败
            ToastUtils.show(ResourceUtils.getString(R.string.business_ft_close_failed));
        }
    }

    /**
     * The click body as the visitor aspect's closure replays it.
     */
    static final void handleClick(ConfirmPlayView target, View v, JoinPoint joinPoint) {
        // Delegates straight to onClick, so the cancel and confirm branches run just as for a
        // direct click.
        target.onClick(v);
    }
}
