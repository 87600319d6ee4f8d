/*
 * Shows the in-room chat contacts list as a bottom-anchored dialog that fills the screen below the
 * status bar. The constructor inflates the layout and sizes a tappable strip above the list. It
 * then builds a RoomIMChatListView through ViewFactory with page-view extras, adds it to the
 * container and resumes it. The back button, the strip, the title bar back action and any
 * CloseDialogEvent posted on EventBus all end in dismiss. show and dismiss keep the shared
 * UserInfoDialogState flag in step while RoomManager reports the user in a room.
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
import com.quavatro.cyvozo.business.imchat.view.RoomIMChatListView;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.UserInfoDialogState;
import com.quavatro.cyvozo.common.audio.ViewFactory;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.mechanism.event.CloseDialogEvent;

import de.greenrobot.event.EventBus;

/**
 * 聊天列表Dialog
 */
public class IMChatContactsListDialog extends CommonDialog {
    private View clickView;

    public IMChatContactsListDialog(Activity context, String pv_enter) {
        super(context, R.style.RoomContactsDialog);
        this.setOwnerActivity(context);

        this.setContentView(R.layout.dialog_room_contacts);

        // The strip takes the height left after reserving 530dp for the list: with a 2340 px
        // screen, an 80 px status bar and 3 px per dp it gets 2260 - 1590 = 670 px. Its
        // LinearLayout params assume a LinearLayout parent.
        clickView = this.findViewById(R.id.click_view);
        int height = DensityUtils.getScreenHeight(AppContexts.getApplication()) - ScreenUtils.getStatusBarHeight(AppContexts.getApplication());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height - DensityUtils.dip2px(AppContexts.getApplication(), 530.0F));
        clickView.setLayoutParams(params);
        clickView.setOnClickListener(this);

        // The list view reads its page-view extras from this bundle; pv_enter comes straight from
        // the caller.
        ViewParam param = new ViewParam();

        Bundle extraBundle = new Bundle();
        extraBundle.putString("pv_enter", pv_enter);
        extraBundle.putString("pv_sub", "0");
        param.extras = extraBundle;

        CyvoZoBaseView chatList = ViewFactory.createView(context, RoomIMChatListView.class, param);
        // If the factory returns null, the dialog shows only the strip and an empty container, and
        // no back handlers are wired.
        if (chatList != null) {
            ViewGroup container = getContainer();
            container.addView(chatList, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // The chat list layout must contain a view with id back; its clicks arrive in onClick
            // below.
            chatList.findViewById(R.id.back).setOnClickListener(this);
            // The view is resumed once here; nothing in this dialog pauses it.
            chatList.onResume();

            // The lookup or the cast fails if the layout has no GlobalTitleBar under that id; the
            // exception is only logged, and the title bar back action is then left unset.
            try {
                GlobalTitleBar titleBar = (GlobalTitleBar) chatList.findViewById(R.id.titlebar);
                titleBar.setOnClick(new GlobalTitleBar.BackClickListener() {
                    @Override
                    public void onBackClick() {
                        IMChatContactsListDialog.this.dismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private ViewGroup getContainer() {
        return (ViewGroup) findViewById(R.id.container);
    }

    /**
     * Sizes the window to full width and to the screen height minus the status bar, pinned to the
     * bottom. setAttributes pushes the edited attributes object back so the window applies it.
     * Touches outside the window cancel it.
     */
    @Override
    protected void initDialogAttrs(Context context) {
        this.setCanceledOnTouchOutside(true);
        this.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        this.getWindow().getAttributes().height = DensityUtils.getScreenHeight(AppContexts.getApplication()) - ScreenUtils.getStatusBarHeight(AppContexts.getApplication());
        this.getWindow().setGravity(Gravity.BOTTOM);
        this.getWindow().setAttributes(this.getWindow().getAttributes());

        // Only an Activity context can become the owner; any other context leaves the owner set in
        // the constructor.
        if (context instanceof Activity) {
            IMChatContactsListDialog.this.setOwnerActivity((Activity) context);
        }
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread for each posted
     * CloseDialogEvent while the dialog is registered.
     */
    public void onEventMainThread(CloseDialogEvent e) {
        this.dismiss();
    }

    /**
     * Registration follows the window: it starts on attach, guarded because registering the same
     * subscriber twice throws in EventBus. It ends on detach, so a dismissed dialog no longer
     * receives close events.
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
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * The list's back button and the strip both dismiss; clicks from any other view are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                this.dismiss();
                break;
            case R.id.click_view:
                this.dismiss();
                break;
        }
    }

    /**
     * The flag is touched only while RoomManager reports the user in a room; dismiss clears it
     * under the same check.
     */
    @Override
    public void show() {
        super.show();
        if (RoomManager.ins().isInRoom) {
            UserInfoDialogState.getInstance().setDialogShowing(true);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (RoomManager.ins().isInRoom) {
            UserInfoDialogState.getInstance().setDialogShowing(false);
        }
    }
}
