/*
 * Builds the header bar of a live room. It shows the room name, ID, lock icon and online count,
 * the viewer's own portrait and up to two other audience portraits, and its taps open the notice,
 * crowd and user-info dialogs. setData stores the room id and requests the audience list; the
 * callback writes the formatted total to the count view and passes the list through
 * filterTopUsers, which drops the viewer and keeps two users for showTopUsers. While attached, the
 * view also listens to OnlineUserNumStore, whose state takes the same count and filter path, and
 * to EventBus follow events for the creator. Counts, creator and top users are written into a
 * RoomUsersModel that the owner supplies through setRoomUsersModel, which must be called before
 * setCreator.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import com.quavatro.cyvozo.mechanism.switchinfo.entity.SwitchInfoModel;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.audio.club.DialogUtils;
import com.quavatro.cyvozo.business.room.entity.live.LiveUsersResultModel;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.onlineusernum.OnlineUserNumStore;
import com.quavatro.cyvozo.business.room.roomcrowdmvp.view.CrowdDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.MyRoomUserInfoDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoBaseDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoDialog;
import com.quavatro.cyvozo.business.room.ui.state.UserListState;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.entity.UserResultModel;
import com.quavatro.cyvozo.business.user.portrait.widget.UserHeadView;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.UserStateEvent;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserRelationModel;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserService;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveOnlineUser;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.room.notice.dialog.RoomNoticeDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The context is cast to Activity when the notice and user-info dialogs open, so this view must be
 * placed in an Activity.
 */
public class RoomUsersView extends CustomBaseViewRelative implements View.OnClickListener {

    // 显示获取到的数据
    private TextView tvName;              //房间名字

    private TextView tvId;               //房间ShowId

    private ImageView ivLock;               //是否私密房间

    private TextView tvNum;                // 在线人数

    private ImageView imgMore;            // 右上更多

    private ImageButton btnBack;            // 返回

    private LinearLayout llNotice;

    private UserHeadView userPortrait1;    // 我的头像

    private UserHeadView userPortrait2;    // 第二个头像

    private UserHeadView userPortrait3;    // 第三个头像

    private UserModel portrait2User;      // 第二个头像的用户

    private UserModel portrait3User;      // 第三个头像的用户

    /**
     * Names handed to the crowd dialog; setSameCityWhiteNames rebuilds the set, and it is passed
     * only when the live model has a creator.
     */
    private Set<String> excludeUserIds = new HashSet<>();

    /**
     * Set by loadCreator; onEventMainThread compares the user of each follow event against it.
     */
    private int creatorId = 0;

    /**
     * Set by setRecord and passed into every new CrowdDialog.
     */
    private boolean crowdDialogFlag = false;

    private String roomId;

    /**
     * Whether the viewer follows the creator: loadCreator resets it to false, the relation reply
     * or onAnchorCollapsed sets it to true, and isFollowed reads it.
     */
    private boolean followed = false;

    private boolean enabled = true;

    private String from;

    private LiveModel liveModel;

    /**
     * Created on the first tap with the liveModel held at that moment and reused afterwards, so a
     * later setLiveModel does not reach it.
     */
    private RoomNoticeDialog noticeDialog;

    /**
     * Shared holder owned by the caller and null until setRoomUsersModel. Every writer checks it
     * for null except loadCreator.
     */
    private RoomUsersModel roomUsersModel;

    private RoomUserInfoBaseDialog.PrivateChatListener privateChatListener;

    /**
     * Holds the creator, the last count and up to two top users; showTopUsers replaces the
     * topUsers list rather than filling it.
     */
    public static class RoomUsersModel {
        public UserModel creator;
        public int onlineUserNum = 0;
        List<UserModel> topUsers = new ArrayList<>();
    }

    public RoomUsersView(Context context) {
        super(context);
    }

    public RoomUsersView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_users;
    }

    public void setCanShowUserInfo(boolean mCanShowUserInfo) {
    }

    @Override
    public void initViews() {

        tvName = (TextView) findViewById(R.id.tv_name);
        tvId = (TextView) findViewById(R.id.tv_id);
        ivLock = (ImageView) findViewById(R.id.iv_lock);
        imgMore = (ImageView) findViewById(R.id.img_more);
        btnBack = (ImageButton) findViewById(R.id.btn_back);

        llNotice = (LinearLayout) findViewById(R.id.ll_notice);
        llNotice.setOnClickListener( v -> {
            if (!ClickFilter.isFastClick(v)) {
                showNoticeDialog();
            }
        });

        userPortrait1 = (UserHeadView) findViewById(R.id.user_portrait1);
        userPortrait1.setOnClickListener(this);
        // The own portrait is drawn as soon as its view is found; refreshSelfPortrait repeats this
        // read of the current user.
        loadSelfPortrait();
        userPortrait2 = (UserHeadView) findViewById(R.id.user_portrait2);
        userPortrait2.setOnClickListener(this);

        userPortrait3 = (UserHeadView) findViewById(R.id.user_portrait3);
        userPortrait3.setOnClickListener(this);

        initOnlineNumView();
    }

    public void refreshSelfPortrait() {
        loadSelfPortrait();
    }

    private void loadSelfPortrait() {
        UserModel selfModel = UserManager.getInstance().getCurrentUser();
        showPortrait(selfModel, userPortrait1);
    }

    /**
     * Fills the second head only for a user with a portrait URL; otherwise portrait2User and the
     * image keep their previous values, and the same holds for the third head.
     */
    private void setTwoPortrait(UserModel user) {
        if (user != null && !TextUtils.isEmpty(user.getPortrait())) {
            portrait2User = user;
            showPortrait(portrait2User, userPortrait2);
        }
    }

    private void setThreePortrait(UserModel user) {
        if (user != null && !TextUtils.isEmpty(user.getPortrait())) {
            portrait3User = user;
            showPortrait(portrait3User, userPortrait3);
        }
    }

    /**
     * Makes the head visible before loading because showTopUsers and filterTopUsers may have
     * hidden it.
     */
    private void showPortrait(UserModel model, UserHeadView headView) {
        if (model != null && headView != null) {
            headView.setVisibility(View.VISIBLE);
            headView.setPortrait(model.getPortrait(), model.head_frame_url);
        }
    }

    private void initOnlineNumView() {
        tvNum = (TextView) findViewById(R.id.tv_num);
        // The count text also works as a guard: after clearOnlineNum empties it, taps open nothing
        // until a new count is shown.
        tvNum.setOnClickListener(v -> {
            String num = tvNum.getText().toString();
            if (!TextUtils.isEmpty(num) && !TextUtils.isEmpty(roomId)) {
                CrowdDialog crowdDialog = new CrowdDialog(getContext(), roomId, crowdDialogFlag);
                if (liveModel != null && liveModel.creator != null) {
                    crowdDialog.setLiveLocation(liveModel.creator.location);
                    // The white names go along only when the creator is known, together with the
                    // creator's location.
                    crowdDialog.setWhiteNames(excludeUserIds);
                }
                crowdDialog.setPrivateChatListener(privateChatListener);
                DialogUtils.showDialogSafely(crowdDialog);
                // One tracking record is sent for each opened dialog; the host id is filled in
                // only when the creator is known.
                TrackLiveOnlineUser onlineUser = new TrackLiveOnlineUser();
                onlineUser.live_id = roomId;
                if (liveModel != null && liveModel.creator != null) {
                    onlineUser.live_uid = String.valueOf(liveModel.creator.id);
                }
                Trackers.sendTrackData(onlineUser);
            }
        });
    }

    public void setMoreClick(OnClickListener onClickListener) {
        imgMore.setOnClickListener(onClickListener);
    }

    public void setBackClick(OnClickListener onClickListener) {
        btnBack.setOnClickListener(onClickListener);
    }

    private void showNoticeDialog() {
        if (null == noticeDialog) {
            noticeDialog = new RoomNoticeDialog(getContext(), liveModel);
        }
        // A finishing Activity blocks the dialog from showing. loadNotice runs after each show, so
        // the notice is fetched again every time the dialog opens.
        if (!noticeDialog.isShowing() && null != noticeDialog &&
                !((Activity) getContext()).isFinishing()) {
            noticeDialog.show();
            noticeDialog.loadNotice();
        }
    }

    public String getRoomId() {
        return roomId;
    }

    public void setData(String roomId) {
        this.roomId = roomId;
        // Every call sends a new request, even for the same id; requestLiveUsers sends nothing for
        // an empty id.
        requestLiveUsers();
    }

    /**
     * A record's users: the crowd dialog then lists the record's audience.
     */
    public void setRecord(boolean isRecord) {
        this.crowdDialogFlag = isRecord;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * The audience count last shown.
     */
    public int getRecordUserNum() {
        return roomUsersModel != null ? roomUsersModel.onlineUserNum : 0;
    }

    public void refreshUsers() {
        requestLiveUsers();
    }

    /**
     * The host's follow button folded away after a follow.
     */
    public void onAnchorCollapsed() {
        followed = true;
    }

    /**
     * With the same-city switch on, its content lists the names (comma separated) the crowd
     * dialog keeps; with it off, none.
     */
    public void setSameCityWhiteNames(SwitchInfoModel switchInfoModel) {
        // A new set is built on each call, so a CrowdDialog that already received the old set
        // keeps it. For example, content " a, b,,c " gives {a, b, c}, because each piece is
        // trimmed and blank pieces are skipped.
        excludeUserIds = new HashSet<>();
        if (switchInfoModel != null && switchInfoModel.isOpen() && !TextUtils.isEmpty(switchInfoModel.content)) {
            for (String name : switchInfoModel.content.split(",")) {
                if (!TextUtils.isEmpty(name.trim())) {
                    excludeUserIds.add(name.trim());
                }
            }
        }
    }

    public void setPrivateChatListener(RoomUserInfoBaseDialog.PrivateChatListener privateChatListener) {
        this.privateChatListener = privateChatListener;
    }

    public void setCreator(final UserModel user) {
        loadCreator(user, true);
    }

    /**
     * With refresh=true, a creator whose level is 0 or less is fetched in full. The callback comes
     * back here with refresh=false, so the fetch happens at most once per setCreator, while the
     * relation request runs again for the fetched user.
     */
    private void loadCreator(final UserModel user, final boolean refresh) {
        if (user != null) {
            // Requires setRoomUsersModel to have been called first.
            roomUsersModel.creator = user;
            creatorId = user.id;
            if (user.level <= 0 && refresh) {
                UserInfoCtrl.getImpl();
                UserInfoCtrl.getUserInfo(userInfoCallback, user.id).subscribe();
            }
            // 重置关注状态
            this.followed = false;
            // The relation reply may set followed back to true.
            UserInfoCtrl.getImpl().getUserRelation(new RelationCallback(this), user.id);
        }
    }

    /**
     * A failed request is ignored, which leaves the creator as it was first given.
     */
    private final HttpCallback<BeanResponse<UserResultModel>> userInfoCallback = new HttpCallback<BeanResponse<UserResultModel>>() {

        @Override
        public void onSuccess(BeanResponse<UserResultModel> rsp) {
            onUserInfoLoaded(rsp);
        }

        @Override
        public void onFail(int code, String msg) {

        }

        public void onUserInfoLoaded(final BeanResponse<UserResultModel> rsp) {
            if (rsp != null && rsp.getData() != null) {
                UserResultModel result = rsp.getData();
                final UserModel user = result.user;
                loadCreator(user, false);
            }
        }
    };

    /**
     * Holds the view through a SoftReference. A relation of "null" or "befollow" goes to
     * resetFollowState, "self" changes nothing, and any other value marks the host as followed
     * both here and in RoomManager. Replies with a non-zero dm_error are dropped.
     */
    private class RelationCallback implements UserService.UserRelationCallback {

        private SoftReference<RoomUsersView> viewRef;

        RelationCallback(RoomUsersView view) {
            viewRef = new SoftReference<>(view);
        }

        @Override
        public void onRelationLoaded(UserRelationModel result) {
            if (result != null && result.dm_error == 0) {
                if (viewRef != null && viewRef.get() != null) {
                    RoomUsersView view = viewRef.get();
                    if ("null".equals(result.relation) || "befollow".equals(result.relation)) {
                        view.resetFollowState();
                    } else if (!"self".equals(result.relation)) {
                        RoomUsersView.this.followed = true;
                        RoomManager.ins().hasFollowedHost = true;
                    }
                }
            }
        }

        @Override
        public void onError(int errorCode, String error) {
        }
    }

    private void resetFollowState() {
    }

    public void setFollowGone() {
    }

    public void setFollowGoneWithoutAnim() {
        setFollowGone();
    }

    public void clearRoomUsers() {
        if (roomUsersModel != null && roomUsersModel.topUsers != null) {
            roomUsersModel.topUsers.clear();
        }
    }

    /**
     * Touches the view and the model only when the formatted text changes. For example, 10049 and
     * 10051 both show "1.0万", so after the second call onlineUserNum stays at 10049.
     */
    protected void setOnlineUsersNum(int num) {
        if (tvNum != null) {
            String text = formatOnlineNum(num);
            if (!text.equals(tvNum.getText().toString())) {
                // Only the capped text uses 9sp. Since the size is set again on every change, it
                // returns to 11sp when the count drops.
                if (text.equals("9999万")) {
                    tvNum.setTextSize(TypedValue.COMPLEX_UNIT_SP,9);
                } else {
                    tvNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                }
                tvNum.setText(text);
                // formatOnlineNum never returns an empty string, so this line shows the view again
                // after clearOnlineNum hid it.
                tvNum.setVisibility(TextUtils.isEmpty(text)?GONE:VISIBLE);
                if (roomUsersModel != null) {
                    roomUsersModel.onlineUserNum = num;
                }
            }
        }
    }

    /**
     * Formatting rules: num <= 0 shows "1"; below 10,000 the plain number; below 100,000 one
     * decimal of ten-thousands (12345 -> 1.2345 -> "1.2万"); below 100,000,000 the rounded
     * ten-thousands (123456 -> 12.3456 -> "12万"); anything larger is capped at "9999万".
     */
    private String formatOnlineNum(int num) {
        String txt;
        if (num <= 0) {
            txt = "1";
        } else if (num < 10000) {
            txt = String.valueOf(num);
        } else if (num < 100_000) {
            // Locale.US keeps the decimal separator a dot whatever the device locale.
            txt = String.format(Locale.US, "%.1f万", num * 1.0f / (1.0f * 10000));
        } else if(num < 100_000_000) {
            int number = Math.round(num * 1.0f / (1.0f * 10000));
            txt = number + "万";
        } else {
            txt = "9999万";
        }
        return txt;
    }

    /**
     * Clear online num view.
     */
    public void clearOnlineNum() {
        if (tvNum != null) {
            tvNum.setText("");
            tvNum.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on each store update. A positive store count is lowered by one, so 5 shows as 4, while
     * 0 stays 0 and is formatted as "1". The result goes to the view, the model and RoomManager's
     * current live, and the store's user list takes the same filter path as the network reply.
     */
    private void refreshOnlineUsers() {
        UserListState event = OnlineUserNumStore.getStore().getState();
        if (event != null) {
            int num = event.num;

            // num>0 进行--操作
            if (num > 0) {
                --num;
            }
            setOnlineUsersNum(num);
            if (roomUsersModel != null) {
                // Written again here because setOnlineUsersNum skips the model when the text does
                // not change.
                roomUsersModel.onlineUserNum = num;
            }
            if (RoomManager.ins().currentLive != null) {
                RoomManager.ins().currentLive.online_users = num;
            }
            filterTopUsers(event.users);
        }
    }

    private void showTopUsers(final List<UserModel> topUsers) {
        if (roomUsersModel != null) {
            // The list is stored before drawing, so the model also records an empty list.
            roomUsersModel.topUsers = topUsers;
        }
        if (!CollectionUtils.isEmpty(topUsers) && (userPortrait2 != null && userPortrait3 != null)) {
            // 只显示头像
            int count = topUsers.size();
            // 隐藏
            updatePortraitVisibility(count);
            for (int i = 0; i < count; i++) {
                //前端展示最多显示2个人
                if (i == 0) {
                    setTwoPortrait(topUsers.get(i));
                } else if (i == 1) {
                    setThreePortrait(topUsers.get(i));
                }
            }
        } else {
            if (userPortrait2 != null) {
                userPortrait2.setVisibility(GONE);
            }
            if (userPortrait3 != null) {
                userPortrait3.setVisibility(GONE);
            }
        }
    }

    private void updatePortraitVisibility(int count) {

        if (count <= 0) {
            userPortrait2.setVisibility(GONE);
            userPortrait3.setVisibility(GONE);
        } else if (count < 2) {
            userPortrait3.setVisibility(GONE);
        }

    }

    /**
     * liveModel must be non-null, because the name, the ID text and the lock icon are all read
     * from it.
     */
    public void setLiveModel(LiveModel liveModel) {
        this.liveModel = liveModel;
        setRoomName(liveModel);
        tvId.setText("ID:" + liveModel.show_id);
        if (liveModel.isLock) {
            ivLock.setVisibility(View.VISIBLE);
        } else {
            ivLock.setVisibility(View.GONE);
        }
    }

    public void setRoomName(LiveModel liveModel) {
        this.liveModel = liveModel;
        // The name is shortened through UserViewHelper to fit a width of 145dp.
        CharSequence text = UserViewHelper.ellipsizeText(liveModel.name, tvName.getPaint(), 1,
                DensityUtils.dpToPx(getContext(), 145.0f));
        tvName.setText(text.toString());
    }

    @Override
    public void onClick(View v) {
        // Fast repeated taps are dropped before any dialog opens.
        if (ClickFilter.isFastClick(v)) {
            return;
        }

        switch (v.getId()) {
            case R.id.user_portrait1:
                openUserInfoDialog(UserManager.getInstance().getCurrentUser());
                break;
            case R.id.user_portrait2:
                openUserInfoDialog(portrait2User);
                break;
            case R.id.user_portrait3:
                openUserInfoDialog(portrait3User);
                break;
            default:
                break;
        }
    }

    /**
     * EventBus calls this method on the main thread because of its name. Only events for the
     * creator count: a true state hides the follow control, and either state is copied to
     * RoomManager.hasFollowedHost.
     */
    public void onEventMainThread(UserStateEvent event) {
        if (event != null) {
            UserModel user = event.getUser();
            if (user != null && (user.id == creatorId)) {
                if (event.getState())
                    setFollowGone();
                RoomManager.ins().hasFollowedHost = event.getState();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows attachment, so events and store updates stop while the view is
        // detached.
        registerEvents();
    }

    @Override
    protected void onDetachedFromWindow() {
        unregisterEvents();
        super.onDetachedFromWindow();
    }

    public void registerEvents() {
        // The isRegistered check keeps a repeated registerEvents call from registering with
        // EventBus twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // subscribe returns a Runnable that removes this listener; it is kept here for
        // unregisterEvents.
        onlineNumUnsubscriber = OnlineUserNumStore.getStore().subscribe(() -> {
            refreshOnlineUsers();
        });
    }

    public void unregisterEvents() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (onlineNumUnsubscriber != null) {
            // Running the Runnable once and then clearing it means a second unregisterEvents call
            // skips this step.
            onlineNumUnsubscriber.run();
            onlineNumUnsubscriber = null;
        }
    }

    private Runnable onlineNumUnsubscriber = null;

    public void setRoomUsersModel(RoomUsersModel roomUsersModel) {
        this.roomUsersModel = roomUsersModel;
    }

    public boolean isFollowed() {
        return followed;
    }

    /**
     * 查看用户
     *
     * @param user
     */
    private void openUserInfoDialog(UserModel user) {
        // Without a logged-in user, the login flow opens instead of a dialog. The viewer's own id
        // gets MyRoomUserInfoDialog and anyone else gets RoomUserInfoDialog; both receive the same
        // bind arguments and chat listener. After it is shown, the dialog is posted through
        // MessageDispatcher with message 3036.
        if (user != null) {
            String live_type = "";
            if (liveModel != null) {
                live_type = liveModel.live_type;
            }
            if (UserManager.getInstance().getCurrentUser() == null) {
                ServiceCenter.resolve(LoginService.class).login(getContext(), "LIVE_ROOM");
            } else {
                RoomUserInfoBaseDialog dialog;
                if (user.id == UserManager.getInstance().getCurrentUser().id) {
                    dialog = new MyRoomUserInfoDialog((Activity) getContext());
                    dialog.bindUser(user, true, null, live_type);
                    dialog.setPrivateChatListener(privateChatListener);
                } else {
                    dialog = new RoomUserInfoDialog((Activity) getContext());
                    dialog.bindUser(user, true, null, live_type);
                    dialog.setPrivateChatListener(privateChatListener);
                }
                DialogUtils.showDialogSafely(dialog);
                MessageDispatcher.getInstance().postMessage(3036, 0, 0, dialog);
            }
        }
    }

    private void requestLiveUsers() {
        if (!TextUtils.isEmpty(roomId)) {
            // The reply arrives in liveUsersCallback, whose onFail does nothing, so a failed
            // request leaves the last count and portraits on screen.
            LiveNetManager.getLiveUsers(liveUsersCallback, roomId, 0, 3, true).subscribe();
        }
    }

    private final HttpCallback<BeanResponse<LiveUsersResultModel>> liveUsersCallback
            = new HttpCallback<BeanResponse<LiveUsersResultModel>>() {
        @Override
        public void onSuccess(BeanResponse<LiveUsersResultModel> response) {
            onLiveUsersLoaded(response);
        }

        @Override
        public void onFail(int code, String msg) {

        }

        public void onLiveUsersLoaded(BeanResponse<LiveUsersResultModel> response) {
            // A reply with a non-zero dm_error or no user list changes nothing, so the total is
            // shown only together with the users.
            final LiveUsersResultModel result = response.getData();
            if (result != null && result.dm_error == 0) {
                if (result.users != null) {
                    setOnlineUsersNum(result.total);
                    filterTopUsers(result.users);
                }

            }
        }
    };

    //过滤自己显示前两位，并显示
    private void filterTopUsers(final List<UserModel> users) {
        // Keeps the list order, skips nulls and the viewer's uid, and stops at two users. For
        // example, [self, A, null, B, C] gives [A, B], and [self] gives an empty list, which hides
        // both extra heads in showTopUsers.
        if (!CollectionUtils.isEmpty(users)) {
            final int count = users.size();
            List<UserModel> topUsers = new ArrayList<UserModel>();
            for (int i = 0; i < count; i++) {
                final UserModel user = users.get(i);
                if (user == null) {
                    continue;
                }
                if (user.id != UserManager.getInstance().getUid()) {
                    topUsers.add(user);
                }

                if (topUsers.size() == 2) {
                    break;
                }
            }
            showTopUsers(topUsers);
        } else {
            if (userPortrait2 != null) {
                userPortrait2.setVisibility(GONE);
            }
            if (userPortrait3 != null) {
                userPortrait3.setVisibility(GONE);
            }
        }
    }
}
