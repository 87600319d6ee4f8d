/*
 * Draws the avatar part of a mic seat. It shows a circular portrait over a gender- and
 * seat-dependent background, an optional head frame, a breath light, a mute icon, a mark image and
 * a seat-position image. Pixel sizes are computed in the two-argument constructor and applied only
 * when setPosition(0) marks the view as the host seat. setImage shows a user and hideHead clears
 * it, while setMuteState and the breath-light methods toggle overlays on the same child views.
 * flowerImage is public so the owning seat view can set marks on it directly.
 */
package com.quavatro.cyvozo.business.audio.union;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.common.audio.StringUtils;
import com.quavatro.cyvozo.common.widget.CustomBaseViewFrameLayout;
import com.quavatro.cyvozo.fresco.widget.SafetySimpleDraweeView;
import com.quavatro.cyvozo.mechanism.image.PortraitLoader;

/**
 * 连麦用户头像
 */
public class UnionUserHeadView extends CustomBaseViewFrameLayout {

    // 头像view
    private SimpleDraweeView headImage;
    // 连麦的flag
    public ImageView flowerImage;
    // 坐标的index
    private int position = 0;
    //呼吸灯
    private UnionLinkUserHeadBreathLightView breathLightView;
    private ImageView muteImage;//静音
    // 坐标image
    private ImageView positionImage;

    private View rootLayout;
    private Context context;
    /**
     * Pixel sizes from dp: 66dp for the head and position image, 75dp for the breath light, 87dp
     * for the root and frame; only setPosition(0) uses them.
     */
    private int avatarSmallSize = 0;
    private int rootSize = 0;
    private int avatarLargeSize = 0;
    private int frameSize = 0;
    private SafetySimpleDraweeView headFrameImage;
    /**
     * Last seat value applied to positionImage; because it starts at 0, the first image set in
     * initViews is the unauto variant.
     */
    private int seatIndex = 0;


    public UnionUserHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        avatarSmallSize = DensityUtils.dpToPx(context, 66);
        avatarLargeSize = DensityUtils.dpToPx(context, 75);
        rootSize = DensityUtils.dpToPx(context, 87);
        frameSize = DensityUtils.dpToPx(context, 87);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.inke_union_link_user_head;
    }

    @Override
    protected void initViews() {
        this.headImage = (SimpleDraweeView) this.findViewById(R.id.head_view);//连麦后用户头像
        this.headFrameImage = (SafetySimpleDraweeView) this.findViewById(R.id.head_view_frame);
        this.positionImage = (ImageView) this.findViewById(R.id.linkUserPositionImage);//坐标 几号麦
        // seatIndex is still 0 here, so this shows the non-1 image until setPositionImage(int)
        // changes it.
        this.setPositionImage();
        this.breathLightView = (UnionLinkUserHeadBreathLightView) this.findViewById(R.id.breath_light_view);//呼吸灯根据性别区分色
        this.muteImage = (ImageView) this.findViewById(R.id.head_view_mute);//静音图片 被静音显示
        this.rootLayout = findViewById(R.id.rl_root);
        this.flowerImage = (ImageView) this.findViewById(R.id.make_friend_link_flower);//标记图片

    }

    public void setPosition(int index) {
        this.position = index;
        // Non-host seats only clear the host flag; the layout sizes change solely for index 0, and
        // later calls do not restore them.
        if (this.position != 0) {
            if (breathLightView != null) {
                breathLightView.setIsHost(false);
            }
            return;
        } else {
            if (breathLightView != null) {
                breathLightView.setIsHost(true);
            }
            // Host seat: the breath light grows to 75dp, the head and position image become 66dp,
            // and the frame and root become 87dp.
            RelativeLayout.LayoutParams lpBreath = (RelativeLayout.LayoutParams) breathLightView.getLayoutParams();
            lpBreath.height = avatarLargeSize;
            lpBreath.width = avatarLargeSize;
            breathLightView.setLayoutParams(lpBreath);
            RelativeLayout.LayoutParams lpHead = (RelativeLayout.LayoutParams) headImage.getLayoutParams();
            lpHead.height = avatarSmallSize;
            lpHead.width = avatarSmallSize;
            headImage.setLayoutParams(lpHead);
            RelativeLayout.LayoutParams lpFrame = (RelativeLayout.LayoutParams) headFrameImage.getLayoutParams();
            lpFrame.height = frameSize;
            lpFrame.width = frameSize;
            headFrameImage.setLayoutParams(lpFrame);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) positionImage.getLayoutParams();
            lp.height = avatarSmallSize;
            lp.width = avatarSmallSize;
            positionImage.setLayoutParams(lp);
            FrameLayout.LayoutParams lpRoot = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
            lpRoot.width = rootSize;
            lpRoot.height = rootSize;

            rootLayout.setLayoutParams(lpRoot);
        }


    }

    //开始呼吸灯
    public void startBreathLight(int gender) {
        breathLightView.show(gender);
    }

    //结束呼吸灯
    public void stopBreathLight() {
        breathLightView.hide();
    }

    //显示头像和头像框
    public void setImage(String portrait, String frameurl, int gender) {
        breathLightView.setVisibility(View.VISIBLE);
        headImage.setVisibility(View.VISIBLE);

        // The frame is hidden first, so a previous user's frame does not stay visible when the new
        // frameurl is blank.
        this.headFrameImage.setVisibility(GONE);
        PortraitLoader.loadCoverImage(portrait, headImage, R.drawable.default_head_small);
        if (!StringUtils.isBlank(frameurl)) {
            this.headFrameImage.setVisibility(VISIBLE);
            PortraitLoader.loadPicSimple(frameurl, headFrameImage);
        }
        // 设置成切圆角
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
        // setRoundAsCircle makes the portrait circular.
        roundingParams.setRoundAsCircle(true);
        this.headImage.getHierarchy().setRoundingParams(roundingParams);
        //头像背景 根据坐标position改变 当 == 0的时候 加h
        int resourceID = 0;
        // Example: gender 1 at position 0 picks inke_club_user_head_h_1_back; any other gender at
        // position 3 picks inke_club_user_head_0_back.
        if (gender == 1) {
            if (position == 0) {
                resourceID = R.drawable.inke_club_user_head_h_1_back;
            } else {
                resourceID = R.drawable.inke_club_user_head_1_back;
            }
        } else {
            if (position == 0) {
                resourceID = R.drawable.inke_club_user_head_h_0_back;
            } else {
                resourceID = R.drawable.inke_club_user_head_0_back;
            }
        }
        headImage.setBackgroundResource(resourceID);
    }

    //隐藏头像
    public void hideHead() {
        headImage.setVisibility(View.GONE);
        this.headFrameImage.setVisibility(GONE);
        // The breath light is reset, not only hidden, before the seat is shown empty.
        breathLightView.reset();
        breathLightView.setVisibility(View.GONE);
        muteImage.setVisibility(View.GONE);//静音图片 可见性设置
    }


    public void setMuteState(boolean isMute) {
        if (isMute) {
            muteImage.setVisibility(View.VISIBLE);
            // Muting hides an active breath light, but unmuting only hides the icon; the light
            // stays off until startBreathLight is called.
            if (breathLightView.isActive()) {//静音时如果有呼吸灯则隐藏
                breathLightView.hide();
            }
        } else {
            muteImage.setVisibility(View.GONE);
        }
    }

    //设置几号麦图片
    public void setPositionImage(int index) {
        // Calls made before initViews has located positionImage are ignored, and seatIndex stays
        // unchanged.
        if (positionImage == null) {
            return;
        }
        // The image is reloaded only when the seat value actually changes.
        if (seatIndex != index) {
            this.seatIndex = index;
            this.setPositionImage();
        }
    }

    public void setPositionImage() {

        // Seat value 1 picks inke_union_user_position; any other value, including the initial 0,
        // picks the unauto variant.
        int resourseId = seatIndex == 1 ? R.drawable.inke_union_user_position : R.drawable.inke_union_user_position_unauto;
        this.positionImage.setImageResource(resourseId);
    }

}
