/*
 * Renders a chat-list footer row for a PublicMessage: a follow hint with an arrow when the message
 * carries a followHintModel, and otherwise its plain content. The row is its own click listener;
 * each click goes through RoomVisitorAspect and then handleClick, which posts a MessageFollowEvent
 * for the stored message and also sends a follow click for follow hints. Clicks do nothing until
 * setData has stored a message.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.entity.FollowHintModel;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.chatter.MessageFollowEvent;

import de.greenrobot.event.EventBus;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 关注聊天邀请
 */
public class RoomPubicChatMsgFootView extends CustomBaseViewLinear implements View.OnClickListener {
    /**
     * Built once in the static initializer and reused for the join point of every click.
     */
    private static JoinPoint.StaticPart onClickJoinPoint;
    private TextView contentView;
    private ImageView arrowView;
    private PublicMessage message;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("RoomPubicChatMsgFootView.java", RoomPubicChatMsgFootView.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick",
                "com.quavatro.cyvozo.business.room.ui.view.RoomPubicChatMsgFootView", "android.view.View", "view", "",
                "void"), 93);
    }

    public RoomPubicChatMsgFootView(Context context) {
        super(context);
    }

    public RoomPubicChatMsgFootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoomPubicChatMsgFootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_public_chat_msg_foot;
    }

    @Override
    protected void initViews() {
        contentView = (TextView) findViewById(R.id.txt_chat_content);
        arrowView = (ImageView) findViewById(R.id.txt_chat_content_arrow);
        arrowView.setVisibility(GONE);
        setOnClickListener(this);
        // Caps the text width at 75% of the shorter screen side, so it is the same in portrait and
        // landscape; a 1080 by 2340 screen gives 1080 * 0.75 = 810 px.
        float scale = 0.75f;
        int maxWidth = (int) ((ResourceUtils.getDisplayMetrics().widthPixels >
                ResourceUtils.getDisplayMetrics().heightPixels ?
                ResourceUtils.getDisplayMetrics().heightPixels : ResourceUtils.getDisplayMetrics().widthPixels) *
                scale);
        contentView.setMaxWidth(maxWidth);
        contentView.setText("");
    }

    /**
     * A null message only clears the field, leaving the text and arrow as the previous message set
     * them.
     */
    public void setData(PublicMessage message) {
        this.message = message;

        if (this.message != null) {

            if (message.followHintModel != null) {
                FollowHintModel model = message.followHintModel;
                // A null or empty tip falls back to the follow_hint_tips string.
                if (TextUtils.isEmpty(model.tip)) {
                    contentView.setText(ResourceUtils.getAppContext().getString(R.string.follow_hint_tips));
                } else {
                    contentView.setText(model.tip);
                }
                arrowView.setVisibility(VISIBLE);
            } else {
                arrowView.setVisibility(GONE);
                if (!TextUtils.isEmpty(message.content)) {
                    contentView.setText(message.content);
                } else {
                    // Empty content falls back to the room_be_sendmanager string, and the arrow
                    // stays hidden for plain messages.
                    contentView.setText(ResourceUtils.getAppContext().getString(R.string.room_be_sendmanager));
                }
            }
        }
    }

    // 点击经由访客切面处理后再执行 handleClick
    @Override
    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, view);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        Object[] args = {this, view, joinPoint};
        aspect.aroundOnClick(new PublicChatFootClickClosure(args).linkClosureAndJoinPoint(69648));
    }

    static final void handleClick(RoomPubicChatMsgFootView footView, View view, JoinPoint joinPoint) {
        // The follow event is posted for every message type. Nothing happens until setData has
        // stored a non-null message.
        if (footView.message == null) {
            return;
        }
        EventBus.getDefault().post(new MessageFollowEvent(footView.message, true));
        if (footView.message.followHintModel != null) {
            // Only follow-hint messages also send this follow click; a plain message gets only the
            // event posted above.
            UserInfoCtrl.followClick("3", footView.getContext());
        }
    }
}
