/*
 * Shows the private-message entry button with an unread badge placed over its container. The count
 * is read from ChatRemindManager when the views are set up, and again whenever an IntChangeNotice
 * with change type 1 arrives through EventBus while the view is attached. A click is routed
 * through RoomVisitorAspect before handleClick sends a tracking event and opens the chat contacts
 * dialog, both tagged with the source string set by setFrom.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.imchat.event.IntChangeNotice;
import com.quavatro.cyvozo.business.imchat.manager.ChatRemindManager;
import com.quavatro.cyvozo.business.imchat.view.badgeview.IMChatBadgeView;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMessEnter;

import de.greenrobot.event.EventBus;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class RoomPrivateChatImgView extends CustomBaseViewRelative implements View.OnClickListener {

    /**
     * Source tag sent with both the tracking event and the dialog; it stays empty until setFrom is
     * called, as RoomOperView does with "live".
     */
    private String from = "";
    public ImageView privateChatButton;
    private FrameLayout privateLayout;

    private IMChatBadgeView badgeView;

    int sourceType = 1;

    public RoomPrivateChatImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_private_chat_img;
    }

    @Override
    protected void initViews() {
        privateLayout = (FrameLayout) findViewById(R.id.img_private_layout);
        privateChatButton = (ImageView) findViewById(R.id.img_private_chat);
        privateChatButton.setOnClickListener(this);
        badgeView = new IMChatBadgeView(getContext());
        badgeView.setTargetView(privateLayout);
        // Read once here; later changes arrive only through onEventMainThread while the view is
        // registered.
        refreshUnreadCount();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, which matches the unregister in onDetachedFromWindow, so
        // unread updates stop reaching a detached view.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void setFrom(String str) {
        this.from = str;
    }

    private void refreshUnreadCount() {
        int allUnread = ChatRemindManager.getInstance().getEntranceCount();
        setUnReadCount(allUnread);
    }

    /**
     * 设置私信未读数
     */
    private void setUnReadCount(int count) {
        badgeView.setCount(count);
    }

    public void onEventMainThread(IntChangeNotice notice) {
        if (notice != null) {
            // Only change type 1 triggers a refresh; null notices and other types are ignored.
            switch (notice.changeType) {
                case 1:
                    refreshUnreadCount();
                    break;
                default:
                    break;
            }
        }
    }


    static {
        initJoinPoints();
    }

    /**
     * Static description of onClick, set by the static initializer and reused to build the join
     * point for each click.
     */
    private static JoinPoint.StaticPart onClickJoinPoint;

    private static void initJoinPoints() {
        Factory factory = new Factory("RoomPrivateChatImgView.java", RoomPrivateChatImgView.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick",
                "com.quavatro.cyvozo.business.room.ui.view.RoomPrivateChatImgView", "android.view.View", "v", "", "void"), 113);
    }

    /**
     * Clicks that ClickUtils.isFastClick judges to fall within 500 ms of the last one are dropped.
     * The view's context must be an Activity, because it is cast to one to show the dialog.
     */
    static final void handleClick(RoomPrivateChatImgView chatImgView, View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            case R.id.img_private_chat:
                if (!ClickUtils.isFastClick(500, v)) {
                    TrackMessEnter track = new TrackMessEnter();
                    track.enter = chatImgView.from;
                    track.obj_uid = "";
                    Trackers.sendTrackData(track);
                    DMGT.showChatContactsDialog(((Activity) (chatImgView.getContext())), chatImgView.from);
                    break;
                }
                break;
            default:
                break;
        }
    }

    // 点击经由访客切面处理后再执行 handleClick
    @Override
    public void onClick(View v) {
        // Packs this view, the clicked view and the join point, in that order, into the closure
        // that the aspect receives.
        JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        Object[] args = {this, v, joinPoint};
        aspect.aroundOnClick(new RoomPrivateChatImgViewClickClosure(args).linkClosureAndJoinPoint(69648));
    }
}
