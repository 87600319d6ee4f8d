/*
 * Tab title wrapper that overlays an optional badge on an inner PagerTitleView. Selection and
 * scroll callbacks are forwarded to the inner view when one is set. The inner view is centered,
 * and the badge is pinned top-right with a 13.5dp top margin. With autoCancelBadge on, selecting
 * the tab removes the badge.
 */
package com.quavatro.cyvozo.business.main.topbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.business.main.topbar.base.PagerTitleView;

public class BadgePagerTitleView extends FrameLayout implements PagerTitleView {
    private PagerTitleView innerPagerTitleView;
    private View badgeView;
    /**
     * When true, onSelected clears the badge; deselecting never restores it.
     */
    private boolean autoCancelBadge = true;

    public BadgePagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        if (innerPagerTitleView != null) {
            innerPagerTitleView.onSelected(index, totalCount);
        }
        if (autoCancelBadge) {
            // Null removes the badge; the size arguments have no effect in that case.
            setBadgeView(null, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        if (innerPagerTitleView != null) {
            innerPagerTitleView.onDeselected(index, totalCount);
        }
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        if (innerPagerTitleView != null) {
            innerPagerTitleView.onLeave(index, totalCount, leavePercent, leftToRight);
        }
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        if (innerPagerTitleView != null) {
            innerPagerTitleView.onEnter(index, totalCount, enterPercent, leftToRight);
        }
    }

    public PagerTitleView getInnerPagerTitleView() {
        return innerPagerTitleView;
    }

    /**
     * Passing the same instance again does nothing. removeAllViews also drops an attached badge
     * child, so set the inner view before the badge. A non-View inner title still receives
     * callbacks but is not shown.
     */
    public void setInnerPagerTitleView(PagerTitleView innerPagerTitleView) {
        if (this.innerPagerTitleView != innerPagerTitleView) {
            this.innerPagerTitleView = innerPagerTitleView;
            removeAllViews();
            if (this.innerPagerTitleView instanceof View) {
                View view = (View) this.innerPagerTitleView;
                view.setId(R.id.top_title_txt);
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                addView(view, lp);
            }
        }
    }

    public View getBadgeView() {
        return badgeView;
    }

    /**
     * The identity check skips repeats. The previous badge is found by its id and removed, and the
     * new one takes that id so the next call can find it. Passing null only removes.
     */
    public void setBadgeView(View badgeView, int width, int height) {
        if (this.badgeView != badgeView) {
            this.badgeView = badgeView;
            View preBadge = findViewById(R.id.top_title_badge);
            if (preBadge != null) {
                removeView(preBadge);
            }
            if (this.badgeView != null) {
                this.badgeView.setId(R.id.top_title_badge);
                LayoutParams lp = new LayoutParams(width, height);
                lp.gravity = Gravity.TOP | Gravity.RIGHT;
                lp.topMargin = DensityUtils.dpToPx(getContext(), 13.5f);
                addView(this.badgeView, lp);
            }
        }
    }

    public void setAutoCancelBadge(boolean autoCancelBadge) {
        this.autoCancelBadge = autoCancelBadge;
    }
}
