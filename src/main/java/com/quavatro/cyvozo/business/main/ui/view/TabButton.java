/*
 * Tab bar button that inflates main_tab_bar, takes its icon and tab type from tab_button XML
 * attributes, and shows a badge on demand. While attached to a window it listens on the default
 * EventBus for UploadEvent and raises the badge for a matching event on an unselected tab. Callers
 * toggle the badge through setBadgeVisible, showBadge and hideBadge, each of which checks the
 * current state first.
 */
package com.quavatro.cyvozo.business.main.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.shortvideo.upload.event.UploadEvent;
import com.quavatro.cyvozo.common.widget.view.BadgeView;

import de.greenrobot.event.EventBus;

/**
 * @ingroup main
 * @class TabButton
 * @brief 主页Tab按钮view
 */
public class TabButton extends RelativeLayout {
    private ImageView iconView;
    private BadgeView badgeView;

    /**
     * Read from the XML attributes and defaults to 0; only type 2 reacts to upload events.
     */
    private int tabType;

    public TabButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * This constructor skips initAttributes, so iconView and badgeView stay null and the badge and
     * icon methods do nothing.
     */
    public TabButton(Context context) {
        super(context);
    }

    public TabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * 初始化控件
     *
     * @param context
     * @param attrs
     *            androidxml attrs
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.main_tab_bar, this);
        iconView = (ImageView) contentView.findViewById(R.id.main_tab_bar_icon);
        // Attributes are read by styleable index, and the array is recycled once the reads are
        // done.
        TypedArray typedArray = this.getResources().obtainAttributes(attrs, R.styleable.tab_button);
        Drawable icon = typedArray.getDrawable(2);
        iconView.setImageDrawable(icon);
        tabType = typedArray.getInt(4, 0);
        @SuppressWarnings("unused")
        String title = typedArray.getString(0);
        typedArray.recycle();
        // The badge always starts hidden after inflation.
        badgeView = (BadgeView) contentView.findViewById(R.id.main_tab_bar_badge);
        badgeView.hide();
    }

    public ImageView getMainTabBarIcon() {
        return iconView;
    }

    /**
     * Delegates to showBadge or hideBadge; each does nothing when the badge is absent or already
     * in the requested state.
     */
    public void setBadgeVisible(boolean visible) {
        if (visible) {
            showBadge();
        } else {
            hideBadge();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered(this) check keeps a re-attach from calling register(this) twice.
        // Detaching undoes it with unregister(this).
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void hideBadge() {
        if (badgeView != null && badgeView.isShown())
            badgeView.hide();
    }

    public void showBadge() {
        if (badgeView != null && !isBadgeShown()) {
            badgeView.show();
        }
    }

    public boolean isBadgeShown() {
        return badgeView != null && badgeView.isShown();
    }

    /**
     * Runs on the main thread for each posted UploadEvent. It shows the badge only when the icon
     * is not selected, the event type is 3 and this tab's type is 2. A type 3 event reaching a
     * selected tab, or any tab of another type, is ignored.
     */
    public void onEventMainThread(UploadEvent event) {
        if (this.iconView != null && !this.iconView.isSelected() && event != null) {
            if (badgeView != null && event.eventType == 3 && tabType == 2) {
                showBadge();
            }
        }
    }

    public void setTabTextColor(ColorStateList color) {
        return;
    }

    public void setTabTextColor(int color) {
        return;
    }

    /**
     * Ignores a null icon, and also does nothing on an instance built without attributes, where
     * iconView is null.
     */
    public void setTabBarIcon(Drawable icon){
        if (icon != null && iconView != null) {
            iconView.setImageDrawable(icon);
        }
    }
}
