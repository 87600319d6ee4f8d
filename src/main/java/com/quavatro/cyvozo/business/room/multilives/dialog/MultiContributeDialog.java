/*
 * Shows a fixed-size, centered dialog listing gift contributors for one linked user in a
 * multi-person room. The constructor stores the live model, link model and host flag, then
 * inflates and sizes the window and passes those values to the list view before initAdapter.
 * showDialog refreshes the list each time and shows only while the owning Activity is neither
 * finishing nor destroyed. dismissDialog applies the same guard.
 */
package com.quavatro.cyvozo.business.room.multilives.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.multilives.widget.MultiGiftContributorListView;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorBehavior;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

/**
 * 贡献榜Dialog
 */

public class MultiContributeDialog extends CommonDialog {
    private MultiGiftContributorListView contributorList;
    private LiveLinkModel linkModel;
    private LiveModel liveModel;
    private TextView titleView;
    private ImageView closeView;
    private boolean isHost;

    /**
     * initWindow runs after the fields are assigned because bindViews passes them to the list.
     */
    public MultiContributeDialog(Context context, LiveModel liveModel, LiveLinkModel linkModel, boolean isHost) {
        super(context, R.style.multi_link_contribute_dialog);
        this.linkModel = linkModel;
        this.liveModel = liveModel;
        this.isHost = isHost;
        initWindow();
    }

    private void initWindow() {
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.multi_room_gift_contributor_list, null);
        setContentView(v);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            if (params != null) {
                // Width and height come from dimension resources, so the dialog does not wrap its
                // content.
                params.width = context.getResources().getDimensionPixelSize(R.dimen.dimens_dip_320);
                params.height = context.getResources().getDimensionPixelSize(R.dimen.business_ft_multi_link_height);
                params.gravity = Gravity.CENTER;
            }
            window.setGravity(Gravity.CENTER);
        }
        setCanceledOnTouchOutside(true);
        bindViews();
    }

    private void bindViews() {
        contributorList = (MultiGiftContributorListView) findViewById(R.id.contribute_list);
        titleView = (TextView) findViewById(R.id.title);
        closeView = (ImageView) findViewById(R.id.close);
        // The list needs the live model, link model and host flag set before initAdapter builds
        // its adapter.
        contributorList.setCurrentLiveModel(this.liveModel);
        contributorList.setLinkModel(this.linkModel);
        contributorList.setIsHost(this.isHost);
        contributorList.initAdapter();
        // Without a linked user, the title keeps the layout's text.
        if (this.linkModel != null && this.linkModel.user != null) {
            titleView.setText(this.linkModel.user.nick);
        }
        closeView.setOnClickListener(new View.OnClickListener() {
            @RoomVisitorBehavior
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }

    @Override
    public void showDialog() {
        // The list refreshes even when the dialog is already showing.
        if (null != contributorList) {
            contributorList.refresh();
        }
        if (!isShowing()) {
            // A dialog built with a theme wraps its context in a ContextThemeWrapper, so the base
            // context is unwrapped to reach the Activity. If it is not an Activity, the dialog is
            // not shown.
            Context context = ((ContextWrapper) getContext()).getBaseContext();
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                // Activity.isDestroyed exists only from API 17, so older versions check
                // isFinishing alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!((Activity) context).isDestroyed()) {
                        show();
                    }
                } else {
                    show();
                }
            }
        }
    }

    /**
     * Unlike showDialog, this also dismisses when the base context is not an Activity. It returns
     * this for chaining.
     */
    public MultiContributeDialog dismissDialog() {
        if (isShowing()) {
            Context context = ((ContextWrapper) getContext()).getBaseContext();
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (!((Activity) context).isDestroyed()) {
                            dismiss();
                        }
                    } else {
                        dismiss();
                    }
                }
            } else {
                dismiss();
            }
        }
        return this;
    }
}
