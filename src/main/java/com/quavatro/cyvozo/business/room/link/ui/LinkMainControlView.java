/*
 * Arranges the two link slots of a room: each slot has a drag view with a player container for a
 * sending or receiving video view and a detail container for a user detail view, plus containers
 * for the speak controller, the game entry and the enter view. The presenter from setPresenter
 * goes to both drag views, binds every child view the slot and control methods create, and is told
 * when slots are opened, closed or reordered. updateSlotMargins sets the second drag view's bottom
 * margin from screenHeight, which settingLinkWindowPosition replaces with the play height. After a
 * drag reports a move, layout is frozen at the children's current bounds until refreshLayout runs;
 * every method that adds or removes child views calls it.
 */
package com.quavatro.cyvozo.business.room.link.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.link.LinkContract;
import com.quavatro.cyvozo.business.room.link.LinkStateManager;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.util.LiveModelChecks;

/**
 * 连麦控制View
 */
public class LinkMainControlView extends RelativeLayout implements LinkContract.LinkControlView, DragTouchHelper.OnTargetViewMovedListener {

    /**
     * Holds the LinkSpeakControllerView that enableControl adds; its bottom margin is set on
     * enable and zeroed by resetControl and disableControl.
     */
    private FrameLayout speakGameContainer;     //讲话+游戏

    /**
     * Slot 0 uses player1Container for its sending or receiving video view and detail1Container
     * for its user detail view; slot 1 uses the two containers below the same way.
     */
    private FrameLayout player1Container;      //玩家1
    private FrameLayout detail1Container;      //详情1
    private FrameLayout player2Container;      //玩家2
    private FrameLayout detail2Container;      //详情2

    /**
     * Holds the enter view from bindEnterView; its default params place it above the slot 1 drag
     * view.
     */
    private FrameLayout enterViewContainer;

    private FrameLayout game1Container;      //游戏1

    /**
     * Null until setPresenter; showLinkUser, hideLinkUser and markLinkUser do nothing at all while
     * it is null.
     */
    private LinkContract.LinkMainPresenter presenter;

    /**
     * Inflating with attach set to true returns this view itself, so rootView's layout params are
     * the ones this view got from its parent.
     */
    private View rootView;

    /**
     * slot1View holds slot index 0 and slot2View holds slot index 1, as set in initViews.
     */
    private BaseLinkDragView slot1View;         //槽位1母View
    private BaseLinkDragView slot2View;         //槽位2母View


    /**
     * Cached params of the drag views; margins are changed on these objects and then reapplied
     * with setLayoutParams.
     */
    private RelativeLayout.LayoutParams slot1Params;
    private RelativeLayout.LayoutParams slot2Params;

    private RelativeLayout.LayoutParams enterViewParams;


    /**
     * Starts as the display height and is replaced by the play height in
     * settingLinkWindowPosition; updateSlotMargins scales by it.
     */
    private int screenHeight = ResourceUtils.getDisplayMetrics().heightPixels;

    public LinkMainControlView(Context context) {
        super(context);
        initViews();
    }

    public LinkMainControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LinkMainControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    public void setPresenter(LinkContract.LinkMainPresenter linkPresenter) {
        this.presenter = linkPresenter;

        // Both drag views get the presenter even when it is null.
        this.slot1View.setPresenter(linkPresenter);
        this.slot2View.setPresenter(linkPresenter);

        // Only while speaking is the right margin set to slotMarginDp; both RelativeLayout and
        // FrameLayout params are handled because their type depends on this view's parent.
        if (this.presenter != null && this.presenter.isSpeaking() && rootView != null) {
            final ViewGroup.LayoutParams rootParam = rootView.getLayoutParams();
            if (rootParam != null) {
                if (rootParam instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams) rootParam).rightMargin = DensityUtils
                            .dpToPx(getContext(), slotMarginDp);
                } else if (rootParam instanceof FrameLayout.LayoutParams) {
                    ((FrameLayout.LayoutParams) rootParam).rightMargin = DensityUtils
                            .dpToPx(getContext(), slotMarginDp);
                }
                // Reapplying the params makes the parent pick up the changed margin.
                rootView.setLayoutParams(rootParam);
            }

        }
    }

    //初始化布局
    private void initViews() {
        //初始化界面
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.link_container_layout, this, true);

        speakGameContainer = (FrameLayout) rootView.findViewById(R.id.speak_game_container);
        player1Container = (FrameLayout) rootView.findViewById(R.id.player_1_container);
        detail1Container = (FrameLayout) rootView.findViewById(R.id.detail_1_container);
        player2Container = (FrameLayout) rootView.findViewById(R.id.player_2_container);
        detail2Container = (FrameLayout) rootView.findViewById(R.id.detail_2_container);
        // The layout must provide BaseLinkDragView instances for both slot ids, otherwise these
        // casts throw.
        slot1View = (BaseLinkDragView) rootView.findViewById(R.id.slot_1_container);

        slot2View = (BaseLinkDragView) rootView.findViewById(R.id.slot_2_container);
        // These indices match the slot values 0 and 1 handled by the switch statements below.
        slot1View.setSlot(0);
        slot2View.setSlot(1);
        enterViewContainer = (FrameLayout) rootView.findViewById(R.id.enter_view_container);
        game1Container = (FrameLayout) rootView.findViewById(R.id.game_1_container);

        //初始化槽位
        resetSlotParams();

    }


    /**
     * Clears the drag freeze and reapplies each view's params; defaults are built only when a view
     * has no params yet.
     */
    public void resetSlotParams() {
        //默认全部不强制刷新
        layoutSuppressed = false;
        //初始化槽位默认位置
        slot1Params = (RelativeLayout.LayoutParams) slot1View.getLayoutParams();

        // Default for slot 0: wrap content, bottom right, with slot1BottomMarginDp converted to
        // pixels as bottom margin.
        if (null == slot1Params) {
            slot1Params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            slot1Params.addRule(RelativeLayout.ALIGN_BOTTOM);
            slot1Params.addRule(RelativeLayout.ALIGN_RIGHT);
            slot1Params.bottomMargin = DensityUtils.dpToPx(getContext(), slot1BottomMarginDp);
        }
        //改变底部margin
        slot1View.setLayoutParams(slot1Params);

        slot2Params = (RelativeLayout
                .LayoutParams) slot2View.getLayoutParams();
        if (null == slot2Params) {
            slot2Params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Default for slot 1 stacks it above slot 0's view; the enter view default stacks
            // above slot 1 in turn.
            slot2Params.addRule(RelativeLayout.ABOVE, R.id.slot_1_container);
            slot2Params.addRule(RelativeLayout.ALIGN_RIGHT);

        }
        slot2View.setLayoutParams(slot2Params);

        enterViewParams = (RelativeLayout
                .LayoutParams) enterViewContainer.getLayoutParams();
        if (null == enterViewParams) {
            enterViewParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            enterViewParams.addRule(RelativeLayout.ABOVE, R.id.slot_2_container);
            enterViewParams.addRule(RelativeLayout.ALIGN_RIGHT);
        }
        enterViewContainer.setLayoutParams(enterViewParams);
    }

    /**
     * Set by onTargetViewMoved; while true, onLayout keeps children at their current bounds
     * instead of running the RelativeLayout rules.
     */
    private boolean layoutSuppressed = false;

    /**
     * Lifts the freeze before requesting layout, so the next pass positions children from their
     * layout params again.
     */
    public void refreshLayout() {
        layoutSuppressed = false;
        requestLayout();
    }

    /**
     * Changes only slot 1's bottom margin: with any slot 0 content it is slot2BottomMarginPerc of
     * screenHeight, e.g. 0.005859375 × 1024 = 6 px; with only slot 1 content the speak height is
     * added, so a speak height of 300 gives 306 px. With neither, the margin stays as it was.
     */
    private void updateSlotMargins() {
        final boolean viewer1Visible = detail1Container.getChildCount() > 0 || player1Container.getChildCount() > 0;
        final boolean viewer2Visible = detail2Container.getChildCount() > 0 || player2Container.getChildCount() > 0;

        if (viewer1Visible) {
            slot2Params.bottomMargin = (int) (slot2BottomMarginPerc * screenHeight);
            slot2View.setLayoutParams(slot2Params);
        } else if (viewer2Visible) {
            slot2Params.bottomMargin = (int) (slot2BottomMarginPerc * screenHeight) + LinkStateManager.getInstance().getSpeakHeight();
            slot2View.setLayoutParams(slot2Params);
        }
    }

    //让某个槽位显示用户信息
    @Override
    public void showLinkUser(LiveLinkModel liveLinkModel) {
        // Replaces the slot's detail view with a new LinkUserDetailView bound by the presenter and
        // allows gifting on that slot; an unknown slot number only triggers the margin update.
        refreshLayout();
        if (presenter != null) {
            switch (liveLinkModel.slot) {
                case 0:
                    detail1Container.removeAllViews();
                    final LinkUserDetailView linkUserDetailView = new LinkUserDetailView(getContext());
                    detail1Container.addView(linkUserDetailView);
                    presenter.bindDetailView(liveLinkModel, linkUserDetailView);

                    slot1View.setCanToGift(true);

                    // Slot 0 turns the drag restriction off while speaking and otherwise follows
                    // the link type match; slot 1 always follows the link type match.
                    if (presenter.isSpeaking()) {
                        slot1View.setDragNoWay(false);
                    } else {
                        slot1View.setDragNoWay(LinkStateManager.getInstance().isLinkTypeMatch());
                    }
                    break;
                case 1:
                    detail2Container.removeAllViews();
                    final LinkUserDetailView linkUserDetailView2 = new LinkUserDetailView(getContext());
                    detail2Container.addView(linkUserDetailView2);
                    presenter.bindDetailView(liveLinkModel, linkUserDetailView2);

                    slot2View.setCanToGift(true);
                    slot2View.setDragNoWay(LinkStateManager.getInstance().isLinkTypeMatch());
                    break;
                default:
                    break;
            }

            updateSlotMargins();
        }

    }


    @Override
    public void hideLinkUser(LiveLinkModel liveLinkModel) {
        // Fills the slot's player container with a new LinkReceivingView bound by the presenter,
        // replacing any earlier video view; detail views and margins are left as they are.
        refreshLayout();
        if (presenter != null) {
            switch (liveLinkModel.slot) {
                case 0:
                    player1Container.removeAllViews();
                    final LinkReceivingView linkView = new LinkReceivingView(getContext());
                    player1Container.addView(linkView);
                    presenter.bindReceivingView(liveLinkModel, linkView);
                    break;
                case 1:

                    player2Container.removeAllViews();
                    final LinkReceivingView linkView2 = new LinkReceivingView(getContext());
                    player2Container.addView(linkView2);
                    presenter.bindReceivingView(liveLinkModel, linkView2);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void setSlotState(int slot) {
        switch (slot) {
            case 0:
                // Slot 0's last measured height, used below to raise slot 1 by the same amount.
                final int slodView1Height = slot1View.getMeasuredHeight();
                player1Container.removeAllViews();

                slot1View.setCanToGift(false);

                // Applies only when slot 1 shows a user detail and the room is not multi;
                // updateSlotMargins at the end recomputes slot 1's margin whenever either slot
                // still has content.
                if (presenter != null &&
                        detail2Container.getChildCount() > 0 &&
                        !LiveModelChecks.isMulti(presenter.getLiveModel())) {

                    if (slot2Params != null) {
                        slot2Params.bottomMargin += slodView1Height;
                    }
                    slot2View.setLayoutParams(slot2Params);
                }


                break;
            case 1:
                player2Container.removeAllViews();
                // Slot 1 rereads its params from the view and drops its bottom margin to 0 once
                // its video view is gone.
                slot2Params = (RelativeLayout.LayoutParams) slot2View.getLayoutParams();
                if (slot2Params != null) {
                    slot2Params.bottomMargin = 0;
                }
                slot2View.setLayoutParams(slot2Params);

                slot2View.setCanToGift(false);
                break;
            default:
                break;
        }
        // The presenter hears about the order change only after the views are updated; then layout
        // is unfrozen and margins recomputed.
        if (presenter != null) {
            presenter.setSlotOrder(slot);
        }

        refreshLayout();
        updateSlotMargins();
    }

    //标记当前自己正在连麦的槽位
    @Override
    public void markLinkUser(LiveLinkModel liveLinkModel) {
        // Puts a new LinkSendingView into the slot's player container and binds it; gifting is
        // switched off for that slot.
        refreshLayout();
        if (presenter != null) {
            switch (liveLinkModel.slot) {
                case 0:
                    player1Container.removeAllViews();
                    final LinkSendingView linkView1 = new LinkSendingView(getContext());
                    player1Container.addView(linkView1);
                    presenter.bindSendingView(liveLinkModel, linkView1);

                    slot1View.setCanToGift(false);

                    break;
                case 1:
                    //让槽位上移
                    player2Container.removeAllViews();

                    // The margin set here is recomputed by updateSlotMargins below, since the slot
                    // then has content.
                    slot2Params = (RelativeLayout.LayoutParams) slot2View.getLayoutParams();
                    if (slot2Params != null) {
                        slot2Params.bottomMargin = DensityUtils.dpToPx(getContext(), slotMarginDp);
                    }
                    slot2View.setLayoutParams(slot2Params);

                    final LinkSendingView linkView2 = new LinkSendingView(getContext());
                    player2Container.addView(linkView2);
                    presenter.bindSendingView(liveLinkModel, linkView2);

                    slot2View.setCanToGift(false);
                    break;
                default:
                    break;
            }

            updateSlotMargins();
        }


    }

    @Override
    public void setSlotCount(int slot) {
        // Empties the slot's player container and reports the slot as opened; the detail container
        // is kept.
        switch (slot) {
            case 0:
                player1Container.removeAllViews();
                break;
            case 1:
                player2Container.removeAllViews();
                break;
            default:
                break;
        }

        if (presenter != null) {
            presenter.onSlotOpened(slot);
        }

        refreshLayout();
        updateSlotMargins();
    }

    @Override
    public void clearSlot(int slot) {
        // Removes the slot's detail view and disables gifting on it; slot 1 also drops its bottom
        // margin to 0 before the presenter is told the slot closed.
        switch (slot) {
            case 0:
                detail1Container.removeAllViews();
                slot1View.setCanToGift(false);

                break;
            case 1:

                if (slot2Params != null) {
                    slot2Params.bottomMargin = 0;
                }
                slot2View.setLayoutParams(slot2Params);

                detail2Container.removeAllViews();
                slot2View.setCanToGift(false);
                break;
            default:
                break;
        }

        if (presenter != null) {
            presenter.onSlotClosed(slot);
        }

        refreshLayout();
        updateSlotMargins();
    }

    @Override
    public boolean isSlotOpen(int linkSlot) {
        // A slot counts as open only when both its detail and player containers hold a view;
        // unknown slot numbers give false.
        boolean result = false;
        switch (linkSlot) {
            case 0:
                result = detail1Container.getChildCount() > 0 && player1Container.getChildCount() > 0;
                break;
            case 1:
                result = detail2Container.getChildCount() > 0 && player2Container.getChildCount() > 0;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Dp values go through DensityUtils.dpToPx; the Perc values are fractions multiplied by a
     * pixel height, e.g. slot1BottomMarginPerc × 1024 = 82 px.
     */
    private static final float slot2BottomMarginDp = 3.5f;
    private static final float slotMarginDp = 3.5f;
    private static final float slot1BottomMarginDp = 50f;
    private static final float slot1BottomMarginPerc = 0.080078125f;
    private static final float slot2BottomMarginPerc = 0.005859375f;


    @Override
    public void enableControl() {
        refreshLayout();
        LinkSpeakControllerView controllerView = new LinkSpeakControllerView(getContext());

        // The margin is changed on the existing params object with no setLayoutParams call; it is
        // read in the layout pass that refreshLayout requested above.
        final LinearLayout.LayoutParams speakParam = (LinearLayout.LayoutParams) speakGameContainer.getLayoutParams();
        if (speakParam != null) {
            speakParam.bottomMargin = DensityUtils.dpToPx(getContext(), slot2BottomMarginDp);
        }
        // Same slot 0 drag rule as in showLinkUser.
        if (presenter.isSpeaking()) {
            slot1View.setDragNoWay(false);
        } else {
            slot1View.setDragNoWay(LinkStateManager.getInstance().isLinkTypeMatch());
        }

        //开启插麦功能
        speakGameContainer.removeAllViews();
        // Replaces any earlier controller view; the presenter binds the new one.
        speakGameContainer.addView(controllerView);
        if (presenter != null) {
            presenter.bindControlView(controllerView);
        }


        //添加游戏入口
        LinkGameView linkGameView = new LinkGameView(getContext());
        // The game entry view is replaced and bound the same way.
        game1Container.removeAllViews();
        game1Container.addView(linkGameView);
        if (presenter != null) {
            presenter.bindSpeakGameView(linkGameView);
        }

    }

    @Override
    public void bindEnterView(final LinkContract.LinkEnterView linkEnterView) {
        // A null enter view just empties the container; a non-null one must be a
        // SmallLinkEnterView, because the cast throws ClassCastException otherwise.
        refreshLayout();
        enterViewContainer.removeAllViews();
        if (null != linkEnterView) {
            enterViewContainer.addView((SmallLinkEnterView) linkEnterView);
        }
    }

    @Override
    public void hideControl() {
        // Removes the enter view only; the container's visibility is not changed.
        refreshLayout();
        enterViewContainer.removeAllViews();
    }

    /**
     * These two toggle visibility and keep the container's content, unlike hideControl.
     */
    public void showEnterViewVisible() {
        if (null != enterViewContainer) {
            enterViewContainer.setVisibility(VISIBLE);
        }
    }

    public void hideEnterViewVisible() {
        if (null != enterViewContainer) {
            enterViewContainer.setVisibility(GONE);
        }
    }


    @Override
    public void resetControl() {
        // Zeroes the speak margin, removes the controller and game views, then calls the
        // presenter's start followed by stop; slot and enter views stay.
        final LinearLayout.LayoutParams speakParam = (LinearLayout.LayoutParams) speakGameContainer.getLayoutParams();
        if (speakParam != null) {
            speakParam.bottomMargin = DensityUtils.dpToPx(getContext(), 0);
        }

        speakGameContainer.removeAllViews();
        game1Container.removeAllViews();
        if (this.presenter != null) {
            this.presenter.start();
            this.presenter.stop();
        }

        refreshLayout();
    }

    @Override
    public void disableControl() {
        // Empties every container, player, detail, speak, game and enter, and zeroes the speak
        // margin; the presenter is not notified.
        player1Container.removeAllViews();
        player2Container.removeAllViews();

        detail1Container.removeAllViews();
        detail2Container.removeAllViews();

        final LinearLayout.LayoutParams speakParam = (LinearLayout.LayoutParams) speakGameContainer.getLayoutParams();
        if (speakParam != null) {
            speakParam.bottomMargin = DensityUtils.dpToPx(getContext(), 0);
        }

        speakGameContainer.removeAllViews();
        game1Container.removeAllViews();

        refreshLayout();
        enterViewContainer.removeAllViews();
    }


    /**
     * @param playWidth  流窗口的宽度
     * @param playHeight 流窗口的高度
     * @param topMargin  流上边距
     * @param leftMargin 流左边距
     */
    public void settingLinkWindowPosition(final int playWidth, final int playHeight, final int topMargin, final int leftMargin, final int pureVideoHeight) {
        // && binds tighter than ||, so this returns when there is no context or when a presenter
        // exists and is speaking; without a presenter the position is still applied.
        if (getContext() == null || presenter != null && presenter.isSpeaking()) {
            return;
        }
        // Later updateSlotMargins calls scale by this play height instead of the display height.
        screenHeight = playHeight;
        // For a playHeight of 1024: 1024 × 0.080078125 = 82 px of bottom margin for slot 0.
        int bottomDp = (int) (playHeight * slot1BottomMarginPerc);
        if (slot1Params != null) {
            slot1Params.bottomMargin = bottomDp;
        }

        slot1View.setLayoutParams(slot1Params);

        // rootView is this view, so this sets its right margin inside the parent; a playWidth of
        // 1920 gives 1920 × 0.010416667 = 20 px.
        if (rootView != null && rootView.getLayoutParams() != null) {
            final ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) layoutParams).rightMargin = (int) (playWidth * 0.010416667f);
            } else if (layoutParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) layoutParams).rightMargin = (int) (playWidth * 0.010416667f);
            }
            rootView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onTargetViewMoved(View child) {
        // Freezes layout so later passes keep the moved child where it is until refreshLayout or
        // resetSlotParams clears the flag.
        layoutSuppressed = true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // When frozen, children are re-laid at their current bounds rather than by the
        // RelativeLayout rules.
        if (!layoutSuppressed) {
            super.onLayout(changed, l, t, r, b);
        } else {
            layoutChildren(getChildCount());
        }
    }

    @Override
    public void showControl() {
        // Hides both drag views with GONE; refreshControl makes them visible again, and their
        // content is kept in both cases.
        slot1View.setVisibility(View.GONE);
        slot2View.setVisibility(View.GONE);
    }

    @Override
    public void refreshControl() {
        slot1View.setVisibility(View.VISIBLE);
        slot2View.setVisibility(View.VISIBLE);
    }

    private void layoutChildren(int childCount) {
        // Reapplies each child's current bounds, so positions set outside the layout rules survive
        // the pass.
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child != null) {
                child.layout(child.getLeft(), child.getTop(),
                        child.getRight(), child.getBottom());
            }
        }
    }
}
