/*
 * Shows a one-to-one chat with a single user as a bottom-anchored dialog below the status bar,
 * hosting an IMChattingView built through ViewFactory. The constructor sizes a tappable strip
 * above the chat and stores followFrom. It then calls initChat, which packs the flags and
 * page-view extras into a ViewParam and adds the resumed view to the container. Back presses,
 * strip taps, the back button and CloseDialogEvent first offer the chat view handleBackPressed and
 * dismiss only when it declines. Every dismiss starts a contacts sync in IMChatDataManager and, in
 * a room, clears the UserInfoDialogState flag that show sets.
 */
package com.quavatro.cyvozo.business.imchat.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.imchat.manager.IMChatDataManager;
import com.quavatro.cyvozo.business.imchat.view.IMChattingView;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.UserInfoDialogState;
import com.quavatro.cyvozo.common.audio.ViewFactory;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.mechanism.event.CloseDialogEvent;

import de.greenrobot.event.EventBus;

public class IMChatRoomChatDialog extends CommonDialog implements View.OnClickListener {
    /**
     * Set only when initChat gets a non-null model; otherwise it stays null.
     */
    private IMChattingView chattingView;
    private UserModel userModel;
    /**
     * Passed to the chat view as follow_from; it must be assigned before initChat reads it.
     */
    private String followFrom = "";
    private View clickView;

    public IMChatRoomChatDialog(Activity context, UserModel model, int peerType, boolean noDisturb, String followFrom, String pvEnter, String pvManner) {
        super(context, R.style.RoomPrivateChatDialog);
        this.setOwnerActivity(context);

        this.setContentView(R.layout.dialog_room_privatechat);
        clickView = this.findViewById(R.id.click_view);
        // The strip gets the screen height minus the status bar minus 530dp, e.g. 2260 - 1590 =
        // 670 px at 3 px per dp, and taps on it go through onClick.
        int height = DensityUtils.getScreenHeight(AppContexts.getApplication()) - ScreenUtils.getStatusBarHeight(AppContexts.getApplication());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height - DensityUtils.dip2px(AppContexts.getApplication(), 530.0F));
        clickView.setLayoutParams(params);
        clickView.setOnClickListener(this);
        this.followFrom = followFrom;
        this.initChat(model, peerType, noDisturb, pvEnter, pvManner);
    }

    /**
     * Full width, screen height minus the status bar, anchored at the bottom; setAttributes
     * reapplies the edited attributes object. An Activity context also becomes the owner.
     */
    @Override
    protected void initDialogAttrs(Context context) {
        this.setCanceledOnTouchOutside(true);
        this.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        this.getWindow().getAttributes().height = DensityUtils.getScreenHeight(AppContexts.getApplication()) - ScreenUtils.getStatusBarHeight(AppContexts.getApplication());
        this.getWindow().setGravity(Gravity.BOTTOM);
        this.getWindow().setAttributes(this.getWindow().getAttributes());

        if (context instanceof Activity) {
            IMChatRoomChatDialog.this.setOwnerActivity((Activity) context);
        }
    }

    private void initChat(UserModel model, int peerType, boolean noDisturb, String pvEnter, String pvManner) {
        this.userModel = model;
        // A null model dismisses at once from inside the constructor, which also starts the
        // contacts sync in dismiss; no chat view is created.
        if (this.userModel == null) {
            this.dismiss();
        } else {
            // The chat view reads these keys from its extras; is_shield carries the noDisturb
            // flag.
            final Bundle bundle = new Bundle();
            bundle.putBoolean("is_shield", noDisturb);
            bundle.putBoolean("is_dialog", true);
            bundle.putString("follow_from", this.followFrom);
            bundle.putString("pv_enter", pvEnter);
            bundle.putString("pv_manner", pvManner);

            ViewParam param = new ViewParam();
            param.peerType = peerType;
            param.data = model;
            param.extras = bundle;
            this.chattingView = (IMChattingView) this.createChildView(IMChattingView.class, param);
            // The chat view's back click is routed to this dialog's onClick, where R.id.back is
            // handled.
            this.chattingView.setBackClickListener(this);
        }
    }

    /**
     * Uses the owner activity set in the constructor as context. Returns null for a null class or
     * when the factory gives nothing. It only adds and resumes a view it actually received,
     * filling the container.
     */
    protected CyvoZoBaseView createChildView(Class<?> clsView, ViewParam params) {
        if (clsView == null) {
            return null;
        }

        CyvoZoBaseView block = ViewFactory.createView(getOwnerActivity(), clsView, params);
        if (block != null) {
            ViewGroup container = getContainer();
            container.addView(block, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            block.onResume();
        }

        return block;
    }

    private ViewGroup getContainer() {
        return (ViewGroup) findViewById(R.id.container);
    }

    /**
     * handleBackPressed returning true means the chat view consumed the action, so the dialog
     * stays open; false lets it close. Both ids behave the same way.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                if (!this.chattingView.handleBackPressed()) {
                    this.dismiss();
                }
                break;
            case R.id.click_view:
                if (!this.chattingView.handleBackPressed()) {
                    this.dismiss();
                }
                break;
        }
    }

    /**
     * A posted close event gets the same treatment, so the dialog may stay open if the chat view
     * consumes it.
     */
    public void onEventMainThread(CloseDialogEvent e) {
        if (!this.chattingView.handleBackPressed()) {
            this.dismiss();
        }
    }

    /**
     * Registration is guarded on attach because registering twice throws in EventBus; detach
     * unregisters.
     */
    @Override
    public void onAttachedToWindow() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * This checks for a null chat view, so after a null model the default back behaviour still
     * runs.
     */
    @Override
    public void onBackPressed() {
        if (this.chattingView != null && this.chattingView.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void show() {
        super.show();
        if (RoomManager.ins().isInRoom) {
            UserInfoDialogState.getInstance().setDialogShowing(true);
        }
    }

    /**
     * The sync starts before the window closes, on every dismiss call, including repeated ones.
     */
    @Override
    public void dismiss() {
        IMChatDataManager.getInstance().startSyncImChatContacts2();
        super.dismiss();
        if (RoomManager.ins().isInRoom) {
            UserInfoDialogState.getInstance().setDialogShowing(false);
        }
    }
}
