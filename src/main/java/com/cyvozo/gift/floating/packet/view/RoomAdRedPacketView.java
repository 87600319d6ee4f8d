/*
 * Room overlay for an advertising red packet task, driven by push events and server results.
 * Pushes arriving over EventBus pick a creator, viewer or finish state, show the hint strip
 * through PriorityViewManager, and schedule an automatic reset after the task length. Tapping the
 * hint opens the leave dialog for a creator, whose choice goes through RedPacketPresenter and may
 * start an mm:ss countdown. For a viewer, the tap requests the reward, and the result slides up a
 * reward card that links to the ad page. Shared state (pushModel, lastTid, isShowing) decides
 * which pushes are accepted, and all delayed work runs on one main-thread Handler that detach
 * clears.
 */
package com.cyvozo.gift.floating.packet.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvozo.gift.R;
import com.cyvozo.gift.floating.PriorityViewManager;
import com.cyvozo.gift.floating.packet.RedPacketEvent;
import com.cyvozo.gift.floating.packet.RedPacketPresenter;
import com.cyvozo.gift.floating.packet.RoomAdRedPacketPushModel;
import com.cyvozo.gift.floating.packet.model.AdRedPacketResultModel;
import com.cyvozo.gift.util.StringUtil;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.live.LiveRouter;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class RoomAdRedPacketView extends CustomBaseViewRelative implements android.view.View.OnClickListener, PriorityViewManager.PriorityView, AdRedPacketResultListener {

    public static final String TAG = RoomAdRedPacketView.class.getSimpleName();

    /**
     * Cached once in initViews; the card's slide animations start and end relative to it.
     */
    private int screenHeight;

    private RelativeLayout container;
    private RelativeLayout adHintContainer;
    private RelativeLayout getAdRedPacketContainer;
    private SimpleDraweeView adImage;
    private SimpleDraweeView adGoImage;
    private TextView adHintText;
    private TextView getText;
    private TextView getNumText;

    /**
     * Latest model from any state handler; the dialog, reward request, card texts and web link all
     * read it.
     */
    private RoomAdRedPacketPushModel pushModel;
    private LiveModel liveModel;

    private RedPacketPresenter presenter;

    private SimpleDateFormat timeFormat;
    /**
     * Seconds left in the creator's countdown, decremented by countdownRunnable.
     */
    private long remainingTime;
    private RedPacketActionListener listener;
    /**
     * tid of the last accepted push, used to ignore repeats of the same task.
     */
    private String lastTid;

    private boolean isCreator = false;//用来标志当前view是创建者还是看客

    /**
     * One main-looper handler runs the hide, dismiss and countdown tasks, so
     * removeCallbacksAndMessages(null) cancels all of them at once.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * True while a task is on screen; it blocks new creator or viewer pushes until resetState or
     * dismissRunnable clears it.
     */
    private boolean isShowing = false;
    /**
     * Assigned only in handleFinishState and never reset in this class: while it is 0, each finish
     * event schedules a hide, and after that none does.
     */
    private long delayTime = 0;//最终窗口消失的Task任务时长

    public RoomAdRedPacketView(Context context) {
        super(context);
    }

    public RoomAdRedPacketView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_room_red_packet;
    }

    @Override
    protected void initViews() {

        container = (RelativeLayout) findViewById(R.id.container);
        adHintContainer = (RelativeLayout) findViewById(R.id.ad_hint_container);
        adHintContainer.setOnClickListener(this);
        getAdRedPacketContainer = (RelativeLayout) findViewById(R.id.get_ad_red_packet_container);
        getAdRedPacketContainer.setOnClickListener(this);
        adImage = (SimpleDraweeView) findViewById(R.id.img_ad_red_packet);
        adGoImage = (SimpleDraweeView) findViewById(R.id.img_ad_red_packet_go);
        adGoImage.setOnClickListener(this);
        adHintText = (TextView) findViewById(R.id.tv_test_a);
        getText = (TextView) findViewById(R.id.img_ad_red_packet_get_text);
        getNumText = (TextView) findViewById(R.id.img_ad_red_packet_get_num);

        presenter = new RedPacketPresenter(this);
        // Formats a second count as the minute and second fields of an epoch instant; see
        // formatTime.
        timeFormat = new SimpleDateFormat("mm:ss");
        // A whole-hour zone offset leaves the mm and ss fields unchanged, so only the elapsed
        // seconds matter.
        timeFormat.setTimeZone(TimeZone.getTimeZone("ETC/GMT-8"));

        screenHeight = ResourceUtils.getDeviceInfo().getScreenHeight();
    }

    /**
     * Creator path, and a no-op unless setNeedInfo marked this view as creator. It falls back to a
     * default hint when c is empty, schedules resetState after |et - st| seconds, and makes the
     * view visible before asking the manager to show it.
     */
    public void showCreatorState(RoomAdRedPacketPushModel model) {

        if (model == null)
            return;

        pushModel = model;

        if (isCreator) {
            String content = StringUtils.isNotEmpty(model.c) ? model.c : getResources().getString(R.string.ad_red_packet_creator_hint);
            adHintText.setText(content);
            long st = model.st;
            long et = model.et;
            long diff = et - st;
            long diffAbs = Math.abs(diff);
            // A zero task length schedules no auto hide; st 100 and et 160 post the reset 60000 ms
            // later.
            if (diffAbs > 0) {
                handler.postDelayed(hideRunnable, 1000 * diffAbs);
            }
            if (getVisibility() != VISIBLE){
                setVisibility(VISIBLE);
            }
            PriorityViewManager.getInstance().refreshVisibility(this, true);
        }
    }

    /**
     * Viewer path: uses pre_c or a default string and schedules the same |et - st| second reset.
     * It then loads the button and ad images when their URLs are not blank. It never calls
     * setVisibility itself; onShow makes the view visible when it is invoked for this
     * PriorityView.
     */
    public void showViewerState(RoomAdRedPacketPushModel model) {

        if (model == null)
            return;

        pushModel = model;
        String content = StringUtils.isNotEmpty(model.pre_c) ? model.pre_c : getResources().getString(R.string.ad_red_packet_get);
        adHintText.setText(content);
        long st = model.st;
        long et = model.et;
        long diff = et - st;
        long diffAbs = Math.abs(diff);
        if (diffAbs > 0) {
            handler.postDelayed(hideRunnable, 1000 * diffAbs);
        }
        PriorityViewManager.getInstance().refreshVisibility(this, true);

        if (!StringUtil.isBlank(pushModel.button)) {
            ImageLoader2.displayBannerDp(pushModel.button, adGoImage, 0, 160, 40);
        }

        if (!StringUtil.isBlank(pushModel.image)) {
            ImageLoader2.displayBannerDp(pushModel.image, adImage, 0, 280, 400);
        }
    }

    /**
     * Finish path: stops any running countdown, then updates the hint by finish value. -1 leaves
     * the hint as it is, 0 shows c even when c is empty, and 1 shows a non-blank c and replaces
     * every pending hide with one 10 s from now.
     */
    private void handleFinishState(RoomAdRedPacketPushModel model) {
        if (model == null)
            return;

        pushModel = model;
        handler.removeCallbacks(countdownRunnable);

        // For example, st 100 and et 130 set delayTime to 30 and post the reset 30000 ms later.
        if (delayTime == 0){
            delayTime = Math.abs(model.et - model.st);
            handler.postDelayed(hideRunnable, delayTime * 1000);
        }
        switch (model.finish) {
            case -1:
                break;
            case 0:
                adHintText.setText(model.c);
                break;
            case 1:
                if (!StringUtil.isBlank(model.c)) {
                    adHintText.setText(model.c);
                    // Removes every queued hideRunnable, including those from the show states, so
                    // the 10000 ms one is the only reset left.
                    handler.removeCallbacks(hideRunnable);
                    handler.postDelayed(hideRunnable, 10000);
                }
                break;
        }
    }

    /**
     * Only for a creator with a non-blank task text; the dialog cannot be cancelled, so one of its
     * two buttons must close it.
     */
    private void showLeaveDialog() {
        if (!isCreator || pushModel == null || StringUtil.isBlank(pushModel.c))
            return;

        final InkeDialogTwoButton dialog = new InkeDialogTwoButton(getContext());
        dialog.setTitle(pushModel.pop_t);
        dialog.setContent(pushModel.pop_c);
        dialog.setLeftBtnText(getContext().getString(R.string.ad_red_packet_dialog_left_content));
        dialog.setRightBtnText(getContext().getString(R.string.ad_red_packet_dialog_right_content));
        dialog.setCancelable(false);

        dialog.setRightBtnTextColor(context.getResources().getColor(R.color.inke_color_1));

        dialog.setOnBtnClickListener(new InkeDialogTwoButton.ButtonListener() {
            @Override
            public void onLeftBtnClicked(InkeDialogTwoButton inkeDialogTwoButton) {
                if (liveModel != null && pushModel != null) {
                    // Declines with agree 0, then resets right away without waiting for the
                    // server.
                    presenter.agreeRedPacket(liveModel.id, pushModel.tid, 0);
                }
                resetState();
                dialog.dismiss();
            }

            @Override
            public void onRightBtnClicked(InkeDialogTwoButton inkeDialogTwoButton) {
                if (liveModel != null && pushModel != null) {
                    // Accepts with agree 1 and keeps the state, so onResultReceived can start the
                    // countdown.
                    presenter.agreeRedPacket(liveModel.id, pushModel.tid, 1);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Needs both a live model and a push model; otherwise the tap does nothing and no reward card
     * appears.
     */
    private void requestReward() {
        if (liveModel != null && pushModel != null) {
            presenter.getRedPacket(liveModel.id, pushModel.tid);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers for onEventMainThread while attached; unregistered again on detach.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        PriorityViewManager.getInstance().refreshVisibility(this, false);
        // Drops every pending hide, dismiss and countdown post, so none of them touches the view
        // after it leaves the window.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * EventBus delivers this on the main thread because of the method name.
     */
    public void onEventMainThread(RedPacketEvent event) {
        if (event == null) {
            return;
        }

        switch (event.type){
            case 1://creator
                // A creator push with a new tid updates lastTid and sets isShowing even when a
                // task is already showing and nothing new is drawn, so that tid is ignored from
                // then on.
                if (!event.model.tid.equals(lastTid)) {
                    lastTid = event.model.tid;
                    if (event.model != null && !isShowing) {
                        showCreatorState(event.model);
                        if (listener != null && liveModel != null){
                            // The live id and task id are reported only when a new creator task is
                            // actually shown.
                            listener.onActionTriggered(liveModel.id, event.model.tid);
                        }
                    }
                    isShowing = true;
                }
                break;
            case 2://viewer
                // A viewer push needs a new tid and nothing showing; a push dropped while busy
                // leaves lastTid unchanged, so the same tid can still be shown later.
                if (event.model != null && !event.model.tid.equals(lastTid) && !isShowing) {
                    isShowing = true;
                    lastTid = event.model.tid;
                    showViewerState(event.model);
                }
                break;
            case 3://finish
                // Finish events skip the tid check, so they update whatever task is current.
                if (event.model == null){
                    return;
                }
                handleFinishState(event.model);
                break;
        }

    }

    @Override
    public void onClick(View v) {

        // The three checks below are separate ifs, but each view has its own id, so one tap runs
        // only one branch.
        final int id = v.getId();

        if (id == R.id.ad_hint_container) {
            // Cancels the pending auto reset, so the task stays up while the user answers the
            // dialog or waits for the reward.
            handler.removeCallbacks(hideRunnable);
            if (isCreator) {
                showLeaveDialog();
            } else {
                requestReward();
            }
        }
        if (id == R.id.get_ad_red_packet_container || id == R.id.img_ad_red_packet_go) {
            if (pushModel != null && !StringUtil.isBlank(pushModel.url)) {
                // Falls back to a fixed title when h5_t is blank; the web page opens only when url
                // is set, but the card hides either way.
                String title = StringUtil.isBlank(pushModel.h5_t) ? "红包" : pushModel.h5_t;
                LiveRouter liveRouter = ServiceCenter.get(LiveRouter.class);
                liveRouter.openWebPage(getContext(), title, pushModel.url, "room");
            }
            hideAnimated();
        }
        // The full-screen container only receives taps after showAnimatedIn sets its listener; a
        // tap closes the card.
        if (id == R.id.container){
            hideAnimated();
        }
    }

    /**
     * A null live model keeps the one set earlier; with no live model at all, dialog answers and
     * reward requests are not sent.
     */
    public void setNeedInfo(boolean isCraetor, LiveModel liveModel) {
        this.isCreator = isCraetor;
        if (liveModel != null) {
            this.liveModel = liveModel;
        }
    }

    /**
     * Handles the agree result. A tap on the hint is disabled until a reset. A null result, an
     * overtime result (shown as a toast of c) or unusable times reset the view; any other result
     * starts the countdown.
     */
    @Override
    public void onResultReceived(AdRedPacketResultModel model) {
        adHintContainer.setClickable(false);
        if (model == null) {
            resetState();
            return;
        }
        if (model.overtime == 1) {
            ToastUtils.showToast(model.c);
            resetState();
            return;
        }
        remainingTime = model.et - model.st;
        // Tasks of 120 s or more lose 2 s from the countdown, so an et - st of 300 starts at 298
        // (04:58), while 100 stays 100.
        if (remainingTime >= 120) {
            remainingTime -= 2;
        }

        // A zero st or et, or an et before st, leaves nothing to count down.
        if (model.et == 0 || model.st == 0 || remainingTime < 0) {
            resetState();
            return;
        }

        //拉起倒计时
        adHintText.setVisibility(VISIBLE);
        adHintContainer.setVisibility(VISIBLE);
        adHintContainer.setAlpha(1.0f);
        adHintText.setText(formatTime(remainingTime));
        // post runs the first tick almost at once, so 04:58 is replaced by 04:57 right after it
        // appears; later ticks come every 1000 ms.
        handler.post(countdownRunnable);
    }

    /**
     * Handles the reward result and slides up the reward card. success 0 shows the failure text
     * f_c. success 1 with ext.type 1 shows the success text s_c and the diamond count. Any other
     * case only hides the count and leaves getText's earlier text. A null result just resets.
     */
    @Override
    public void onResultFailed(AdRedPacketResultModel model) {
        adHintContainer.setClickable(false);
        if (model == null) {
            resetState();
            return;
        }

        RelativeLayout.LayoutParams getTextParms = (RelativeLayout.LayoutParams)getText.getLayoutParams();

        switch (model.success) {
            case 0:
                getNumText.setVisibility(GONE);
                // Adding 0.5 before the int cast rounds to the nearest whole pixel, so 82 dp at
                // density 2.75 is 225.5 and becomes 226.
                getTextParms.bottomMargin = (int) (AndroidUnit.DP.toPx(82f) + 0.5f);
                getText.setLayoutParams(getTextParms);
                if (pushModel != null) {
                    getText.setText(pushModel.f_c);
                }
                break;
            case 1:
                if (model.ext != null && model.ext.type == 1) {
                    if (pushModel != null)
                        getText.setText(pushModel.s_c);
                    String contentNum = getContext().getResources().getString(R.string.diamond);
                    // R.string.diamond is used as a format string with the count as its one
                    // argument, so num 50 is passed as the string 50.
                    getNumText.setText(String.format(contentNum, Integer.toString(model.ext.num)));
                    getNumText.setVisibility(VISIBLE);
                    // The 91 dp margin, instead of 82 dp, is used only when the count line is
                    // visible.
                    getTextParms.bottomMargin = (int) (AndroidUnit.DP.toPx(91f) + 0.5f);
                    getText.setLayoutParams(getTextParms);
                } else {
                    getNumText.setVisibility(GONE);
                    getTextParms.bottomMargin = (int) (AndroidUnit.DP.toPx(82f) + 0.5f);
                    getText.setLayoutParams(getTextParms);
                }
                break;
            default:
                getNumText.setVisibility(GONE);
                getTextParms.bottomMargin = (int) (AndroidUnit.DP.toPx(82f) + 0.5f);
                getText.setLayoutParams(getTextParms);
                break;
        }

        getAdRedPacketContainer.setVisibility(VISIBLE);
        showAnimatedIn();
    }

    /**
     * Auto reset posted by the show and finish states; it runs resetState only.
     */
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            resetState();
        }
    };

    /**
     * Runs 500 ms after hideAnimated starts: hides the whole view and the card, cancels every
     * pending post including the countdown and hides, then resets.
     */
    Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
            getAdRedPacketContainer.setVisibility(GONE);
            handler.removeCallbacksAndMessages(null);
            resetState();
            isShowing = false;
        }
    };

    /**
     * Frees the view for the next push, makes the hint tappable again and tells the manager this
     * view is no longer visible; it does not stop a running countdown.
     */
    private void resetState() {
        isShowing = false;
        adHintContainer.setClickable(true);
        PriorityViewManager.getInstance().refreshVisibility(this, false);
    }


    /**
     * Ticks once per second on the handler. It decrements first, then either shows the next mm:ss
     * or, at zero or below, shows the push string and stops.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            remainingTime--;
            if (remainingTime <= 0) {
                handler.removeCallbacks(countdownRunnable);
                adHintText.setText(R.string.ad_red_packet_push);
            } else {
                adHintText.setText(formatTime(remainingTime));
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Treats the seconds as an instant after the epoch and prints its minute and second fields.
     * 125 gives 02:05, -5 gives 00:05 through Math.abs, and 3725 also gives 02:05 because hours
     * are not printed.
     */
    public String formatTime(long totalTime) {
        return timeFormat.format(Math.abs(totalTime) * 1000);
    }

    public void setListener(RedPacketActionListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    /**
     * Slides the card from screenHeight up to screenHeight / 2 minus 320 dp over 300 ms while it
     * fades in over the first 100 ms. For a screen height of 1920 at density 3, that moves it from
     * 1920 to 960 - 960 = 0. Also arms the container's tap-to-close listener.
     */
    public void showAnimatedIn() {
        container.setOnClickListener(this);
        getAdRedPacketContainer.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
        ObjectAnimator translationAnim = ObjectAnimator.ofFloat(getAdRedPacketContainer, TRANSLATION_Y, new float[]{screenHeight, screenHeight / 2 - (int) (AndroidUnit.DP.toPx(320f) + 0.5f)});
        translationAnim.setInterpolator(new LinearInterpolator());
        translationAnim.setDuration(300);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(getAdRedPacketContainer, ALPHA, new float[]{0.0f, 1.0f});
        alpha.setInterpolator(new LinearInterpolator());
        alpha.setDuration(100);
        translationAnim.start();
        alpha.start();
    }

    /**
     * Plays the entry in reverse: the slide down takes 300 ms, and the fade starts after 200 ms,
     * so both end together. dismissRunnable follows at 500 ms, after both have finished.
     */
    public void hideAnimated() {
        ObjectAnimator translationAnim = ObjectAnimator.ofFloat(getAdRedPacketContainer, TRANSLATION_Y, new float[]{screenHeight / 2 - (int) (AndroidUnit.DP.toPx(320f) + 0.5f), screenHeight});
        translationAnim.setInterpolator(new LinearInterpolator());
        translationAnim.setDuration(300);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(getAdRedPacketContainer, ALPHA, new float[]{1.0f, 0.0f});
        alpha.setInterpolator(new LinearInterpolator());
        alpha.setStartDelay(200);
        alpha.setDuration(100);
        alpha.start();
        translationAnim.start();

        handler.postDelayed(dismissRunnable, 500);
    }

    /**
     * PriorityView callback: shows the hint strip fully opaque and makes the view visible if it
     * was not.
     */
    @Override
    public void onShow() {
        adHintContainer.setAlpha(1.0f);
        adHintContainer.setVisibility(View.VISIBLE);
        if (this.getVisibility() != VISIBLE){
            setVisibility(VISIBLE);
        }
    }

    /**
     * Hides only the hint strip; the view itself and any reward card keep their visibility.
     */
    @Override
    public void onHide() {
        adHintContainer.setVisibility(GONE);
        adHintContainer.setAlpha(0.0f);

    }
}
