package com.quavatro.cyvozo.business.main.ui.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.imchat.event.IntChangeNotice;
import com.quavatro.cyvozo.business.imchat.manager.ChatRemindManager;
import com.quavatro.cyvozo.common.widget.listener.OnCheckedChangeListener;
import com.quavatro.cyvozo.common.widget.view.BadgeView;
import com.quavatro.cyvozo.mechanism.location.LocationHolder;
import com.quavatro.cyvozo.mechanism.red.dot.model.RedDotModel;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Bottom tab bar. Tab index is the order of the TabButton children. Indexes 0, 1 and 2 get the
 * msg, home and me icons.
 */
public class MainTabHost extends RelativeLayout implements View.OnClickListener {

    private ArrayList<TabButton> tabs = null;
    private TabSwitchGuard clickableCheck;

    /**
     * This is indexed by child position, not tab index. A TabButton at child position 3 or later
     * throws ArrayIndexOutOfBoundsException. A non-tab child placed earlier shifts which icon each
     * tab gets.
     */
    private int[] tabIcons = new int[]{
            R.drawable.inke_tab_main_msg,
            R.drawable.inke_tab_main_home,
            R.drawable.inke_tab_main_me,
    };
    protected OnCheckedChangeListener checkedChangeListener;

    /**
     * -1 means no tab selected yet, so selectTab skips the shrink-previous step.
     */
    int checkedIndex = -1;

    public MainTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered only here and unregistered on detach, so a view that is re-attached after
        // detaching no longer receives events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tabs = new ArrayList<TabButton>();
        View view = null;
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            view = this.getChildAt(i);
            // Every child gets the listener, including non-tab views. onClick ignores clicks that
            // match no tab.
            view.setOnClickListener(this);
            if (view instanceof TabButton) {
                tabs.add((TabButton) view);
                ((TabButton) view).setTabBarIcon(getContext().getResources().getDrawable(tabIcons[i]));
            }
        }
    }

    BadgeView msgBadgeView;

    public void setMsgBadgeView(BadgeView tv) {
        this.msgBadgeView = tv;
    }


    /**
     * The red-dot lookup runs on a computation thread and the badge is set on the main thread. The
     * message unread count is refreshed synchronously afterwards.
     */
    public void updateMeBadge() {
        Observable.just("").observeOn(Schedulers.computation()).map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                if ((RedDotModel.getInstance().isShown("200101"))) {
                    return true;
                }
                return false;
            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                setTabBadge(2, aBoolean);
            }
        }).subscribe(new DefaultSubscriber("MainTabHost onResume()"));

        setMsgUnRead();


    }


    public void onEventMainThread(LocationHolder location) {
    }

    public void setChecked(int position) {
        selectTab(position, false);
    }

    private void selectTab(int position, boolean isClickAction) {

        // Visitors cannot select tab 2. The login screen opens instead, and the selection and
        // checkedIndex stay unchanged.
        if (UserManager.getInstance().isVisitor() && position == 2) {
            ServiceCenter.resolve(LoginService.class).openLoginFrom(getContext(), "HALL_ME");
            return;
        }


        //之前是选中的
        if (checkedIndex >= 0 && checkedIndex < tabs.size()) {
            // Shrinks the previously selected tab from 1.33 back to 1.0 over 300 ms. All three
            // branches animate the same way; only tab 0 also moves the badge, to 10dp/10dp here
            // versus 0dp/8dp on selection.
            View lastSelView = (View) tabs.get(checkedIndex);
            if (checkedIndex == 0) {
                scaleAndRotate(lastSelView, 1.33f, 1.0f, 1.0f, 300, 0, 0);
                applySelectedBadgeMargin();
            } else if (checkedIndex == 2) {
                scaleAndRotate(lastSelView, 1.33f, 1.0f, 1.0f, 300, 0, 0);
            } else {
                scaleAndRotate(lastSelView, 1.33f, 1.0f, 1.0f, 300, 0, 0);
            }
        }

        //之前没选中的
        for (int i = 0; i < tabs.size(); i++) {
            View view = tabs.get(i);
            TabButton tab = (TabButton) view;
            tab.setSelected(position == i);
            // Without a listener, tabs only get setSelected. checkedIndex, the grow animation and
            // the callback are all skipped. An out-of-range position deselects every tab.
            if (position == i && checkedChangeListener != null) {
                checkedIndex = i;
                if (i == 2) {
                    // Scale goes 1.0 → 1.4 → 1.33, an overshoot that ends at 1.33, which is the
                    // value the deselect animation starts from.
                    scaleAndRotate(tab, 1.0f, 1.4f, 1.33f, 300, 0, 0);
                } else if (i == 0) {
                    scaleAndRotate(tab, 1.0f, 1.4f, 1.33f, 300, 0, 0);
                    applyDefaultBadgeMargin();
                } else {
                    scaleAndRotate(tab, 1.0f, 1.4f, 1.33f, 300, 0, 0);
                }
                // isClickAction is false for setChecked callers and true for taps.
                checkedChangeListener.onCheckedChanged(position, isClickAction);
            }
        }
    }

    /**
     * Only adjusts margins when the badge's parent uses RelativeLayout params. Otherwise nothing
     * changes.
     */
    private void applySelectedBadgeMargin() {
        if (msgBadgeView != null
                && msgBadgeView.getParent() != null
                && ((View) msgBadgeView.getParent()).getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((View) msgBadgeView.getParent()).getLayoutParams();
            lp.rightMargin = DensityUtils.dpToPx(getContext(), 10);
            lp.topMargin = DensityUtils.dpToPx(getContext(), 10);
            ((View) msgBadgeView.getParent()).setLayoutParams(lp);
        }
    }

    private void applyDefaultBadgeMargin() {
        if (msgBadgeView != null
                && msgBadgeView.getParent() != null
                && ((View) msgBadgeView.getParent()).getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((View) msgBadgeView.getParent()).getLayoutParams();
            lp.rightMargin = DensityUtils.dpToPx(getContext(), 0);
            lp.topMargin = DensityUtils.dpToPx(getContext(), 8);
            ((View) msgBadgeView.getParent()).setLayoutParams(lp);
        }
    }

    /**
     * Positions at or beyond tabs.size() are ignored. Negative positions are not checked.
     */
    public void setTabBadge(int position, boolean visible) {
        if (CollectionUtils.isEmpty(tabs)) {
            return;
        }
        if (position < tabs.size()) {
            TabButton tabBtn = tabs.get(position);
            tabBtn.setBadgeVisible(visible);
        }
    }

    @Override
    public void onClick(View v) {
        if (v instanceof MainTabHost) {
            return;
        }
        // The guard can veto any tab switch before selection or red-dot handling runs.
        if (clickableCheck != null) {
            if (!clickableCheck.canSwitch()) {
                return;
            }
        }
        TabButton view;
        for (int i = 0; i < tabs.size(); i++) {
            view = tabs.get(i);
            // Tapping the already selected tab does nothing.
            if (v == view && !view.isSelected()) {
                if (i == 2 && view.isBadgeShown()) {
                    // This chain has no main-thread observeOn, so consumeRedDot runs on the
                    // computation thread. It still runs for visitors, whose selectTab opens login
                    // instead.
                    Observable.just("").observeOn(Schedulers.computation()).map(new Func1<String, Boolean>() {
                        @Override
                        public Boolean call(String s) {
                            if ((RedDotModel.getInstance().isShown("200101"))) {
                                return true;
                            }
                            return false;
                        }
                    }).doOnNext(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if (aBoolean) {
                                RedDotModel.getInstance().consumeRedDot("200101", true);
                            }
                        }
                    }).subscribe(new DefaultSubscriber("MainTabHost onClick()"));
                }

                selectTab(i, true);
                return;
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener mListener) {
        this.checkedChangeListener = mListener;
    }

    public void setClickableCheck(TabSwitchGuard mClickableCheck)
    {
        this.clickableCheck = mClickableCheck;
    }

    public static interface TabSwitchGuard {
        public boolean canSwitch();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }


    public void onEventMainThread(IntChangeNotice notice) {
        // Only changeType 1 refreshes the unread count; other types are ignored.
        switch (notice.changeType) {
            case 1:
                setMsgUnRead();
                break;
        }
    }

    public void setMsgUnRead() {
        if (msgBadgeView == null) {
            return;
        }
        int count = ChatRemindManager.getInstance().getEntranceCount();
        // 0 or less hides the badge. 1..99 shows the number. 100 or more shows the
        // sixin_unread_more string.
        if (count <= 0) {
            msgBadgeView.hide();
        } else {
            String countStr;
            if (count <= 99) {
                countStr = String.valueOf(count);
            } else {
                countStr = getResources().getString(R.string.sixin_unread_more);
            }
            msgBadgeView.setText(countStr);
            msgBadgeView.show();
        }
    }

    /**
     * scaleX and scaleY run through three keyframes together. Rotation goes from slideStart to
     * slideEnd, and every caller passes 0, 0.
     */
    private ObjectAnimator scaleAndRotate(View view, float scaleStart, float scaleCenter, float scaleEnd, int duration, float slideStart, float slideEnd) {
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleX", scaleStart, scaleCenter, scaleEnd);
        PropertyValuesHolder pvhZ = PropertyValuesHolder.ofFloat("scaleY", scaleStart, scaleCenter, scaleEnd);
        PropertyValuesHolder rotation = PropertyValuesHolder.ofFloat("rotation", slideStart, slideEnd);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, pvhY, pvhZ, rotation);
        objectAnimator.setDuration(duration).start();
        return objectAnimator;
    }
}
