/*
 * Hosts full-screen gift animations that arrive as AnimationInfo events on the default EventBus.
 * Each constructor registers the container, and detaching it from the window unregisters it. An
 * event's animationType picks a train, cannon or game-plane view. That view fills the container
 * and plays only when setPresenter has supplied a presenter with a non-null creator. When an
 * animation finishes, its view is removed, the presenter is told through onAnimationEnd, and a
 * BigGiftSenderNameEvent carrying null, false and 0 is posted.
 */
package com.cyvozo.gift.fullscreen;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyvozo.gift.animation.callback.AnimationCallback;
import com.cyvozo.gift.fullscreen.view.CannonView;
import com.cyvozo.gift.fullscreen.view.GamePlaneView;
import com.cyvozo.gift.fullscreen.view.TrainView;
import com.cyvozo.gift.spine.BigGiftSenderNameEvent;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.logger.IKLog;

import de.greenrobot.event.EventBus;

public class FullScreenGiftContainer extends RelativeLayout {
    private TrainView trainView;
    private CannonView cannonView;
    private GamePlaneView gamePlaneView;
    private FullScreenGiftPresenter presenter;

    public FullScreenGiftContainer(@NonNull Context context) {
        super(context);
        registerBus();
    }

    public FullScreenGiftContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        registerBus();
    }

    public FullScreenGiftContainer(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        registerBus();
    }

    public void registerBus() {
        // EventBus rejects registering the same subscriber twice, so a registration that already
        // exists is skipped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops delivery to a view that has left the window and lets the bus drop its reference to
        // it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus finds this method by its onEventMainThread name and calls it on the main thread for
     * each posted AnimationInfo, so the view changes below run on the UI thread.
     */
    public void onEventMainThread(final AnimationInfo animationInfo) {
        // Any animationType other than these three is ignored.
        switch (animationInfo.animationType) {
            case 26:
                showTrain(animationInfo);
                break;
            case 27:
                showCannon(animationInfo);
                break;
            case 28:
                showGamePlane(animationInfo);
                break;
        }
    }

    private void showTrain(AnimationInfo animationInfo) {
        // Built with the application context; the finish callback removes whatever view trainView
        // holds when the callback runs.
        trainView = new TrainView(AppContexts.getAppContext(), new AnimationCallback() {
            @Override
            public void onAnimationFinish() {
                try {
                    // A failed removal is only logged at debug level and does not stop the end
                    // notifications that follow.
                    removeView(trainView);
                } catch (Exception e) {
                    IKLog.debug(e.getMessage());
                }
                FullScreenGiftContainer.this.onAnimationEnd();
                // Posted after the presenter has been notified.
                EventBus.getDefault().post(new BigGiftSenderNameEvent(null, false, 0));
            }

            @Override
            public void onAnimationStart() {

            }
        }, animationInfo.nickName);
        // Without a presenter and creator, the view is still built but is never added or played.
        if (presenter != null && presenter.creator != null) {
            ViewGroup.LayoutParams flayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            trainView.setLayoutParams(flayout);
            addView(trainView);
            trainView.play();
        }
    }

    private void showCannon(AnimationInfo animationInfo) {
        // Follows the same pattern as the train, but the cannon view is given no sender name.
        cannonView = new CannonView(AppContexts.getAppContext(), new AnimationCallback() {
            @Override
            public void onAnimationFinish() {
                try {
                    removeView(cannonView);
                } catch (Exception e) {
                    IKLog.debug(e.getMessage());
                }
                FullScreenGiftContainer.this.onAnimationEnd();
                EventBus.getDefault().post(new BigGiftSenderNameEvent(null, false, 0));
            }

            @Override
            public void onAnimationStart() {

            }
        });
        if (presenter != null && presenter.creator != null) {
            ViewGroup.LayoutParams flayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            cannonView.setLayoutParams(flayout);
            addView(cannonView);
            cannonView.play();
        }
    }

    private void showGamePlane(AnimationInfo animationInfo) {
        String currentUserPortrait;
        // A null or empty portrait on the event falls back to the creator's portrait when a
        // presenter with a creator exists. Otherwise the event's value is used, even when it is
        // empty.
        if (StringUtils.isEmpty((CharSequence) animationInfo.portrait) && presenter != null && presenter.creator != null) {
            currentUserPortrait = presenter.creator.getPortrait();
        } else {
            currentUserPortrait = animationInfo.portrait;
        }
        gamePlaneView = new GamePlaneView(AppContexts.getAppContext(), new AnimationCallback() {
            @Override
            public void onAnimationFinish() {
                try {
                    removeView(gamePlaneView);
                } catch (Exception e) {
                    IKLog.debug(e.getMessage());
                }
                FullScreenGiftContainer.this.onAnimationEnd();
                EventBus.getDefault().post(new BigGiftSenderNameEvent(null, false, 0));
            }

            @Override
            public void onAnimationStart() {

            }
        }, currentUserPortrait, animationInfo.nickName);
        if (presenter != null && presenter.creator != null) {
            ViewGroup.LayoutParams flayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            gamePlaneView.setLayoutParams(flayout);
            addView(gamePlaneView);
            // The game plane starts through startAnimation, not play.
            gamePlaneView.startAnimation();
        }
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        if (presenter != null) {
            presenter.onAnimationEnd();
        }
    }

    /**
     * Must be set before AnimationInfo events arrive, or animations for those events are not
     * shown.
     */
    public void setPresenter(FullScreenGiftPresenter presenter) {
        this.presenter = presenter;
    }
}
