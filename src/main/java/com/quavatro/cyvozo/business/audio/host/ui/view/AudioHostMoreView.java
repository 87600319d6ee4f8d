/*
 * Panel of host options in an audio room, with a main container and music, microphone and share
 * entries, each forwarding its tap to a MoreItemClickListener callback. initViews makes this view
 * the click listener of all four containers. It also shows the microphone as open or closed from
 * AudioHostLink's mute value, and shows a red dot on share until LiveRoomStateManager reports the
 * share entry clicked. Every tap passes through RoomVisitorAspect's around advice via a
 * MoreViewClickClosure into handleClick, which switches on the view id and calls the matching
 * callback with the stored container view.
 */
package com.quavatro.cyvozo.business.audio.host.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;
import com.quavatro.cyvozo.business.audio.link.AudioHostLink;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveRoomStateManager;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class AudioHostMoreView extends CustomBaseViewLinear implements View.OnClickListener {
    private static final String TAG;
    private static JoinPoint.StaticPart onClickStaticPart;
    /**
     * May be null; taps then call nothing, though a share tap still clears the red dot.
     */
    private MoreItemClickListener itemClickListener;
    private View mainContainer;
    public ImageView microphoneIcon;
    private View microphoneContainer;
    public TextView microphoneText;
    private View musicContainer;
    private View redShareDot;
    private View shareContainer;

    /**
     * Each callback receives the tapped container, not the icon or text inside it.
     */
    public interface MoreItemClickListener {
        void onContainClicked(View view);

        void onMicrophoneClicked(View view);

        void onMusicClicked(View view);

        void onShareClicked(View view);
    }

    static {
        initStaticParts();
        TAG = AudioHostMoreView.class.getSimpleName();
    }

    private static void initStaticParts() {
        Factory factory = new Factory("AudioHostMoreView.java", AudioHostMoreView.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.audio.host.ui.view.AudioHostMoreView", "android.view.View", "v", "", "void"), 78);
    }

    public AudioHostMoreView(Activity context) {
        super(context);
    }

    public void setOnItemClickListener(MoreItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.audio_host_more_view;
    }

    @Override
    protected void initViews() {
        boolean audioSwitchState;
        this.mainContainer = findViewById(R.id.contain);
        this.mainContainer.setOnClickListener(this);
        this.musicContainer = findViewById(R.id.music_container);
        this.musicContainer.setOnClickListener(this);
        this.microphoneContainer = findViewById(R.id.microphone_container);
        this.microphoneContainer.setOnClickListener(this);
        this.microphoneIcon = (ImageView) findViewById(R.id.iv_microphone);
        this.microphoneText = (TextView) findViewById(R.id.tv_microphone);
        // A mute value of 0 shows the microphone as open and any other value shows it closed. The
        // value is read only here, so later changes must be shown by updating the public icon and
        // text.
        if (AudioHostLink.getInstance().getMute() == 0) {
            audioSwitchState = true;
        } else {
            audioSwitchState = false;
        }
        if (audioSwitchState) {
            this.microphoneIcon.setImageResource(R.drawable.audio_host_microphone_open);
            this.microphoneText.setText(R.string.audio_microphone_txt1);
        } else {
            this.microphoneIcon.setImageResource(R.drawable.audio_host_microphone_close);
            this.microphoneText.setText(R.string.audio_microphone_txt2);
        }
        this.shareContainer = findViewById(R.id.more_share_container);
        this.shareContainer.setOnClickListener(this);
        this.redShareDot = findViewById(R.id.img_red_share_click);
        // The dot is only made visible here, and only while the share entry is unclicked and the
        // dot view exists.
        if (!LiveRoomStateManager.getInstance().isRoomShareClicked() && this.redShareDot != null) {
            this.redShareDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches on the view id, so a view with any other id is ignored; the join point argument is
     * unused.
     */
    static final void handleClick(AudioHostMoreView audioHostMoreView, View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            case R.id.contain:
                if (audioHostMoreView.itemClickListener != null) {
                    audioHostMoreView.itemClickListener.onContainClicked(audioHostMoreView.mainContainer);
                    return;
                }
                return;
            case R.id.microphone_container:
                if (audioHostMoreView.itemClickListener != null) {
                    audioHostMoreView.itemClickListener.onMicrophoneClicked(audioHostMoreView.microphoneContainer);
                    return;
                }
                return;
            // The listener is told first, then the dot is hidden and the click is stored, so the
            // dot stays hidden the next time initViews runs.
            case R.id.more_share_container:
                if (audioHostMoreView.itemClickListener != null) {
                    audioHostMoreView.itemClickListener.onShareClicked(audioHostMoreView.shareContainer);
                }
                if (audioHostMoreView.redShareDot != null) {
                    // The clicked flag is recorded only when the dot view exists.
                    LiveRoomStateManager.getInstance().markRoomShareClicked();
                    audioHostMoreView.redShareDot.setVisibility(View.GONE);
                    return;
                }
                return;
            case R.id.music_container:
                if (audioHostMoreView.itemClickListener != null) {
                    audioHostMoreView.itemClickListener.onMusicClicked(audioHostMoreView.musicContainer);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onClick(View v) {
        // The click body runs through the visitor aspect's around advice.
        JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        // The state holds this view, the clicked view and the join point, in the order handleClick
        // takes them.
        Object[] state = {this, v, point};
        aspect.aroundOnClick(new MoreViewClickClosure(state).linkClosureAndJoinPoint(69648));
    }
}
