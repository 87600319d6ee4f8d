/*
 * Shows one sliding comment banner that crosses the screen from right to left and reports when it
 * has finished. bindSender stores the message, bindStyle picks a layout from the push model's
 * style_template, and the fill methods set the avatar, badges, name, message text and background.
 * Each bind ends in measureSize, which sets screenWidth and viewWidth, and the slide duration is
 * then derived from those widths. startSlideAnimation moves the whole view, and onSlideFinished
 * stops any decorative rotations, clears the message and calls AnimationListener. The views found
 * in initViews must exist before bindSender runs, and the static distance is shared by every
 * instance.
 */
package com.cyvozo.gift.barrage;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.cyvozo.gift.R;
import com.cyvozo.gift.enterroom.manager.EnterRoomResManager;
import com.cyvozo.gift.util.BitmapUtils;
import com.cyvozo.gift.util.GiftUiUtil;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.live.LiveRouter;

import java.lang.ref.WeakReference;

/**
 * Also acts as the click listener for the avatar in every layout, so a tap in the normal layout or
 * in any VIP layout reaches onClick.
 */
public class BarrageView extends CustomBaseViewLinear implements View.OnClickListener {
    /**
     * Static, so one setDistance call changes the start offset and the duration for every instance
     * on its next bind and slide.
     */
    private static int distance = 0;

    /**
     * The message being shown. It is null before the first bind and after each slide ends; the
     * fill methods and onClick then do nothing.
     */
    private BarrageMessage sender;
    private ViewGroup topContainer;
    private SimpleDraweeView headIcon, liangIcon, authIcon;
    private TextView nameView, messageView;
    private ImageView levelIcon;
    private ImageView dignitaryIcon;
    private RelativeLayout normalLayout;

    /**
     * Set by measureSize at the end of each bind, and read by the duration formula and by
     * startSlideAnimation.
     */
    private int screenWidth;
    private int viewWidth;
    /**
     * Slide time in milliseconds, computed as the travel width divided by 200 pixels per second.
     */
    private int duration;
    private int cornerRadius;
    /**
     * Pixel padding added to the measured message width when the stroke view of style three is
     * sized. setRightGap can replace it.
     */
    private int rightGap;

    private AnimationListener animationListener;
    /**
     * True from startSlideAnimation until onSlideFinished, so a holder can tell whether this view
     * is free to reuse.
     */
    private boolean animating = false;
    /**
     * Each VIP layout stays null until its ViewStub is inflated on first use. switchVipLayout
     * skips layouts that are still null.
     */
    private RelativeLayout vipThreeLayout;
    private RelativeLayout vipFourLayout;
    private RelativeLayout vipFiveLayout;
    private RelativeLayout vipSixLayout;
    private RelativeLayout vipSevenLayout;
    /**
     * Holds the rotation from startRotation, or the first image's rotation from startDualRotation.
     * The slide uses a local AnimatorSet instead. cancelAnimators stops and clears this field.
     */
    ObjectAnimator slideAnimator;
    /**
     * Holds the second image's rotation from startDualRotation. It is cancelled at the end of the
     * slide.
     */
    ObjectAnimator rotateAnimator;

    public BarrageView(Context context) {
        super(context);
    }

    /***
     * 绑定礼物数据
     *
     * @param sender
     * @param user
     */
    public void bindSender(BarrageMessage sender,UserModel user) {
        // The style is bound before the slide starts because startSlideAnimation reads
        // screenWidth, viewWidth and duration, and the binding sets all three.
        this.sender = sender;
        bindStyle();
        startSlideAnimation();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_barrage_add_view;
    }

    /***
     * 清除数据
     */
    public void clearSender() {
        // After this, the fill methods and onClick skip work until the next bindSender.
        sender = null;
    }

    @Override
    protected void initViews() {
        // These views belong to the normal layout. The VIP layouts look up their own views each
        // time they are shown.
        topContainer = (ViewGroup) findViewById(R.id.container_barrage_top);
        headIcon = (SimpleDraweeView) findViewById(R.id.img_barrage_icon);
        headIcon.setOnClickListener(this);

        authIcon = (SimpleDraweeView) findViewById(R.id.img_barrage_auth);
        nameView = (TextView) findViewById(R.id.tv_barrage_name);
        messageView = (TextView) findViewById(R.id.tv_barrage_message);
        liangIcon = (SimpleDraweeView) findViewById(R.id.img_barrage_liang);
        levelIcon = (ImageView) findViewById(R.id.img_barrage_user_level);
        dignitaryIcon = (ImageView) findViewById(R.id.img_dignitary);
        // Used as the radius of the two right-hand corners of the message background in
        // fillNormalViews.
        cornerRadius = DensityUtils.dp2px(getContext(), 3);
        normalLayout = (RelativeLayout) findViewById(R.id.nomal_barrage);
        // One dp plus one pixel. For example, if dp2px returns 3, the gap is 4.
        rightGap = DensityUtils.dp2px(getContext(), 1.0f) + 1;
    }

    /******************************************************************************************
     *------------------------------新样式视图绑定--------------------------------------------------
     ******************************************************************************************/
    private void bindStyle(){
        // With no message, nothing is bound, and the slide that follows in bindSender uses the
        // widths and duration left from the previous bind.
        if(sender == null){
            return;
        }
        BarragePushModel pushModel = sender.getPushModel();
        // With no push model, only the default layout can be chosen, because every other branch
        // reads values from it.
        if(pushModel == null){
            showDefaultStyle();
            return;
        }
        Logger.debug("---->pushModel.style_template: "+pushModel.style_template);
        // Template 0 uses the normal layout with push colours. Templates 2 to 5 use VIP layouts
        // three to six. Templates 1 and 6 both use layout seven. Any other value falls back to the
        // default style.
        switch (pushModel.style_template){
            case 0:
                showPlainStyle();
                break;
            case 1:
                showVipStyleSeven();
                break;
            case 2:
                showVipStyleThree();
                break;
            case 3:
                showVipStyleFour();
                break;
            case 4:
                showVipStyleFive();
                break;
            case 5:
                showVipStyleSix();
                break;
            case 6:
                showVipStyleSeven();
                break;
            default:
                showDefaultStyle();
                break;

        }
    }

    /**
     * showLevelIcon must run before showUpstartIcon because the upstart icon is only shown while
     * the level icon is visible.
     */
    private void showDefaultStyle(){
        switchVipLayout(0);
        fillNormalViews();
        showLevelIcon(levelIcon);
        showUpstartIcon(levelIcon, dignitaryIcon);
    }

    /**
     * fillNormalViews sets a fresh rounded background on API 16 and above. applyPushModel then
     * recolours that background and measures the view for the slide.
     */
    private void showPlainStyle(){
        fillNormalViews();
        switchVipLayout(0);
        applyPushModel(sender.getPushModel());
    }

    private void showVipStyleThree(){
        Logger.debug("---------->showVipLevelC:");

        // A ViewStub can be inflated only once, so the stored layout marks that inflation has
        // happened, and later binds reuse the same views.
        if(vipThreeLayout == null){
            ViewStub viewStub = (ViewStub)findViewById(R.id.stub_barrage_vip_three);
            vipThreeLayout = (RelativeLayout)viewStub.inflate();
            Logger.debug("---------->showVipLevelC == null:");
        }

        // These IDs are looked up on the whole view, which finds the children of the stub that has
        // just been inflated.
        SimpleDraweeView vipHead = (SimpleDraweeView)findViewById(R.id.img_barrage_icon_level_three);
        SimpleDraweeView vipLiang = (SimpleDraweeView)findViewById(R.id.img_barrage_liang_level_three);
        SimpleDraweeView vipAuth = (SimpleDraweeView)findViewById(R.id.img_barrage_auth_level_three);
        ImageView vipLevel = (ImageView)findViewById(R.id.img_barrage_user_level_level_three);
        ImageView dignitary = (ImageView)findViewById(R.id.img_dignitary_three);
        SimpleDraweeView  rankLevel = (SimpleDraweeView)findViewById(R.id.img_barrage_user_level_rank_three);
        TextView vipSender = (TextView)findViewById(R.id.tv_barrage_name_level_three);
        TextView vipMessage = (TextView)findViewById(R.id.tv_barrage_message_level_three);
        ViewGroup viewGroup = (ViewGroup)findViewById(R.id.container_barrage_top_level_three);
        // Only style three has this stroke text view; the other VIP styles pass null, and
        // fillBaseViews then skips the stroke sizing.
        TextView stroke = (TextView)findViewById(R.id.tv_barrage_message_level_three_vip_stroke);
        ImageView rightRoate = (ImageView) findViewById(R.id.vip_right_img_top_level_three);

        UserModel barrageUser = sender.getSender();
        BarragePushModel pushModel = sender.getPushModel();

        // The layout is switched before filling, so the measurement at the end of fillBaseViews is
        // taken with this layout visible and the others gone.
        switchVipLayout(2);
        fillViewsWithRank(vipHead, vipLiang, vipAuth, vipLevel, dignitary, vipSender, vipMessage, stroke, barrageUser, pushModel, viewGroup, rankLevel);

        // One decorative image turns once every 12 seconds until the slide ends.
        startRotation(rightRoate);
    }

    private void showVipStyleFour(){
        Logger.debug("---------->showVipLevelB:");
        if(vipFourLayout == null){
            ViewStub viewStub = (ViewStub)findViewById(R.id.stub_barrage_vip_four);
            vipFourLayout = (RelativeLayout)viewStub.inflate();
            Logger.debug("---------->showVipLevelB == null:");
        }

        SimpleDraweeView vipHead = (SimpleDraweeView)findViewById(R.id.img_barrage_icon_level_four);
        SimpleDraweeView vipLiang = (SimpleDraweeView)findViewById(R.id.img_barrage_liang_level_four);
        SimpleDraweeView vipAuth = (SimpleDraweeView)findViewById(R.id.img_barrage_auth_level_four);
        ImageView vipLevel = (ImageView)findViewById(R.id.img_barrage_user_level_level_four);
        ImageView dignitary = (ImageView)findViewById(R.id.img_dignitary_four);
        TextView vipSender = (TextView)findViewById(R.id.tv_barrage_name_level_four);
        SimpleDraweeView rankLevel = (SimpleDraweeView)findViewById(R.id.img_barrage_user_level_rank_four);
        TextView vipMessage = (TextView)findViewById(R.id.tv_barrage_message_level_four);
        ViewGroup viewGroup = (ViewGroup)findViewById(R.id.container_barrage_top_level_four);
        ImageView rightRoate =(ImageView) findViewById(R.id.vip_right_img_top_level_four);
        ImageView rightRoateAdd =(ImageView) findViewById(R.id.b_vip_right_img_bottom_level_four);

        UserModel barrageUser = sender.getSender();
        BarragePushModel pushModel = sender.getPushModel();

        switchVipLayout(3);
        fillViewsWithRank(vipHead,vipLiang,vipAuth,vipLevel,dignitary,vipSender,vipMessage,null,barrageUser,pushModel, viewGroup,rankLevel);

        // Two images each turn once every 12 seconds.
        startDualRotation(rightRoateAdd,rightRoate,12);

    }

    private void showVipStyleFive(){
        Logger.debug("---------->showVipLevelC:");
        if(vipFiveLayout == null){
            ViewStub viewStub = (ViewStub)findViewById(R.id.stub_barrage_vip_five);
            vipFiveLayout = (RelativeLayout)viewStub.inflate();
            Logger.debug("---------->showVipLevelC == null:");
        }

        SimpleDraweeView vipHead = (SimpleDraweeView)findViewById(R.id.img_barrage_icon_level_five);
        SimpleDraweeView vipLiang = (SimpleDraweeView)findViewById(R.id.img_barrage_liang_level_five);
        SimpleDraweeView vipAuth = (SimpleDraweeView)findViewById(R.id.img_barrage_auth_level_five);
        ImageView vipLevel = (ImageView)findViewById(R.id.img_barrage_user_level_level_five);
        ImageView dignitary = (ImageView)findViewById(R.id.img_dignitary_five);
        TextView vipSender = (TextView)findViewById(R.id.tv_barrage_name_level_five);
        SimpleDraweeView rankLevel = (SimpleDraweeView)findViewById(R.id.img_barrage_user_level_rank_five);
        TextView vipMessage = (TextView)findViewById(R.id.tv_barrage_message_level_five);
        ViewGroup viewGroup = (ViewGroup)findViewById(R.id.container_barrage_top_level_five);
        ImageView rightRoate =(ImageView) findViewById(R.id.b_vip_right_img_bottom_level_five);
        ImageView leftRoate =(ImageView) findViewById(R.id.vip_left_level_five);

        UserModel barrageUser = sender.getSender();
        BarragePushModel pushModel = sender.getPushModel();

        switchVipLayout(4);
        fillViewsWithRank(vipHead,vipLiang,vipAuth,vipLevel,dignitary,vipSender,vipMessage,null,barrageUser,pushModel,viewGroup,rankLevel);
        // Both images turn once every 18 seconds.
        startDualRotation(leftRoate, rightRoate,18);

    }

    private void showVipStyleSix(){
        Logger.debug("---------->showVipLevelC:");
        if(vipSixLayout == null){
            ViewStub viewStub = (ViewStub)findViewById(R.id.stub_barrage_vip_six);
            vipSixLayout = (RelativeLayout)viewStub.inflate();
            Logger.debug("---------->showVipLevelC == null:");
        }

        SimpleDraweeView vipHead = (SimpleDraweeView)findViewById(R.id.img_barrage_icon_level_six);
        SimpleDraweeView vipLiang = (SimpleDraweeView)findViewById(R.id.img_barrage_liang_level_six);
        SimpleDraweeView vipAuth = (SimpleDraweeView)findViewById(R.id.img_barrage_auth_level_six);
        ImageView vipLevel = (ImageView)findViewById(R.id.img_barrage_user_level_level_six);
        ImageView dignitary = (ImageView)findViewById(R.id.img_dignitary_six);
        TextView vipSender = (TextView)findViewById(R.id.tv_barrage_name_level_six);
        SimpleDraweeView rankLevel = (SimpleDraweeView)findViewById(R.id.img_barrage_user_level_rank_six);
        TextView vipMessage = (TextView)findViewById(R.id.tv_barrage_message_level_six);
        ViewGroup viewGroup = (ViewGroup)findViewById(R.id.container_barrage_top_level_six);
        ImageView rightRoate =(ImageView) findViewById(R.id.b_vip_right_img_bottom_level_six);
        ImageView leftRoate =(ImageView) findViewById(R.id.vip_left_level_six);

        UserModel barrageUser = sender.getSender();
        BarragePushModel pushModel = sender.getPushModel();

        switchVipLayout(5);
        fillViewsWithRank(vipHead,vipLiang,vipAuth,vipLevel,dignitary,vipSender,vipMessage,null,barrageUser,pushModel,viewGroup,rankLevel);
        startDualRotation(leftRoate,rightRoate,18);

    }

    /**
     * Style seven has no rotating images, so no rotation animator is started for it.
     */
    private void showVipStyleSeven(){
        Logger.debug("---------->showVipLevelC:");
        if(vipSevenLayout == null){
            ViewStub viewStub = (ViewStub)findViewById(R.id.stub_barrage_vip_seven);
            vipSevenLayout = (RelativeLayout)viewStub.inflate();
            Logger.debug("---------->showVipLevelC == null:");
        }

        SimpleDraweeView vipHead = (SimpleDraweeView)findViewById(R.id.img_barrage_icon_level_seven);
        SimpleDraweeView vipLiang = (SimpleDraweeView)findViewById(R.id.img_barrage_liang_level_seven);
        SimpleDraweeView vipAuth = (SimpleDraweeView)findViewById(R.id.img_barrage_auth_level_seven);
        ImageView vipLevel = (ImageView)findViewById(R.id.img_barrage_user_level_level_seven);
        ImageView dignitary = (ImageView)findViewById(R.id.img_dignitary_seven);
        SimpleDraweeView rankLevel = (SimpleDraweeView)findViewById(R.id.img_barrage_user_level_rank_seven);
        TextView vipSender = (TextView)findViewById(R.id.tv_barrage_name_level_seven);
        TextView vipMessage = (TextView)findViewById(R.id.tv_barrage_message_level_seven);
        ViewGroup viewGroup = (ViewGroup)findViewById(R.id.container_barrage_top_level_seven);

        UserModel barrageUser = sender.getSender();
        BarragePushModel pushModel = sender.getPushModel();

        switchVipLayout(6);
        fillViewsWithRank(vipHead,vipLiang,vipAuth,vipLevel,dignitary,vipSender,vipMessage,null,barrageUser,pushModel,viewGroup,rankLevel);

    }

    /**
     * Rotates the image from 0 to 360 degrees in 12000 ms and restarts forever. Storing the
     * animator lets cancelAnimators stop it when the slide ends. A null image starts nothing.
     */
    private void startRotation(ImageView rightRoate){
        if(rightRoate != null){
            slideAnimator = ObjectAnimator.ofFloat(rightRoate, View.ROTATION, 0, 360);
            slideAnimator.setDuration(12000);
            slideAnimator.setRepeatMode(ObjectAnimator.RESTART);
            slideAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            slideAnimator.start();
        }
    }

    /**
     * The time is given in seconds and converted to milliseconds; for example, 18 gives 18000 ms
     * per turn. Each image that is null is skipped on its own.
     */
    private void startDualRotation(ImageView leftRoate,ImageView rightRoate,int time){
        if(leftRoate != null){
            slideAnimator = ObjectAnimator.ofFloat(leftRoate, View.ROTATION, 0, 360);
            slideAnimator.setDuration(time * 1000);
            slideAnimator.setRepeatMode(ObjectAnimator.RESTART);
            slideAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            slideAnimator.start();
        }

        if(rightRoate != null){
            rotateAnimator = ObjectAnimator.ofFloat(rightRoate, View.ROTATION, 0, 360);
            rotateAnimator.setDuration(time * 1000);
            rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
            rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rotateAnimator.start();
        }
    }

    /**
     * Shows the rank badge when the message has a rank URL. Otherwise it hides the badge and
     * clears its image, so a reused view does not keep the previous message's badge. The rest is
     * done by fillBaseViews. stroke is passed as Object and cast to TextView; null stays null.
     */
    private void fillViewsWithRank(SimpleDraweeView headIcon,SimpleDraweeView liangIcon,SimpleDraweeView autthIcon,final ImageView levelImage,final ImageView dignitary,final TextView senderName,final TextView senderMessage
    ,final Object stroke,UserModel barrageUser,BarragePushModel pushModel,final ViewGroup viewGroup,SimpleDraweeView rankLevel){
        if(sender != null) {
            if(!StringUtils.isEmpty((CharSequence) sender.getRankUrl())){
                rankLevel.setImageURI(sender.getRankUrl());
                rankLevel.setVisibility(View.VISIBLE);
            } else {
                rankLevel.setVisibility(View.GONE);
                rankLevel.setImageURI("");
            }
            fillBaseViews(headIcon, liangIcon, autthIcon, levelImage, dignitary, senderName, senderMessage, (TextView) stroke, barrageUser, pushModel, viewGroup);
        }
    }

    private void fillBaseViews(SimpleDraweeView headIcon,SimpleDraweeView liangIcon,SimpleDraweeView authIcon,final ImageView levelImage,final ImageView dignitary,final TextView senderName,final TextView senderMessage
    ,final TextView stroke,UserModel barrageUser,BarragePushModel pushModel,final ViewGroup viewGroup){
        if (sender != null) {

            // An empty icon URL loads the default head image; see loadHeadImage.
            loadHeadImage(headIcon, sender.getIconUrl());
            // The listener is set again on each bind, because each VIP layout has its own avatar
            // view.
            headIcon.setOnClickListener(this);

            String liangUrl = sender.getLiangUrl();
            if (TextUtils.isEmpty(liangUrl)) {
                liangIcon.setVisibility(View.GONE);
                // The image is cleared as well as hidden, so a later bind with an empty URL does
                // not show the last picture.
                liangIcon.setImageURI("");
            } else {
                liangIcon.setVisibility(View.VISIBLE);
                String imageurl= ImageUrlBuilder.resolveUrl(liangUrl);
                loadHeadImage(liangIcon, imageurl);
            }

            String authImageUrl = sender.getAuthImageUrl();
            if (TextUtils.isEmpty(authImageUrl)) {
                authIcon.setVisibility(View.GONE);
            } else {
                authIcon.setVisibility(View.VISIBLE);
                GiftUiUtil.loadSmallImage(authIcon, authImageUrl);
            }
            senderName.setText(truncateNickName(sender.getSenderName()));
            senderMessage.setText(sender.getContent());

            // Measuring with a spec of 0 (UNSPECIFIED) gives the natural size of the name row
            // before layout.
            viewGroup.measure(0, 0);
            ViewTreeObserver vto = viewGroup.getViewTreeObserver();
            // A one-shot listener: it removes itself first, so it reacts only to the first layout
            // pass after this bind.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    viewGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    // The message bubble is kept at least 30 dp wider than the name row above it.
                    int textNameWidth = viewGroup.getWidth() + DensityUtils.dp2px(getContext(),30);
                    senderMessage.setMinWidth(textNameWidth);

                    if (stroke != null) {

                        // Sizes the stroke overlay to the wider of the message and the name row.
                        // For example, if the name row width is 290 and the message is 350 with a
                        // gap of 4, the width becomes 354; if the message were 250, the minimum
                        // width would be 4 + 290 = 294.
                        int textContentWidth = senderMessage.getMeasuredWidth() + rightGap;
                        if(textNameWidth < textContentWidth){
                            stroke.setWidth(textContentWidth);
                        }
                        else {
                            stroke.setMinWidth( rightGap + textNameWidth);
                        }

                    }

                }
            });

            // Gender 0 gets colour 11 and any other value gets colour 12. A null user keeps the
            // current colour.
            if(barrageUser != null)
            {
                if(barrageUser.gender == 0)
                {
                    senderName.setTextColor(getContext().getResources().getColor(R.color.business_ft_gift_color_11));
                }
                else
                {
                    senderName.setTextColor(getContext().getResources().getColor(R.color.business_ft_gift_color_12));
                }
            }

            // The level icon comes first because showUpstartIcon depends on its visibility.
            showLevelIcon(levelImage);
            showUpstartIcon(levelImage, dignitary);

            // The gradient is applied only if all four colour strings pass isValidColor. Otherwise
            // the layout's own background stays. The cast assumes the message background is a
            // GradientDrawable. mutate() stops the change from reaching other views that share the
            // drawable's state.
            if (pushModel != null) {
                /**
                 * 若返回的数据中颜色信息异常，则使用默认背景颜色
                 */
                if (GiftUiUtil.isValidColor(pushModel.bg_head_color)
                        && GiftUiUtil.isValidColor(pushModel.bg_body_color)
                        && GiftUiUtil.isValidColor(pushModel.bg_tail_color)
                        && GiftUiUtil.isValidColor(pushModel.bg_border_color)) {
                    GradientDrawable bgDrawable = (GradientDrawable) senderMessage.getBackground().mutate();
                    int[] colors = {
                            Color.parseColor(pushModel.bg_head_color),
                            Color.parseColor(pushModel.bg_body_color),
                            Color.parseColor(pushModel.bg_tail_color)};
                    // setOrientation and setColors on GradientDrawable need API 16 (JELLY_BEAN).
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        bgDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                        bgDrawable.setColors(colors);
                        // A 2-pixel border in the border colour from the push model.
                        bgDrawable.setStroke(2, Color.parseColor(pushModel.bg_border_color));
                    }
                }

            }

            // The view is measured before measureSize so that the width used for the slide
            // reflects the text just set.
            measure(0, 0);
            measureSize();

            // For example, a screen of 1080, a view of 600 and a distance of 0 give 1680 * 1000 /
            // 200 = 8400 ms.
            duration = (screenWidth + viewWidth + distance) * 1000 / 200;
        }
    }

    /***
     * 昵称过长时截断
     *
     * @param nickName
     * @return
     */
    public String truncateNickName(String nickName) {

        // A null or empty name is returned unchanged. A name longer than the limit keeps its first
        // limit − 3 characters and gets "..." added, so the result is exactly limit characters
        // long.
        if (!TextUtils.isEmpty(nickName)) {
            int maxLeng=10;
            // getMode returns 1 in this class, so the limit here is 10. It would be 6 only when
            // the mode is 3.
            if(getMode()==3){
                maxLeng=6;
            }
            if (nickName.length() > maxLeng) {
                // For example, a 12-character name becomes its first 7 characters plus "...". A
                // 10-character name is left as it is.
                nickName = nickName.substring(0, (maxLeng - 3)) + "...";
            }
        }

        return nickName;
    }

    private void fillNormalViews() {
        if (sender != null) {
            loadHeadImage(headIcon, sender.getIconUrl());

            String liangUrl = sender.getLiangUrl();
            if (TextUtils.isEmpty(liangUrl)) {
                liangIcon.setVisibility(View.GONE);
                liangIcon.setImageURI("");
            } else {
                liangIcon.setVisibility(View.VISIBLE);
                String imageurl= ImageUrlBuilder.resolveUrl(liangUrl);
                loadHeadImage(liangIcon, imageurl);
            }

            String authImageUrl = sender.getAuthImageUrl();
            if (TextUtils.isEmpty(authImageUrl)) {
                authIcon.setVisibility(View.GONE);
            } else {
                authIcon.setVisibility(View.VISIBLE);
                GiftUiUtil.loadSmallImage(authIcon, authImageUrl);
            }
            nameView.setText(truncateNickName(sender.getSenderName()));
            messageView.setText(sender.getContent());

            // This first value uses the widths from the previous measureSize, which are 0 on the
            // first bind. It is replaced below after new widths are measured.
            duration = (screenWidth + viewWidth + distance) * 1000 / 200;

            topContainer.measure(0, 0);
            ViewTreeObserver vto = topContainer.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Same one-shot rule as in fillBaseViews: the message is kept at least 30 dp
                    // wider than the name row.
                    topContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int textNameWidth = topContainer.getWidth() + DensityUtils.dp2px(getContext(),30);
                    messageView.setMinWidth(textNameWidth);
                }
            });

            UserModel barrageUser = sender.getSender();
            if(barrageUser != null)
            {
                if(barrageUser.gender == 0)
                {
                    nameView.setTextColor(getContext().getResources().getColor(R.color.business_ft_gift_color_11));
                }
                else
                {
                    nameView.setTextColor(getContext().getResources().getColor(R.color.business_ft_gift_color_12));
                }
            }

            // The view is measured before measureSize so that the duration below uses this
            // message's width.
            measure(0, 0);
            measureSize();

            duration = (screenWidth + viewWidth + distance) * 1000 / 200;

            // Radii come in x,y pairs in the order top-left, top-right, bottom-right, bottom-left.
            // So only the right corners are rounded by cornerRadius, and the left side stays
            // square.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                GradientDrawable circleBg = new GradientDrawable();
                circleBg.setColor(getContext().getResources().getColor(R.color.inke_color_142));
                // A zero-width stroke means no visible border.
                circleBg.setStroke(0, getContext().getResources().getColor(R.color.inke_color_142));

                float[] o = new float[8];
                o[0] = 0;
                o[1] = 0;
                o[2] = cornerRadius;
                o[3] = cornerRadius;
                o[4] = cornerRadius;
                o[5] = cornerRadius;
                o[6] = 0;
                o[7] = 0;
                circleBg.setCornerRadii(o);

                messageView.setBackground(circleBg);

            }
        }
    }

    /**
     * For the plain style this runs after fillNormalViews. On API 16 and above, the message
     * background is then the GradientDrawable set there, and the gradient replaces its solid
     * colour but keeps its corner radii.
     */
    private void applyPushModel(BarragePushModel pushModel) {
        showLevelIcon(levelIcon);

        if (pushModel != null) {
            // The upstart icon is only considered when a push model exists. The level icon is
            // handled above regardless.
            showUpstartIcon(levelIcon, dignitaryIcon);

            /**
             * 若返回的数据中颜色信息异常，则使用默认背景颜色
             */
            if (GiftUiUtil.isValidColor(pushModel.bg_head_color) &&
                    GiftUiUtil.isValidColor(pushModel.bg_body_color) &&
                    GiftUiUtil.isValidColor(pushModel.bg_tail_color) &&
                        GiftUiUtil.isValidColor(pushModel.bg_border_color)) {
                GradientDrawable bgDrawable = (GradientDrawable) messageView.getBackground().mutate();
                int[] colors = {
                        Color.parseColor(pushModel.bg_head_color),
                        Color.parseColor(pushModel.bg_body_color),
                        Color.parseColor(pushModel.bg_tail_color)};
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    bgDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                    bgDrawable.setColors(colors);
                    bgDrawable.setStroke(2, Color.parseColor(pushModel.bg_border_color));
                }
            }
        }

        // The view is measured again, because the level and upstart icons may have changed its
        // width.
        measure(0, 0);
        measureSize();

        duration = (screenWidth + viewWidth + distance) * 1000 / 200;
    }

    /**
     * Shows the level badge only when the push model's show_rank_icon is 1; in every other case it
     * hides it. In that branch getSender() must be non-null, because its level and gender are read
     * directly.
     */
    private void showLevelIcon(ImageView levelImageView) {
        if(levelImageView == null){
            return;
        }
        if (sender != null && sender.getPushModel() != null && sender.getPushModel().show_rank_icon == 1) {
            GiftUiUtil.setLevelBadge(levelImageView, sender.getSender().level, sender.getSender().gender);
            levelImageView.setVisibility(View.VISIBLE);
        } else {
            levelImageView.setVisibility(View.GONE);
        }
    }

    //显声望
    private void showUpstartIcon(ImageView levelIcon, ImageView imageView) {
        if(imageView == null){
            return;
        }
        // The icon is hidden first, so an icon from the previous bind goes away unless every check
        // below passes.
        imageView.setVisibility(View.GONE);

        if (levelIcon != null && levelIcon.getVisibility() == View.VISIBLE && sender != null && sender.getPushModel() != null) {
            int resId = sender.getPushModel().upstart_icon;
            if (resId > 0) {
                // upstart_icon is a key passed to EnterRoomResManager. The icon is shown only if
                // the bitmap returned passes isValidBitmap.
                Bitmap imgBitmap = EnterRoomResManager.getInstance().getBitmap(resId);
                if (BitmapUtils.isValidBitmap(imgBitmap)) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(imgBitmap);
                }
            }
        }
    }

    /**
     * Types 0 and 1, and any value outside 2 to 6, show the normal layout. Types 2 to 6 show VIP
     * layouts three to seven, and all other layouts are set to GONE. Layouts that have not been
     * inflated are skipped.
     */
    private void switchVipLayout(int type){
        if(type == 0){
            if(normalLayout != null) {
                normalLayout.setVisibility(View.VISIBLE);
            }
            if(vipThreeLayout != null) {
                vipThreeLayout.setVisibility(View.GONE);
            }
            if(vipFourLayout != null){
                vipFourLayout.setVisibility(View.GONE);
            }

            if(vipFiveLayout != null){
                vipFiveLayout.setVisibility(View.GONE);
            }

            if(vipSixLayout != null){
                vipSixLayout.setVisibility(View.GONE);
            }

            if(vipSevenLayout != null){
                vipSevenLayout.setVisibility(View.GONE);
            }
        }

        else if(type == 1){
            if(normalLayout != null) {
                normalLayout.setVisibility(View.VISIBLE);
            }
            if(vipThreeLayout != null) {
                vipThreeLayout.setVisibility(View.GONE);
            }
            if(vipFourLayout != null){
                vipFourLayout.setVisibility(View.GONE);
            }

            if(vipFiveLayout != null){
                vipFiveLayout.setVisibility(View.GONE);
            }

            if(vipSixLayout != null){
                vipSixLayout.setVisibility(View.GONE);
            }

            if(vipSevenLayout != null){
                vipSevenLayout.setVisibility(View.GONE);
            }
        }
        else if(type == 2){
            if(normalLayout != null) {
                normalLayout.setVisibility(View.GONE);
            }
            if(vipThreeLayout != null) {
                vipThreeLayout.setVisibility(View.VISIBLE);
            }
            if(vipFourLayout != null){
                vipFourLayout.setVisibility(View.GONE);
            }

            if(vipFiveLayout != null){
                vipFiveLayout.setVisibility(View.GONE);
            }

            if(vipSixLayout != null){
                vipSixLayout.setVisibility(View.GONE);
            }

            if(vipSevenLayout != null){
                vipSevenLayout.setVisibility(View.GONE);
            }

        }
        else if(type == 3){
            if(normalLayout != null) {
                normalLayout.setVisibility(View.GONE);
            }
            if(vipThreeLayout != null) {
                vipThreeLayout.setVisibility(View.GONE);
            }
            if(vipFourLayout != null){
                vipFourLayout.setVisibility(View.VISIBLE);
            }

            if(vipFiveLayout != null){
                vipFiveLayout.setVisibility(View.GONE);
            }

            if(vipSixLayout != null){
                vipSixLayout.setVisibility(View.GONE);
            }

            if(vipSevenLayout != null){
                vipSevenLayout.setVisibility(View.GONE);
            }
        }
        else if(type == 4){
            if(normalLayout != null) {
                normalLayout.setVisibility(View.GONE);
            }
            if(vipThreeLayout != null) {
                vipThreeLayout.setVisibility(View.GONE);
            }
            if(vipFourLayout != null){
                vipFourLayout.setVisibility(View.GONE);
            }

            if(vipFiveLayout != null){
                vipFiveLayout.setVisibility(View.VISIBLE);
            }

            if(vipSixLayout != null){
                vipSixLayout.setVisibility(View.GONE);
            }

            if(vipSevenLayout != null){
                vipSevenLayout.setVisibility(View.GONE);
            }
        }
        else if(type == 5){
            if(normalLayout != null) {
                normalLayout.setVisibility(View.GONE);
            }
            if(vipThreeLayout != null) {
                vipThreeLayout.setVisibility(View.GONE);
            }
            if(vipFourLayout != null){
                vipFourLayout.setVisibility(View.GONE);
            }

            if(vipFiveLayout != null){
                vipFiveLayout.setVisibility(View.GONE);
            }

            if(vipSixLayout != null){
                vipSixLayout.setVisibility(View.VISIBLE);
            }

            if(vipSevenLayout != null){
                vipSevenLayout.setVisibility(View.GONE);
            }
        }
        else if(type == 6){
            if(normalLayout != null) {
                normalLayout.setVisibility(View.GONE);
            }
            if(vipThreeLayout != null) {
                vipThreeLayout.setVisibility(View.GONE);
            }
            if(vipFourLayout != null){
                vipFourLayout.setVisibility(View.GONE);
            }

            if(vipFiveLayout != null){
                vipFiveLayout.setVisibility(View.GONE);
            }

            if(vipSixLayout != null){
                vipSixLayout.setVisibility(View.GONE);
            }

            if(vipSevenLayout != null){
                vipSevenLayout.setVisibility(View.VISIBLE);
            }
        }
        else {
            if(normalLayout != null) {
                normalLayout.setVisibility(View.VISIBLE);
            }
            if(vipThreeLayout != null) {
                vipThreeLayout.setVisibility(View.GONE);
            }
            if(vipFourLayout != null){
                vipFourLayout.setVisibility(View.GONE);
            }

            if(vipFiveLayout != null){
                vipFiveLayout.setVisibility(View.GONE);
            }

            if(vipSixLayout != null){
                vipSixLayout.setVisibility(View.GONE);
            }

            if(vipSevenLayout != null){
                vipSevenLayout.setVisibility(View.GONE);
            }
        }
    }

    /***
     * 开始平移动画
     */
    private void startSlideAnimation() {
        // Moves the view from screenWidth + distance to −(viewWidth + 25 dp), which is fully off
        // the left edge. For example, 1080 + 0 to −(600 + 75) covers 1755 pixels in the 8400 ms
        // computed from 1680, a little over 200 pixels per second.
        animating = true;
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(this, "translationX", screenWidth + distance, -(viewWidth + DensityUtils.dp2px(getContext(),25))));
        set.setInterpolator(new LinearInterpolator());
        set.setDuration(duration).start();
        // The end listener is added after start() and receives onAnimationEnd when the slide
        // completes.
        set.addListener(new SlideEndListener(this));
    }

    /**
     * Writes the static field, so the value applies to all instances, not only this one.
     */
    public void setDistance(int distance){
        BarrageView.distance=distance;
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * Handles taps on any of the six avatar views by posting the message's user to LiveRouter.
     * Nothing happens if the service is missing or the message has already been cleared.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if(vId == R.id.img_barrage_icon || vId == R.id.img_barrage_icon_level_three || vId == R.id.img_barrage_icon_level_four || vId == R.id.img_barrage_icon_level_five || vId == R.id.img_barrage_icon_level_six
            || vId == R.id.img_barrage_icon_level_seven){
            LiveRouter liveServer = ServiceCenter.get(LiveRouter.class);
            if(liveServer != null && sender != null){
                liveServer.postUserUpdate(sender.getSender());
            }
        }
    }

    /**
     * 动画结束事件监听
     *
     */
    private static class SlideEndListener implements Animator.AnimatorListener {

        private WeakReference<BarrageView> viewRef;

        public SlideEndListener(BarrageView barrageView) {
            viewRef = new WeakReference<BarrageView>(barrageView);
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // If the view has already been collected, the end event is dropped.
            BarrageView barrageView = viewRef.get();
            if (barrageView != null && barrageView != null) {
                try {
                    barrageView.onSlideFinished();
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * Reads the screen width, then measures the message and the whole view with unspecified specs.
     * viewWidth is the natural width of the whole view, not limited by its parent.
     */
    private void measureSize() {
        screenWidth = ResourceUtils.getInstance().getScreenWidth();
        messageView.measure(0, 0);
        measure(0, 0);

        viewWidth = getMeasuredWidth();
    }

    /**
     * Stops the rotations, clears the message and resets animating before notifying the listener.
     * A listener that calls isAnimating or bindSender right away therefore sees a free view.
     */
    private void onSlideFinished() {
        cancelAnimators();
        clearSender();
        animating = false;
        if (animationListener != null) {
            animationListener.onBarrageFinished(this);
        }
    }

    /**
     * Each animator is cancelled and set to null, so a later bind starts from a clean state.
     */
    private void cancelAnimators() {
        if (slideAnimator != null) {
            slideAnimator.cancel();
            slideAnimator = null;
        }

        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    /**
     * Overrides the gap set in initViews. It takes effect when the next layout callback sizes the
     * stroke.
     */
    public void setRightGap(int rightGap){
        this.rightGap=rightGap;
    }

    /**
     * Returns a fixed value of 1, which sets the nickname limit of 10 in truncateNickName.
     */
    public int getMode() {
        return 1;
    }

    public ViewGroup getViewAttachRelativeLayout(){
        return this;
    }

    public interface AnimationListener {
        void onBarrageFinished(BarrageView barrageView);
    }

    public void setBarrageAnimationListener(AnimationListener listener) {
        animationListener = listener;
    }

    public AnimationListener getBarrageAnimationListener() {
        return animationListener;
    }


    private static void loadHeadImage(SimpleDraweeView sdv, String url) {
        if (TextUtils.isEmpty(url)) {
            sdv.setImageURI(Uri.parse("res://com.quavatro.cyvozo/" + R.drawable.default_head));
            sdv.setTag(null);
        } else {
            String imgUrl = ImageUrlBuilder.buildSizedUrl(url, 72, 72);
            ImageLoader.loadImage(sdv, imgUrl, ImageRequest.CacheChoice.DEFAULT);
        }
    }
}
