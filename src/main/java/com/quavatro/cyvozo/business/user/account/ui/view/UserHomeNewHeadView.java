/*
 * Renders the header of a user's profile page from a UserModel: nickname, ID, gender, age and
 * constellation, hometown, bio, avatar, and the following and fan counts. setData stores the user,
 * starts the network requests and binds the fields at once. Server relation counts and the current
 * live-room state arrive later through relationNumCallback and setRelationRoomView, and they
 * overwrite what bindUser drew. Attaching to a window registers for EventBus and dispatcher
 * messages. Detaching releases the room presenter, cancels pending requests and unregisters both.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.main.home.format.ViewCountFormatter;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.account.ui.audit.AvatarGetDialog;
import com.quavatro.cyvozo.business.user.account.ui.widget.date.DateFormatUtils;
import com.quavatro.cyvozo.business.user.entity.UserNumrelationsModel;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.mechanism.event.StateEvent;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.user.room.view.UserRelationRoomView;
import com.quavatro.cyvozo.user.room.presenter.UserRelationRoomPresenter;
import com.quavatro.cyvozo.user.room.model.entity.UserRelationRoomModel;

import java.util.Calendar;

import de.greenrobot.event.EventBus;
import rx.subscriptions.CompositeSubscription;

/**
 * 个人主页头部信息
 */
public class UserHomeNewHeadView extends CustomBaseViewRelative implements View.OnClickListener, UserRelationRoomView {
    /**
     * Holds the relation-count request so onDetachedFromWindow can cancel it; clear() keeps the
     * composite usable for requests made after a later re-attach.
     */
    public CompositeSubscription subscriptions = new CompositeSubscription();//订阅
    /**
     * Null until setData is given a user; most handlers check it before use.
     */
    UserModel user; //获取的用户信息
    /**
     * Delivers the follower and following counts fetched by requestRelationNum; the values replace
     * the ones bindUser took from the UserModel.
     */
    protected HttpCallback<BeanResponse<UserNumrelationsModel>> relationNumCallback = new HttpCallback<BeanResponse<UserNumrelationsModel>>() {
        @Override
        public void onSuccess(BeanResponse<UserNumrelationsModel> result) {
            onRelationNumLoaded(result);
        }

        // A response with null data leaves the counts from bindUser on screen.
        public void onRelationNumLoaded(BeanResponse<UserNumrelationsModel> rsp) {
            UserNumrelationsModel model = rsp.getData();
            if (model != null) {
                UserHomeNewHeadView.this.setUserFollowings(model.num_followings);
                UserHomeNewHeadView.this.setUserFans(model.num_followers);
            }
        }

        // Failures are ignored, so the header keeps the counts that came with the UserModel.
        @Override
        public void onFail(int code, String msg) {
        }
    };
    private SimpleDraweeView avatarView; //头像
    private SimpleDraweeView maskView; //头像遮罩
    private ImageView maskNormalView;   //头像框遮罩
    private View livingRoomLayout; //直播间
    private SimpleDraweeView livingRoomIcon;//直播间图标
    private TextView livingRoomMsg; //直播间信息
    private TextView nameText;
    private TextView idText;
    private ImageView sexIcon;
    private TextView sexText;
    private TextView ageText;
    private TextView constellationText;
    private TextView hometownText;
    private TextView signText;
    private View followingsLayout;
    private View fansLayout;
    private TextView followingsText;
    private TextView fansText;
    /**
     * Created on first use in loadRelationRoom and reused for later requests; released on detach.
     */
    private UserRelationRoomPresenter relationRoomLoader;
    private AvatarGetDialog avatarDialog; //头像对话框
    /**
     * Set only when a response shows the user in a room; openLivingRoom needs it to navigate.
     */
    private UserRelationRoomModel.UserRelationRoomData relationRoomData; //关系房间信息
    /**
     * Set to true by a StateEvent with state 0 and to false by state 3.
     */
    private boolean defriended;
    /**
     * On the registered message, the view rebinds using the current account if it is the user
     * shown. Otherwise it rebinds the user already held. bindUser needs a non-null user.
     */
    private MessageListener relationRoomListener = (what, arg1, arg2, data) -> {
        // When the shown user is the logged-in account, the fresh account object replaces the held
        // copy, so edits to one's own profile appear without a reload.
        UserModel user = UserManager.getInstance().getCurrentUser();
        if (user != null && this.user != null && user.id == this.user.id) {
            this.user = user;
        }
        if (this.user != null) {
            bindUser();
        }
    };

    public UserHomeNewHeadView(Context context) {
        super(context);
    }

    public UserHomeNewHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_home_new_head_view;
    }

    @Override
    protected void initViews() {
        this.avatarView = (SimpleDraweeView) findViewById(R.id.iv_user_icon);
        this.maskView = (SimpleDraweeView) findViewById(R.id.iv_user_mask);
        this.maskNormalView = (ImageView) findViewById(R.id.iv_user_mask_normal);
        this.livingRoomLayout = findViewById(R.id.rl_living_room);
        this.livingRoomIcon = (SimpleDraweeView) findViewById(R.id.iv_living_room_icon);
        this.livingRoomMsg = (TextView) findViewById(R.id.tv_living_room_msg);
        this.livingRoomLayout.setOnClickListener(this);
        this.nameText = (TextView) findViewById(R.id.tv_user_head_name);
        this.idText = (TextView) findViewById(R.id.tv_user_head_id);
        this.sexIcon = (ImageView) findViewById(R.id.iv_sex);
        this.sexText = (TextView) findViewById(R.id.tv_sex);
        this.ageText = (TextView) findViewById(R.id.tv_age);
        this.constellationText = (TextView) findViewById(R.id.tv_xz);
        this.hometownText = (TextView) findViewById(R.id.tv_hometown);
        this.signText = (TextView) findViewById(R.id.tv_sign);
        this.followingsLayout = findViewById(R.id.ll_followings);
        this.fansLayout = findViewById(R.id.ll_fans);
        this.followingsText = (TextView) findViewById(R.id.txt_followings);
        this.followingsText.getPaint().setFakeBoldText(true);
        this.fansText = (TextView) findViewById(R.id.txt_fans);
        this.fansText.getPaint().setFakeBoldText(true);
        this.followingsLayout.setOnClickListener(this);
        this.fansLayout.setOnClickListener(this);
        this.avatarView.setOnClickListener(this);
    }

    /**
     * Counts are requested before binding, but the response comes back asynchronously, so
     * bindUser's counts show first and the server values replace them. A null user changes
     * nothing, and earlier values stay on screen.
     */
    public void setData(UserModel user) {
        this.user = user;
        if (this.user != null) {
            requestRelationNum();
            bindUser();
        }
    }

    /**
     * Requires this.user to be non-null, and every caller checks that first. Each field is
     * redrawn, so the method also serves as a refresh.
     */
    private void bindUser() {
        this.nameText.setText(this.user.nick);
        this.idText.setText("音泡号:" + this.user.id);
        this.idText.setOnClickListener(view -> copyUid(view));
        setGender(this.user.gender);
        setAgeConstellation(this.user);
        // An empty hometown hides the row entirely rather than showing a blank label.
        String hometown = this.user.getHomeTownCity(this.user.hometown);
        if (TextUtils.isEmpty(hometown)) {
            this.hometownText.setVisibility(GONE);
        } else {
            this.hometownText.setVisibility(View.VISIBLE);
            this.hometownText.setText(hometown);
        }
        setsIgn(this.user.description);
        setPortrait(this.user.getPortrait());
        setPortraitMask(false);
        // These counts come from the UserModel itself and act as placeholders until
        // relationNumCallback supplies the server values.
        setUserFollowings(this.user.follow_num);
        setUserFans(this.user.fans_num);
    }

    /**
     * An empty or null description shows a fixed prompt in place of the bio.
     */
    private void setsIgn(String desc) {
        if (TextUtils.isEmpty(desc)) {
            this.signText.setText("还没有设置个人简介哦~");
        } else {
            this.signText.setText(desc);
        }
    }

    private void setUserFans(int num) {
        this.fansText.setText(ViewCountFormatter.formatCount(num));
    }

    /**
     * The following count is shown only on the viewer's own profile; for other users the whole row
     * is hidden and the number is not set.
     */
    private void setUserFollowings(int num) {
        if (this.user.id != UserManager.getInstance().getUid()) {
            this.followingsLayout.setVisibility(GONE);
        } else {
            this.followingsLayout.setVisibility(View.VISIBLE);
            this.followingsText.setText(ViewCountFormatter.formatCount(num));
        }
    }

    /**
     * Any failure while copying the ID is logged and swallowed, so a tap on the ID text cannot
     * crash the view.
     */
    private void copyUid(View view) {
        try {
            CommonUtils.copyIdWithToast(getContext(), Integer.toString(this.user.id), true);
        } catch (Throwable e) {
            Logger.errorThrowable(e, "", new Object[0]);
        }
    }

    /**
     * Codes 0 and 3 both map to the female icon and label, and 1 maps to male. Any other code
     * leaves the icon and text as they were.
     */
    public void setGender(int gender) {
        switch (gender) {
            case 0:
            case 3:
                this.sexIcon.setImageResource(R.drawable.global_icon_female);
                this.sexText.setText("女");
                return;
            case 1:
                this.sexIcon.setImageResource(R.drawable.global_icon_male);
                this.sexText.setText("男");
                return;
            default:
                return;
        }
    }

    /**
     * With no URL, a bundled resource is shown and the tag is cleared, so the next real URL goes
     * through the normal load branch.
     */
    private void setPortrait(String iconUrl) {
        String imageUriFromTag;
        if (TextUtils.isEmpty(iconUrl)) {
            Logger.info("setImageURI== null");
            this.avatarView.setImageURI(Uri.parse("res://com.quavatro.cyvozo/2130838197"));
            this.avatarView.setTag(null);
        } else {
            imageUriFromTag = (String) this.avatarView.getTag();
            if (imageUriFromTag == null) {
                imageUriFromTag = "";
            }
            if (!imageUriFromTag.startsWith("file://")) {
                ImageLoader.loadImage(this.avatarView, iconUrl, ImageRequest.CacheChoice.DEFAULT);
            } else if (!Fresco.getImagePipeline().isInBitmapMemoryCache(Uri.parse(iconUrl))) {
                Fresco.getImagePipeline().prefetchToBitmapCache(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).setCacheChoice(ImageRequest.CacheChoice.DEFAULT).build(), null);
            }
        }
    }

    /**
     * The live mask view is always hidden; the normal frame shows only when the user is not in a
     * live room.
     */
    public void setPortraitMask(boolean hasLive) {
        this.maskView.setVisibility(GONE);
        if (hasLive) {
            this.maskNormalView.setVisibility(GONE);
        } else {
            this.maskNormalView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A birthday that does not parse hides both age and constellation. An empty constellation
     * hides only that label. For example, getAge returning 23 shows "23岁".
     */
    private void setAgeConstellation(UserModel user) {
        Calendar calendar = DateFormatUtils.parseBirthday(user.birth);
        if (calendar == null) {
            this.ageText.setVisibility(GONE);
            this.constellationText.setVisibility(GONE);
            return;
        }
        String constellation = DateFormatUtils.getConstellation(calendar);
        if (StringUtils.isEmpty(constellation)) {
            this.constellationText.setVisibility(GONE);
        } else {
            this.constellationText.setVisibility(View.VISIBLE);
            this.constellationText.setText(constellation);
        }
        this.ageText.setVisibility(View.VISIBLE);
        this.ageText.setText(DateFormatUtils.getAge(calendar) + "岁");
    }

    /**
     * Runs only for another user's profile, since one's own room is not looked up. The presenter
     * answers through setRelationRoomView.
     */
    private void loadRelationRoom() {
        if (this.user != null && UserManager.getInstance().getUid() != this.user.id) {
            if (this.relationRoomLoader == null) {
                this.relationRoomLoader = new UserRelationRoomPresenter(this);
            }
            this.relationRoomLoader.requestRelationRoom(this.user.id);
        }
    }

    /**
     * A null response or one where the user is not in a room hides the entry and restores the
     * normal avatar frame. Otherwise it shows the room name and hides the frame.
     */
    @Override
    public void setRelationRoomView(UserRelationRoomModel.UserRelationRoomData userRelationRoomData) {
        if (userRelationRoomData == null || !userRelationRoomData.isInRoom()) {
            this.livingRoomLayout.setVisibility(GONE);
            setPortraitMask(false);
            return;
        }
        this.relationRoomData = userRelationRoomData;
        this.livingRoomLayout.setVisibility(View.VISIBLE);
        ImageLoader.loadResourceImage(this.livingRoomIcon, "res:///" + R.drawable.user_home_living_room_icon_webp, ImageRequest.CacheChoice.DEFAULT);
        // live_info is read without a null check once isInRoom() is true.
        this.livingRoomMsg.setText("正在:" + userRelationRoomData.live_info.name);
        setPortraitMask(true);
    }

    /**
     * Does nothing without a user. The counts request is tracked in subscriptions, and the room
     * lookup runs through the presenter.
     */
    public void requestRelationNum() {
        if (this.user != null) {
            this.subscriptions.add(UserInfoCtrl.getRelationNum(this.relationNumCallback, this.user.id).subscribe(new DefaultSubscriber("OtherUserHomeHeadView requestUserNumRelation()")));
            loadRelationRoom();
        }
    }

    /**
     * The isRegistered check prevents a second EventBus registration when the view is attached
     * again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        registerEvents();
    }

    /**
     * Cleanup stops late responses from reaching the view after it has left the window. Both
     * registrations are undone, so onAttachedToWindow can register again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.relationRoomLoader != null) {
            this.relationRoomLoader.release();
        }
        if (this.subscriptions != null) {
            this.subscriptions.clear();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        unregisterEvents();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_living_room:
                openLivingRoom();
                return;
            // Opens the following list whenever a user is set, though the row itself is visible
            // only on the viewer's own profile.
            case R.id.ll_followings:
                if (this.user != null) {
                    DMGT.openUserList(getContext(), "type_follows", this.user.id);
                    return;
                }
                return;
            // The fan list opens only on the viewer's own profile; taps on another user's fan
            // count do nothing.
            case R.id.ll_fans:
                if (this.user != null && this.user.id == UserManager.getInstance().getUid()) {
                    DMGT.openUserList(getContext(), "type_fans", this.user.id);
                    return;
                }
                return;
            // The dialog is built once and reused; each tap loads the current portrait and hides
            // its extra button before showing.
            case R.id.iv_user_icon:
                if (this.user != null) {
                    if (this.avatarDialog == null) {
                        this.avatarDialog = new AvatarGetDialog(getContext());
                    }
                    this.avatarDialog.loadPortrait(this.user.getPortrait());
                    this.avatarDialog.hideMoreButton();
                    this.avatarDialog.show();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Does nothing until a response has reported the user in a room.
     */
    public void openLivingRoom() {
        if (this.relationRoomData != null) {
            DMGT.gotoAudioRoomAfterCreate(getContext(), this.relationRoomData.live_info, "user_feed");
        }
    }

    /**
     * Called by EventBus on the main thread; states other than 0 and 3 leave the flag unchanged.
     */
    public void onEventMainThread(StateEvent defriendEvent) {
        if (defriendEvent != null) {
            if (defriendEvent.state == 3) {
                this.defriended = false;
            } else if (defriendEvent.state == 0) {
                this.defriended = true;
            }
        }
    }

    /**
     * Uses the same message id and listener instance as unregisterEvents, so the pair must stay in
     * step.
     */
    public void registerEvents() {
        MessageDispatcher.getInstance().register(50103, this.relationRoomListener);
    }

    public void unregisterEvents() {
        MessageDispatcher.getInstance().unregister(50103, this.relationRoomListener);
    }
}
