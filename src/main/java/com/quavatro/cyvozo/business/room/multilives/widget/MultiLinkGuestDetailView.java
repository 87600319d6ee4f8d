/*
 * Displays one linked guest's tile in a multi-guest live room: the guest's name, seat number, love
 * score, honor badge, mute state, location label and the avatars of the top three contributors.
 * The view reads the guest for its slot from the presenter's room state, so setPresenter and
 * setSlot must be called before showDetail or any click. After that, the presenter pushes updates
 * through the LinkMicListener callbacks (rank list, love value, mute, link user). Taps go through
 * RoomVisitorAspect first, and the click logic in handleClick opens the end-link, operation or
 * rank dialogs, sends a link request, or follows the guest.
 */
package com.quavatro.cyvozo.business.room.multilives.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqExtraParam;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.ui.display.DensityUtils;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosLoveValue;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendRankModel;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkConfig;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkContract;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkMessageSender;
import com.quavatro.cyvozo.business.room.multilives.dialog.MultiLinkLoveRankListDialog;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserService;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFollowUserAction;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MultiLinkGuestDetailView extends FrameLayout implements View.OnClickListener, MultiLinkContract.LinkMicListener {

    /**
     * Static join point for onClick, built once in the static initializer and passed with every
     * click to RoomVisitorAspect.
     */
    private static JoinPoint.StaticPart clickJoinPoint;

    /**
     * Read on almost every path (showDetail, handleClick, endSend, dialogs) without a null check,
     * so it must be set before the view is used.
     */
    private MultiLinkContract.LinkPresenter presenter;
    /**
     * Created on first use in showOperateDialog and reused afterwards, so it is bound again with
     * fresh data before each show.
     */
    private MultiLinkHostOperateDialog hostOperateDialog;
    //开启观众端布局扩大点击事件
    private View linkFuncArea;
    private TextView slotText;
    private TextView nameText;
    private TextView scoreText;
    private SimpleDraweeView firstContribution;
    private SimpleDraweeView secondContribution;
    private SimpleDraweeView thirdContribution;
    private View contributeContainer;
    private ImageView scoreImage;
    private ImageView muteImage;
    private ImageView honorImage;
    private TextView locationText;
    private FrameLayout giftAnimContainer;
    /**
     * Only the (Context, int) constructor sets this field; the XML constructors leave it at 0 when
     * initViews computes the tile size.
     */
    private int videoWidth;
    /**
     * 插槽位置
     */
    private int slot;
    private View followView;
    private View operationView;
    private View closeView;
    /**
     * 主播点击挂断时使用
     */
    private Dialog dialog;
    /**
     * Set by showDetail; decides the rank dialog mode and the tracked follow role.
     */
    private boolean isHost;
    /**
     * Stays -1 until the first onSlotChanged, so getMute reports -1 for a tile that has not shown
     * a guest yet.
     */
    private int muteState = -1;
    //排行榜列表
    private List<MakeFriendRankModel> rankList = new ArrayList<MakeFriendRankModel>();

    static {
        initJoinPoints();
    }

    /**
     * Describes onClick (one View argument, void return) as a method-execution join point so the
     * aspect can receive it with each click.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("MultiLinkGuestDetailView.java", MultiLinkGuestDetailView.class);
        clickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                "com.quavatro.cyvozo.business.room.multilives.widget.MultiLinkGuestDetailView", "android.view.View", "",
                "", "void"), 399);
    }

    /**
     * @param context   上下文
     * @param videoWith 视频窗口的宽度
     */
    public MultiLinkGuestDetailView(@NonNull Context context, int videoWith) {
        super(context);
        // Must be assigned before initViews, because the tile size is computed from it.
        this.videoWidth = videoWith;
        initViews();
    }

    public MultiLinkGuestDetailView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MultiLinkGuestDetailView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews() {

        // The tile width is the video width minus a dp decoration, divided among the grid columns,
        // and the height follows the aspect ratio. For example, with a width of 1080px, a 30px
        // decoration and 3 columns, each tile is 350px wide, and a ratio of 1.5 makes it 525px
        // tall.
        int scaledDecorationWidth = DensityUtils.dp2px(getContext(), MultiLinkConfig.scaleFactor);
        int width = (videoWidth - scaledDecorationWidth) / MultiLinkConfig.columnCount;
        int height = (int) (width * MultiLinkConfig.aspectRatio);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with attachToRoot true returns this view itself, so the size below is applied
        // to the whole tile.
        View parent = inflater.inflate(R.layout.multi_link_guest_detail_layout, this, true);
        ViewGroup.LayoutParams lp = parent.getLayoutParams();
        // A view that is not yet attached has no layout params, so new ones are created with the
        // computed size.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        }
        lp.width = width;
        lp.height = height;

        parent.setLayoutParams(lp);

        giftAnimContainer = (FrameLayout) parent.findViewById(R.id.multi_gift_anim_container);
        contributeContainer = parent.findViewById(R.id.contribute_container);
        // The contributor strip opens the rank dialog, and the large function area either requests
        // a link or opens the operation dialog; both go through onClick.
        contributeContainer.setOnClickListener(this);
        linkFuncArea = parent.findViewById(R.id.link_func_area);
        linkFuncArea.setOnClickListener(this);

        slotText = (TextView) findViewById(R.id.txt_slot);
        nameText = (TextView) findViewById(R.id.name);
        scoreText = (TextView) findViewById(R.id.score);
        firstContribution = (SimpleDraweeView) findViewById(R.id.contribution_first);
        secondContribution = (SimpleDraweeView) findViewById(R.id.contribution_second);
        thirdContribution = (SimpleDraweeView) findViewById(R.id.contribution_three);
        muteImage = (ImageView) findViewById(R.id.mute);

        operationView = findViewById(R.id.operation);
        operationView.setOnClickListener(this);
        closeView = findViewById(R.id.close);
        // Stays hidden until showDetail finds the slot in send mode.
        closeView.setVisibility(GONE);
        closeView.setOnClickListener(this);
        scoreImage = (ImageView) findViewById(R.id.score_img);
        honorImage = (ImageView) findViewById(R.id.honor_img);
        locationText = (TextView) findViewById(R.id.location);

        followView = findViewById(R.id.follow);
        // Stays hidden until onLinkUser sees a guest who is neither the current user nor already
        // followed.
        followView.setVisibility(GONE);
        followView.setOnClickListener(this);
    }

    /**
     * 主播点击挂断时的弹框
     */
    public void showEndDialog() {

        // Only the confirm button sends the end-link message. Cancel just dismisses the dialog.
        dialog = TipDialogs.createTwoButtonDialogNoTitle(getContext(), "",
                ResourceUtils.getString(R.string.inke_cancle),
                ResourceUtils.getString(R.string.confirm),
                new InkeDialogTwoButton.ButtonListener() {
                    @Override
                    public void onLeftBtnClicked(InkeDialogTwoButton dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightBtnClicked(InkeDialogTwoButton dialog) {
                        // The dialog is dismissed before endSend, which then finds it not showing,
                        // skips its own dismiss, and leaves the field set.
                        dialog.dismiss();
                        endSend();
                    }
                });
    }

    /**
     * 发送挂断的消息
     */
    private void endSend() {
        // If the room has no live model, the call only logs and no end message goes out.
        LiveModel liveModel = presenter.getRoomState().getLiveModel();
        if (liveModel == null) {
            Logger.infoRecord(true, "MultiLinkMessageObserver", "MultiLinkGuestDetailView-endSend liveModel NullException");

        } else {
            // The message carries the live id, this tile's slot and the presenter's version.
            MultiLinkMessageSender.endLinkByGuest(liveModel.id, slot, presenter.getVersion());
            // Clears the stored dialog only when it is still on screen at this point.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }


    @Override
    public void setSlotSize(@Px int width, @Px int height) {
        if (linkFuncArea != null) {
            // This does not resize anything. It moves the function area's content to a scroll
            // offset of (width, height).
            linkFuncArea.scrollTo(width, height);
        }
    }

    public FrameLayout getMultiGiftAnimContainer() {
        return giftAnimContainer;
    }

    public void setPresenter(MultiLinkContract.LinkPresenter presenter) {
        this.presenter = presenter;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    /**
     * @param isHost 是否是主播进行显示
     */
    public void showDetail(boolean isHost) {

        // The operation button is shown only in host mode. handleClick later uses its visibility
        // to decide whether a tap on the function area opens the operation dialog.
        this.isHost = isHost;
        if (isHost) {
            operationView.setVisibility(VISIBLE);
        } else {
            operationView.setVisibility(GONE);
        }

        // If no guest occupies this slot, none of the labels are touched and no mic command is
        // sent.
        LiveLinkModel placeHolder = presenter.getRoomState().getLinkBySlot(slot);

        if (placeHolder != null) {
            // The close button appears only for a guest in send mode.
            if (placeHolder.isSendMode) {
                closeView.setVisibility(VISIBLE);
            } else {
                closeView.setVisibility(GONE);
            }

            LiveModel liveModel = presenter.getRoomState().getLiveModel();

            if (liveModel != null) {
                // Sends a mic command with value 1 for this guest's user id and slot. It is sent
                // before any label is filled in, and is skipped, with a log line, when the live
                // model is missing.
                presenter.sendMicCommand(liveModel.id, placeHolder.getLinkUserId(), placeHolder.slot, 1);
            } else {
                Logger.infoRecord(true, "MultiLinkMessageObserver", "MultiLinkGuestDetailView-showDetail liveModel NullException");
            }

            UserModel userModel = placeHolder.user;

            if (userModel == null) {
                Logger.infoRecord(true, "MultiLinkMessageObserver", "MultiLinkGuestDetailView-showDetail userModel NullException");
            } else {
                // Gender 0 gets the red heart; every other value, including unknown ones, gets the
                // blue heart.
                if (userModel.gender == 0) {
                    scoreImage.setImageResource(R.drawable.make_friend_link_heart_red);
                } else {
                    scoreImage.setImageResource(R.drawable.make_friend_link_heart_blue);
                }

                nameText.setText(userModel.nick);

                // Slots are zero-based, so slot 0 is shown as seat "1".
                slotText.setText(String.valueOf(slot + 1));

                // The score starts at "0" and is replaced when onLoveValue arrives.
                scoreText.setText("0");

                //显示插槽是否是静音状态
                onSlotChanged(placeHolder.mute);

                // Compares the guest's location with the device's country from GeoLocation.
                GeoLocation geoLocation = GeoLocation.getInstance();
                String myLocation = geoLocation.country;
                showLocation(placeHolder.location, myLocation);
            }
        }
    }

    /**
     * @param liveLocation 直播地址
     * @param myLocation   国家地址
     */
    public void showLocation(String liveLocation, String myLocation) {
        // Hides the label when either value is empty. It shows a label only when both locations
        // are equal and parseLocation returns something non-empty.
        if (StringUtils.isEmpty(liveLocation) || StringUtils.isEmpty(myLocation)) {
            locationText.setVisibility(GONE);
        } else if (liveLocation.equals(myLocation)) {

            // Only the viewer's own location string is parsed, which is equal to the guest's in
            // this branch.
            String location = parseLocation(myLocation);
            if (!StringUtils.isEmpty(location)) {
                locationText.setText(location);
                locationText.setVisibility(VISIBLE);
            } else {
                locationText.setVisibility(GONE);
            }
        }
    }

    /**
     * @param myLocation 国家地址
     */
    public String parseLocation(String myLocation) {

        String pattern = "";
        String pp = "";
        // The pattern is compiled again on each call, and group 1 of the first match becomes the
        // candidate label.
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(myLocation);
        if (m.find()) {
            pp = m.group(1);
        }

        // A match longer than two characters is dropped, so showLocation hides the label for it.
        if (pp.length() > 2) {
            pp = "";
        }

        return pp;
    }


    @Override
    public List<MakeFriendRankModel> getRankList() {
        // Returns the live backing list, not a copy, so callers see later onRankList replacements.
        return rankList;
    }

    @Override
    public void onRankList(List<MakeFriendRankModel> multiRankDetails) {

        // An empty or null list returns early, so the previous ranking and avatars stay as they
        // were.
        if (CollectionUtils.isEmpty(multiRankDetails)) {
            return;
        }

        // Copies the entries into the view's own list rather than keeping the caller's list.
        rankList.clear();
        rankList.addAll(multiRankDetails);

        if (multiRankDetails.size() <= 0) {
            firstContribution.setVisibility(GONE);
            secondContribution.setVisibility(GONE);
            thirdContribution.setVisibility(GONE);
        }

        if (multiRankDetails.size() == 1) {
            secondContribution.setVisibility(GONE);
            thirdContribution.setVisibility(GONE);
        }

        if (multiRankDetails.size() == 2) {
            thirdContribution.setVisibility(GONE);
        }

        // Only the first three entries are drawn. With two entries, the third avatar is hidden
        // above and avatars 1 and 2 are shown here. With five entries, the loop stops at index 3.
        for (int i = 0; i < multiRankDetails.size(); i++) {
            if (i >= 3) {
                break;
            }

            if (multiRankDetails.get(i) != null) {
                // Requests a 50x50 portrait for each avatar.
                String url = ImageUrlBuilder.buildSizedUrl(multiRankDetails.get(i).getPortrait(), 50, 50);
                switch (i) {
                    case 0:
                        firstContribution.setVisibility(VISIBLE);
                        ImageLoader.load(firstContribution, url, ImageRequest.CacheChoice.DEFAULT);
                        break;
                    case 1:
                        secondContribution.setVisibility(VISIBLE);
                        ImageLoader.load(secondContribution, url, ImageRequest.CacheChoice.DEFAULT);

                        break;

                    case 2:
                        thirdContribution.setVisibility(VISIBLE);
                        ImageLoader.load(thirdContribution, url, ImageRequest.CacheChoice.DEFAULT);

                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 更新主播爱心值和荣誉值
     */
    @Override
    public void onLoveValue(MakeFriendAudiosLoveValue value) {
        // A null value is ignored, so the score and badge keep their previous state.
        if (value != null) {
            scoreText.setText(formatLoveValue(value.getScore()));
            // "head" shows the first-place badge and "last" shows the last-place badge. Any other
            // honor, including null, hides the badge.
            if ("head".equals(value.getHonor())) {
                honorImage.setImageResource(R.drawable.make_friend_link_one);
                honorImage.setVisibility(VISIBLE);
            } else if ("last".equals(value.getHonor())) {
                honorImage.setImageResource(R.drawable.make_friend_link_last_one);
                honorImage.setVisibility(VISIBLE);
            } else {
                honorImage.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onMessageText(String messageText) {

    }

    private String formatLoveValue(int score) {

        // Scores up to 10000 are shown as plain integers, for example 9999 as "9999". Larger
        // scores are first divided by 10000 as a double, for example 25000 becomes 2.5, and that
        // value is then formatted.
        if (score > 10000) {
            String formatS = String.format("", (double) score / 10000);
            return formatS + "";
        }

        return String.valueOf(score);
    }

    @Override
    public void onSlotChanged(int mute) {
        // Only the value 1 shows the mute icon; 0, -1 or any other value hides it.
        muteState = mute;
        if (mute == 1) {
            muteImage.setVisibility(View.VISIBLE);
        } else {
            muteImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLinkUser(LiveLinkModel liveLinkModel) {
        // A null link or a link without a user leaves the follow button unchanged.
        if (liveLinkModel == null) {
            return;
        }
        if (liveLinkModel.user == null) {
            return;
        }

        // The user's own tile never offers follow. For other guests, the button is shown only
        // while they are not already followed.
        if (liveLinkModel.user.id == UserManager.getInstance().getUid()) {
            followView.setVisibility(View.GONE);
        } else {
            if (!liveLinkModel.isFollow) {
                followView.setVisibility(View.VISIBLE);
            } else {
                followView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getMute() {
        // Returns the last value passed to onSlotChanged, or -1 before the first call.
        return muteState;
    }


    @Override
    public void onClick(View v) {
        // Wraps this view, the clicked view and a join point for the click, and hands them to
        // RoomVisitorAspect.aroundOnClick. The click handling itself is in handleClick.
        RoomVisitorAspect.getInstance().aroundOnClick(new MultiLinkGuestDetailViewClosure(new Object[]{this, v, Factory.makeJP(clickJoinPoint, this, this, v)}).linkClosureAndJoinPoint(69648));
    }

    static final void handleClick(MultiLinkGuestDetailView multiLinkGuestDetailView, View v, JoinPoint joinPoint) {
        // The slot's link is looked up before dispatch and may be null. Only the function area and
        // operation branches use it.
        LiveLinkModel linkModel = multiLinkGuestDetailView.presenter.getRoomState().getLinkBySlot(multiLinkGuestDetailView.slot);
        switch (v.getId()) {
            case R.id.close:
                multiLinkGuestDetailView.showEndDialog();
                break;
            case R.id.link_func_area:
                // The function area reacts only to a seated guest other than the current user.
                if (linkModel != null && linkModel.user != null && linkModel.user.id != UserManager.getInstance().getUid()) {
                    // In host mode, where the operation button is visible, the tap opens the
                    // operation dialog and no link request is sent.
                    if (multiLinkGuestDetailView.operationView.getVisibility() == View.VISIBLE) {
                        multiLinkGuestDetailView.showOperateDialog(linkModel);
                        return;
                    }

                    // The request targets this guest: the seat number, the link id, and the
                    // guest's user id as receiver, with isHost false.
                    ReqExtraParam param = new ReqExtraParam(0);
                    param.link_num = linkModel.slot;
                    param.link_id = linkModel.link_id;
                    param.rcv = linkModel.user.id;
                    param.isHost = false;

                    // The presenter receives the request with false as its second argument.
                    multiLinkGuestDetailView.presenter.applyLinkRequest(param, false);
                }
                break;
            case R.id.contribute_container:
                multiLinkGuestDetailView.showRankDialog();
                break;
            case R.id.operation:
                multiLinkGuestDetailView.showOperateDialog(linkModel);
                break;

            case R.id.follow:
                multiLinkGuestDetailView.followUser();
                break;
        }
    }

    private void followUser() {
        // Does nothing without a seated guest.
        LiveLinkModel linkModel = presenter.getRoomState().getLinkBySlot(slot);
        if (linkModel == null) {
            return;
        }
        if (linkModel.user == null) {
            return;
        }

        // The button is hidden as soon as the request starts and shown again only on failure.
        // Tracking happens only when the callback reports the user as followed.
        UserInfoCtrl.followUser(linkModel.user, new UserService.FollowCallback() {
            @Override
            public void onStart() {
                followView.setVisibility(View.GONE);
            }

            @Override
            public void onFollowStatus(boolean isFollow) {
                if (isFollow) {
                    trackFollow();
                }
            }

            @Override
            public void onFail() {
                ToastUtils.show(ResourceUtils.getString(R.string.follow_fail));
                // Restores the button so the user can retry after the failure toast.
                followView.setVisibility(View.VISIBLE);
            }
        });

    }

    private void trackFollow() {
        // Each lookup that returns null (presenter, link, user, live model) ends the method
        // silently, so no event is sent.
        if (presenter == null) {
            return;
        }

        LiveModel liveModel = presenter.getRoomState().getLiveModel();
        LiveLinkModel linkModel = presenter.getRoomState().getLinkBySlot(slot);

        if (linkModel == null) {
            return;
        }

        if (linkModel.user == null) {
            return;
        }

        if (liveModel == null) {
            return;
        }

        TrackFollowUserAction action = new TrackFollowUserAction();
        action.follow_uid = String.valueOf(linkModel.getLinkUserId());
        action.action = "1";
        action.obj_type = "mlive";
        action.obj_id = liveModel.id;
        // The follow is tracked as a "liver" when this tile is in host mode or the presenter
        // reports the viewer as a guest, and as a "user" otherwise.
        if (this.isHost || presenter.isGuest()) {
            action.role = "liver";
        } else {
            action.role = "user";
        }
        action.pos = "";
        Trackers.sendTrackData(action);
    }

    private void showRankDialog() {

        // Without a live model, the method only logs and opens nothing.
        LiveModel liveModel = presenter.getRoomState().getLiveModel();

        if (liveModel == null) {
            Logger.infoRecord(true, "MultiLinkMessageObserver", "MultiLinkGuestDetailView-onRankClick liveModel NullException");
        } else {
            LiveLinkModel liveLinkModel = presenter.getRoomState().getLinkBySlot(slot);
            int mode;

            // Mode 1 is host mode. Otherwise the mode comes from the slot's link: 2 for send mode
            // and 3 for anything else.
            if (isHost) {
                mode = 1;
            } else if (liveLinkModel.isSendMode) {
                mode = 2;
            } else {
                mode = 3;
            }

            // A new rank dialog is created for each tap.
            MultiLinkLoveRankListDialog rankListDialog = new MultiLinkLoveRankListDialog(getContext(), mode, liveModel, liveLinkModel);
            rankListDialog.show();
        }
    }

    private void showOperateDialog(LiveLinkModel liveLinkModel) {

        if (liveLinkModel != null) {
            LiveModel liveModel = presenter.getRoomState().getLiveModel();
            // The single operation dialog is created once with the presenter and then reused.
            if (hostOperateDialog == null) {
                hostOperateDialog = new MultiLinkHostOperateDialog(getContext(), presenter);
            }

            if (liveModel != null) {
                // The dialog is rebound with false, the tapped link and the live id before each
                // show. Without a live model, the method only logs.
                hostOperateDialog.bindData(false, liveLinkModel, liveModel.id);
                hostOperateDialog.show();
            } else {
                Logger.infoRecord(true, "MultiLinkMessageObserver", "MultiLinkGuestDetailView-onOptClick liveModel NullException");
            }
        }
    }
}
