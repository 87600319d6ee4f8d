/*
 * Bottom-sheet dialog in which the current user applies for a voice seat, waits in the apply list,
 * or talks and leaves the seat; it acts as the GuestView of a GuestPresenter. The constructor
 * binds to the presenter and draws one of three screens from its link status: 0 idle, 1 waiting, 2
 * talking. onShow redraws the same way each time the sheet appears. Button clicks pass through
 * RoomVisitorAspect before handleClickBody turns them into presenter calls, and the presenter
 * pushes list, state, mute and rate updates back through the GuestView methods. While talking, a
 * one-second Rx timer refreshes the elapsed call time; hide and dismiss both stop it.
 */
package com.quavatro.cyvozo.business.audio.club.apply.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.audio.club.apply.GuestView;
import com.quavatro.cyvozo.business.audio.club.apply.presenter.GuestPresenter;
import com.quavatro.cyvozo.business.audio.club.apply.ui.ClubApplyButton;
import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyUserEntity;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.dialog.CustomBottomSheetDialog;
import com.quavatro.cyvozo.common.widget.dialog.DialogUtils;
import com.quavatro.cyvozo.common.widget.dialog.InkeAlertDialog;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.helper.DurationFormatter;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import de.greenrobot.event.EventBus;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;

public class GuestDialog extends CustomBottomSheetDialog implements DialogInterface.OnShowListener, View.OnClickListener, GuestView {


    private ClubApplyButton applyButton;
    private TextView titleView;
    private ImageView muteButton;
    private TextView timeView;
    private TextView tipView;
    private RecyclerView userList;
    private View profileContainer;

    private GuestAdapter adapter;

    private Subscription timerSubscription;
    private GuestPresenter presenter;

    private Context context;

    public GuestDialog(Context context, GuestPresenter presenter) {
        super(context);
        // The content view must be set before initViews, because every findViewById there depends
        // on it.
        setContentView(getLayoutId());
        initViews();
        setupListeners();
        this.context = context;
        this.presenter = presenter;

        // The dialog registers as the presenter's view before reading its state, so later
        // callbacks reach this dialog. Status values outside 0 to 2 keep the layout set up in
        // initViews.
        presenter.setView(this);
        switch (presenter.getLinkStatus()) {
            case 0:
                showIdleState();
                break;
            case 1:
                onSlotChanged(presenter.getMySlot());
                break;
            case 2:
                showTalkingState();
                break;
            default:
                break;
        }
        // The presenter's boolean mute flag is passed on as 1 for muted and 0 for not muted.
        setMuteState(presenter.isMuted() ? 1 : 0);
    }

    protected int getLayoutId() {
        return R.layout.inke_club_guest_layout;
    }

    protected void initViews() {

        titleView = (TextView) findViewById(R.id.link_apply_title);
        applyButton = (ClubApplyButton) findViewById(R.id.link_apply_btn);
        applyButton.setOnClickListener(this);

        muteButton = (ImageView) findViewById(R.id.link_apply_mute);
        muteButton.setOnClickListener(this);

        // The apply look is only the starting state; the constructor's status switch replaces it.
        applyButton.showApplyState();
        userList = (RecyclerView) findViewById(R.id.rv_users);
        userList.setLayoutManager(new LinearLayoutManager(this.getContext()));
        // Decoration adds bottom space under the last row of the list.
        userList.addItemDecoration(new Decoration());
        adapter = new GuestAdapter(this.getContext());


        userList.setAdapter(adapter);

        profileContainer = findViewById(R.id.link_apply_profile_container);
        timeView = (TextView) findViewById(R.id.tv_time);

        tipView = (TextView) findViewById(R.id.txt_tip);
    }

    /**
     * Shows the current user's portrait as a 100 by 100 square-scaled image in the small cache.
     * With no current user, the view is left untouched.
     */
    private void loadProfile() {
        SimpleDraweeView mApplyProfile = (SimpleDraweeView) findViewById(R.id.link_apply_profile);
        UserModel currentUser = UserManager.getInstance().getCurrentUser();

        if (currentUser != null) {
            String image_url = ImageUrlBuilder.buildSquareScaleUrl(currentUser.getPortrait(), 100, 100);
            ImageLoader.loadImage(mApplyProfile, image_url, ImageRequest.CacheChoice.SMALL);
        }
    }

    protected void setupListeners() {
        setOnShowListener(this);
        loadProfile();
    }

    /**
     * Static join-point description for onClick, built once in the static block and reused for
     * every click.
     */
    private static JoinPoint.StaticPart onClickStaticPart;

    static {
        Factory factory = new Factory("GuestDialog.java", GuestDialog.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick",
                "com.quavatro.cyvozo.business.audio.club.apply.dialog.GuestDialog", "android.view.View", "v", "", "void"), 141);
    }

    /**
     * The click goes through the room's visitor aspect, which ends in handleClick.
     */
    @Override
    public void onClick(View v) {
        // Packs this dialog, the clicked view and the join point into a closure, so that
        // RoomVisitorAspect's around-advice wraps the real click handling.
        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
        RoomVisitorAspect.aspectOf().aroundOnClick(
                new GuestDialogClickClosure(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Static entry used by the click closure; the join point is not used past this point.
     */
    static final void handleClick(GuestDialog dialog, View v, JoinPoint joinPoint) {
        dialog.handleClickBody(v);
    }

    private void handleClickBody(View v) {

        // ClickFilter drops fast repeated taps on both buttons.
        switch (v.getId()) {
            case R.id.link_apply_btn:
                if (!ClickFilter.isFastClick(v)) {
                    // The main button's action follows the current link status. Idle applies with
                    // slot -1, waiting cancels the application, and talking asks for confirmation
                    // before leaving the seat; other values do nothing.
                    int mStatus = presenter.getLinkStatus();

                    if (mStatus == 0) {
                        presenter.applyForSlot(-1);
                    } else if (mStatus == 1) {
                        presenter.cancelApply();
                    } else if (mStatus == 2) {
                        confirmCutLink();
                    }
                }
                break;
            case R.id.link_apply_mute:
                if (!ClickFilter.isFastClick(v)) {
                    presenter.toggleMute();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void hide() {
        // Stopping the timer first means no tick runs against a closing dialog; dismiss also stops
        // it.
        cancelTimer();
        dismiss();
    }


    @Override
    public void onSlotChanged(int num) { // 更改了麦位
        // The slot number is not used; any slot change just shows the waiting screen.
        showWaitingState();
    }

    //我在等待列表
    @Override
    public void showWaitingState() {
        // Waiting screen: the mute button is hidden, the button offers cancel, the apply list and
        // tip are shown, and the own profile block is hidden.
        cancelTimer();
        muteButton.setVisibility(View.GONE);
        applyButton.showCancelState();
        applyButton.setEnabled(true);
        userList.setVisibility(View.VISIBLE);
        profileContainer.setVisibility(View.GONE);
        tipView.setVisibility(View.VISIBLE);
        setTitleText("申请上麦");
    }


    //上麦， 通话时间记录
    @Override
    public void showTalkingState() {



            muteButton.setVisibility(View.VISIBLE);
            applyButton.showCutState();
            applyButton.setEnabled(true);
            // Cancelling any earlier timer before subscribing keeps only one ticker alive, so the
            // time is not updated twice per second.
            cancelTimer();
            // interval with a zero initial delay ticks at once and then every second. observeOn
            // moves the ticks to the main thread, where the TextView may be changed. onError and
            // onCompleted do nothing.
            timerSubscription = Observable.interval(0L, 1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
                @Override
                public void onNext(Object o) {
                    onTick((Long) o);
                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                public void onTick(Long aLong) {
                    updateTalkTime();
                }
            });
            // The talking screen hides the apply list and shows the own profile block with the
            // call time.
            userList.setVisibility(View.GONE);
            profileContainer.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.VISIBLE);
            setTitleText("上麦互动");

    }

    // 处于闲置状态
    @Override
    public void showIdleState() {

            muteButton.setVisibility(View.GONE);
            userList.setVisibility(View.GONE);
            profileContainer.setVisibility(View.VISIBLE);
            // In the idle state, timeView holds the apply hint text instead of a call time.
            timeView.setText(AppContexts.getString(R.string.audio_link_apply_tip));
            tipView.setVisibility(View.VISIBLE);
            applyButton.showApplyState();
            applyButton.setEnabled(true);
            cancelTimer();
            setTitleText("申请上麦");

    }


    /**
     * 显示取消申请状态
     */
    @Override
    public void showCancelState() {
        // Unlike showWaitingState, this changes only the buttons and leaves the list, profile
        // block and title as they are.
        applyButton.showCancelState();
        applyButton.setEnabled(true);
        muteButton.setVisibility(View.GONE);
        applyButton.setVisibility(View.VISIBLE);
    }


    /**
     * 显示申请麦位状态
     */
    @Override
    public void showApplyState() {
        applyButton.showApplyState();
        applyButton.setEnabled(true);
        muteButton.setVisibility(View.GONE);
        applyButton.setVisibility(View.VISIBLE);
    }

    /**
     * 显示申请麦位的用户列表
     *
     */
    @Override
    public void showApplyUsers(final List<LinkApplyUserEntity> ask_users) {
        // A non-empty list gets one footer entry appended in place, so the caller's list grows by
        // one. An empty list gets no footer and the adapter shows no rows.
        if(!CollectionUtils.isEmpty(ask_users))
            ask_users.add(new LinkApplyUserEntity(true));

        adapter.setItems(ask_users);
        adapter.notifyDataSetChanged();


        // Layout changes here apply only while waiting (status 1). With no appliers, the own
        // profile block and the apply hint come back; otherwise the list takes their place.
        if (presenter.getLinkStatus() == 1) {
            if (CollectionUtils.isEmpty(ask_users)) {
                profileContainer.setVisibility(View.VISIBLE);
                timeView.setText(AppContexts.getString(R.string.audio_link_apply_tip));
                tipView.setVisibility(View.VISIBLE);

            } else {
                profileContainer.setVisibility(View.GONE);
                tipView.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onShow(DialogInterface dialog) {
        // Re-running the status switch on every show keeps the screen in step with the presenter's
        // status at that moment.
        switch (presenter.getLinkStatus()) {
            case 0:
                showIdleState();
                break;
            case 1:
                onSlotChanged(presenter.getMySlot());
                break;
            case 2:
                showTalkingState();
                break;
            default:
                break;
        }
    }

    private void updateTalkTime() {

            long start = presenter.getLinkStartTime();
            // Whole seconds elapsed since the link start time, which the presenter takes from the
            // club model's update time. For example, a start 65,400 ms ago gives 65.
            long timePast = (System.currentTimeMillis() - start) / 1000;
            String timeDesc = DurationFormatter.format(timePast);
            timeView.setText(String.format(Locale.US, "已通话%s", timeDesc));

    }

    private void cancelTimer() {
        // The field is cleared only after unsubscribing, so a second call finds it null and does
        // nothing.
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            timerSubscription.unsubscribe();
            timerSubscription = null;
        }
    }

    @Override
    public void setMuteState(int mute) {
        UserViewHelper.setMicIcon(muteButton, mute);
    }

    @Override
    public void showDivideRate(int rate) {
        // The rate is treated as a whole percentage and written into the tip text.
        tipView.setText("本场收入的" + rate + "%将分给房主");
    }

    @Override
    public void closeDialog() {
        dismiss();
    }

    @Override
    public void setTitleText(String title) {
        titleView.setText(title);
    }

    @Override
    public void dismissDialog() {
        dismiss();
    }

    /**
     * Only a positive confirmation tells the presenter to send the seat status; cancel just closes
     * the alert.
     */
    private void confirmCutLink() {
        DialogUtils.showAlertDialogCancelable(getContext(),
                AppContexts.getString(R.string.audio_cut_link_title),
                AppContexts.getString(R.string.audio_cut_link_prompt),
                AppContexts.getString(R.string.audio_cut_link_cancel),
                AppContexts.getString(R.string.audio_cut_link_cut), new InkeAlertDialog.OnAlertButtonClickListener() {
                    @Override
                    public void onNegativeClick(InkeAlertDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositiveClick(InkeAlertDialog dialog) {
                        dialog.dismiss();
                        presenter.sendStatus();
                    }
                });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void dismiss() {
        // Any exception from super.dismiss is only logged, so the bus unregistration and the timer
        // stop below still run.
        try {
            super.dismiss();
        } catch (Exception e) {
            IKLog.debug(e.getMessage());
        }
        EventBus.getDefault().unregister(this);
        cancelTimer();
    }

    private static class Decoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // The last adapter position gets 80 dp of extra bottom space; while the list holds
            // users, that position is the footer entry.
            if (parent.getChildLayoutPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = (int) AndroidUnit.DP.toPx(80);
            }
        }
    }
}
