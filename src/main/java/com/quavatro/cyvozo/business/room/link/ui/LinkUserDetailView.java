/*
 * Fills one link slot with the linked user's avatar and nickname, a status tip and a close button,
 * sized to the speak width and height held by LinkStateManager. The presenter comes through
 * setPresenter and setData supplies the LiveLinkModel. The LinkDetailView methods then switch the
 * detail_container children between two states: show and dismiss leave only the nickname visible,
 * while hide and refresh hide the nickname and reveal the rest under a status tip. Tapping close
 * asks for confirmation and, on confirm, notifies the presenter and releases the slot.
 */
package com.quavatro.cyvozo.business.room.link.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.utils.ResUtils;
import com.quavatro.cyvozo.business.room.link.LinkContract;
import com.quavatro.cyvozo.business.room.link.LinkStateManager;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorChecker;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import rx.subscriptions.CompositeSubscription;

/**
 * 连麦用列详情页面
 */

public class LinkUserDetailView extends FrameLayout implements View.OnClickListener, LinkContract.LinkDetailView {


    private FrameLayout container;

    private View closeButton;

    private SimpleDraweeView iconView;
    private TextView tipText;
    private TextView nickName;

    /**
     * Cleared on detach; clear rather than unsubscribe keeps the composite usable if the view is
     * attached again.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Must be set before setData or dismiss is called with a model that has a user, since those
     * paths call isSpeaking on it without a null check.
     */
    LinkContract.LinkMainPresenter presenter;
    LiveLinkModel linkModel;


    public LinkUserDetailView(Context context) {
        super(context);
        initViews();
    }

    public LinkUserDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LinkUserDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.link_user_detail_layout, this, true);
        // inflate with attachToRoot true returns this view itself, so the speak-size layout params
        // below size the whole view.
        int widthP = LinkStateManager.getInstance().getSpeakWidth();
        int heightP = LinkStateManager.getInstance().getSpeakHeight();
        LayoutParams layoutParams = new LayoutParams(widthP, heightP);
        view.setLayoutParams(layoutParams);
        container = (FrameLayout) findViewById(R.id.detail_container);
        closeButton = findViewById(R.id.img_close);
        iconView = (SimpleDraweeView) findViewById(R.id.img_link_user_icon);
        tipText = (TextView) findViewById(R.id.link_video_tip);
        nickName = (TextView) findViewById(R.id.link_video_nick_name);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void setData(LiveLinkModel linkInfo) {
        this.linkModel = linkInfo;
        if (nickName != null) {
            nickName.setVisibility(VISIBLE);
        }
        bindUserInfo();
    }

    @Override
    public void show() {
        // Only direct children of detail_container are touched; every one except the nickname is
        // hidden, including the close button if it sits there.
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            if (view == nickName) {
                nickName.setVisibility(VISIBLE);
            } else {
                view.setVisibility(GONE);
            }
        }
    }


    private void bindUserInfo() {
        // A missing model or user leaves the avatar, nickname and close button as they were.
        if (linkModel == null || null == linkModel.user) {
            return;
        }
        ImageLoader2.displayHead(linkModel.user.getPortrait(), iconView, R.drawable.icon_link_default);

        nickName.setText(linkModel.user.nick);
        // Close is visible when the presenter is speaking or when the slot holds the current user;
        // for example, a listener who is not speaking and views another user's slot gets no close
        // button.
        if (presenter.isSpeaking()) {
            closeButton.setVisibility(VISIBLE);
        } else if (linkModel.user.id == UserManager.getInstance().getUid()) {
            closeButton.setVisibility(VISIBLE);
        } else {
            closeButton.setVisibility(GONE);
        }
    }

    @Override
    public void setPresenter(LinkContract.LinkMainPresenter linkPresenter) {
        this.presenter = linkPresenter;
    }

    @Override
    @VisitorChecker.Check(jump = 2)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_close:
                String content = "";
                // The game-ending prompt is used only when the link type matches and a presenter
                // exists that is not speaking; every other case gets the plain link-end prompt.
                if (LinkStateManager.getInstance().isLinkTypeMatch() && presenter != null && !presenter.isSpeaking()) {
                    content = ResUtils.getString(R.string.end_game_with_tip);
                } else {
                    content = ResUtils.getString(R.string.link_end_tip);
                }
                TipDialogs.createTwoButtonDialogNoTitle(getContext(), content,
                        ResUtils.getString(R.string.inke_cancle),
                        ResUtils.getString(R.string.confirm),
                        new InkeDialogTwoButton.ButtonListener() {
                            @Override
                            public void onLeftBtnClicked(final InkeDialogTwoButton dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onRightBtnClicked(InkeDialogTwoButton dialog) {
                                // On confirm the presenter gets the model first, then the dialog
                                // closes and the slot is released, and last a speaking presenter
                                // is told to update the same model.
                                if (presenter != null) {
                                    presenter.addLinkUser(linkModel);
                                }
                                dialog.dismiss();
                                releaseSlot();
                                if (presenter != null && presenter.isSpeaking()) {
                                    presenter.updateLinkUser(linkModel);
                                }
                            }
                        });
                break;
        }
    }

    @Override
    public void hide() {
        String tip;
        if (LinkStateManager.getInstance().isLinkTypeMatch()) {
            tip = ResUtils.getString(R.string.link_speak_ready);
        } else {
            tip = ResUtils.getString(R.string.link_video_starting);
        }
        tipText.setText(tip);
        // The close button is left as it was, so its visibility from bindUserInfo or dismiss
        // carries over into this state.
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            if (view == nickName) {
                nickName.setVisibility(GONE);
            } else if (view != closeButton) {
                view.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void refresh() {
        // Same child layout as hide, but always with the ending tip, whatever the link type.
        tipText.setText(ResUtils.getString(R.string.link_video_ending));
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            if (view == nickName) {
                nickName.setVisibility(GONE);
            } else if (view != closeButton) {
                view.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 主动关闭连麦位时的处理
     */
    final void releaseSlot() {
        refresh(); //主动点击，刷新界面
        // The slot number goes to onSlotTimeout only when both presenter and model exist; the UI
        // refresh above happens regardless.
        if (presenter != null && linkModel != null) {
            presenter.onSlotTimeout(linkModel.slot);
        }

    }

    @Override
    public void dismiss() {
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            if (view == nickName) {
                nickName.setVisibility(VISIBLE);
            } else {
                view.setVisibility(GONE);
            }
        }
        // After the children are reset, the close-button rule from bindUserInfo is applied again,
        // so the button is not left hidden for a speaking presenter or the slot's own user.
        if (linkModel == null || linkModel.user == null) {
            return;
        }
        if (presenter.isSpeaking()) {
            closeButton.setVisibility(VISIBLE);
        } else if (linkModel.user.id == UserManager.getInstance().getUid()) {
            closeButton.setVisibility(VISIBLE);
        } else {
            closeButton.setVisibility(GONE);
        }
    }

    public void clearSubscriptions() {
        subscriptions.clear();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearSubscriptions();
    }
}
