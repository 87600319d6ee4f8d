/*
 * Drop-down menu with two actions, all-read and settings, shown just below an anchor view. The
 * constructor stores the activity, then inflates and wires the buttons, sets the window flags and
 * size, and finally measures the content. Each button passes its view to the optional listener and
 * then dismisses the menu, so a click always closes it.
 */
package com.quavatro.cyvozo.business.main.notification;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;

public class NotificationPopupWindow extends PopupWindow{
    private Activity context;
    private View contentView;
    private int contentHeight;
    private int contentWidth;
    private View allReadButton;
    private View settingButton;
    private NotificationPopupWindow.OnNotificationClickListener clickListener;

    public void setOnNotificationClickListener(NotificationPopupWindow.OnNotificationClickListener notificationSetOnClick) {
        this.clickListener = notificationSetOnClick;
    }

    public NotificationPopupWindow(Activity context) {
        super(context);
        this.context = context;
        // The activity must be stored before initViews, which inflates through its layout
        // inflater.
        this.initViews();
        this.setTouchable(true);
        // Outside-touchable together with a background lets a tap outside the menu dismiss it.
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
        // The height follows the inflated layout.
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Fixed width of 139dp, converted to pixels for the screen density; the height wraps the
        // content.
        this.setWidth(DensityUtils.dp2px(this.context, 139.0F));
        this.setAnimationStyle(R.style.DropDownUp);
        this.setBackgroundDrawable(this.context.getResources().getDrawable(R.color.inke_color_29));
        this.measureContent();
    }

    private void measureContent() {
        // A measure spec of 0 means UNSPECIFIED with size 0, so the stored sizes are the content's
        // natural width and height.
        this.contentView.measure(0, 0);
        this.contentWidth = this.contentView.getMeasuredWidth();
        this.contentHeight = this.contentView.getMeasuredHeight();
    }

    private void initViews() {
        this.contentView = this.context.getLayoutInflater().inflate(R.layout.popupwindow_dynamic_setting, null);
        this.setContentView(this.contentView);

        this.allReadButton = this.contentView.findViewById(R.id.dynamic_all_read);
        this.allReadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The listener is optional; with none set the click still dismisses the menu.
                if(NotificationPopupWindow.this.clickListener != null) {
                    NotificationPopupWindow.this.clickListener.onAllReadClick(v);
                }
                NotificationPopupWindow.this.dismiss();
            }
        });

        this.settingButton = this.contentView.findViewById(R.id.dynamic_setting);
        this.settingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(NotificationPopupWindow.this.clickListener != null) {
                    NotificationPopupWindow.this.clickListener.onSettingClick(v);
                }
                NotificationPopupWindow.this.dismiss();
            }
        });
    }

    /**
     * Gravity 0 places the window from the screen's top-left. A GONE anchor has no placement, so
     * the menu goes to the corner. Otherwise the menu's left edge aligns with the anchor's and its
     * top sits on the anchor's bottom: an anchor at (20, 100) that is 48 high puts the menu at
     * (20, 148).
     */
    public void showAt(View parent) {
        if(parent.getVisibility() == View.GONE) {
            showAtLocation(parent, 0, 0, 0);
        } else {
            int[] location = new int[2];
            parent.getLocationOnScreen(location);
            showAtLocation(parent, 0, location[0], location[1] + parent.getHeight());
        }
    }

    public interface OnNotificationClickListener {
        void onAllReadClick(View view);

        void onSettingClick(View view);
    }
}
