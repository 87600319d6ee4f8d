/*
 * Shows the result of a linked speaking session in a live room and lets the viewer follow the
 * room's creator. loadEndData starts two requests, one for the session result and one for the
 * viewer's relation to the creator, and keeps both in one shared CompositeSubscription. Their
 * callbacks fill the views bound in initViews. The stored relation string sets the follow button's
 * look and decides whether followUser sends a request. dismiss clears the pending subscriptions,
 * and showSafely and dismissSafely check the host activity's state before acting.
 */
package com.quavatro.cyvozo.business.room.link.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.room.link.LinkNetManager;
import com.quavatro.cyvozo.business.room.link.entity.LinkSpeakEndEntity;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserRelationModel;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class LinkLiveSpeakEndDialog extends CommonDialog {

    protected CyvoZoBaseActivity activity;
    private TextView mineRightText, hostRightText, sawText, followButton;
    /**
     * Holds every in-flight request; cleared when data is reloaded and when the dialog is
     * dismissed.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Starts empty, which matches neither "mutual" nor "following", so followUser may send a
     * request before any relation has arrived.
     */
    private String relation = "";
    private LiveModel liveModel;

    public LinkLiveSpeakEndDialog(Context context) {
        super(context, R.style.room_userinfo_dialog);
        // The context must be an CyvoZoBaseActivity; any other context throws ClassCastException
        // here.
        this.activity = (CyvoZoBaseActivity) context;
        setOwnerActivity(this.activity);
        setContentView(R.layout.dialog_live_link_speak_end);
        // Width, height and gravity are set, and the views bound, only when a window exists.
        if (getWindow() != null) {
            getWindow().getAttributes().width = activity.getResources().getDimensionPixelSize(R.dimen.dimens_dip_320);
            getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().getAttributes().gravity = Gravity.CENTER;
            getWindow().setGravity(Gravity.CENTER);
            initViews();
        }
    }

    private void initViews() {
        mineRightText = (TextView) findViewById(R.id.txt_mine_right);
        hostRightText = (TextView) findViewById(R.id.txt_host_right);
        sawText = (TextView) findViewById(R.id.txt_saw);

        View img_close = findViewById(R.id.img_close);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissSafely();
            }
        });

        followButton = (TextView) findViewById(R.id.btn_follow);
        // The dialog itself is the listener, so taps reach the onClick override below.
        followButton.setOnClickListener(this);
    }

    public void loadEndData(LiveModel liveModel) {
        // The model is stored before the null check, so a null model also makes a later followUser
        // return early.
        this.liveModel = liveModel;
        if (liveModel == null || liveModel.creator == null) {
            return;
        }
        // Unsubscribes requests from an earlier call so their late results cannot overwrite this
        // load.
        subscriptions.clear();

        // Failed or empty responses are filtered out before switching to the main thread, where
        // doOnNext does the UI update; the bare subscribe() gives no error handler.
        Subscription subscription = LinkNetManager.requestLinkSpeakEnd(liveModel.id)
                .filter(responseEvent -> isLinkEndValid(responseEvent))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext((responseEvent) -> onLinkEndReceived(responseEvent))
                .subscribe();
        subscriptions.add(subscription);
        // Looks up the relation by creator id without using a cache; errors go to the
        // DefaultSubscriber with this label.
        Subscription relationSubscription = UserInfoCtrl.getUserRelationWithoutCache(liveModel.creator.id, null)
                .filter((relationEvent) -> isRelationValid(relationEvent))
                .doOnNext((relationEvent) -> onRelationReceived(relationEvent))
                .subscribe(new DefaultSubscriber("LinkLiveSpeakEndDialog getUserRelationWithoutCache"));
        subscriptions.add(relationSubscription);
    }

    private void onLinkEndReceived(ObjectResponse<LinkSpeakEndEntity> rsp) {
        showResult(rsp.getData());
    }

    private Boolean isLinkEndValid(ObjectResponse<LinkSpeakEndEntity> rsp) {
        return rsp != null && rsp.success && rsp.getData() != null;
    }

    private void onRelationReceived(ObjectResponse<UserRelationModel> rsp) {
        UserRelationModel resultEntity = rsp.getData();
        // Only reached after isRelationValid passed, so getData() is non-null here.
        updateFollowState(resultEntity.relation);
    }

    private Boolean isRelationValid(ObjectResponse<UserRelationModel> rsp) {
        return rsp != null && rsp.success && rsp.getData() != null;
    }

    private void showResult(LinkSpeakEndEntity data) {
        if (data != null) {
            // Counts are shown as plain numbers, e.g. a count of 3 becomes "3".
            mineRightText.setText(String.valueOf(data.user_guess_word_cnt));
            sawText.setText(String.valueOf(data.viewd_num));
            hostRightText.setText(String.valueOf(data.creator_guess_word_cnt));
        }
    }

    /**
     * A null relation is ignored and keeps the previous state. The value is stored before the
     * button check, so followUser sees it even when there is no button.
     */
    public void updateFollowState(String relation) {
        if (relation == null) {
            return;
        }
        this.relation = relation;
        if (followButton != null) {
            // "null" here is the literal four-letter string, not a null reference. Any unlisted
            // value leaves the button as it was. For example, "mutual" gets the followed style,
            // while "befollow" gets the follow-creator prompt.
            switch (relation) {
                case "following":
                case "mutual":
                    //已关注
                    followButton.setText("已关注");
                    followButton.setBackgroundResource(R.drawable.speak_result_followed);
                    followButton.setTextColor(ContextCompat.getColor(getContext(), R.color.inke_color_61));
                    break;
                case "null":
                case "befollow":
                    //未关注
                    followButton.setText("关注主播");
                    followButton.setBackgroundResource(R.drawable.speak_result_to_follow);
                    followButton.setTextColor(ContextCompat.getColor(getContext(), R.color.inke_color_12));
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // CommonDialog's own click handling runs before the follow button is checked.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_follow:
                // Repeated taps that ClickUtils rejects are dropped, which avoids duplicate follow
                // requests.
                if (!ClickUtils.isValidClick(v)) {
                    return;
                }
                followUser();
                break;
        }
    }

    /**
     * 关注用户
     */
    private void followUser() {
        if (liveModel == null || liveModel.creator == null) {
            return;
        }
        // No request is sent when the viewer already follows the creator.
        if (TextUtils.equals("mutual", relation) || TextUtils.equals("following", relation)) {
            return;
        }

        Subscription subscription = UserInfoCtrl.followUserHttp(liveModel.creator, null)
                .filter((rsp) -> isFollowResponseValid(rsp))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext((rsp) -> onFollowed(rsp))
                .subscribe(new DefaultSubscriber("LinkLiveSpeakEndDialog btn_follow"));
        subscriptions.add(subscription);
    }

    private void onFollowed(ObjectResponse<UserRelationModel> rsp) {
        // The relation is set locally to "following", which also makes later taps stop at the
        // check in followUser.
        updateFollowState("following");
    }

    private Boolean isFollowResponseValid(ObjectResponse<UserRelationModel> rsp) {
        return rsp != null && rsp.success && rsp.getData() != null;
    }

    public LinkLiveSpeakEndDialog showSafely() {
        if (!this.isShowing()) {
            // Unwraps the dialog's context to its base context. The dialog is shown only when that
            // base is an Activity that is not finishing and, on API 17 and up where isDestroyed
            // exists, not destroyed; a non-Activity base never shows it.
            Context context = ((ContextWrapper) getContext()).getBaseContext();
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (!((Activity) context).isDestroyed()) {
                            show();
                        }
                    } else {
                        show();
                    }
                }
            }
        }
        return this;
    }

    public LinkLiveSpeakEndDialog dismissSafely() {
        if (this.isShowing()) {
            // Unlike showSafely, a non-Activity base context still leads to dismiss.
            Context context = ((ContextWrapper) getContext()).getBaseContext();
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (!((Activity) context).isDestroyed()) {
                            dismiss();
                        }
                    } else {
                        dismiss();
                    }
                }
            } else {
                dismiss();
            }
        }
        return this;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // clear() unsubscribes the pending requests after the dialog closes, so their results no
        // longer touch the views. The composite stays usable, so a later loadEndData can add new
        // requests.
        subscriptions.clear();
    }

}
