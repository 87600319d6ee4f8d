/*
 * Shows a room's gift contributor lists as three pager tabs (day, week and total) and a title-bar
 * button that hides or unhides the current user's contribution. init builds the three
 * GiftContributorListView pages, gives each the same view param, registers this view as their
 * ButtonListener and serves them through TabsPageAdapter, opening on the week tab. Pages report a
 * hide state through onButtonClick, which stores it in hideState and restyles the button. A button
 * click opens a no-permission or confirm dialog based on hideState, and confirming sends a request
 * whose callback sets hideState again. onRelease passes the release on to the child pages.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import org.aspectj.lang.JoinPoint;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.widget.ViewPagerTabs;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.mechanism.event.TouchEvent;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.user.account.contribution.list.ContributeListCtrl;
import com.quavatro.cyvozo.user.account.contribution.list.HideContributionModel;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class RoomGiftContributorListView extends CyvoZoBaseView implements View.OnClickListener, GiftContributorListView.ButtonListener, ViewPagerTabs.PageChangeListener {

    private GlobalTitleBar titleBar;
    /**
     * Indexed by page position and filled in init in the same order as contributorViews, so
     * getPageTitle(i) names page i.
     */
    private String[] tabTitles = new String[3];
    private ViewPager viewPager;
    /**
     * Pages in tab order (day, week, total); the adapter hands out these same instances and never
     * creates new ones.
     */
    private ArrayList<GiftContributorListView> contributorViews = new ArrayList<GiftContributorListView>();
    /**
     * Index of the last selected page, set in onPageSelected.
     */
    private int currentPosition;
    private int roomId;
    /**
     * Holds one of the button codes listed above updateTitleBarState; -1 keeps the button hidden
     * until a page reports a state.
     */
    private int hideState = -1;
    /**
     * Both dialogs are created on first use and reused for every later click.
     */
    private InkeDialogTwoButton hideTwoButtonDialog;
    private InkeDialogOneButton hideOneButtonDialog;

    public RoomGiftContributorListView(Context context) {
        super(context);
    }

    public RoomGiftContributorListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.room_gift_contributor_list);

        titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(ResourceUtils.getString(R.string.room_contributor_contributors));
        titleBar.setStyle(1);
        titleBar.setRbtnBg(R.drawable.inke_hide_contribution);
        // The hide button stays hidden until a page reports a state through onButtonClick.
        titleBar.hideRbtn();
        titleBar.setOnRbtnClick(new GlobalTitleBar.RbtnClickListener() {
            @Override
            public void onRbtnClick() {
                // hideState is read when the click happens, so the most recently reported state
                // picks the dialog.
                handleHideClick(hideState);
            }
        });

        // The view param data must print as a decimal integer, for example 12345 gives roomId
        // 12345; any other text makes parseInt throw NumberFormatException here.
        roomId = Integer.parseInt(this.getViewParam().data.toString());
        //初始化tabTitles
        tabTitles[0] = getContext().getResources().getString(R.string.room_contributor_contributors_day);
        tabTitles[1] = getContext().getResources().getString(R.string.room_contributor_contributors_week);
        tabTitles[2] = getContext().getResources().getString(R.string.room_contributor_contributors_total);
        //创建各个tab下的页面
        GiftContributorListView dayView = new GiftContributorListView(getContext(), 1);
        GiftContributorListView weekView = new GiftContributorListView(getContext(), 2);
        GiftContributorListView totalView = new GiftContributorListView(getContext(), 3);
        dayView.setButtonListener(this);
        weekView.setButtonListener(this);
        totalView.setButtonListener(this);
        contributorViews.add(dayView);
        contributorViews.add(weekView);
        contributorViews.add(totalView);
        // Each page receives this view's param before its own init runs, so all three pages start
        // from the same data.
        dayView.setViewParam(getViewParam());
        dayView.init();
        weekView.setViewParam(getViewParam());
        weekView.init();
        totalView.setViewParam(getViewParam());
        totalView.init();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new TabsPageAdapter());
        ViewPagerTabs viewPagerTabs = (ViewPagerTabs) findViewById(R.id.tabs);
        viewPagerTabs.setViewPager(viewPager);
        viewPagerTabs.setOnPageChangeListener(this);
        // Starts on index 1, the week page, rather than the first tab.
        viewPager.setCurrentItem(1);
    }

    /**
     * ViewPager clamps the position to the pages that exist, so with three pages a value of 5
     * selects index 2.
     */
    public void selectTab(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // The child pages were created and initialised by this view, so this view also releases
        // them.
        for (GiftContributorListView view : contributorViews) {
            view.onRelease();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        // Index 0 (the day page) posts TouchEvent(true); every other page posts TouchEvent(false).
        switch (position) {
            case 0:
                EventBus.getDefault().post(new TouchEvent(true));
                break;
            default:
                EventBus.getDefault().post(new TouchEvent(false));
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onButtonClick(int state) {
        // A repeated report of the current state is ignored, so the button is not restyled again.
        if (hideState == state) {
            return;
        }
        updateTitleBarState(state);
    }

    // -2: 无权限, -1: 不显示按钮, 0: 未隐藏, 1: 已隐藏
    private void updateTitleBarState(int state) {
        hideState = state;
        switch (state) {
            case -2:
                titleBar.getRbtn().setVisibility(View.VISIBLE);
                titleBar.getRbtn().setSelected(false);
                break;
            case -1:
                titleBar.hideRbtn();
                break;
            case 0:
                titleBar.getRbtn().setVisibility(View.VISIBLE);
                titleBar.getRbtn().setEnabled(true);
                titleBar.getRbtn().setSelected(false);
                break;
            case 1:
                titleBar.getRbtn().setVisibility(View.VISIBLE);
                titleBar.getRbtn().setEnabled(true);
                titleBar.getRbtn().setSelected(true);
                break;
        }
    }

    /**
     * Only -2, 0 and 1 react; -1 and any other code ignore the click.
     */
    private void handleHideClick(int state) {
        switch (state) {
            case -2:
                showNoPermissionDialog();
                break;
            case 0:
            case 1:
                showHideConfirmDialog(state);
                break;
        }
    }

    private void showNoPermissionDialog() {
        // The text is set only when the dialog is created; the cancel flags and the listener are
        // set again on each show.
        if (hideOneButtonDialog == null) {
            hideOneButtonDialog = InkeDialogOneButton.newInstance(getContext());
            hideOneButtonDialog.hideTitle();
            hideOneButtonDialog.setContent(ResourceUtils.getString(R.string.hide_contribution_tip_no_permission));
            hideOneButtonDialog.setBtnText(ResourceUtils.getString(R.string.confirm));
        }
        hideOneButtonDialog.show();
        hideOneButtonDialog.setCancelable(false);
        hideOneButtonDialog.setCanceledOnTouchOutside(false);
        hideOneButtonDialog.setOnConfirmListener(new InkeDialogOneButton.OnConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
            }
        });
    }

    private void showHideConfirmDialog(final int state) {
        if (hideTwoButtonDialog == null) {
            hideTwoButtonDialog = InkeDialogTwoButton.newInstance(getContext());
            hideTwoButtonDialog.hideTitle();
        }

        // The same dialog serves both directions, so its text is chosen again on each call: 0 asks
        // to hide, 1 asks to unhide.
        if (state == 0) {
            hideTwoButtonDialog.setContent(ResourceUtils.getString(R.string.hide_contribution_tip));
        } else {
            hideTwoButtonDialog.setContent(ResourceUtils.getString(R.string.hide_contribution_tip_cancel));
        }
        hideTwoButtonDialog.setLeftBtnText(ResourceUtils.getString(R.string.nearby_select_see_cancle));
        hideTwoButtonDialog.setRightBtnText(ResourceUtils.getString(R.string.confirm));
        hideTwoButtonDialog.setOnBtnClickListener(new InkeDialogTwoButton.ButtonListener() {
            @Override
            public void onRightBtnClicked(InkeDialogTwoButton dialog) {
                dialog.dismiss();
                if (state == 0 || state == 1) {

                    // The requested status is the opposite of the current one: 0 becomes 1 and 1
                    // becomes 0. For example, roomId 42 with state 0 sends "42" and "1".
                    int status = (state == 0) ? 1 : 0;
                    // subscribe() starts the request, and its result arrives in
                    // HideContributionCallback.
                    ContributeListCtrl.hideMyContribution(new HideContributionCallback(), "" + roomId, "" + status).subscribe();
                }
            }

            @Override
            public void onLeftBtnClicked(InkeDialogTwoButton dialog) {
                dialog.dismiss();
            }
        });
        hideTwoButtonDialog.show();
        hideTwoButtonDialog.setCancelable(false);
        hideTwoButtonDialog.setCanceledOnTouchOutside(false);
    }

    private class HideContributionCallback implements HttpCallback {
        @Override
        public void onSuccess(BaseHttpResponse baseHttpResponse) {
            // The response is cast to ObjectResponse<HideContributionModel>; any other response
            // type throws ClassCastException here.
            handleResponse((ObjectResponse<HideContributionModel>) baseHttpResponse);
        }

        @Override
        public void onFail(int i, String s) {
            ToastUtils.show(ResourceUtils.getString(R.string.login_operfail_retry));
        }

        public void handleResponse(ObjectResponse<HideContributionModel> resp) {
            if (resp != null && resp.getData() != null) {
                HideContributionModel model = resp.getData();
                if (model == null) {
                    ToastUtils.show(ResourceUtils.getString(R.string.login_operfail_retry));
                    return;
                }
                int post = model.getStatus();
                // A returned status that differs from hideState counts as success and becomes the
                // new state; the same status as before is reported as a failure.
                if (post != hideState) {
                    updateTitleBarState(post);
                    // 隐藏成功/取消隐藏成功提示
                    if (post == 1) {
                        ToastUtils.show(ResourceUtils.getString(R.string.hide_contribution_success));
                    } else if (post == 0) {
                        ToastUtils.show(ResourceUtils.getString(R.string.hide_contribution_cancel_success));
                    }
                } else {
                    ToastUtils.show(ResourceUtils.getString(R.string.login_operfail_retry));
                }
            }
        }
    }

    /**
     * Pages are built ahead of time. instantiateItem adds the stored instance to the container,
     * and isViewFromObject compares by identity.
     */
    private class TabsPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return contributorViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(contributorViews.get(position));
            return contributorViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page is removed from the container but stays in contributorViews, so it can be
            // added back later.
            container.removeView(contributorViews.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    /**
     * The click body as the visitor aspect's closure replays it.
     */
    static final void onButtonClick(RoomGiftContributorListView target, View v, JoinPoint joinPoint) {
        // The click is sent on to onClick, whose switch has no case for any view id.
        target.onClick(v);
    }
}
