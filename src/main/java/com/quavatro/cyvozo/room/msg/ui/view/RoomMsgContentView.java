/*
 * Renders the popup body as two stacked item slots that swap with a slide-and-fade animation when
 * a new message arrives. A horizontal swipe is consumed, and a rightward one asks the listener to
 * dismiss. Each slot binds a message to avatar, name and body. A click on a slot opens that peer's
 * chat, asks for dismissal and records a click event. Closing is always delegated to
 * RoomPopListener, never done here.
 */
package com.quavatro.cyvozo.room.msg.ui.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRoomMsgClick;
import com.quavatro.cyvozo.room.msg.model.IMRoomPopMsg;

public class RoomMsgContentView extends LinearLayout {

    Context context;

    RoomPopListener popListener;

    /**
     * The first message is bound to the up slot without animation.
     */
    boolean firstShow = true;

    /**
     * True means the next message goes into the up slot. After the first message it is false, so
     * the second goes down, the third up, and so on.
     */
    boolean upShown = false;

    MsgItemHolder upItem;
    MsgItemHolder downItem;

    /**
     * Raw screen coordinates of the last ACTION_DOWN, used as the swipe origin.
     */
    private int downX;
    private int downY;

    public RoomMsgContentView(Context context, RoomPopListener listener) {
        super(context);
        this.context = context;
        this.popListener = listener;
        initViews();
    }

    void initViews() {
        LayoutInflater.from(context).inflate(R.layout.inke_layout_msg_view, this);

        downItem = new MsgItemHolder((ViewGroup) findViewById(R.id.layout_item_down));
        upItem = new MsgItemHolder((ViewGroup) findViewById(R.id.layout_item_up));

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Despite the names, these hold the current raw position for any action.
        int upX = (int) ev.getRawX();
        int upY = (int) ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = upX;
                downY = upY;
                break;
            }
            case MotionEvent.ACTION_UP:
            // Both move and up are measured from the down point. When the horizontal offset
            // dominates, the event is consumed so the slot's click never fires. Example: down
            // (100,200) to (140,210) gives offsets 40 and 10, a rightward swipe that requests
            // dismissal, possibly on several move events in one gesture.
            case MotionEvent.ACTION_MOVE: {
                int offsetX = upX - downX;
                int offsetY = upY - downY;

                if (Math.abs(offsetX) > Math.abs(offsetY)) {
                    if (offsetX > 0) {
                        //右滑,dismiss
                        if (popListener != null) {
                            popListener.onPopDismissRequested();
                        }
                    }

                    return true;
                }
                // Vertical or equal offsets, such as 0 and 0 for a tap, fall through to normal
                // dispatch so clicks still work.
                break;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    public void showMsg(IMRoomPopMsg imRoomPopMsg) {
        if (firstShow) {
            upItem.bind(imRoomPopMsg);
            firstShow = false;
        } else {
            if (upShown) {
                //替换掉上面
                upItem.bind(imRoomPopMsg);
                // The newly bound slot slides in while the other slides out.
                slideIn(upItem.getView());
                slideOut(downItem.getView());

            } else {
                //替换掉下面
                downItem.bind(imRoomPopMsg);
                slideIn(downItem.getView());
                slideOut(upItem.getView());
            }
            // Toggles even when bind rejected the message.
            upShown = !upShown;
        }
    }

    void slideIn(View view) {
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        // Enters from one view height below and fades in over 200 ms. A view not yet laid out has
        // height 0 and only fades.
        PropertyValuesHolder pvhZ =
                PropertyValuesHolder.ofFloat("translationY", view.getHeight(), 0);
        ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhZ).setDuration(200).start();
    }

    void slideOut(View view) {
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        // Leaves upward by its own height while fading out over 200 ms.
        PropertyValuesHolder pvhZ =
                PropertyValuesHolder.ofFloat("translationY", 0, -view.getHeight());
        ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhZ).setDuration(200).start();
    }

    private void trackClick() {

        // Sends nothing when there is no current live. show_id is converted to a string by
        // concatenation.
        if (RoomManager.ins().getCurrentLive() != null) {
            TrackRoomMsgClick trackRoomMsgClick = new TrackRoomMsgClick();
            trackRoomMsgClick.live_id = RoomManager.ins().getCurrentLive().id;
            trackRoomMsgClick.show_id = "" + RoomManager.ins().getCurrentLive().show_id;
            Trackers.sendTrackData(trackRoomMsgClick);
        }
    }

    public interface RoomPopListener {
        void onPopDismissRequested();
    }

    class MsgItemHolder {
        SimpleDraweeView avatar;

        TextView nameView;
        TextView contentView;
        ViewGroup container;

        MsgItemHolder(ViewGroup itemView) {
            container = itemView;
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_user_ava);
            nameView = (TextView) itemView.findViewById(R.id.tv_user_name);
            contentView = (TextView) itemView.findViewById(R.id.tv_msg_content);

        }

        View getView() {
            return this.container;
        }

        /**
         * An invalid message (null, no alert, or userId of 0 or less) requests dismissal instead
         * of binding, leaving the slot's previous content.
         */
        void bind(IMRoomPopMsg imRoomPopMsg) {
            if (imRoomPopMsg == null
                    || imRoomPopMsg.alert == null
                    || imRoomPopMsg.userId <= 0) {
                if (popListener != null) {
                    popListener.onPopDismissRequested();
                }
                return;
            }

            // The avatar URL is passed through the proxy builder before loading.
            ImageLoader.loadImage(avatar, ImageUrlBuilder.toProxyUrl(imRoomPopMsg.alert.image), ImageRequest.CacheChoice.DEFAULT);
            nameView.setText(imRoomPopMsg.alert.title);
            contentView.setText(imRoomPopMsg.alert.body);

            //设置点击事件
            container.setOnClickListener(v -> {
                //跳转私聊聊天详情
                DMGT.openIMChat(context, imRoomPopMsg.userId, imRoomPopMsg.peerType, false, true);

                // The listener is replaced on each bind and captures that message, so a click
                // opens the chat of the message last bound to this slot, then asks the popup to
                // close.
                if (RoomMsgContentView.this.popListener != null) {
                    RoomMsgContentView.this.popListener.onPopDismissRequested();
                }

                trackClick();
            });
        }
    }

}
