/*
 * Shows a bottom-sheet card about one user in a room, with subclasses supplying the layout and the
 * handling for cards opened outside a room. bindUser stores the user, picks the button row and
 * paints the card from the model it was given. It then starts a user-info reload, a follower-count
 * request and a relation request; each callback repaints or patches its own part of the card.
 * Follow state lives in user.isFollowing, and followingOverride carries the last known value into
 * every later reload. Clicks go through onClick, which opens other screens and dismisses, or
 * toggles follow in place.
 */
package com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo;

import org.aspectj.lang.JoinPoint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.audio.club.ClubLinkStatus;
import com.quavatro.cyvozo.business.audio.club.event.ClubQuitMicEvent;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.report.ReportReasonManager;
import com.quavatro.cyvozo.business.room.roomdata.EmptyRoomInfo;
import com.quavatro.cyvozo.business.superadmin.view.SuperAdminViewContract;
import com.quavatro.cyvozo.business.superadmin.presenter.SuperAdminPresenter;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.account.ui.portrait.RelationChangeListener;
import com.quavatro.cyvozo.business.user.account.ui.widget.date.BirthdayUtils;
import com.quavatro.cyvozo.business.user.album.model.AlbumItem;
import com.quavatro.cyvozo.business.user.album.presenter.AlbumPresenter;
import com.quavatro.cyvozo.business.user.album.view.AlbumViewStub;
import com.quavatro.cyvozo.business.user.entity.UserNumrelationsModel;
import com.quavatro.cyvozo.business.user.entity.UserResultModel;
import com.quavatro.cyvozo.business.user.portrait.widget.UserHeadView;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.dialog.CustomBottomSheetDialog;
import com.quavatro.cyvozo.common.widget.dialog.DialogUtils;
import com.quavatro.cyvozo.common.widget.dialog.InkeAlertDialog;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.AdminManagerHolder;
import com.quavatro.cyvozo.mechanism.chatter.FollowHintEvent;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.mechanism.image.PortraitLoader;
import com.quavatro.cyvozo.mechanism.log.LegacyTrackers;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserRelationModel;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserService;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPhotoClick;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseResponse;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 房间个人信息基类对话框
 */
public abstract class RoomUserInfoBaseDialog extends CustomBottomSheetDialog implements View.OnClickListener, SuperAdminViewContract.SuperAdminListener {
    private static final String TAG = RoomUserInfoDialog.class.getSimpleName();

    /**
     * Shared by every instance. A no-arg Handler binds to the looper of the thread that
     * initializes this class, so the follower-count update and the delayed chat callbacks run on
     * that thread.
     */
    protected static Handler handler = new Handler();

    /**
     * Receives the card's user after the private-chat or reply button is pressed; onClick
     * dismisses the card first and calls this 500 ms later.
     */
    public interface PrivateChatListener {
        void onReply(UserModel user);
        void onPrivateChat(UserModel user);
    }

    /**
     * The reply and private chat actions of the card, under the name the room pages implement.
     */
    public interface OnUserActionListener extends PrivateChatListener {
    }

    private Button privateChatButton;
    private Button replyButton;
    private Button myHomeButton;
    private Button downMicButton;

    /**
     * Holds both button rows; otherButtons and myButtons are shown one at a time by
     * showOtherUserButtons and showMyButtons, or the container is hidden as a whole.
     */
    private View buttonsContainer;
    private View otherButtons;
    private View myButtons;

    /**
     * Filled with the user's verify tags by UserViewHelper.setVerifyTags on every refreshUserInfo.
     */
    private LinearLayout flowLayout;

    /**
     * Tapping it opens the album preview; showAlbumImages hides it when the album is empty and
     * fills its three views at 53, 43 and 33 dp.
     */
    private RelativeLayout albumLayout;
    private SimpleDraweeView album1View;
    private SimpleDraweeView album2View;
    private SimpleDraweeView album3View;

    protected ImageView adminIcon;
    protected TextView superAdminMgrText;
    protected ImageView reportIcon;
    protected UserHeadView portraitView;
    protected TextView usernameText;
    protected ImageView genderIcon;
    protected TextView genderText;
    protected TextView hometownText;
    protected TextView descText;
    protected Button followButton;
    /**
     * May stay null, in which case the chat and reply buttons only dismiss the card.
     */
    protected PrivateChatListener privateChatListener;
    /**
     * Told of every follow change in updateFollowState when set; the base class itself never
     * assigns it.
     */
    protected RelationChangeListener relationChangedListener;
    /**
     * Refreshed from RoomManager in applyRelationAndPermissions and toggleFollow; reportUser does
     * nothing unless it and its creator are non-null.
     */
    protected LiveModel currentLive;

    /**
     * The only view lookup that tolerates a layout without the view; every use is null-checked.
     */
    private TextView inkeIdText;

    private TextView ageText;

    private TextView constellationText;

    private TextView fansText;

    /**
     * Null until bindUser, then replaced by each model that userInfoCallback loads.
     */
    protected UserModel user = null;
    /**
     * Normalized by bindUser and passed as the last argument of every follow tracking call.
     */
    protected String from = "live";
    /**
     * Stays null until the relation request or a follow/unfollow result sets it. Once set,
     * userInfoCallback writes it over isFollowing of each reloaded model, so a reload shows the
     * last known follow value.
     */
    protected Boolean followingOverride = null;

    /**
     * Replaced as a whole on each album load and empty until then; the preview always opens at
     * index 0 of this list.
     */
    public ArrayList<String> albumUrls = new ArrayList<>();

    /**
     * Dismisses the card for any message on its code except one whose value is this dialog itself.
     */
    private MessageListener dismissOnMessage = new MessageListener() {
        @Override
        public void handleMessage(int code, int id, int subid, Object value) {
            if (value != RoomUserInfoBaseDialog.this) {
                dismiss();
            }
        }
    };

    /**
     * Dismisses the card for any message on its code, whatever the value.
     */
    private MessageListener dismissOnEvent = new MessageListener() {
        @Override
        public void handleMessage(int code, int id, int subid, Object value) {
            dismiss();
        }
    };

    /**
     * Called from the base constructor, before any subclass field initializers have run, so an
     * override must not read subclass instance fields.
     */
    protected abstract int getLayoutId();

    /**
     * Set in bindUser by comparing ids with the signed-in user; when true, a reloaded model is
     * also pushed into UserManager.
     */
    protected boolean isSelf = false;

    protected CyvoZoBaseActivity activity;

    /**
     * Ignores responses without data or user, and failures, so the card keeps the values painted
     * from the model passed to bindUser.
     */
    private HttpCallback<BeanResponse<UserResultModel>> userInfoCallback = new HttpCallback() {

        @Override
        public void onSuccess(BaseResponse resp) {
            handleResponse((BeanResponse<UserResultModel>) resp);
        }

        public void handleResponse(BeanResponse<UserResultModel> rsp) {
            if (rsp != null && rsp.getData() != null && rsp.getData().user != null) {
                final UserModel model = rsp.getData().user;
                user = model;
                // Example: after an unfollow on this card sets the override to FALSE, a reload
                // whose model says isFollowing true still paints as not following.
                if (followingOverride != null) {
                    user.isFollowing = followingOverride;
                }
                // Repaints every field and also starts a new album load for the reloaded user.
                RoomUserInfoBaseDialog.this.refreshUserInfo();
                if (isSelf) {
                    UserManager.getInstance().updateUser(model);
                }
            }
        }

        @Override
        public void onFail(int code, String msg) {

        }
    };
    /**
     * Only the follower count of the response is used; failures leave the count at the value set
     * in initViews.
     */
    private HttpCallback<BeanResponse<UserNumrelationsModel>> relationNumCallback = new HttpCallback() {

        @Override
        public void onSuccess(BaseResponse resp) {
            handleResponse((BeanResponse<UserNumrelationsModel>) resp);
        }

        public void handleResponse(BeanResponse<UserNumrelationsModel> rsp) {
            final UserNumrelationsModel model = rsp.getData();
            if (model != null) {
                Runnable friendNumTask = new Runnable() {
                    @Override
                    public void run() {
                        setFansCount(model.num_followers);
                    }
                };
                // Posted to the shared handler so the text view is set on that handler's thread.
                handler.post(friendNumTask);
            }
        }

        @Override
        public void onFail(int code, String msg) {

        }
    };
    private SuperAdminPresenter superAdminController;

    /**
     * Applies the relation only when the model exists, dm_error is 0 and a user is bound; errors
     * are ignored.
     */
    private UserService.UserRelationCallback relationCallback = new UserService.UserRelationCallback() {

        @Override
        public void onRelationLoaded(UserRelationModel model) {
            if (null != model && model.dm_error == 0 && null != user) {
                user.relation = model.relation;
                user.isFollowing = UserViewHelper.isFollowed(user.relation);
                // Records the result so a later user-info reload does not replace this follow
                // value.
                followingOverride = new Boolean(user.isFollowing);
                UserViewHelper.setFollowStyle(followButton, user.relation);
            }
        }

        @Override
        public void onError(int error_code, String err_msg) {

        }
    };

    /**
     * The context must be an CyvoZoBaseActivity or the cast throws. The content view must be set
     * before initViews, because every findViewById depends on it. The permission result comes back
     * through onSuperAdminResult.
     */
    public RoomUserInfoBaseDialog(Context context) {
        super(context, R.style.Room_User_BottomShowDialog);
        activity = (CyvoZoBaseActivity) context;
        setOwnerActivity(activity);
        setContentView(LayoutInflater.from(activity).inflate(getLayoutId(), null));
        initViews();

        // Created after initViews, so superAdminMgrText already exists when the permission result
        // comes back.
        superAdminController = new SuperAdminPresenter();
        superAdminController.setView(this);
        superAdminController.checkPermission();
    }

    @Override
    public void onSuperAdminResult(boolean is) {
        // Shown only when the permission check passed and the card's user is not the signed-in
        // user.
        superAdminMgrText.setVisibility(is && user.id != UserManager.getInstance().getUid() ? View.VISIBLE : View.GONE);
    }

    /**
     * Finds all views in the inflated content and routes every clickable one to onClick; apart
     * from inkeIdText, a missing id fails on the first call made on that view.
     */
    protected void initViews() {
        superAdminMgrText = (TextView) findViewById(R.id.super_admin_mgr_user);
        superAdminMgrText.setOnClickListener(RoomUserInfoBaseDialog.this);
        adminIcon = (ImageView) findViewById(R.id.img_admin);
        adminIcon.setOnClickListener(this);
        reportIcon = (ImageView) findViewById(R.id.img_report);
        reportIcon.setOnClickListener(this);
        portraitView = (UserHeadView) findViewById(R.id.user_portrait);
        usernameText = (TextView) findViewById(R.id.tv_username);
        genderIcon = (ImageView) findViewById(R.id.img_gender);
        genderText = (TextView) findViewById(R.id.txt_gender);
        ageText = (TextView) findViewById(R.id.txt_age);
        constellationText = (TextView) findViewById(R.id.txt_constellation);
        hometownText = (TextView) findViewById(R.id.txt_location);
        descText = (TextView) findViewById(R.id.txt_desc);
        followButton = (Button) findViewById(R.id.btn_follow);
        followButton.setOnClickListener(this);
        inkeIdText = (TextView) findViewById(R.id.tv_userinfo_inke_id);
        if (inkeIdText != null) {
            inkeIdText.setText("");
        }
        privateChatButton = (Button) findViewById(R.id.btn_private_chat);
        privateChatButton.setOnClickListener(this);
        replyButton = (Button) findViewById(R.id.btn_reply);
        replyButton.setOnClickListener(this);
        myHomeButton = (Button) findViewById(R.id.btn_myhome);
        myHomeButton.setOnClickListener(this);
        downMicButton = (Button) findViewById(R.id.btn_dwnMic);
        downMicButton.setOnClickListener(this);
        portraitView.setOnClickListener(this);

        buttonsContainer = findViewById(R.id.buttons_container);
        otherButtons = findViewById(R.id.buttons_other);
        myButtons = findViewById(R.id.buttons_my);
        fansText = (TextView) findViewById(R.id.txt_fans);
        // The fans text starts as the formatted count for zero and is replaced when
        // relationNumCallback delivers.
        setFansCount(0);

        flowLayout = (LinearLayout) findViewById(R.id.flowlayout);

        albumLayout = (RelativeLayout) findViewById(R.id.layout_album);
        albumLayout.setOnClickListener(this);
        album1View = (SimpleDraweeView) findViewById(R.id.iv_user_album_1);
        album2View = (SimpleDraweeView) findViewById(R.id.iv_user_album_2);
        album3View = (SimpleDraweeView) findViewById(R.id.iv_user_album_3);
    }

    /**
     * Called from onAttachedToWindow and undone in onDetachedFromWindow, so both listeners live
     * only while the card is attached.
     */
    protected void registerListeners() {
        MessageDispatcher.getInstance().addListener(2088, dismissOnEvent);
        MessageDispatcher.getInstance().addListener(3036, dismissOnMessage);
    }

    protected void unregisterListeners() {
        MessageDispatcher.getInstance().removeListener(2088, dismissOnEvent);
        MessageDispatcher.getInstance().removeListener(3036, dismissOnMessage);
    }

    public void setPrivateChatListener(PrivateChatListener privateChatListener) {
        this.privateChatListener = privateChatListener;
    }

    /**
     * The flag selects the report reason list for a host or an ordinary user; the result may be
     * null and is passed to the report dialog unchanged.
     */
    @Nullable
    protected List<String> getRoomUserTags(boolean isLiveHostFlag) {
        return ReportReasonManager.getInstance().getReasons(isLiveHostFlag);
    }

    /**
     * Whether the card was opened by the room's host. The buttons shown still follow what
     * RoomManager knows of the room.
     */
    protected boolean openedByHost = false;

    /**
     * Only stores the flag.
     */
    public void setHost(boolean isHost) {
        this.openedByHost = isHost;
    }

    /**
     * The card's user, under the names other screens call it by; bindUser does the work.
     */
    public void setData2(UserModel user, boolean isFromRoom, RelationChangeListener onRelationChangedListener, String from) {
        bindUser(user, isFromRoom, onRelationChangedListener, from);
    }

    /**
     * Same as setData2; both delegate to bindUser with the same arguments.
     */
    public void setUserData(UserModel user, boolean isFromRoom, RelationChangeListener onRelationChangedListener, String from) {
        bindUser(user, isFromRoom, onRelationChangedListener, from);
    }

    /**
     * The click body as the visitor aspect's closure replays it.
     */
    static final void handleClick(RoomUserInfoBaseDialog dialog, View view, JoinPoint joinPoint) {
        dialog.onClick(view);
    }

    /**
     * The order matters: the user and from are stored first, then isSelf, the button row and a
     * paint from the given model, and only then the three network requests whose callbacks repaint
     * on top.
     */
    public void bindUser(final UserModel user, boolean isFromRoom, RelationChangeListener onRelationChangedListener, String from) {
        this.user = user;
        // Example: "friendlive" becomes "mlive", "normal_live" becomes "live", and a value
        // matching no branch, such as "home", leaves this.from as it was before the call.
        if (StringUtils.isEmpty(from)) {
            this.from = "live";
        } else if (from.equals("friendlive") || from.equals("mlive")) {
            this.from = "mlive";
        } else if (from.equals("normal_live") || from.equals("live")) {
            this.from = "live";
        } else if (from.equals("game")) {
            this.from = "game";
        }
        // A null user is still stored, and from is still normalized, but nothing is painted or
        // requested.
        if (!(null != this.user && null != user)) {
            return;
        }
        // Ids are compared as ints against the signed-in uid.
        isSelf = this.user.id == UserManager.getInstance().getUid();

        //如果是自己，要特殊处理一些按钮
        if (isSelf) {
            // For the signed-in user the "my" row appears only while the club link status is two;
            // otherwise the whole button area is hidden.
            if (ClubLinkStatus.getInstance().isStatusTwo()) {
                showMyButtons();
            } else {
                hideButtonContainer();
            }
        } else {
            showOtherUserButtons();
        }

        followButton.setVisibility(isSelf ? View.GONE : View.VISIBLE);

        // Paints the given model right away, so the card is filled before any request returns.
        refreshUserInfo();
        if (isFromRoom) {
            // Room cards get relation style and the admin and report icons; other cards are
            // handled by the subclass, which receives the listener.
            applyRelationAndPermissions(this.user);
        } else {
            setNotFromRoom(onRelationChangedListener);
        }

        // Each request has its own callback and updates only its own part of the card.
        UserInfoCtrl.getUserInfo(userInfoCallback, user.id).subscribe();

        UserInfoCtrl.getRelationNum(relationNumCallback, user.id).subscribe();

        UserInfoCtrl.getImpl().getUserRelation(relationCallback, user.id);
    }

    /**
     * Requires user to be non-null; runs on bind and after every user-info reload, and each run
     * starts another album request.
     */
    private void refreshUserInfo() {
        bindPortrait(user, portraitView);
        setUsername(user.nick, user.id);
        setGenderIcon(genderIcon, user.gender);
        setHometown(user);
        setDescription(user.description);
        setInkeId(user);
        bindBirthInfo(user);
        updateFollowState(followButton, user.isFollowing);
        UserViewHelper.setVerifyTags(user.getSelectedVerifyList(), flowLayout, user.level, user.gender);
        loadAlbum(user.id);
    }

    /**
     * Builds a new presenter per call; onAlbumLoaded collects each item's pic in list order,
     * replaces albumUrls with it and redraws the thumbnails.
     */
    private void loadAlbum(int uid) {
        AlbumPresenter albumPresenter = new AlbumPresenter(new AlbumViewStub() {
            @Override
            public void onAlbumLoaded(ArrayList<AlbumItem> albumItems) {
                ArrayList<String> imgUrlList = new ArrayList<>();
                for (AlbumItem albumItem : albumItems) {
                    imgUrlList.add(albumItem.pic);
                }
                albumUrls = imgUrlList;
                showAlbumImages(imgUrlList);
            }
        });
        albumPresenter.loadAlbum(uid, false);
    }

    public void hideButtonContainer() {
        buttonsContainer.setVisibility(View.GONE);
    }

    public void showOtherUserButtons() {
        buttonsContainer.setVisibility(View.VISIBLE);
        otherButtons.setVisibility(View.VISIBLE);
        myButtons.setVisibility(View.GONE);
    }

    public void showMyButtons() {
        buttonsContainer.setVisibility(View.VISIBLE);
        otherButtons.setVisibility(View.GONE);
        myButtons.setVisibility(View.VISIBLE);
    }

    /**
     * Portrait and home dismiss before opening the home page, while the super-admin entry opens
     * its screen first and dismisses after.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_follow:
                toggleFollow();
                break;
            case R.id.user_portrait:
            case R.id.btn_myhome:
                dismiss();
                DMGT.showUserHomePage(activity, user.id, "room");
                break;
            case R.id.btn_private_chat:
                dismiss();
                // The listener is read when the delayed task runs, 500 ms after dismiss, and gets
                // the user field as it is at that moment.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != privateChatListener) {
                            privateChatListener.onPrivateChat(user);
                        }
                    }
                }, 500);
                break;
            case R.id.btn_reply:
                dismiss();
                handler.postDelayed(() -> {
                    if (null != privateChatListener) {
                        privateChatListener.onReply(user);
                    }
                }, 500);
                break;
            case R.id.btn_dwnMic:
                showDownMicConfirm();
                break;
            case R.id.img_admin:
                openSuperAdminMgr();
                break;
            case R.id.img_report:
                reportUser();
                break;
            case R.id.layout_album:
                // Opens the preview with the current albumUrls, which is an empty list if the
                // album has not loaded yet, then sends a photo-click track with the room card as
                // entry.
                DMGT.showAlbumPreview(activity, albumUrls, 0, "type_preview", user.id);
                TrackPhotoClick trackPhotoClick = new TrackPhotoClick();
                trackPhotoClick.enter = "room_uc_page";
                Trackers.sendTrackData(trackPhotoClick);
                break;
            case R.id.super_admin_mgr_user:
                DMGT.showSuperAdminUserManage(view.getContext(), user.id);
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * The alert is shown and the card dismisses itself right away, so the alert outlives the card.
     * Confirm posts ClubQuitMicEvent on the default EventBus and cancel only closes the alert.
     */
    private void showDownMicConfirm() {
        DialogUtils.showAlertDialogCancelable(getContext(), "提示", "确定要下麦吗？", "取消", "确定下麦", new InkeAlertDialog.OnAlertButtonClickListener() {
            @Override
            public void onCancelClick(InkeAlertDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirmClick(InkeAlertDialog dialog) {
                dialog.dismiss();
                EventBus.getDefault().post(new ClubQuitMicEvent());
            }
        });
        dismiss();
    }

    private void openSuperAdminMgr() {
        DMGT.showAdminOperationDialog(activity, user);
    }


    /**
     * Needs a user and a current live with a creator. Example: if the user's id equals the
     * creator's id, the report is filed as against the host, with the host reason list.
     */
    private void reportUser() {
        if (user == null || currentLive == null || currentLive.creator == null) return;
        boolean isLiveHost = user.id == currentLive.creator.id;
        openUserDialog(activity, isLiveHost, user.id, currentLive.id);
    }

    /**
     * A birth that does not parse hides both age and constellation. An empty constellation hides
     * only that view, and the age is shown as its number followed by "岁", e.g. 25 gives "25岁".
     */
    private void bindBirthInfo(UserModel user) {
        Calendar cal = BirthdayUtils.parseBirthday(user.birth);
        if (cal == null) {
            constellationText.setVisibility(View.GONE);
            ageText.setVisibility(View.GONE);
        } else {
            String constellationInfo = BirthdayUtils.getConstellation(cal);
            if (StringUtils.isEmpty(constellationInfo)) {
                constellationText.setVisibility(View.GONE);
            } else {
                constellationText.setVisibility(View.VISIBLE);
                constellationText.setText(constellationInfo);
            }
            int age = BirthdayUtils.getAge(cal);
            ageText.setVisibility(View.VISIBLE);
            ageText.setText(String.valueOf(age) + "岁");
        }
    }

    /**
     * Only gender 1 is shown as male; every other value, 0 included, gets the female icon and "女".
     */
    public void setGenderIcon(ImageView img_gender, int gender) {
        switch (gender) {
            case 1:
                img_gender.setImageResource(R.drawable.dialog_gender_male);
                genderText.setText("男");
                break;
            default:
                img_gender.setImageResource(R.drawable.dialog_gender_female);
                genderText.setText("女");
                break;
        }
    }

    /**
     * The count is formatted by UserViewHelper.formatOnlineCount with 1 as its second argument
     * before it is put into the fans string resource.
     */
    private void setFansCount(int num) {
        String fansStr = AppContexts.getString(R.string.userinfo_fans, UserViewHelper.formatOnlineCount(num, 1));
        setFormattedCount(fansStr, fansText);
    }

    /**
     * Shrinks the first "万" character to 80% size. Because the check is indexOf > 0, a "万" at
     * position 0 is left at full size, and a string without one is set as it is.
     */
    private void setFormattedCount(String countStr, TextView countTextView) {
        if (countStr.indexOf("万") > 0) {
            SpannableString spannableString = new SpannableString(countStr);
            spannableString.setSpan(new RelativeSizeSpan(0.8f), countStr.indexOf("万"), countStr.indexOf("万") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            countTextView.setText(spannableString);
        } else {
            countTextView.setText(countStr);
        }
    }

    /**
     * Also sets currentLive from RoomManager, so later reports and follow tracking use the live at
     * this moment.
     */
    protected void applyRelationAndPermissions(final UserModel user) {
        UserViewHelper.setFollowStyle(followButton, user.relation);
        final UserModel creator = (currentLive = RoomManager.ins().currentLive) != null ? currentLive.creator : null;

        // The report icon is hidden only on the signed-in user's own card.
        reportIcon.setVisibility(user.id == UserManager.getInstance().getUid() ? View.GONE : View.VISIBLE);
        // The first matching branch wins. Example: an admin opening the host's card reaches the
        // "target is creator" branch and gets no admin icon before the admin check is made; the
        // creator opening anyone else's card gets the icon.
        if (user.id == UserManager.getInstance().getUid()) {
            adminIcon.setVisibility(View.GONE);
        } else if (null != creator && creator.id == UserManager.getInstance().getUid() && creator.id != user.id) {
            adminIcon.setVisibility(View.VISIBLE);
        } else if (null != creator && creator.id == user.id) {
            adminIcon.setVisibility(View.GONE);
        } else if (AdminManagerHolder.getAdminManager().isAdmin()) {
            adminIcon.setVisibility(View.VISIBLE);
        } else {
            adminIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the relation listener given to bindUser; the base class does not keep it.
     */
    protected abstract void setNotFromRoom(RelationChangeListener onRelationChangedListener);

    /**
     * Does nothing when either the user or the view is null.
     */
    protected void bindPortrait(UserModel user, UserHeadView imgUser) {
        if (null != user && null != imgUser) {
            imgUser.setPortrait(user.getPortrait(), user.head_frame_url);
        }
    }

    /**
     * All three views are always filled. One image fills all three; two images give views 1, 2 and
     * 1 the images at indexes 0, 1 and 0; three or more use the first three in order.
     */
    protected void showAlbumImages(ArrayList<String> albumImages) {
        if (albumImages.size() == 0) {
            albumLayout.setVisibility(View.GONE);
        } else {
            albumLayout.setVisibility(View.VISIBLE);
            switch (albumImages.size()) {
                case 1:
                    PortraitLoader.loadPicWithDpSize(albumImages.get(0), album1View, 0, 53, 53);
                    PortraitLoader.loadPicWithDpSize(albumImages.get(0), album2View, 0, 43, 43);
                    PortraitLoader.loadPicWithDpSize(albumImages.get(0), album3View, 0, 33, 33);
                    break;
                case 2:
                    PortraitLoader.loadPicWithDpSize(albumImages.get(0), album1View, 0, 53, 53);
                    PortraitLoader.loadPicWithDpSize(albumImages.get(1), album2View, 0, 43, 43);
                    PortraitLoader.loadPicWithDpSize(albumImages.get(0), album3View, 0, 33, 33);
                    break;
                default:
                    PortraitLoader.loadPicWithDpSize(albumImages.get(0), album1View, 0, 53, 53);
                    PortraitLoader.loadPicWithDpSize(albumImages.get(1), album2View, 0, 43, 43);
                    PortraitLoader.loadPicWithDpSize(albumImages.get(2), album3View, 0, 33, 33);
                    break;
            }
        }
    }

    private void setUsername(String nick, int user_id) {
        usernameText.setText(UserViewHelper.getDisplayNickName(nick, user_id));
    }

    /**
     * Prefers good_id when it is non-empty, otherwise the numeric id as text; e.g. id 1234 with no
     * good_id shows "音泡号:1234". Any exception is printed and the previous text stays.
     */
    private void setInkeId(UserModel user) {
        try {
            if (inkeIdText != null) {
                String id = "";
                id = TextUtils.isEmpty(user.good_id) ? id + user.id : user.good_id;
                inkeIdText.setText("音泡号:" + id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null user leaves the view unchanged; an empty city hides it.
     */
    private void setHometown(UserModel user) {
        if (null != user) {
            String homeTownCity = user.getHomeTownCity(user.hometown);
            if (TextUtils.isEmpty(homeTownCity)) {
                hometownText.setVisibility(View.GONE);
            } else {
                hometownText.setVisibility(View.VISIBLE);
                hometownText.setText(homeTownCity);
            }
        }
    }

    /**
     * An empty description or exactly one space shows the default text; two spaces are shown as
     * they are.
     */
    private void setDescription(String description) {
        if (TextUtils.isEmpty(description)) {
            descText.setText(AppContexts.getString(R.string.userhome_description_default));
        } else if (description.length() == 1 && description.equals(" ")) {
            descText.setText(AppContexts.getString(R.string.userhome_description_default));
        } else {
            descText.setText(description);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerListeners();
    }

    @Override
    public void onDetachedFromWindow() {
        unregisterListeners();
        // Detaches this dialog from the presenter before the window goes.
        if (superAdminController != null) {
            superAdminController.setView(null);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Closing the report dialog also dismisses this card, and the report is tagged with "room" as
     * its source.
     */
    protected void openUserDialog(Activity activity, boolean isLiveHost, int userId, String liveId) {
        DMGT.showReportDialog(activity, isLiveHost, userId, liveId, getRoomUserTags(isLiveHost),
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        RoomUserInfoBaseDialog.this.dismiss();
                    }
                }, "room");
    }

    /**
     * Does nothing unless requireLogin passes and a user is bound. The branch follows
     * user.isFollowing: an unfollow sends its request before tracking, a follow tracks before its
     * request, and in both the tracking is sent before the result is known.
     */
    protected void toggleFollow() {
        if (!UserManager.getInstance().requireLogin(getContext())) {
            return;
        }

        if (null == user) return;
        if (user.isFollowing) {
            UserInfoCtrl.getImpl().unfollowUser(user, new UserService.FollowStatusCallback() {
                @Override
                public void onStart() {
                    // The button stays disabled until the callback reports a status or a failure.
                    followButton.setEnabled(false);
                }

                @Override
                public void onFollowStatus(boolean isFollowing) {
                    // Only a false status changes the card; any other status just re-enables the
                    // button.
                    if (!isFollowing) {
                        user.isFollowing = false;
                        followingOverride = Boolean.FALSE;
                        updateFollowState(followButton, user.isFollowing);
                    }
                    followButton.setEnabled(true);
                }

                @Override
                public void onFail() {
                    ToastUtil.show(AppContexts.getString(R.string.unfollow_fail));
                    followButton.setEnabled(true);
                }
            });

            // 发送取消关注数据统计
            final UserModel newCreator = (currentLive = RoomManager.ins().currentLive) != null ? currentLive.creator : null;
            // Unfollow tracking is sent only when the room has a creator. When the target is the
            // host, hasFollowedHost is cleared at once, before the request finishes.
            if (null != newCreator && null != user) {
                String liveId = currentLive == null ? " " : currentLive.id;
                // liveOrient is "2" when UserViewHelper.isAllowedToShow returns true, otherwise
                // "1".
                String liveOrient = UserViewHelper.isAllowedToShow(activity) ? "2" : "1";
                if (newCreator.id == user.id) {
                    RoomManager.ins().hasFollowedHost = false;
                    LegacyTrackers.sendFollowAction(newCreator.id, RoomManager.ins().from.getName(),
                            "2", liveId, liveOrient, "liver", "2", from);
                } else {
                    LegacyTrackers.sendFollowAction(user.id, RoomManager.ins().from.getName(),
                            "2", liveId, liveOrient, "user", "2", from);
                }
            }
        } else {
            UserModel owner = UserManager.getInstance().getCurrentUser();
            // Follow tracking is sent only when a current user exists; the host is tracked as
            // "liver" and anyone else as "user".
            if (owner != null) {
                final UserModel newCreator = (currentLive = RoomManager.ins().currentLive) != null ? currentLive.creator : null;
                String liveOrient = UserViewHelper.isAllowedToShow(activity) ? "2" : "1";
                if (null != newCreator && newCreator.id == user.id) {
                    String liveId = currentLive == null ? " " : currentLive.id;
                    LegacyTrackers.sendFollowAction(newCreator.id, RoomManager.ins().from.getName(),
                            "1", liveId, liveOrient, "liver", "2", from);
                } else {
                    String liveId = currentLive == null ? " " : currentLive.id;
                    LegacyTrackers.sendFollowAction(user != null ? user.id : 0, RoomManager.ins().from.getName(),
                            "1", liveId, liveOrient, "user", "2", from);
                }
            }
            UserInfoCtrl.followUser(user, new UserService.FollowStatusCallback() {

                @Override
                public void onStart() {
                    followButton.setEnabled(false);
                }

                @Override
                public void onFollowStatus(boolean isFollowing) {
                    // Only a true status marks the user as followed; the two events below are
                    // posted whatever the status.
                    if (isFollowing) {
                        user.isFollowing = true;
                        followingOverride = Boolean.TRUE;
                        updateFollowState(followButton, user.isFollowing);
                    }
                    followButton.setEnabled(true);
                    EventBus.getDefault().post(new EmptyRoomInfo());
                    EventBus.getDefault().post(new FollowHintEvent(false));
                }

                @Override
                public void onFail() {
                    ToastUtil.show(AppContexts.getString(R.string.follow_fail));
                    followButton.setEnabled(true);
                }
            });
        }
    }

    /**
     * Works out the new relation from the old one and the flag, restyles the button and tells the
     * relation listener. Because refreshUserInfo also calls this, every repaint of a followed user
     * posts both events again.
     */
    private void updateFollowState(TextView txtFollow, boolean isFollowing) {
        if (null != user) {
            user.relation = UserViewHelper.updateFollowState(txtFollow, user.relation, isFollowing);
            UserViewHelper.setFollowStyle(txtFollow, user.relation);

            if (null != relationChangedListener) {
                relationChangedListener.onRelationChanged(isFollowing);
            }

            if (isFollowing) {
                EventBus.getDefault().post(new EmptyRoomInfo());
                EventBus.getDefault().post(new FollowHintEvent(false));
            }
        }
    }

    @Override
    public void show() {
        // Any exception from showing the window is logged and swallowed. The showing flag is then
        // left unset.
        try {
            super.show();
        } catch (Exception e) {
            IKLog.debug(e.getMessage());
            return;
        }
        // The showing flag is set only while RoomManager reports being in a room.
        if (!RoomManager.ins().isInRoom) {
            return;
        }
        UserInfoDialogState.getInstance().setDialogShowing(true);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The flag is cleared only while in a room; after leaving the room, a dismiss leaves it as
        // it was.
        if (!RoomManager.ins().isInRoom) {
            return;
        }
        UserInfoDialogState.getInstance().setDialogShowing(false);
    }
}
