/*
 * Bottom sheet of actions on one target user in the current live: forbid-chat, admin, blacklist,
 * kick and mic. The constructor reads the current live from RoomManager and picks the visible
 * actions by the viewer's role and kick permission. It also labels the mic actions from the
 * target's link slot and requests the forbid list to relabel the chat actions. onClick re-reads
 * the current live and sends each view id to a helper; most helpers send a request or open a
 * confirmation and then close the sheet. Blacklist results come back through two callbacks that
 * post StateEvent codes on EventBus.
 */
package com.quavatro.cyvozo.business.room.ui.dialog;

import org.aspectj.lang.JoinPoint;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance;
import com.quavatro.cyvozo.business.audio.club.ClubLinkSender;
import com.quavatro.cyvozo.business.room.connection.RoomMessageSender;
import com.quavatro.cyvozo.business.room.entity.ForbidListEntity;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.user.follow.model.manager.FollowRepository;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.dialog.DialogUtils;
import com.quavatro.cyvozo.common.widget.dialog.InkeAlertDialog;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.AdminManagerHolder;
import com.quavatro.cyvozo.mechanism.event.StateEvent;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.service.UserActionService;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseResponse;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import de.greenrobot.event.EventBus;

public class RoomUserSettingDialog extends InkeBaseBottomSheetDialog implements
        View.OnClickListener {
    private TextView forbidChatAction; // 禁言
    private TextView chatAction; // 举报/禁言
    private TextView cancelAction; //取消
    private TextView manageListAction; //管理员列表
    private TextView setManageAction; //设置/删除管理员
    private TextView blackListAction; //加入/移出黑名单
    private TextView kickPersonAction; // 踢人
    private TextView kickPersonRoomAction; // 踢人出房间
    private TextView holdMicAction; //上/下麦
    private TextView holdMicAdminAction; //管理员上/下麦
    private View creatorContainer;
    private View kickRoomContainer;
    /**
     * Set once by the constructor; every action reads its id.
     */
    private UserModel targetUser = null;
    /**
     * Given by the caller and never refreshed, so the blacklist action adds or removes according
     * to the state passed at construction.
     */
    private boolean inBlackList = false;
    private Context context;
    private UserModel creator = null;
    private LiveModel currentLive = null;
    /**
     * The target's link slot, read once in the constructor. 0 through 8 counts as on the mic;
     * anything else, including the default -1, counts as off.
     */
    private int micIndex = -1;

    /**
     * Set only when the fetched forbid list contains the target. It makes both chat actions call
     * cancelForbid instead of confirmForbid.
     */
    private boolean forbidden = false;

    /**
     * Treats the target as not blacklisted.
     */
    public RoomUserSettingDialog(Context context, UserModel userModel) {
        this(context, userModel, false);
    }

    public RoomUserSettingDialog(Context context, UserModel userModel,
                                 boolean inBlackList) {
        super(context);

        this.context = context;
        this.targetUser = userModel;
        this.inBlackList = inBlackList;
        // Captured here because its id is needed below for the forbid-list request.
        this.currentLive = RoomManager.ins().currentLive;

        if (currentLive != null) {
            creator = currentLive.creator;
        }

        // The view fields used from here on are assigned in initView, so they must already be set
        // at this point. The owner branch applies when the live's creator is the signed-in user.
        // Otherwise an admin viewer gets the manager-only forbid and mic actions, and the owner
        // container is hidden.
        if ((creator != null) && (creator.id == UserManager.getInstance().getUid())) { // 房主
            chatAction.setText(AppContexts.getString4(R.string.room_roomuser_forbidchat));
            // The set-admin action switches to its remove label when the target is already an
            // admin.
            if (AdminManagerHolder.getAdminManager().isAdmin(targetUser.id)) {
                setManageAction.setText(AppContexts.getString4(R.string.room_roomuser_delmanage));
            }
            forbidChatAction.setVisibility(View.GONE);
            holdMicAdminAction.setVisibility(View.GONE);
            creatorContainer.setVisibility(View.VISIBLE);

            // For a blacklisted target, the blacklist action shows its remove text and a different
            // colour.
            if (inBlackList) {
                blackListAction.setText(R.string.black_list_remove);
                blackListAction.setTextColor(getContext().getResources().getColor(R.color.inke_color_409));
            }
        } else if (AdminManagerHolder.getAdminManager().isCurrentUserAdmin()) { // 管理员
            forbidChatAction.setVisibility(View.VISIBLE);
            holdMicAdminAction.setVisibility(View.VISIBLE);
            creatorContainer.setVisibility(View.GONE);
        }

        // This must follow the role branch because it reads creatorContainer's visibility. When
        // the owner container shows, the kick action inside it is used; otherwise the separate
        // room-kick container shows.
        if (AdminManagerHolder.getAdminManager().canKickPerson()) { // 房管及以上才有踢人的权限
            if (creatorContainer.getVisibility() == View.VISIBLE) {
                kickPersonAction.setVisibility(View.VISIBLE);
            } else {
                kickPersonRoomAction.setVisibility(View.VISIBLE);
                kickRoomContainer.setVisibility(View.VISIBLE);
            }
        }

        micIndex = ClubManagerInstance.getInstance().getLinkSlot(targetUser.id);
        int res = R.string.room_roomuser_holdon_mic;
        // Example: slot 2 selects the hold-down label, while -1 or 9 keeps hold-on. Both mic
        // actions share the label.
        if (micIndex > -1 && micIndex <= 8) {
            res = R.string.room_roomuser_holddwon_mic;
        }

        holdMicAction.setText(AppContexts.getString4(res));
        holdMicAdminAction.setText(AppContexts.getString4(res));

        //禁言列表的获取成功, 要在构造方法中, 更改dialog上的文字.
        LiveNetManager.getForbidList(currentLive.id, new HttpCallback() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                handleBeanSuccess((BeanResponse<ForbidListEntity>) baseResponse);
            }

            public void handleBeanSuccess(BeanResponse<ForbidListEntity> rsp) {
                if (rsp != null) {
                    if (rsp.getData() != null) {
                        Integer[] list = rsp.getData().forbid_uids;
                        // A missing or empty list, or no target, leaves the flag and both labels
                        // unchanged.
                        if (list != null && list.length >= 1 && targetUser != null) {
                            int len = list.length;
                            // The loop does not stop at a match; a uid listed twice only sets the
                            // same state again.
                            for (int j = 0; j < len; j++) {
                                if (list[j] == targetUser.id) {
                                    forbidden = true;
                                    chatAction.setText(AppContexts.getString4(R.string.room_roomuser_delforbidchat));
                                    forbidChatAction.setText(AppContexts.getString4(R.string.room_roomuser_delforbidchat));
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // A failure is only logged: the labels keep their defaults and forbidden stays
                // false.
                IKLog.debug("forbidList fail code:" + code + " msg:" + msg);
            }

        }).subscribe(new DefaultSubscriber("forbidList"));

    }

    /**
     * 加入黑名单
     */
    private HttpCallback forbidCallback = new HttpCallback() {

        @Override
        public void onSuccess(BaseResponse baseResponse) {
            handleBeanSuccess((BeanResponse<BaseModel>) baseResponse);
        }

        public void handleBeanSuccess(BeanResponse<BaseModel> rsp) {
            if (rsp != null) {
                BaseModel bm = rsp.getData();
                if (bm != null) {
                    // Only dm_error 0 leads to follow-up work; any other code, or a missing body,
                    // posts nothing.
                    if (bm.dm_error == 0) {
                        // The event post and the removal from the following list run on the Io
                        // executor, not on the callback's thread.
                        RxExecutors.Io.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (targetUser != null) {
                                    EventBus.getDefault().post(new StateEvent(0,
                                            targetUser.id));
                                    FollowRepository.getInstance().deleteFollowing(targetUser.id);
                                }
                            }
                        });

                    }
                }
            }
        }

        @Override
        public void onFail(int code, String msg) {
            // A failed request posts code 1, where success posts code 0.
            EventBus.getDefault().post(
                    new StateEvent(1,
                            targetUser.id));
        }

    };

    /**
     * 移出黑名单
     */
    private HttpCallback blackListCallback = new HttpCallback() {

        @Override
        public void onSuccess(BaseResponse baseResponse) {
            handleBeanSuccess((BeanResponse<BaseModel>) baseResponse);
        }

        public void handleBeanSuccess(BeanResponse<BaseModel> rsp) {
            if (rsp != null) {
                BaseModel bm = rsp.getData();
                if (bm != null) {
                    // dm_error 0 posts code 3; another dm_error posts nothing, and a failed
                    // request posts code 4.
                    if (bm.dm_error == 0) {
                        EventBus.getDefault().post(
                                new StateEvent(3,
                                        targetUser.id));
                    }
                }
            }
        }

        @Override
        public void onFail(int code, String msg) {
            EventBus.getDefault().post(
                    new StateEvent(4,
                            targetUser.id));
        }
    };

    @Override
    protected void initView() {

        // Every action view uses this dialog as its listener, so onClick sorts clicks by view id.
        chatAction = (TextView) findViewById(R.id.txt_reportorfbchat);
        chatAction.setOnClickListener(this);

        manageListAction = (TextView) findViewById(R.id.txt_managelist);
        manageListAction.setOnClickListener(this);

        setManageAction = (TextView) findViewById(R.id.txt_setmanage);
        setManageAction.setOnClickListener(this);

        blackListAction = (TextView) findViewById(R.id.txt_black_list);
        blackListAction.setOnClickListener(this);

        cancelAction = (TextView) findViewById(R.id.btn_cancel);
        cancelAction.setOnClickListener(this);

        forbidChatAction = (TextView) findViewById(R.id.txt_fbchat_4_manager);
        forbidChatAction.setOnClickListener(this);

        // The two containers get no listener; only their child actions take clicks.
        creatorContainer = findViewById(R.id.creator_op_container);

        kickPersonAction = (TextView) findViewById(R.id.txt_black_kick_person);
        kickPersonAction.setOnClickListener(this);
        kickPersonRoomAction = (TextView) findViewById(R.id.txt_black_kick_person_room);
        kickPersonRoomAction.setOnClickListener(this);
        kickRoomContainer = findViewById(R.id.lay_black_kick_person_room);

        holdMicAction = (TextView) findViewById(R.id.txt_holdMic);
        holdMicAction.setOnClickListener(this);
        holdMicAdminAction = (TextView) findViewById(R.id.txt_holdMic_admin);
        holdMicAdminAction.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {

        return R.layout.dialog_roomuser_setting;
    }

    @Override
    public void onClick(View v) {
        // Re-read on every click, so actions use the room at click time. With no current live, the
        // values from the constructor stay.
        currentLive = RoomManager.ins().currentLive;
        if (currentLive != null) {
            creator = currentLive.creator;
        }

        // Any id without its own case, including the cancel button, only closes the sheet.
        switch (v.getId()) {
            case R.id.txt_holdMic:
            case R.id.txt_holdMic_admin:
                holdMic();
                break;

            case R.id.txt_reportorfbchat:
            case R.id.txt_fbchat_4_manager:
                // Both forbid views share this test, so they behave the same.
                if (forbidden) {
                    cancelForbid();
                } else {
                    confirmForbid();
                }
                break;

            case R.id.txt_managelist:
                openAdminList(creator);
                break;

            case R.id.txt_setmanage:
                toggleAdmin(currentLive);
                break;

            case R.id.txt_black_list:
                toggleBlackList(currentLive);
                break;
            case R.id.txt_black_kick_person:
            case R.id.txt_black_kick_person_room:
                kickPerson();
                break;

            case R.id.btn_cancel:
            default:
                dismiss();
                break;

        }
    }

    private void toggleAdmin(LiveModel currentLive) {
        // Chooses by the admin manager's state at click time, not by the label set in the
        // constructor. The sheet closes either way.
        if (AdminManagerHolder.getAdminManager().isAdmin(targetUser.id)) {
            AdminManagerHolder.getAdminManager().removeAdmin(targetUser.id,
                    currentLive.id);
        } else {
            AdminManagerHolder.getAdminManager().addAdmin(context, targetUser.id,
                    currentLive.id);
        }

        dismiss();
    }

    private void openAdminList(UserModel creator) {
        // Only the live's creator gets the admin list; anyone else just sees the sheet close.
        if ((creator != null)
                && (creator.id == UserManager.getInstance().getUid())) {
            AdminListDialog adminListDialog = new AdminListDialog(context);
            adminListDialog.show();
        }

        dismiss();
    }

    private void toggleBlackList(LiveModel currentLive) {
        if (inBlackList) {
            // The add call passes a null room id when no live is current.
            ServiceCenter.resolve(UserActionService.class).removeFromBlackList(getContext(), targetUser.id, blackListCallback);
        } else {
            ServiceCenter.resolve(UserActionService.class).addToBlackList(getContext(), targetUser.id, null == currentLive ? null : currentLive.id, forbidCallback, "1284");
        }
        dismiss();
    }

    private void confirmForbid() {
        // The sheet closes right after the alert opens, so the alert outlives it;
        // RoomMessageSender.sendFollow is called only on confirm.
        DialogUtils.showAlertDialogCancelable(context, context.getString(R.string.global_tip), context.getString(R.string.forbit_hint), context.getResources().getString(R.string.global_cancel), context.getResources().getString(R.string.confirm), new InkeAlertDialog.OnAlertButtonClickListener() {
            @Override
            public void onCancel(InkeAlertDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(InkeAlertDialog dialog) {
                //发送禁言
                RoomMessageSender.sendFollow(targetUser.id);
                dialog.dismiss();
            }
        });
        dismiss();
    }

    private void cancelForbid() {
        // No confirmation: the message goes out at once and the sheet closes.
        RoomMessageSender.sendUnfollow(targetUser.id);
        dismiss();
    }

    private void kickPerson() {
        InkeDialogTwoButton kickPersonDialog = InkeDialogTwoButton.newInstance(this.getContext());
        kickPersonDialog.setContent(AppContexts.getString4(R.string.kick_person_confirm_dialog));
        kickPersonDialog.setLeftBtnText(AppContexts.getString4(R.string.global_cancel));
        kickPersonDialog.setRightBtnText(AppContexts.getString4(R.string.confirm));
        kickPersonDialog.hideTitle();
        kickPersonDialog.setOnBtnClickListener(new InkeDialogTwoButton.OnButtonClickListener() {
            @Override
            public void onConfirm(InkeDialogTwoButton dialog) {
                // Live and target are checked again at confirm time, because they may have changed
                // while the confirmation was open. The sender's own uid goes with the kick.
                if (RoomManager.ins().currentLive != null && targetUser != null) {
                    RoomMessageSender.sendKick(targetUser.id, RoomManager.ins().currentLive.id, UserManager.getInstance().getUid());
                }

                dialog.dismiss();
            }

            @Override
            public void onCancel(InkeDialogTwoButton dialog) {
                dialog.dismiss();
            }
        });
        kickPersonDialog.show();
        // The sheet closes at once, while the confirmation stays open on its own.
        this.dismiss();
    }

    private void holdMic() {
        // A null target does nothing. A slot from 0 through 8 asks before ending the link; any
        // other value sends the status directly.
        if (targetUser != null) {
            if (micIndex > -1 && micIndex <= 8) {
                cutLinkConfirm();
            } else {
                cutLinkDirect();
            }
        }
    }

    private void cutLinkConfirm() {
        // The message names the target by nick, or uses the fixed host label when the target is
        // the signed-in user. The sheet stays open until the user confirms, and stays open after
        // cancel.
        DialogUtils.showTwoButtonWithText(getContext(), AppContexts.getString4(R.string.audio_cut_link_title), "您将挂断与".concat(targetUser.id == UserManager.getInstance().getUid() ? "主播" : targetUser.nick).concat("的连麦"), AppContexts.getString4(R.string.audio_cut_link_cancel), AppContexts.getString4(R.string.audio_cut_link_cut), new InkeDialogTwoButton.OnButtonClickListener() {
            @Override
            public void onConfirm(InkeDialogTwoButton dialog) {
                dialog.dismiss();
                ClubLinkSender clubLinkSender = new ClubLinkSender();
                // Sends the slot the target held, with the server time from ClubManagerInstance.
                clubLinkSender.sendUserStatus(targetUser.id, ClubManagerInstance.getInstance().getServerTime(), micIndex);
                dismiss();
            }

            @Override
            public void onCancel(InkeDialogTwoButton dialog) {
                dialog.dismiss();
            }
        });
    }

    private void cutLinkDirect() {
        ClubLinkSender clubLinkSender = new ClubLinkSender();
        // Sends -1 where the confirm path sends micIndex.
        clubLinkSender.sendUserStatus(targetUser.id, ClubManagerInstance.getInstance().getServerTime(), -1);
        dismiss();
    }

    /**
     * The click body as the visitor aspect's closure replays it.
     */
    static final void onClickBody(RoomUserSettingDialog target, View v, JoinPoint joinPoint) {
        target.onClick(v);
    }
}
