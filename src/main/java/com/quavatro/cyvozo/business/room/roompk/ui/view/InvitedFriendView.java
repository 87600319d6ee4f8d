/*
 * Card for an incoming PK invitation. The constructor inflates the layout into this view, binds
 * its child views and subscribes to the default EventBus; the subscription is removed when the
 * view is detached. setInvitedFriendsData fills in gender, level, anchor level, nickname and
 * portrait, and attaches reject and agree listeners that call the presenter. onReject and onAgree
 * show a toast and close the top PK dialog through PkDialogController.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.roompk.entity.InvitedFriendsEntity;
import com.quavatro.cyvozo.business.room.roompk.presenter.InvitedFriendPresenter;
import com.quavatro.cyvozo.business.room.roompk.ui.fragment.PkDialogController;
import com.quavatro.cyvozo.business.room.ui.params.EmptyNotice;
import com.quavatro.cyvozo.business.user.account.ui.widget.IkLiveLevelView;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

import de.greenrobot.event.EventBus;

public class InvitedFriendView extends FrameLayout {

    private TextView nicknameView;
    private TextView rejectButton;
    private TextView agreeButton;
    private SimpleDraweeView portraitView;
    private ImageView levelView;
    private ImageView genderView;
    private IkLiveLevelView anchorLevelView;
    /**
     * Package-private so that the click listeners can read it; it stays null until setPresenter.
     */
    InvitedFriendPresenter presenter;
    /**
     * Must be a FragmentActivity for onReject and onAgree.
     */
    private Context context;

    public InvitedFriendView(@NonNull Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_invited_friend_dialog, this, true);
        bindViews();
        registerEvents();
        EventBus.getDefault().post(new EmptyNotice());
    }

    private void bindViews() {
        nicknameView = (TextView) findViewById(R.id.tv_invited_friend_username);
        portraitView = (SimpleDraweeView) findViewById(R.id.iv_user_portrait);
        rejectButton = (TextView) findViewById(R.id.tv_invited_friend_reject);
        agreeButton = (TextView) findViewById(R.id.tv_invited_friend_agree);
        genderView = (ImageView) findViewById(R.id.img_gender);
        levelView = (ImageView) findViewById(R.id.img_level);
        anchorLevelView = (IkLiveLevelView) findViewById(R.id.ik_level_view);
    }

    /**
     * A null user leaves the card unchanged. Each call installs new listeners bound to this user,
     * replacing the earlier ones.
     */
    public void setInvitedFriendsData(InvitedFriendsEntity.UBean userBean) {
        if (userBean != null) {
            CommonUtils.setGenderIcon(genderView, userBean.getGender());
            CommonUtils.setLevelIcon(levelView, userBean.getLevel(), userBean.getGender());
            anchorLevelView.setData(userBean.getAnchor_level());
            // The string resource is appended directly after the nickname, with no separator added
            // here.
            nicknameView.setText(userBean.getNick() + ResourceUtils.getString(R.string.room_pk_followed));
            rejectButton.setOnClickListener(new InvitedFriendView$1(this, userBean));

            agreeButton.setOnClickListener(new InvitedFriendView$2(this, userBean));

            // Requests a 100 by 100 version of the portrait and loads it with the default cache.
            String url = ImageUrlBuilder.buildSizedUrl(userBean.getPortrait(), 100, 100);
            ImageLoader.loadImage(portraitView, url, ImageRequest.CacheChoice.DEFAULT);
        }
    }

    public void setPresenter(InvitedFriendPresenter presenter) {
        this.presenter = presenter;
    }

    public void onReject(){
        ToastUtils.show("拒绝邀请");
        // The cast fails unless the context is a FragmentActivity. Only the top fragment of the
        // controller stack is removed.
        FragmentManager fragmentActManager = ((FragmentActivity) context).getSupportFragmentManager();
        PkDialogController.getInstance().removeTopFragment(fragmentActManager);
    }

    public void onAgree(){
        ToastUtils.show("同意邀请");
        FragmentManager fragmentActManager = ((FragmentActivity) context).getSupportFragmentManager();
        PkDialogController.getInstance().removeTopFragment(fragmentActManager);
    }

    /**
     * EventBus 2 finds subscriber methods by their onEvent name prefix and refuses to register an
     * object that has none, so this empty handler lets registration succeed.
     */
    public void onEventMainThread(EmptyNotice notice) {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterEvents();
    }

    /**
     * The isRegistered check avoids a second registration, which EventBus rejects. Only the
     * constructor calls this, so a view that is detached and then attached again stays
     * unregistered.
     */
    protected void registerEvents() {
        if (ResourceUtils.isDebug()) {
            Logger.info("registerEventListener");
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    protected void unregisterEvents() {
        if (ResourceUtils.isDebug()) {
            Logger.debug("removeEventListener");
        }
        EventBus.getDefault().unregister(this);
    }
}
