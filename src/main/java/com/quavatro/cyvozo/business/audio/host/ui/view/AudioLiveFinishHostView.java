/*
 * Shows the host's end-of-live summary for an audio room: initViews binds the viewer-count and
 * gold text views and the go-home button, and showStatistic fills them from a LiveStatisticModel.
 * A click on the button passes through RoomVisitorAspect, whose closure calls handleClick, which
 * reaches onBackClicked through goHome. The view registers with EventBus while attached to a
 * window and unregisters on detach, so an ItemSelectedEvent with item id 1 takes the same go-home
 * path only while attached.
 */
package com.quavatro.cyvozo.business.audio.host.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.audio.base.ui.AudioLiveFinishBaseView;
import com.quavatro.cyvozo.business.room.entity.live.LiveStatisticModel;
import com.quavatro.cyvozo.business.room.ui.view.LiveFinishHostView;
import com.quavatro.cyvozo.business.room.ui.view.LiveFinishShareView;
import com.quavatro.cyvozo.business.user.account.entity.InkeTaskResultModel;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.mechanism.event.ItemSelectedEvent;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import de.greenrobot.event.EventBus;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class AudioLiveFinishHostView extends AudioLiveFinishBaseView implements View.OnClickListener, LiveFinishShareView.OnRecordItemClickListener {
    /**
     * Describes the execution of onClick(View); built once in the static block and reused to make
     * a join point on every click.
     */
    private static JoinPoint.StaticPart onClickStaticPart;

    static {
        // Must run before any click, since onClick reads onClickStaticPart.
        initJoinPoints();
    }

    private static final String TAG4 = LiveFinishHostView.class.getSimpleName();

    private static void initJoinPoints() {
        Factory factory = new Factory("AudioLiveFinishHostView.java", AudioLiveFinishHostView.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                "com.quavatro.cyvozo.business.audio.host.ui.view.AudioLiveFinishHostView", "android.view.View", "v", "",
                "void"), 175);
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain txt_users_num, txt_my_gain and btn_goto_home, which initViews
        // looks up.
        return R.layout.audio_live_finish_host;
    }

    protected TextView usersNumText;//总人数
    protected TextView myGainText;//金币
    private View gotoHomeButton;//回首页
    private boolean isWhiteUser = false;


    public AudioLiveFinishHostView(Context context, boolean isYouke) {
        super(context);
    }


    @Override
    protected void initViews() {
        super.initViews();
        usersNumText = (TextView) findViewById(R.id.txt_users_num);
        myGainText = (TextView) findViewById(R.id.txt_my_gain);
        gotoHomeButton = findViewById(R.id.btn_goto_home);
        // Clicks on the button go through onClick and the aspect, not straight to goHome.
        gotoHomeButton.setOnClickListener(this);
        // The preference key is the task constant with the current uid appended, so each user has
        // a separate flag, defaulting to false when unset.
        isWhiteUser = PreferenceManager.getInstance().getBoolean(InkeTaskResultModel.IS_INKE_TASK_WHITE_USER + UserManager.getInstance().getUid(), false);
    }

    /**
     * 60 * 1000 * 10 = 600000 milliseconds, i.e. ten minutes.
     */
    private static final long SHARE_DURATION = 60 * 1000 * 10;


    public void checkLiveDuration(long startLiveTime) {
        if (startLiveTime <= 0) return;
        long time = System.currentTimeMillis() - startLiveTime;
        if (time > SHARE_DURATION) {
        }
    }

    @Override
    protected void showStatistic(LiveStatisticModel data) {
        // Needs initViews to have assigned both text views first; a count of 0 shows as "0".
        myGainText.setText(Integer.toString(data.gold_num));
        usersNumText.setText(Integer.toString(data.viewd_num));
    }


    @Override
    protected void onLiveStopped(int reason, String label, long starttime) {

    }

    // onClick 的实际处理，由 RoomVisitorAspect 通过闭包调用
    static final void handleClick(AudioLiveFinishHostView hostView, View v, JoinPoint point) {
        // Only the go-home button has an action; any other id falls through unchanged, and the
        // join point is not used here.
        switch (v.getId()) {
            case R.id.btn_goto_home:
                hostView.goHome();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The view is both the executing object and the target, and v is the single argument.
        JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.aspectOf();
        Object[] args = {this, v, point};
        // The closure carries this, v and the join point, so handleClick runs only when the aspect
        // runs the closure.
        aspect.aroundClick(new AudioLiveFinishHostViewClickClosure(args).linkClosureAndJoinPoint(69648));
    }


    /**
     * 回首家
     */
    public void onEventMainThread(ItemSelectedEvent e) {
        // A null event is ignored.
        if (e == null) {
            return;
        }
        switch (e.itemId) {
            // Item id 1 takes the go-home path; every other id is ignored.
            case 1:
                goHome();
                break;
        }
    }

    private void goHome() {
        // Leaving is delegated to the base view's back handling.
        this.onBackClicked();
    }

    public void refreshData() {
        // The isRegistered check keeps repeated attach calls from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregisterEventBus() {
        // Unregisters only when registered, so a detach without an earlier register does nothing.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops onEventMainThread from getting events once the view is off
        // screen.
        unregisterEventBus();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers on each attach, pairing with the unregister in onDetachedFromWindow.
        refreshData();
    }
}
