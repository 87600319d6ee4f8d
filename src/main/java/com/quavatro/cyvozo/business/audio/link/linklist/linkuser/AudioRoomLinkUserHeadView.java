/*
 * A call-slot avatar cell made of a name label, a pulsing AudioRoomLinkUserBgView ring, a remote
 * avatar image and a mute mask with icon. The position attribute picks the size: slot 0 is drawn
 * at 96 dp, and any other slot at 60 dp. setImage and setNickName fill the slot or show
 * placeholders. setStatus starts or stops the ring pulse, and setMuteState shows or hides the mask
 * and icon together.
 */
package com.quavatro.cyvozo.business.audio.link.linklist.linkuser;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;

public class AudioRoomLinkUserHeadView extends CustomBaseViewRelative {

    private TextView nameView;
    private AudioRoomLinkUserBgView bgView;
    private SimpleDraweeView headView;
    private View maskView;
    private ImageView muteView;
    /**
     * Last value passed to setStatus, read back through getPlay.
     */
    private boolean play;
    private final int largeSize = 96;
    private final int smallSize = 60;
    /**
     * Slot index from the position attribute. It is also handed to the background view when the
     * pulse stops, which decides the idle look.
     */
    private int position;

    public AudioRoomLinkUserHeadView(Context context) {
        super(context);
    }

    public AudioRoomLinkUserHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.AudioRoomLinkUserHeadView);
        // Reads the attribute at index 0 of the AudioRoomLinkUserHeadView styleable, defaulting to
        // 0, which selects the large layout.
        this.position = a.getInt(0, 0);

        a.recycle();
        // Needs the child views that initViews found, since setPosition resizes them. The
        // one-argument constructor skips this call and leaves the sizes as inflated.
        setPosition(position);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.audio_room_link_user_head;
    }

    @Override
    public void initViews() {
        nameView = (TextView) this.findViewById(R.id.name);
        bgView = (AudioRoomLinkUserBgView) findViewById(R.id.bg_view);
        headView = (SimpleDraweeView) findViewById(R.id.head_view);
        // The name stays hidden until setNickName runs.
        nameView.setVisibility(View.INVISIBLE);
        maskView = findViewById(R.id.head_view_mask);
        muteView = (ImageView) findViewById(R.id.head_view_mute);
    }

    public void setImage(String url) {
        // The literal img_default marks an empty slot: the ring is hidden, a fixed seat drawable
        // is shown and the image tag is cleared. A null url throws a NullPointerException here.
        if (url.equals("img_default")) {
            bgView.setVisibility(View.INVISIBLE);
            ImageLoader2.displayCover("", headView, R.drawable.audio_lianmai);
            headView.setTag(null);
        } else {
            bgView.setVisibility(View.VISIBLE);
            ImageLoader2.displayCover(url, headView, R.drawable.default_head);
        }
    }

    public void setNickName(String nickname) {
        nameView.setVisibility(View.VISIBLE);
        // A null or empty nickname shows placeholder text in the tip color instead of a blank
        // label.
        if (TextUtils.isEmpty(nickname)) {
            nameView.setText("虚位以待");
            nameView.setTextColor(getResources().getColor(R.color.audio_chat_tip));
        } else {
            nameView.setText(nickname);
            nameView.setTextColor(getResources().getColor(R.color.white));
        }
    }

    public void setInVisible() {
        bgView.setVisibility(View.INVISIBLE);
    }

    /**
     * 设置位置
     */
    private void setPosition(int pos) {
        this.position = pos;
        switch (pos) {
            case 0: {
                bgView.setVisibility(View.INVISIBLE);
                bgView.getLayoutParams().width = DensityUtils.dp2px(context, largeSize);
                bgView.getLayoutParams().height = DensityUtils.dp2px(context, largeSize);
                // The avatar is 6 dp smaller than the 96 dp ring, so 90 dp, which leaves a 3 dp
                // border on each side.
                headView.getLayoutParams().width = DensityUtils.dp2px(context, largeSize - 6);
                headView.getLayoutParams().height = DensityUtils.dp2px(context, largeSize - 6);
                maskView.getLayoutParams().width = DensityUtils.dp2px(context, largeSize);
                maskView.getLayoutParams().height = DensityUtils.dp2px(context, largeSize);
                break;
            }

            default: {
                // Small slots start with the idle drawable visible, while slot 0 hides its ring.
                // Here the 56 dp avatar in a 60 dp ring leaves 2 dp on each side.
                bgView.setImageResource(R.drawable.audio_link_unuser_bg);
                bgView.getLayoutParams().width = DensityUtils.dp2px(context, smallSize);
                bgView.getLayoutParams().height = DensityUtils.dp2px(context, smallSize);
                headView.getLayoutParams().width = DensityUtils.dp2px(context, smallSize - 4);
                headView.getLayoutParams().height = DensityUtils.dp2px(context, smallSize - 4);
                maskView.getLayoutParams().width = DensityUtils.dp2px(context, smallSize);
                maskView.getLayoutParams().height = DensityUtils.dp2px(context, smallSize);
                break;
            }
        }
    }

    public boolean getPlay() {
        return play;
    }

    public void setStatus(boolean play) {
        this.play = play;
        // Playing restarts the pulse from the active drawable. Stopping cancels the timer and lets
        // the running fade end in the idle look for this slot's position.
        if (play) {
            bgView.startCycle(false);
        } else {
            bgView.setPosition(true, position);
        }
    }

    public void setMuteState(boolean mute) {
        if (mute) {
            maskView.setVisibility(View.VISIBLE);
            muteView.setVisibility(View.VISIBLE);
        } else {
            maskView.setVisibility(View.GONE);
            muteView.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
