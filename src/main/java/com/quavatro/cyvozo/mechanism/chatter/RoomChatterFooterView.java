/*
 * A one-row footer for the chat list that shows either a follow hint or plain message text.
 * setData picks the text. A message with a followHintModel shows its tip, or a default string when
 * the tip is empty, and the arrow is shown. Any other message shows its content, or another
 * default string, and the arrow is hidden. A click on the footer posts a FollowHintEvent for the
 * held message, which RoomChatterView uses to drop the footer and that message. Only hint messages
 * also report the click through UserInfoCtrl.followClick.
 */
package com.quavatro.cyvozo.mechanism.chatter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.room.entity.FollowHintModel;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;

import de.greenrobot.event.EventBus;

public class RoomChatterFooterView extends CustomBaseViewLinear implements View.OnClickListener {

    private TextView contentView;
    private ImageView arrowView;
    private PublicMessage message;

    public RoomChatterFooterView(Context context) {
        super(context);
    }

    public RoomChatterFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoomChatterFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_public_chat_msg_foot;
    }

    @Override
    protected void initViews() {
        this.contentView = (TextView) this.findViewById(R.id.txt_chat_content);
        this.arrowView = (ImageView) this.findViewById(R.id.txt_chat_content_arrow);
        // The arrow starts hidden and only setData with a hint message shows it.
        arrowView.setVisibility(View.GONE);
        this.setOnClickListener(this);
        // The shorter screen side keeps the cap fixed across rotation; a 1080 px wide portrait
        // screen gives (int) (1080 * 0.75) = 810 px.
        int screenWidth = AppContexts.getDisplayMetrics2().widthPixels > AppContexts.getDisplayMetrics2().heightPixels ? AppContexts.getDisplayMetrics2().heightPixels :
                AppContexts.getDisplayMetrics2().widthPixels;
        float maxRatio = 0.75f;
        int maxWidth = (int) (screenWidth * maxRatio);
        contentView.setMaxWidth(maxWidth);
        contentView.setText("");
    }

    public void setData(PublicMessage message) {
        this.message = message;
        // A null message is still stored, but the text and arrow from the previous call stay as
        // they were.
        if (this.message != null) {
            if (this.message.followHintModel != null) {
                FollowHintModel followHintModel = this.message.followHintModel;
                if (TextUtils.isEmpty(followHintModel.tip)) {
                    contentView.setText(AppContexts.getApplication().getString(R.string.follow_hint_tips));
                } else {
                    contentView.setText(followHintModel.tip);
                }
                arrowView.setVisibility(View.VISIBLE);
            } else {
                arrowView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(this.message.content)) {
                    contentView.setText(this.message.content);
                } else {
                    contentView.setText(AppContexts.getApplication().getString(R.string.room_be_sendmanager));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The event is posted even when message is null; RoomChatterView's FollowHintEvent handler
        // returns early in that case.
        EventBus.getDefault().post(new FollowHintEvent(this.message, true));
        if (message != null && message.followHintModel != null) {
            UserInfoCtrl.followClick("3", this.getContext());
        }
    }
}
