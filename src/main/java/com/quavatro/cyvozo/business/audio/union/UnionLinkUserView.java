/*
 * Renders one mic seat in a union voice room. The seat is either an empty slot labelled with its
 * 1-based seat number, or a linked user's avatar, nickname, love value and gender-coloured
 * backgrounds. A caller binds data with setLinkInfo and then updates that same AudioLinkInfo
 * object through setMute and setLinkValueText, which write into it. setStatus, setLabel and
 * setSeat forward to the inner UnionUserHeadView. The zero-based linkIndex read from XML fixes the
 * seat label, the host sizing of the head view and the seat number sent to click callbacks. Clicks
 * are throttled, announced as a RoomMessageEvent on EventBus, then routed to the registered
 * OnLinkUserClickListener.
 */
package com.quavatro.cyvozo.business.audio.union;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.club.view.MakeFriendLoveValueListDialog;
import com.quavatro.cyvozo.business.audio.union.callback.LinkUserView;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.widget.CustomBaseViewFrameLayout;
import com.quavatro.cyvozo.mechanism.typeface.TypefaceCache;
import com.quavatro.cyvozo.room.msg.ui.event.RoomMessageEvent;

import de.greenrobot.event.EventBus;

public class UnionLinkUserView extends CustomBaseViewFrameLayout implements View.OnClickListener, LinkUserView {

    private UnionUserHeadView headView;                     // 头像
    private TextView linkValueText;                         // 连麦用户连麦值
    private View emptyView;                                 // 连麦空的时候显示的样式
    private TextView emptyText;                             // 显示"几"号麦
    /**
     * Must be set through setiClickLinkUserView before clicks arrive, since onClick calls it
     * without a null check.
     */
    private OnLinkUserClickListener listener;
    private int linkIndex;                                  // 当前是几号麦，从0开始
    private ImageView heartImage;                           // 连麦的心形爱心
    private View infoLayout;                                // 显示昵称 和 连麦值的父级view
    /**
     * Held by reference, so setMute and setLinkValueText change the caller's object; it is null
     * after setLinkInfo(null).
     */
    private AudioLinkInfo linkInfo;                         // userInfo model

    public void setiClickLinkUserView(OnLinkUserClickListener iClickLinkUserView) {
        this.listener = iClickLinkUserView;//每个item点击的回调
    }

    public UnionLinkUserView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onInitAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UnionLinkUserView);
        // Reads the first attribute of the UnionLinkUserView styleable; with none given the index
        // is 1, so the seat shows 2号麦.
        this.linkIndex = typedArray.getInt(0, 1);//默认index为1
        typedArray.recycle();
    }

    public UnionLinkUserView(Context context) {
        super(context);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.inke_union_user_layout;
    }

    @Override
    protected void initViews() {
        this.emptyView = findViewById(R.id.emptyView);
        this.emptyView.setOnClickListener(this);
        this.emptyText = (TextView) findViewById(R.id.user_layout_empty_text);
        // The label is the 1-based seat number, e.g. linkIndex 0 gives 1号麦; resetView rebuilds the
        // same text.
        this.emptyText.setText((linkIndex + 1) + "号麦");
        this.emptyText.setTextColor(getContext().getResources().getColor(R.color.inke_color_84));
        this.headView = (UnionUserHeadView) findViewById(R.id.unionUserHeadView);//head view
        this.headView.setOnClickListener(this);
        // Index 0 marks the head view as the host seat and enlarges its layout; other indexes keep
        // the layout sizes.
        this.headView.setPosition(linkIndex);
        this.infoLayout = findViewById(R.id.userinfoLayout);
        this.infoLayout.setClickable(true);
        this.infoLayout.setOnClickListener(this);
        this.heartImage = (ImageView) findViewById(R.id.heartImg);
        this.linkValueText = (TextView) findViewById(R.id.unionLinkValueText);
        // Only non-host seats shrink the label to 12dp; index 0 keeps the size from the layout.
        if (this.linkIndex != 0) {
            emptyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        }

    }

    //设置连麦值
    @Override
    public void setLinkValueText(int lovevalue) {
        // Needs a bound linkInfo; storing the value there makes getLinkInfo report it too.
        linkInfo.love_value = lovevalue;
        //自定义字体
        Typeface mtypeface = TypefaceCache.getInstance().getTypeface(getContext().getAssets(), "Komet_Pro_Heavy_Italic.otf");
        linkValueText.setTypeface(mtypeface);
        // 连麦值文案显示
        linkValueText.setText(MakeFriendLoveValueListDialog.formatLoveValue(linkInfo.love_value) + " ");

    }

    @Override
    public AudioLinkInfo getLinkInfo() {
        return linkInfo;
    }

    @Override
    public void setLabel(int lable) {
        // 给连麦的人身上打标
        switch (lable) {
            case 0:
                headView.flowerImage.setImageResource(0);
                headView.flowerImage.setVisibility(View.GONE);
                break;
            case 1:
                headView.flowerImage.setImageResource(R.drawable.make_friend_link_one);
                headView.flowerImage.setVisibility(View.VISIBLE);
                break;
            case 2:
                headView.flowerImage.setImageResource(R.drawable.icon_multi_last);
                headView.flowerImage.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void setStatus(boolean status) {
        //状态变更 开启或关闭呼吸灯
        if (status) {
            // Gender comes from the bound user, so a linkInfo with a non-null u must be set first.
            headView.startBreathLight(linkInfo.u.gender);
        } else {
            headView.stopBreathLight();
        }
    }

    @Override
    public void setMute(int mute) {
        // Only 1 means muted; the raw value is also written back into linkInfo, which must be
        // non-null.
        headView.setMuteState(mute == 1 ? true : false);
        linkInfo.mute = mute;
    }

    @Override
    public void setLinkInfo(AudioLinkInfo audioLinkInfo) {
        // Stored even when null or userless, so getLinkInfo and onClick see the cleared state.
        this.linkInfo = audioLinkInfo; //赋值 绑定引用
        if (audioLinkInfo != null && audioLinkInfo.u != null) {//非空判断
            emptyView.setVisibility(View.GONE);//空麦位置隐藏
            infoLayout.setVisibility(View.VISIBLE);//头像 昵称布局显示
            // When the seat is occupied, emptyText doubles as the nickname line, shortened through
            // UserViewHelper to fit a 70dp width.
            emptyText.setText(UserViewHelper.ellipsizeText(audioLinkInfo.u.nick, emptyText.getPaint(), 1, DensityUtils.dpToPx(getContext(), 70.0F)));
            emptyText.setTextColor(getContext().getResources().getColor(R.color.white));
            //加载head view
            headView.setImage(audioLinkInfo.u.getPortrait(), audioLinkInfo.u.head_frame_url, audioLinkInfo.u.gender);
            //mute 为1时显示静音
            headView.setMuteState(audioLinkInfo.mute == 1 ? true : false);
            //性别的判断
            if (audioLinkInfo.u.gender == 1) {
                heartImage.setBackgroundResource(R.drawable.make_friend_link_heart_blue);
                infoLayout.setBackgroundResource(R.drawable.union_mic_love_value_bg_male);
            } else {
                heartImage.setBackgroundResource(R.drawable.make_friend_link_heart_red);
                infoLayout.setBackgroundResource(R.drawable.union_mic_love_value_bg_female);
            }

        } else {
            resetView(); // head view gone
        }
    }

    @Override
    public void setSeat(int seat) {
        // Ignores calls made before initViews has found the head view.
        if (headView != null) {
            this.headView.setPositionImage(seat);

        }
    }

    //重置为空麦位的样式
    private void resetView() {
        // Restores the empty look: avatar, frame, breath light and mute icon hidden, seat label
        // back in grey, info panel INVISIBLE.
        headView.hideHead();//隐藏头像
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText((linkIndex + 1) + "号麦");
        emptyText.setTextColor(getContext().getResources().getColor(R.color.inke_color_84));
        emptyView.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onClick(View view) {
        // 禁止狂点
        if (ClickFilter.isFastClick(1000L, view)) {
            return;
        }
        // Every accepted click, on any of the three views, first posts a RoomMessageEvent.
        EventBus.getDefault().post(new RoomMessageEvent());
        switch (view.getId()) {
            case R.id.emptyView://空麦位
                listener.onEmptyClick(toSeatNumber(linkIndex));
                break;
            case R.id.unionUserHeadView://头像
                // A head tap with no bound user is reported as an empty-seat tap.
                if (linkInfo == null) {
                    listener.onEmptyClick(toSeatNumber(linkIndex));
                } else {
                    listener.onHeadClick(linkInfo, toSeatNumber(linkIndex));
                }
                break;
            case R.id.userinfoLayout://连麦值显示的位置
                // The info panel stays clickable while INVISIBLE after resetView, so this check
                // keeps empty seats from reporting onInfoClick.
                if (infoLayout.getVisibility() == View.VISIBLE) {
                    listener.onInfoClick(linkInfo);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Converts the zero-based index to the 1-based number sent to listeners, e.g. 2 becomes 3.
     */
    public int toSeatNumber(int index) {
        return index + 1;
    }


    /**
     * Receives this seat's taps; every index passed has already gone through toSeatNumber.
     */
    public interface OnLinkUserClickListener {
        //上麦后连麦值的布局点击的回调
        void onInfoClick(AudioLinkInfo audioLinkInfo);

        //空麦位点击的回调
        void onEmptyClick(int index);

        //点击已上麦用户头像的回调
        void onHeadClick(AudioLinkInfo audioLinkInfo_Object, int index);

    }
}
