/*
 * Shows one host seat in an audio link session: a circular avatar on a gender-tinted backing, a
 * position badge, a host card, a mute mask and icon, and a breathing light behind the avatar.
 * setImage fills the seat by making the avatar, light and card visible, and resetHead empties it
 * by hiding them all and stopping the light. setGender starts or extends the light's animation and
 * stopBreath lets it fade out; neither changes the light's visibility.
 */
package com.quavatro.cyvozo.business.audio.union;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.CustomBaseViewFrameLayout;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;

public class UnionHostHeadView extends CustomBaseViewFrameLayout {
    private SimpleDraweeView headView;
    private ImageView positionImage;
    private View headMask;
    private ImageView muteIcon;
    private View hostCard;
    private UnionLinkHostHeadBreathLightView breathLightView;

    private Context context;

    public UnionHostHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.inke_union_link_host_head;
    }

    @Override
    protected void initViews() {
        positionImage = (ImageView) findViewById(R.id.linkUserPositionImage);
        headView = (SimpleDraweeView) findViewById(R.id.head_view);
        breathLightView = (UnionLinkHostHeadBreathLightView) findViewById(R.id.breath_light_view);
        headMask = findViewById(R.id.head_view_mask);
        hostCard = findViewById(R.id.host_card);
        muteIcon = (ImageView) findViewById(R.id.head_view_mute);
    }

    /**
     * The argument is used directly as a drawable resource id, not as an index.
     */
    public void setPositionImage(int position) {
        //当前位置的图片
        positionImage.setImageResource(position);
    }

    /**
     * Each call also restarts the light's five-second keep-alive window, so it must be repeated
     * for as long as the host should keep pulsing.
     */
    public void setGender(int gender) {
        breathLightView.startBreath(gender);
    }

    public void stopBreath() {
        breathLightView.stopKeepAlive();
    }

    /**
     * url must not be null, because equals is called on it.
     */
    public void setImage(String url, int sex) {
        headView.setVisibility(View.VISIBLE);
        breathLightView.setVisibility(View.VISIBLE);
        showHostCard();
        // The "img_default" marker loads no URL and shows audio_lianmai as the placeholder, and
        // the tag is cleared; any other string is loaded with default_head as the fallback.
        if (url.equals("img_default")) {
            ImageLoader2.displayCover("", headView, R.drawable.audio_lianmai);
            headView.setTag(null);
        } else {
            ImageLoader2.displayCover(url, headView, R.drawable.default_head);
        }
        // Both branches apply the same circular rounding; only the backing differs. sex 0 gets
        // head_0_back and every other value gets head_1_back.
        if (sex == 0) {
            RoundingParams roundingParams = RoundingParams
                    .fromCornersRadius(5f);
            roundingParams.setRoundAsCircle(true);
            headView.getHierarchy().setRoundingParams(roundingParams);
            headView.setBackgroundResource(R.drawable.inke_club_head_0_back);
        } else {
            RoundingParams roundingParams = RoundingParams
                    .fromCornersRadius(5f);
            roundingParams.setRoundAsCircle(true);
            headView.getHierarchy().setRoundingParams(roundingParams);
            headView.setBackgroundResource(R.drawable.inke_club_head_1_back);
        }
    }

    /**
     * resetBreath cancels any running light animation, so the seat goes blank at once instead of
     * fading.
     */
    public void resetHead() {
        headView.setVisibility(View.GONE);
        breathLightView.resetBreath();
        breathLightView.setVisibility(View.GONE);
        headMask.setVisibility(View.GONE);
        muteIcon.setVisibility(View.GONE);
        hideHostCard();
    }

    /**
     * The mask and the icon always switch together.
     */
    public void setMuteState(boolean isMute) {
        if (isMute) {
            headMask.setVisibility(View.VISIBLE);
            muteIcon.setVisibility(View.VISIBLE);
        } else {
            headMask.setVisibility(View.GONE);
            muteIcon.setVisibility(View.GONE);
        }
    }

    public void showHostCard() {
        hostCard.setVisibility(View.VISIBLE);
    }

    public void hideHostCard() {
        hostCard.setVisibility(View.GONE);
    }

}
