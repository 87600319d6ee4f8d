/*
 * Builds the content view for one ad task step from a tag, then shows the dialog with it. Each
 * showForTag overload accepts only the tags that fit its data: the task bean for the countdown and
 * both confirmations, GetRedEntity for the reward detail, and FinishPlayAdsEntity for the reward
 * earned. Confirmation and reward views each get a new AdsDialogPresenter over a fresh
 * AdsNetModel, so every shown step has its own presenter. A tag an overload does not match shows
 * nothing.
 */
package com.quavatro.cyvozo.business.room.adsvideo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.quavatro.cyvozo.business.room.adsvideo.AdsVideoContract;
import com.quavatro.cyvozo.business.room.adsvideo.entity.FinishPlayAdsEntity;
import com.quavatro.cyvozo.business.room.adsvideo.entity.GetRedEntity;
import com.quavatro.cyvozo.business.room.adsvideo.entity.LiveAdsListEntity;
import com.quavatro.cyvozo.business.room.adsvideo.model.AdsNetModel;
import com.quavatro.cyvozo.business.room.adsvideo.presenter.AdsDialogPresenter;
import com.quavatro.cyvozo.business.room.adsvideo.ui.view.ConfirmPlayView;
import com.quavatro.cyvozo.business.room.adsvideo.ui.view.CountDownView;
import com.quavatro.cyvozo.business.room.adsvideo.ui.view.GetRewordView;
import com.quavatro.cyvozo.business.room.adsvideo.ui.view.RewardDetailView;

/**
 * The dialog of the room's ad tasks. The tag names the step it shows: the confirmation to play
 * (TAG_CONFIRM_PLAY) or to give up (TAG_CLOSE_ADS) a task, the countdown before it plays
 * (TAG_COUNT_DWON), the reward earned (TAG_GET_REWORD) and the reward taken (TAG_DETAIL_REWORD).
 */
public class LiveAdsDialog extends Dialog {

    /**
     * themeResId picks the dialog style: AdsPlayerView passes center_dialog for the reward earned
     * and confrim_dialog for the close confirmation.
     */
    public LiveAdsDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void showForTag(String tag, LiveAdsListEntity.TasksBean tasksBean) {
        // Stays null for any tag not matched below, and showContent then leaves the dialog hidden.
        View content = null;
        if ("TAG_COUNT_DWON".equals(tag)) {
            content = new CountDownView(getContext(), this, tasksBean);
        } else if ("TAG_CONFIRM_PLAY".equals(tag)) {
            ConfirmPlayView confirmPlayView = new ConfirmPlayView(getContext(), this, tasksBean);
            // One ConfirmPlayView class serves both confirmations. Only the view tag set here,
            // TAG_PLAY_ADS or TAG_CLOSE_ADS, and the presenter's view type differ between them.
            confirmPlayView.setView_tag("TAG_PLAY_ADS");
            // The cast picks the start-play AdsDialogPresenter constructor. ConfirmPlayView must
            // implement both StartPlayAdsView and ClosePlayAdsView, or one of these casts throws.
            confirmPlayView.setPresenter(new AdsDialogPresenter((AdsVideoContract.StartPlayAdsView) confirmPlayView, new AdsNetModel()));
            content = confirmPlayView;
        } else if ("TAG_CLOSE_ADS".equals(tag)) {
            ConfirmPlayView confirmPlayView = new ConfirmPlayView(getContext(), this, tasksBean);
            confirmPlayView.setView_tag("TAG_CLOSE_ADS");
            confirmPlayView.setPresenter(new AdsDialogPresenter((AdsVideoContract.ClosePlayAdsView) confirmPlayView, new AdsNetModel()));
            content = confirmPlayView;
        }
        showContent(content);
    }

    /**
     * Only TAG_DETAIL_REWORD is handled; any other tag is ignored and nothing is shown.
     */
    public void showForTag(String tag, GetRedEntity entity) {
        if ("TAG_DETAIL_REWORD".equals(tag)) {
            showContent(new RewardDetailView(getContext(), entity, this));
        }
    }

    public void showForTag(String tag, FinishPlayAdsEntity entity) {
        if ("TAG_GET_REWORD".equals(tag)) {
            GetRewordView rewordView = new GetRewordView(getContext(), entity, this);
            // rewordView is passed without a cast, so GetRewordView itself is the view type this
            // presenter constructor takes.
            rewordView.setPresenter(new AdsDialogPresenter(rewordView, new AdsNetModel()));
            showContent(rewordView);
        }
    }

    private void showContent(View content) {
        // Guard for unmatched tags, so setContentView never receives null.
        if (content == null) {
            return;
        }
        setContentView(content);
        show();
    }
}
