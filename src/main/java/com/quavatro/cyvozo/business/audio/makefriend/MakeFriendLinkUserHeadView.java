/*
 * Shows one linked user's seat as a circular portrait with a gender-coloured border, a breathing
 * light behind it, and an optional mute mask with an icon. The view comes from the
 * make_friend_link_user_head layout through the getLayoutId and initViews overrides. Callers fill
 * it with setImage, drive the light through startBreathing and stopBreathing, toggle the mute
 * overlay with setMuteState, and clear the whole seat with hide.
 */
package com.quavatro.cyvozo.business.audio.makefriend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.common.widget.CustomBaseViewFrameLayout;
import com.quavatro.cyvozo.mechanism.image.ImageHelper;

public class MakeFriendLinkUserHeadView extends CustomBaseViewFrameLayout {

    /**
     * Kept for the dp-to-pixel conversion of the border width in setImage.
     */
    private Context context;
    private ImageView positionImage;
    private View maskView;
    private SimpleDraweeView headView;
    private MakeFriendLinkUserHeadBreathLightView breathLightView;
    private ImageView muteIcon;

    public MakeFriendLinkUserHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.make_friend_link_user_head;
    }

    @Override
    protected void initViews() {
        positionImage = (ImageView) findViewById(R.id.linkUserPositionImage);
        headView = (SimpleDraweeView) findViewById(R.id.head_view);
        breathLightView = (MakeFriendLinkUserHeadBreathLightView) findViewById(R.id.breath_light_view);

        maskView = findViewById(R.id.head_view_mask);
        muteIcon = (ImageView) findViewById(R.id.head_view_mute);
    }

    public void setPositionImage(int image) {
        positionImage.setImageResource(image);
    }

    /**
     * The gender only takes effect on the light's first start, because the light keeps its first
     * drawable.
     */
    public void startBreathing(int gender) {
        breathLightView.startBreathing(gender);
    }

    public void stopBreathing() {
        breathLightView.stopBreathing();
    }

    /**
     * The portrait must not be null, since equals is called on it. The marker "img_default" shows
     * the audio_lianmai placeholder with an empty URL and clears the view's tag.
     */
    public void setImage(String portrait, int gender) {

        headView.setVisibility(View.VISIBLE);
        // Both views are made visible again, since hide sets them GONE.
        breathLightView.setVisibility(View.VISIBLE);

        if(portrait.equals("img_default")) {
            ImageHelper.displayCover("", headView, R.drawable.audio_lianmai);
            headView.setTag(null);
        } else {
            ImageHelper.displayCover(portrait, headView, R.drawable.default_head);
        }

        // Gender 0 gets a 0xFFFB0000 border and any other value gets 0xFF7EADFF, both 2.45 dp wide
        // and drawn as a circle.
        if (gender == 0) {
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
            roundingParams.setBorder(0xFFFB0000, DensityUtils.dpToPx(context, 2.45f));
            roundingParams.setRoundAsCircle(true);
            headView.getHierarchy().setRoundingParams(roundingParams);
        } else {
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
            roundingParams.setBorder(0xFF7EADFF, DensityUtils.dpToPx(context, 2.45f));
            roundingParams.setRoundAsCircle(true);
            headView.getHierarchy().setRoundingParams(roundingParams);
        }
    }

    /**
     * Resetting the light first stops its chain and zeroes its alpha, so when setImage shows the
     * view again it stays invisible until the next startBreathing. The mask and mute icon are
     * hidden whatever the mute state was; setMuteState must be called again to show them.
     */
    public void hide() {
        headView.setVisibility(View.GONE);
        breathLightView.reset();
        breathLightView.setVisibility(View.GONE);

        maskView.setVisibility(View.GONE);
        muteIcon.setVisibility(View.GONE);
    }

    /**
     * The mask and the mute icon always change visibility together.
     */
    public void setMuteState(boolean isMute) {
        if (isMute) {
            maskView.setVisibility(View.VISIBLE);
            muteIcon.setVisibility(View.VISIBLE);
        } else {
            maskView.setVisibility(View.GONE);
            muteIcon.setVisibility(View.GONE);
        }
    }
}
