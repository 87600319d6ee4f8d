/*
 * Binds one AudioLinkInfo to the host seat views and routes their clicks. onLinkInfoUpdated stores
 * the info and switches between the user layout and the empty placeholder. The setters for love
 * value, playing status and mute then update both the stored info and the views, so they expect a
 * non-null info to be set first. Each click on the head, the user layout or the placeholder goes
 * through onClick to RoomVisitorAspect, which may call back into handleClick through
 * HostClickClosure. handleClick then dispatches by view id to the listener.
 */
package com.quavatro.cyvozo.business.audio.union;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.union.listener.AudioLinkListener;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.CustomBaseViewFrameLayout;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Host seat of the union link panel. It shows the host's name, heart, love value and head, or an
 * empty placeholder when there is no host info. Clicks go to the OnLinkUserClickListener, which
 * must be set before the first click.
 */
public class UnionLinkHostView extends CustomBaseViewFrameLayout implements View.OnClickListener, AudioLinkListener {
    private View emptyView;
    private TextView emptyText;
    private View userInfoLayout;
    private TextView nameText;
    private ImageView heartImage;
    private TextView linkValueText;
    private UnionHostHeadView hostHeadView;
    private AudioLinkInfo linkInfo;
    private UnionLinkUserView.OnLinkUserClickListener clickListener;
    /**
     * Describes the execution of onClick for the aspect; it is filled once when the class loads
     * and reused for every click's join point.
     */
    private static JoinPoint.StaticPart onClickJoinPoint;
    /**
     * True while a head click is in its cooldown; a posted Runnable clears it.
     */
    private boolean headClickLocked = false;

    private static void initJoinPointSignatures() {
        Factory factory = new Factory("UnionLinkHostView.java", UnionLinkHostView.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.audio.union.UnionLinkHostView", "android.view.View", "v", "", "void"), 197);
    }

    /**
     * Stores the listener that every handleClick branch calls, replacing any earlier one.
     */
    public void setiClickLinkUserView(UnionLinkUserView.OnLinkUserClickListener seatClickListener) {
        this.clickListener = seatClickListener;
    }

    static {
        // Runs at class load, so onClickJoinPoint exists before any onClick builds a join point.
        initJoinPointSignatures();
    }

    public UnionLinkHostView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.inke_union_host_layout;
    }

    @Override
    protected void initViews() {
        this.emptyView = findViewById(R.id.emptyView);
        this.nameText = (TextView) findViewById(R.id.name);
        this.heartImage = (ImageView) findViewById(R.id.heartImg);
        this.linkValueText = (TextView) findViewById(R.id.unionLinkValueText);
        this.hostHeadView = (UnionHostHeadView) findViewById(R.id.host_head_view);
        this.emptyText = (TextView) findViewById(R.id.user_layout_empty_text);
        this.userInfoLayout = findViewById(R.id.userinfoLayout);
        // All three click targets report to this view's onClick, which hands them to the aspect.
        // The head view also gets the host position image.
        this.userInfoLayout.setClickable(true);
        this.hostHeadView.setPositionImage(R.drawable.inke_union_host);
        this.hostHeadView.setOnClickListener(this);
        this.userInfoLayout.setOnClickListener(this);
        this.emptyView.setOnClickListener(this);
    }

    public UnionLinkHostView(Context context) {
        super(context);
    }

    @Override
    public void setLinkValueText(int linkValue) {
        // Needs linkInfo from onLinkInfoUpdated; writes the new value into that shared object so
        // getLinkInfo and later clicks see it.
        this.linkInfo.love_value = linkValue;
        this.linkValueText.setText(formatLoveValue(this.linkInfo.love_value));
    }

    @Override
    public void setStatus(boolean playing) {
        // While playing, passes the host's gender to the head view; otherwise stops its breathing
        // animation. Reads linkInfo.u, so a user must be bound.
        if (playing) {
            this.hostHeadView.setGender(this.linkInfo.u.gender);
        } else {
            this.hostHeadView.stopBreath();
        }
    }

    @Override
    public void onSeatChanged(int mute) {
        this.linkInfo.mute = mute;
        // A mute value of 1 shows the muted state; any other value shows unmuted.
        this.hostHeadView.setMuteState(this.linkInfo.mute == 1);
    }

    @Override
    public AudioLinkInfo getLinkInfo() {
        return this.linkInfo;
    }

    @Override
    public void onLinkInfoUpdated(AudioLinkInfo linkGirlInfo, String roomId) {
        // Stored before the null check, so a null or user-less update still replaces the old info,
        // and getLinkInfo then returns it.
        this.linkInfo = linkGirlInfo;
        if (linkGirlInfo == null || linkGirlInfo.u == null) {
            showEmptyState();
            return;
        }
        this.emptyText.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.GONE);
        this.userInfoLayout.setVisibility(View.VISIBLE);
        this.nameText.setText(linkGirlInfo.u.nick);
        // Gender 0 picks the red heart; every other value picks the blue one.
        if (linkGirlInfo.u.gender == 0) {
            this.heartImage.setBackgroundResource(R.drawable.make_friend_link_heart_red);
        } else {
            this.heartImage.setBackgroundResource(R.drawable.make_friend_link_heart_blue);
        }
        this.linkValueText.setText(formatLoveValue(linkGirlInfo.love_value));
        this.hostHeadView.setImage(linkGirlInfo.u.getPortrait(), linkGirlInfo.u.gender);
        this.hostHeadView.setMuteState(linkGirlInfo.mute == 1);
    }

    private String formatLoveValue(int lovevalue) {
        String formatLove;
        // Values above 10000 are shown in units of 10000 with one decimal. For example, 12345
        // gives 1.2345 and prints as "1.2万", while exactly 10000 prints as "10000". The decimal
        // separator follows the default locale.
        if (lovevalue > 10000) {
            formatLove = String.format("%.1f", Double.valueOf(((double) lovevalue) / 10000.0d)) + "万";
        } else {
            formatLove = String.valueOf(lovevalue);
        }
        return formatLove;
    }

    private void showEmptyState() {
        this.userInfoLayout.setVisibility(View.GONE);
        // Resets the head so no previous host's image stays visible on the empty seat.
        this.hostHeadView.resetHead();
        this.emptyText.setVisibility(View.VISIBLE);
        this.emptyView.setVisibility(View.VISIBLE);
    }

    static final void handleClick(final UnionLinkHostView unionLinkHostView, View view, JoinPoint joinPoint) {
        // Reached only through the aspect closure. Ids other than the three listed are ignored,
        // and every handled branch uses clickListener.
        switch (view.getId()) {
            case R.id.emptyView:
                unionLinkHostView.clickListener.onEmptyClick(0);
                return;
            case R.id.userinfoLayout:
                unionLinkHostView.clickListener.onInfoClick(unionLinkHostView.linkInfo);
                return;
            case R.id.host_head_view:
                if (unionLinkHostView.headClickLocked) {
                    return;
                }
                // Ignore further head clicks for two seconds.
                unionLinkHostView.headClickLocked = true;
                unionLinkHostView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        unionLinkHostView.headClickLocked = false;
                    }
                }, 2000);
                unionLinkHostView.clickListener.onHeadClick(unionLinkHostView.linkInfo, 0);
                return;
            default:
        }
    }

    @Override
    public void onClick(View v) {
        // The click runs through the visitor aspect, which wraps handleClick.
        JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        // The state array order (this view, clicked child, join point) must match the casts in
        // HostClickClosure.run.
        HostClickClosure hostClickClosure = new HostClickClosure(new Object[]{this, v, joinPoint});
        aspect.aroundOnClick(hostClickClosure.linkClosureAndJoinPoint(69648));
    }
}
