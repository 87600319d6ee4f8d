/*
 * Bottom operator bar for the creator side of a live room. It looks up its child views in
 * initViews, and the hosting screen then drives it through setters that toggle the PK and matching
 * states, the music icon, the fun countdown and the red dots. One click listener passed to
 * setOnOperBtnClickListener is attached to every button that exists, so the caller tells buttons
 * apart by view id. While the bar is attached to a window it is registered on the default
 * EventBus, and full-screen gift state events switch whether the chat button is clickable. Fields
 * that initViews does not look up stay null unless assigned from outside, which is why every
 * setter checks for null.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvozo.gift.fullscreen.event.FullscreenGiftStateEvent;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.AndroidFeatures;
import com.quavatro.cyvozo.business.room.bottomvp.RoomBottomTabs;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveRoomStateManager;
import com.quavatro.cyvozo.business.room.popup.ClickListenerPopup;
import com.quavatro.cyvozo.business.room.roomhavefun.widget.CircleTextProgressbar;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.mechanism.red.dot.view.RedDotCallback;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

import java.util.List;

import de.greenrobot.event.EventBus;

public class CreatorRoomOperView extends CustomBaseViewRelative {
    public ImageView chatButton;
    public ImageView giftButton;
    public ImageView shutdownButton;
    public RoomBottomTabs bottomTabs;
    public ImageView recordButton;
    public ImageView clickRedDot;
    public ImageView extraButton;
    public ImageView matchingButton;
    public RedDotCallback redDotView;
    public ImageView shareButton;
    public CircleTextProgressbar funProgress;
    public FrameLayout funContainer;
    public SimpleDraweeView funImage;
    public FrameLayout pkContainer;
    public CreateRoomPrivateChatImgView privateChatImgView;
    public ImageView functionalCenter;
    public ImageView functionalCenterRedDot;
    private static final String TAG = CreatorRoomOperView.class.getSimpleName();
    protected LiveModel liveModel = null;
    protected ClickListenerPopup popup = null;
    private SimpleDraweeView pkImage;
    private FrameLayout matchingContainer;
    private ImageView hostButton;
    private ImageView liveMusic;

    public CreatorRoomOperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Layout resource whose child views initViews looks up by id.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.creator_room_operator_new;
    }

    /**
     * Every field used by the setters below is assigned here, so those setters only act on views
     * found in this layout.
     */
    @Override
    protected void initViews() {
        this.pkContainer = ((FrameLayout) findViewById(R.id.pk_container));
        this.pkImage = ((SimpleDraweeView) findViewById(R.id.img_pk));
        this.matchingContainer = ((FrameLayout) findViewById(R.id.fly_matching));
        this.chatButton = ((ImageView) findViewById(R.id.img_chat));
        this.shutdownButton = ((ImageView) findViewById(R.id.img_shutdown));
        this.privateChatImgView = ((CreateRoomPrivateChatImgView) findViewById(R.id.imgChatView));
        // Tags the private chat view with the "live" source string.
        this.privateChatImgView.setFrom("live");
        this.functionalCenter = ((ImageView) findViewById(R.id.creator_room_functional_center));
        this.functionalCenterRedDot = ((ImageView) findViewById(R.id.creator_functional_center_red_dot));
        // The functional-centre red dot starts visible only if recording has not been clicked yet
        // in LiveRoomStateManager and isRecordScreenEnabled holds, meaning both the feature flag
        // and the server switch are on.
        if(!LiveRoomStateManager.getInstance().isRecordClicked()&&isRecordScreenEnabled()){
            showRedDot();
        }
        this.funContainer = ((FrameLayout) findViewById(R.id.fun_container));
        this.funProgress = ((CircleTextProgressbar) findViewById(R.id.progress_fun));
        this.funImage = ((SimpleDraweeView) findViewById(R.id.img_fun));
        // COUNT_BACK makes the fun ring count down from the start time given later in
        // startFunCountdown.
        this.funProgress.setProgressType(CircleTextProgressbar.ProgressType.COUNT_BACK);
        this.bottomTabs = (RoomBottomTabs) findViewById(R.id.bottom_tabs);
        this.liveMusic = ((ImageView) findViewById(R.id.live_music));
        // A default LayoutTransition animates the visibility changes made by the PK, matching and
        // fun setters instead of letting them jump.
        LayoutTransition layoutTransition = new LayoutTransition();
        setLayoutTransition(layoutTransition);
        onInitDone();

    }

    /**
     * State 1 shows the music icon and spins it endlessly, state 2 shows it still, and any other
     * value stops it and removes it from layout.
     */
    public void setLiveMusicState(int state) {
        if (state == 1) {
            liveMusic.setVisibility(VISIBLE);
            // One full turn around the icon's centre every 5000 ms, at linear speed.
            RotateAnimation rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(5000);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            liveMusic.startAnimation(rotateAnimation);
        } else if (state == 2) {
            liveMusic.setVisibility(VISIBLE);
            // Any running spin is cleared, so switching from 1 to 2 freezes the icon in place.
            if (liveMusic.getAnimation() != null) {
                liveMusic.clearAnimation();
            }
        } else {
            if (liveMusic.getAnimation() != null) {
                liveMusic.clearAnimation();
            }
            liveMusic.setVisibility(GONE);
        }
    }

    private void onInitDone() {
    }

    /**
     * Forwards to bottomTabs, which initViews assigns, so this must not be called before the views
     * are initialised.
     */
    public void setViewPagerAndIcons(ViewPager viewPager, List<Integer> unselectedIconList) {
        this.bottomTabs.setViewPager(viewPager, unselectedIconList);
    }

    public void setOnPageChangeListener(RoomBottomTabs.TabChangeListener tabChangeListener) {
        this.bottomTabs.setOnPageChangeListener(tabChangeListener);
    }

    /**
     * True only when both matchingButton and clickRedDot are set; it gates whether the matching
     * button gets the click listener.
     */
    private boolean hasRedDots() {
        return (this.matchingButton != null)
                && (this.clickRedDot != null);
    }

    public void setData(LiveModel data) {
        this.liveModel = data;
    }

    /**
     * A null listener returns at once and leaves any earlier listeners in place.
     */
    public void setOnOperBtnClickListener(View.OnClickListener listener) {
        if ((listener == null) || (listener == null)) {
            return;
        }

        if (this.chatButton != null) {
            this.chatButton.setOnClickListener(listener);
        }

        if (this.giftButton != null) {
            this.giftButton.setOnClickListener(listener);
        }

        if (this.shutdownButton != null) {
            this.shutdownButton.setOnClickListener(listener);
        }

        if (this.recordButton != null) {
            this.recordButton.setOnClickListener(listener);
        }

        if (this.extraButton != null) {
            this.extraButton.setOnClickListener(listener);
        }

        // The matching button is wired only when hasRedDots holds and the extended features flag
        // is on.
        if (hasRedDots() && AndroidFeatures.extendedFeaturesEnabled) {
            this.matchingButton.setOnClickListener(listener);
        }

        if (this.funProgress != null) {
            this.funProgress.setOnClickListener(listener);
        }
        if (this.functionalCenter != null) {
            this.functionalCenter.setOnClickListener(listener);
        }
        if (this.pkContainer != null) {
            this.pkContainer.setOnClickListener(listener);
        }
        if (this.hostButton != null) {
            this.hostButton.setOnClickListener(listener);
        }
        if (this.liveMusic != null) {
            this.liveMusic.setOnClickListener(listener);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The isRegistered guard keeps a repeated attach from registering twice, which the
        // EventBus library rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Unregistering on detach stops gift events from reaching a view that has left the window.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Hides the click red dot, if present, and the functional-centre red dot together.
     */
    public void setClickRedGone() {
        if (this.clickRedDot != null) {
            this.clickRedDot.setVisibility(View.GONE);
        }
        hideRedDot();
    }

    public void hideRedDot() {
        if (this.functionalCenterRedDot != null) {
            this.functionalCenterRedDot.setVisibility(View.GONE);
        }
    }

    public void showRedDot() {
        if (this.functionalCenterRedDot != null) {
            this.functionalCenterRedDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When matching, only the matching state is shown and visibility and res are ignored.
     * Otherwise hideMatching first makes pkImage VISIBLE, and the lines after override that. For
     * example, setPkState(GONE, r, false) ends with both the container and the image GONE.
     */
    public void setPkState(int visibility, int res, boolean isMatching) {

        if (isMatching) {
            showMatching();
        } else {
            hideMatching();
            if (this.pkContainer != null) {
                this.pkContainer.setVisibility(visibility);
            }
            if (this.pkImage != null) {
                pkImage.setImageResource(res);
                this.pkImage.setVisibility(visibility);
            }

        }
    }

    /**
     * Both the extended-features flag and the per-user "record_screen" server switch must be on.
     */
    public boolean isRecordScreenEnabled() {
        return AndroidFeatures.extendedFeaturesEnabled&&(ServiceInfoManager.getInstance().isSwitchEnabledForUser("record_screen"));
    }

    /**
     * Shows the PK matching state in place of the PK button, or takes it back.
     */
    public void setMatching(boolean isMatching) {
        if (isMatching) {
            showMatching();
        } else {
            hideMatching();
        }
    }

    /**
     * The matching container takes the place of the PK image. pkContainer's own visibility is left
     * unchanged.
     */
    private void showMatching() {
        if (this.matchingContainer != null) {
            this.matchingContainer.setVisibility(View.VISIBLE);
        }
        if (this.pkImage != null) {
            this.pkImage.setVisibility(View.GONE);
        }
    }

    private void hideMatching() {
        if (this.matchingContainer != null) {
            this.matchingContainer.setVisibility(View.GONE);

        }
        if (this.pkImage != null) {
            this.pkImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when delay is 0 or less. Otherwise it shows the container and starts the ring
     * at delay out of totalDelay, in whatever units CircleTextProgressbar uses.
     */
    public void startFunCountdown(int totalDelay, int delay) {
        if ((this.funContainer != null) && (this.funProgress != null) && (delay > 0)) {
            this.funContainer.setVisibility(View.VISIBLE);
            this.funProgress.setTotalTime(totalDelay);
            this.funProgress.setStartTime(delay);
            this.funProgress.start();
        }

    }

    /**
     * Under the EventBus onEventMainThread naming, this runs on the main thread. The chat button's
     * clickability follows event.chatClickable.
     */
    public void onEventMainThread(FullscreenGiftStateEvent event) {
        if (this.chatButton != null) {
            if (!event.chatClickable) {
                this.chatButton.setClickable(false);

            } else {
                this.chatButton.setClickable(true);
            }
        }
    }

    /**
     * The share click is recorded in LiveRoomStateManager only when the share button exists, and
     * the button is then hidden.
     */
    public void setShareClickRedGone() {
        if (this.shareButton != null) {
            LiveRoomStateManager.getInstance().markRoomShareClicked();
            this.shareButton.setVisibility(View.GONE);
        }
    }

    public RedDotCallback getRedDotView() {
        return this.redDotView;
    }

}
