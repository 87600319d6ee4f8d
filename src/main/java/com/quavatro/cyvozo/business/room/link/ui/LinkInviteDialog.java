/*
 * Bottom-sheet prompt that asks the user to accept or refuse a link invite held by
 * LinkInviteState, with a countdown that refuses on its own when it runs out. The constructor
 * registers the dialog as the presenter's invite view, and onDismiss removes it; the presenter can
 * close the prompt through onAction. Showing the dialog starts the countdown. After that, a button
 * click, countdown expiry, an external close or a plain dismissal ends the invite. Each of these
 * sets the responded flag, so the dismissal that follows does not send a second refusal.
 */
package com.quavatro.cyvozo.business.room.link.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.room.link.LinkMaiTracker;
import com.quavatro.cyvozo.business.room.link.presenter.LinkInviteState;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;

public class LinkInviteDialog extends InkeBaseBottomSheetDialog implements
        DialogInterface.OnDismissListener,
        DialogInterface.OnShowListener,
        View.OnClickListener,
        LinkCountDownTextView.OnCountDownListener,
        ActionCallback {

    private LinkInviteState presenter;

    private ImageView refuseButton;
    private ImageView startButton;
    private LinkCountDownTextView countDownView;

    /**
     * Set by every path that has already answered or closed the invite; onDismiss checks it so
     * that a dismissal after an answer is not reported as another refusal.
     */
    private boolean responded = false;

    private LinkInviteDialog.InviteEventListener inviteListener;

    public LinkInviteDialog(Context context, LinkInviteState presenter) {
        super(context);
        this.presenter = presenter;
        // Lets the presenter reach this dialog through onAction; onDismiss clears this
        // registration.
        this.presenter.setInviteView(this);

        this.setOnShowListener(this);
        this.setOnDismissListener(this);
        // An outside touch would otherwise dismiss the sheet and, through onDismiss, refuse the
        // invite.
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void initViews() {
        refuseButton = (ImageView) findViewById(R.id.img_link_refuse);
        startButton = (ImageView) findViewById(R.id.img_link_start);

        startButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);

        countDownView = (LinkCountDownTextView) findViewById(R.id.txt_count_down);
        countDownView.setOnCountDownListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_link_invite;
    }

    public void setOnInviteEventListener(LinkInviteDialog.InviteEventListener listener) {
        this.inviteListener = listener;
    }

    public interface InviteEventListener {
        void onInviteRefused();

        void onInviteClosed(LinkInviteDialog dialog);

        void onInviteAccepted();
    }


    @Override
    public void onCountDownFinish() {
        if (presenter != null && presenter.getInviteMessage() != null) {
            presenter.reject(presenter.getInviteMessage().link_type);
        }

        // Marked before dismiss() so that the onDismiss it causes does not reject a second time.
        responded = true;

        if (this.isShowing()) {
            this.dismiss();
        }

        if (inviteListener != null) {
            inviteListener.onInviteRefused();
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (presenter != null) {
            // The countdown length comes from the presenter's invite value; when it finishes,
            // onCountDownFinish refuses the invite.
            countDownView.setSecondAndCountDown(presenter.getInviteTo());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        presenter.setInviteView((ActionCallback) null);

        // dismissed without an answer counts as a refusal
        if (!responded) {
            responded = true;

            if (presenter != null && presenter.getInviteMessage() != null) {
                presenter.reject(presenter.getInviteMessage().link_type);
            }

            if (inviteListener != null) {
                inviteListener.onInviteRefused();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isClickAllowed(v)) {
            // Stopping the countdown first keeps onCountDownFinish from refusing an invite that is
            // being answered; disabling the tapped view blocks a repeated tap.
            countDownView.cancelCountDown();

            responded = true;
            v.setEnabled(false);

            switch (v.getId()) {
                case R.id.img_link_refuse:
                    if (presenter != null && presenter.getInviteMessage() != null) {
                        presenter.reject(presenter.getInviteMessage().link_type);

                        if (inviteListener != null) {
                            inviteListener.onInviteRefused();
                        }

                        if (RoomManager.ins().creator != null) {
                            LinkMaiTracker.sendMaiReply(RoomManager.ins().roomId, RoomManager.ins().creator.id, presenter.getInviteMessage().link_type, "拒绝");
                        }
                    } else {
                        // With no invite message, the refuse branch leaves before
                        // dismissImmediately, so the sheet stays open.
                        return;
                    }

                    break;

                case R.id.img_link_start:
                    if (presenter.getInviteMessage() != null) {
                        presenter.agree(presenter.getInviteMessage().link_type);

                        if (inviteListener != null) {
                            inviteListener.onInviteAccepted();
                        }

                        if (RoomManager.ins().creator != null) {
                            LinkMaiTracker.sendMaiReply(RoomManager.ins().roomId, RoomManager.ins().creator.id, presenter.getInviteMessage().link_type, "同意");
                        }
                    }
                    break;
            }

            // Because responded is already true, the onDismiss this triggers sends no extra
            // refusal.
            dismissImmediately();
        }
    }

    @Override
    public void onAction() {
        // Closes the prompt without an answer: the listener gets onInviteClosed, and responded is
        // set so that the dismissal is not reported as a refusal.
        if (inviteListener != null) {
            inviteListener.onInviteClosed(this);
        }

        countDownView.cancelCountDown();
        responded = true;
        this.dismiss();
    }
}
