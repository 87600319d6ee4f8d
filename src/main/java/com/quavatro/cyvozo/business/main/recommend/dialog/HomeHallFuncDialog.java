/*
 * A dialog anchored at the top of the window shows a grid of function icons over a tappable mask,
 * one icon per sub-tab from HomeSubTabManager. onCreate sizes the window, inflates the views and
 * then builds the show and hide animator sets; the animators need the inflated views, so the order
 * matters. showWithAnimation and hideWithAnimation are the entry points, and the hide set
 * dismisses the dialog when it ends. While attached, the dialog listens on EventBus: FlagEvent
 * toggles its visibility and HallCityChangeAreaEvent retitles the same-city icon.
 */
package com.quavatro.cyvozo.business.main.recommend.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.business.main.event.FlagEvent;
import com.quavatro.cyvozo.business.main.city.event.HallCityChangeAreaEvent;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeSubTabEntity;
import com.quavatro.cyvozo.business.main.recommend.manager.HomeSubTabManager;
import com.quavatro.cyvozo.business.main.recommend.view.HomeHallTopFunctionIcon;
import com.quavatro.cyvozo.common.widget.ScreenUtils;

import java.util.List;

import de.greenrobot.event.EventBus;

public class HomeHallFuncDialog extends Dialog {

    /**
     * Pixels from the top of the screen to the dialog's top edge; adjustWindow also subtracts it
     * from the height.
     */
    private int offset;
    /**
     * Height of the hosting container; 0 means adjustWindow uses the full screen height.
     */
    private int containerHeight;
    /**
     * Each icon is a quarter of the screen width. The initializer can call getContext() because
     * the Dialog constructor has already run.
     */
    private int iconWidth = DensityUtils.getScreenWidth(getContext()) / 4;

    /**
     * Both sets are built in prepareAnimations during onCreate, so they are null until the dialog
     * is first shown.
     */
    private AnimatorSet showAnim;
    private AnimatorSet hideAnim;

    private View maskView;
    private ViewGroup iconContainer;

    public HomeHallFuncDialog(@NonNull Context context, int offset, int containHeight) {
        super(context, R.style.home_function_dialog);
        this.offset = offset;
        this.containerHeight = containHeight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adjustWindow();
        initViews();
        prepareAnimations();
    }

    private void adjustWindow() {
        // FLAG_NOT_TOUCH_MODAL passes touches outside the window to the windows behind it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

        int dialogHeight;
        // Example: screen 1920, container 1800, status bar 60 and offset 200 give 1800 + 60 - 200
        // = 1660 px placed at y = 200. A container of 0 gives 1920 - 200 = 1720.
        if (containerHeight == 0) {
            dialogHeight = ScreenUtils.getScreenHeight(getContext());
        } else {
            int screenHeight = ScreenUtils.getScreenHeight(getContext());
            if (containerHeight < screenHeight) {
                dialogHeight = containerHeight + ScreenUtils.getStatusBarHeight(getContext());
            } else {
                dialogHeight = containerHeight;
            }
        }

        dialogHeight -= offset;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = dialogHeight;
        // With Gravity.TOP, y is measured from the top edge.
        layoutParams.gravity = Gravity.TOP;
        layoutParams.y = offset;
        getWindow().setAttributes(layoutParams);
    }

    private void initViews() {
        setContentView(R.layout.dialog_homefunction);

        // icons
        iconContainer = (ViewGroup) findViewById(R.id.icons_container);
        addFunctionIcons(iconContainer);

        // bottom mask
        maskView = findViewById(R.id.bottom_mask);
        // Tapping the mask closes the dialog through the hide animation rather than at once.
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWithAnimation();
            }
        });
    }

    private void addFunctionIcons(ViewGroup iconContainer) {
        List<HomeSubTabEntity> mTabs = HomeSubTabManager.getInstance().getTabs();
        int count = mTabs.size();
        for (int i = 0; i < count; i++) {
            HomeHallTopFunctionIcon icon = new HomeHallTopFunctionIcon(getContext());
            // Icons are numbered from 1 in tab order. An empty tab list leaves the grid empty.
            icon.setData(i + 1, mTabs.get(i));
            iconContainer.addView(icon, createIconLayoutParams());
        }
    }

    @NonNull
    private ViewGroup.LayoutParams createIconLayoutParams() {
        // Each call builds a new params object, because one LayoutParams instance belongs to one
        // child.
        GridLayout.LayoutParams ivParams = new GridLayout.LayoutParams();
        ivParams.width = iconWidth;
        ivParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return ivParams;
    }

    private void prepareAnimations() {
        // prepare show animations
        ObjectAnimator aBg = ObjectAnimator.ofFloat(maskView, View.ALPHA, 0, 1);
        aBg.setDuration(250);
        iconContainer.measure(0, 0);// first should be measured so we can get its measured height
        // The icons start one full measured height above their place and slide down to it.
        ObjectAnimator aIcon = ObjectAnimator.ofFloat(iconContainer, View.TRANSLATION_Y, -iconContainer.getMeasuredHeight(), 0);
        aIcon.setDuration(250);

        // prepare hide animations
        ObjectAnimator aHBg = ObjectAnimator.ofFloat(maskView, View.ALPHA, 1, 0);
        aHBg.setDuration(250);
        ObjectAnimator aHIcon = ObjectAnimator.ofFloat(iconContainer, View.TRANSLATION_Y, 0, -iconContainer.getMeasuredHeight());
        aHIcon.setDuration(250);

        // prepare show and hide animatorSet
        showAnim = new AnimatorSet();
        // On show, the icons slide first and the mask then fades in; hide reverses this. Each step
        // takes 250 ms, so either sequence lasts 500 ms.
        showAnim.playSequentially(aIcon, aBg);
        hideAnim = new AnimatorSet();
        hideAnim.playSequentially(aHBg, aHIcon);
        // The dialog is dismissed only once the hide sequence has finished, so the slide stays
        // visible.
        hideAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dismiss();
            }
        });
    }

    public void showWithAnimation() {
        // On first use, show() runs onCreate, which builds showAnim, so show() must come before
        // start(). A call while the dialog is already showing does nothing.
        if (!isShowing()) {
            show();
            showAnim.start();
        }
    }

    public void hideWithAnimation() {
        // A request made while a hide is running is ignored, so the sequence is not restarted.
        // hideAnim exists only after a first show.
        if (!hideAnim.isRunning()) {
            hideAnim.start();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This check keeps the same subscriber from being registered twice when the window is
        // attached again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops events from reaching a dismissed dialog.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. A true flag shows the dialog and a false flag hides it; a flag
     * that already matches the current state is ignored.
     */
    public void onEventMainThread(FlagEvent flagEvent) {
        if (!flagEvent.flag && this.isShowing()) {
            hideWithAnimation();
        } else if (flagEvent.flag && !this.isShowing()) {
            showWithAnimation();
        }
    }

    /**
     * Only icons that report being the same-city tab get the new area name and zip. Other children
     * are skipped.
     */
    public void onEventMainThread(HallCityChangeAreaEvent event) {
        if (event != null) {
            int childCount = iconContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = iconContainer.getChildAt(i);
                if (child instanceof HomeHallTopFunctionIcon) {
                    HomeHallTopFunctionIcon icon = (HomeHallTopFunctionIcon) child;
                    if (icon.isSameCityTab()) {
                        icon.updateTitle(event.areaName, event.areaZip);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        hideWithAnimation();
    }

}
