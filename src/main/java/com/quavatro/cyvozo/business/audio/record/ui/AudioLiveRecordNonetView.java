/*
 * Shows the no-network state of an audio live recording and turns taps into listener callbacks.
 * initViews registers this view as the click listener on the no-content area and on the close
 * icon. Each click is passed through RoomVisitorAspect.aroundOnClick, wrapped in a
 * NonetViewAdviceClosure whose run calls the static handleClick with this view, the clicked View
 * and a join point. handleClick then dispatches by view id.
 */
package com.quavatro.cyvozo.business.audio.record.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class AudioLiveRecordNonetView extends CustomBaseViewRelative implements View.OnClickListener {

    private View noContentView;
    private ImageView closeButton;

    /**
     * Uses the finish view's ReplayListener type; it is called when the no-content area is tapped.
     */
    private AudioLiveRecordFinishView.ReplayListener replayListener;
    private CloseListener closeListener;

    public interface CloseListener {
        void onClose();
    }

    public AudioLiveRecordNonetView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_record_nonet;
    }

    public void setReplayListener(AudioLiveRecordFinishView.ReplayListener replayListener) {
        this.replayListener = replayListener;
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    protected void initViews() {
        noContentView = findViewById(R.id.loading_nocontent);
        noContentView.setOnClickListener(this);
        closeButton = (ImageView) findViewById(R.id.img_close);
        closeButton.setOnClickListener(this);
    }

    /**
     * Built once at class load and reused by Factory.makeJP on every click.
     */
    private static JoinPoint.StaticPart onClickStaticPart;

    // AspectJ join point metadata for onClick
    static {
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory = new Factory("AudioLiveRecordNonetView.java", AudioLiveRecordNonetView.class);
        // Describes onClick (declaring class, one View parameter named v, void return) as a
        // method-execution join point for the aspect to inspect.
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.audio.record.ui.AudioLiveRecordNonetView", "android.view.View", "v", "", "void"), 53);
    }

    /**
     * This is the click body that RoomVisitorAspect's around advice runs. It is static, so the
     * view comes in as nonetView.
     */
    static final void handleClick(AudioLiveRecordNonetView nonetView, View v, JoinPoint joinPoint) {
        // Unset listeners and unknown ids make the click a no-op.
        switch (v.getId()) {
            case R.id.loading_nocontent:
                if (nonetView.replayListener != null) {
                    nonetView.replayListener.onReplay();
                    return;
                }
                return;
            case R.id.img_close:
                if (nonetView.closeListener != null) {
                    nonetView.closeListener.onClose();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onClick(View v) {
        // The args order (view, clicked View, join point with this as both this and target) must
        // match NonetViewAdviceClosure.run, which reads them back as state[0], state[1] and
        // state[2].
        RoomVisitorAspect inssRoomVisitorAspect = RoomVisitorAspect.getInstance();
        Object[] args = new Object[]{this, v, Factory.makeJP(onClickStaticPart, this, this, v)};
        // handleClick is reached only if the aspect runs the closure, so the aspect can stop
        // either listener from firing.
        inssRoomVisitorAspect.aroundOnClick(new NonetViewAdviceClosure(args).linkClosureAndJoinPoint(69648));
    }
}
