/*
 * Serves as a touch layer over a user home header. It hit-tests each touch against sibling views
 * that callers register through the setters. On ACTION_UP, the first view containing the touch
 * point gets its action: either a callback on the home head view or that view's click handler.
 * Every other touch, and an ACTION_UP that hits none of the views, is forwarded to the banner.
 * None of these views are found by this class; each stays null until its setter is called.
 */
package com.quavatro.cyvozo.business.user.account.ui.view.home;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.cyvozo.gift.view.widget.InkeNumberTextView;
import com.quavatro.cyvozo.business.user.account.ui.view.BeautifulNumberView;

public class UserBgView extends View {

    private InkeNumberTextView userIdView;
    private View managerView;
    private View fanView, relationFollowingView;
    private View userStatusView, userNameView;
    private BeautifulNumberView beautifulNumberView;
    private View verifyContainerView;
    private UserPullZoomRecyclerView pullZoomRecyclerView;
    private UserBannerView bannerView;

    public UserBgView(Context context) {
        super(context);
    }

    public UserBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View favorView;

    private View livingContainer;

    private UserHomeHeadBaseView homeHeadView;

    /**
     * homeHeadView must be set before any ACTION_UP can land on the living or favor view, because
     * those branches call it without a null check.
     */
    public void setRecyclerview(UserPullZoomRecyclerView recyclerView, View livingView, View favorView,
                                UserHomeHeadBaseView homeHeadView) {
        this.pullZoomRecyclerView = recyclerView;
        this.favorView = favorView;
        this.livingContainer = livingView;
        this.homeHeadView = homeHeadView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // This runs for every event, not only ACTION_UP, so the recycler never takes over a
        // gesture that starts on this layer.
        if (pullZoomRecyclerView != null) {
            pullZoomRecyclerView.getRecyclerView().requestDisallowInterceptTouchEvent(true);
        }

        // The homeHeadView and good-number branches leave this true; callOnClick branches report
        // whether a click listener was actually attached.
        boolean consumed = true;
        switch (event.getAction()) {
        // The checks run in a fixed order and stop at the first hit, so where views overlap the
        // earlier check wins.
        case MotionEvent.ACTION_UP:
            if (isTouchInWindowRect(event, this.livingContainer)) {
                homeHeadView.onVerifyChanged();
                break;
            }
            if (isTouchInLayoutBounds(event, this.favorView)) {
                homeHeadView.onRankChanged();
                break;
            }
            if (isTouchInWindowRect(event, this.userNameView)) {
                homeHeadView.onBgChanged();
                break;
            }
            if (isTouchInWindowRect(event, this.userStatusView)) {
                homeHeadView.onHeadChanged();
                break;
            }
            if (isTouchInWindowRect(event, this.managerView)) {
                homeHeadView.onStatusChanged();
                break;
            }
            if (isTouchInWindowRect(event, this.beautifulNumberView)) {
                beautifulNumberView.openGoodNumberPage();
                break;
            }
            if (isTouchInWindowRect(event, this.userIdView)) {
                consumed = userIdView.callOnClick();
                break;
            }
            if (isTouchInWindowRect(event, this.relationFollowingView)) {
                consumed = relationFollowingView.callOnClick();
                break;
            }
            if (isTouchInWindowRect(event, this.fanView)) {
                consumed = fanView.callOnClick();
                break;
            }
            if (isTouchInWindowRect(event, this.verifyContainerView)) {
                consumed = verifyContainerView.callOnClick();
                break;
            }
            // A touch that hits none of the views goes on to the banner
        default:
            try {
                // If no banner was set, the resulting NullPointerException is caught below, and
                // the event still counts as consumed.
                consumed = this.bannerView.handleTouch(event);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            break;
        }
        return consumed;
    }


    /**
     * A null view never matches. For a view at window location (100, 200) of size 50 by 30, the
     * rectangle is 100 to 150 by 200 to 230. RectF.contains treats the right and bottom edges as
     * outside, so a raw x of 150 misses.
     */
    protected boolean isTouchInWindowRect(MotionEvent event, View view) {
        if (view != null) {
            int[] location = {0,0};
            view.getLocationInWindow(location);
            final int left = location[0];
            final int top = location[1];
            final int right = left + view.getWidth();
            final int bottom = top + view.getHeight();
            RectF clipRect = new RectF(left, top, right, bottom);
            return clipRect.contains(event.getRawX(), event.getRawY());
        }
        return false;
    }

    protected boolean isTouchInLayoutBounds(MotionEvent event, View view) {
        // Compares the raw point with the view's bounds in its window; view must not be null.
        int[] location = {0, 0};
        view.getLocationInWindow(location);
        // Unlike isTouchInWindowRect, all four edges count as inside, so with the numbers above a
        // raw x of 150 still matches.
        return event.getRawX() >= location[0] && event.getRawX() <= location[0] + view.getWidth()
                && event.getRawY() >= location[1] && event.getRawY() <= location[1] + view.getHeight();
    }


    public void setUserNameView(View userNameView) {
        this.userNameView = userNameView;

    }

    public void setUserStatusView(View userStatusView) {
        this.userStatusView = userStatusView;
    }

    public void setUserIdView(InkeNumberTextView userIdView) {
        this.userIdView = userIdView;
    }

    public void setManagerView(View userManageView) {
        this.managerView = userManageView;
    }

    public void setRelationView(View btn_followings, View btn_fan) {
        this.relationFollowingView = btn_followings;
        this.fanView = btn_fan;
    }

    public void setmBeautifulNumberView(BeautifulNumberView mBeautifulNumberView) {
        this.beautifulNumberView = mBeautifulNumberView;
    }

    /**
     * Receives every touch that is not an ACTION_UP hit on one of the registered views.
     */
    public void setBanner(UserBannerView mTickerHomeRecView) {
        this.bannerView = mTickerHomeRecView;
    }

    public void setVerifyContainerView(View verifyContainerView) {
        this.verifyContainerView = verifyContainerView;
    }
}
