/*
 * Home screen top bar with a search button, a create-room button and the tab strip. Clicks pass a
 * fast-click filter. Search goes through the VisitorAspect guard, which runs onClickSearchBody to
 * send a tracking event and open search. The room button drives a PreLivePresenter, which reports
 * back through showLoading, hideLoading, showError, showLive and showToast. showLive stores the
 * live and enters the room only if the loading dialog was already dismissed.
 */
package com.quavatro.cyvozo.business.main.home.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.business.user.visitor.annotation.VisitorCheck;
import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.FromEntity;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.common.widget.ViewPagerTabs;
import com.quavatro.cyvozo.common.widget.dialog.DialogUtils;
import com.quavatro.cyvozo.common.widget.dialog.InkeLoadingDialog;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHallSearch;
import com.quavatro.cyvozo.prelive.CurrentLiveManager;
import com.quavatro.cyvozo.prelive.PreLivePresenter;
import com.quavatro.cyvozo.prelive.PreLiveView;
import com.quavatro.cyvozo.stats.UmengStats;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 首页的title, 包含了首页的toptab列表和顶部的按钮.
 */
public class HomeTitleView extends CustomBaseViewRelative implements View.OnClickListener, PreLiveView {
    ImageView searchButton;//首页搜索的按钮
    ImageView roomButton;//创建房间的按钮
    /**
     * Created on the first room click and reused for later clicks.
     */
    private PreLivePresenter roomCreator;//创建房间的逻辑类
    private InkeLoadingDialog loadingDialog;//创建房间时候展示的对话框
    private ViewPagerTabs tabs;
    /**
     * showLoading sets this to false and hideLoading sets it to true; showLive reads it to decide
     * whether to enter the room at once.
     */
    private boolean loadingDismissed = false;

    public HomeTitleView(Context context) {
        super(context);
    }

    public HomeTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_home_title;
    }

    @Override
    protected void initViews() {
        searchButton = (ImageView) findViewById(R.id.iv_search);
        roomButton = (ImageView) findViewById(R.id.iv_room);
        searchButton.setOnClickListener(this);
        roomButton.setOnClickListener(this);
        tabs = (ViewPagerTabs) findViewById(R.id.vpt_home);
    }

    public void onReset() {

    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickFilter treats as too fast are ignored.
        if (!ClickFilter.isFastClick(v)) {
            switch (v.getId()) {
                case R.id.iv_room:
                    startCreateRoom();
                    break;
                case R.id.iv_search:
                    onClickSearch(v);
                    break;
            }
        }
    }

    /**
     * 开始创建房间
     */
    private void startCreateRoom() {
        if (roomCreator == null) {
            roomCreator = new PreLivePresenter(this, FromRegistry.EnterSourceKind.createRoomSource());
        }

        roomCreator.enter();
    }

    /**
     * 当有房间时进入房间.
     */
    private boolean enterLiveRoom() {
        // Returns whether a current live existed and the room was opened.
        boolean entered = false;
        LiveModel liveModel = CurrentLiveManager.getInstance().getCurrentLive();
        if (null != liveModel) {
            entered = true;
            DMGT.gotoLiveRoom(this.getContext(), liveModel, FromRegistry.EnterSourceKind.enterRoomSource());
            if (liveModel.first_create) {
                // The first-create report runs on the Io executor, not on the calling thread.
                RxExecutors.Io.execute(() -> UmengStats.reportCreateRoom(String.valueOf(liveModel.show_id), "left_top"));
            }
        }

        return entered;
    }

    /**
     * Set once by the static initializer through makeJoinPoints, before any instance can click
     * search.
     */
    private static JoinPoint.StaticPart searchClickPoint;

    /**
     * 当点击搜索按钮时,跳转到搜索界面
     */
    @VisitorCheck("HALL_SEARCH")
    private void onClickSearch(View view) {
        // The join point has this as target and view as argument; the closure array follows the
        // order HomeTitleSearchClosure.run expects, and guardVisitor decides whether the body
        // runs.
        JoinPoint point = Factory.makeJP(searchClickPoint, this, this, view);
        VisitorAspect.aspectOf().guardVisitor(new HomeTitleSearchClosure(new Object[]{this, view, point}).linkClosureAndJoinPoint(69648));
    }

    private static void makeJoinPoints() {
        Factory factory = new Factory("HomeTitleView.java", HomeTitleView.class);
        searchClickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "onClickSearch", "com.quavatro.cyvozo.business.main.home.ui.view.HomeTitleView", "android.view.View", "view", "", "void"), 155);
    }

    static {
        makeJoinPoints();
    }

    static final void onClickSearchBody(HomeTitleView homeTitleView, View view, JoinPoint point) {
        TrackHallSearch trackHallSearch = new TrackHallSearch();
        Trackers.sendTrackData(trackHallSearch);
        // Opens search with an empty first argument and "hall" as the source.
        DMGT.openSearch(homeTitleView.getContext(), "", "hall");
    }

    @Override
    public void showLoading() {
        // Any exception from creating or showing the dialog is caught and printed, so showLoading
        // does not throw.
        try {
            loadingDismissed = false;
            if (loadingDialog == null) {
                loadingDialog = InkeLoadingDialog.newInstance(getContext(), true);
                // A dim amount of 0 leaves the screen behind the dialog undarkened.
                loadingDialog.getWindow().setDimAmount(0);
            }
            loadingDialog.showDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideLoading() {
        loadingDismissed = true;
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
        }
    }

    @Override
    public void showError(int code, String error) {
        // An empty message or code -1 shows the generic create-room failure text; otherwise the
        // given text is shown.
        ToastUtil.show(TextUtils.isEmpty(error) || code == -1 ? AppContexts.getString(R.string.live_createroom_failure) : error);
    }

    @Override
    public void showLive(LiveModel liveModel, FromEntity gameInfo) {
        // Stored first, so enterLiveRoom can read it now or later.
        CurrentLiveManager.getInstance().setCurrentLive(liveModel);
        if (loadingDismissed) { //在获取房间信息的过程中销毁了dialog，在此直接开启房间
            enterLiveRoom();
        }
    }

    @Override
    public void showToast(String errMsg) {
        // Empty messages show no dialog; the confirm button only closes it.
        if (!TextUtils.isEmpty(errMsg)) {
            DialogUtils.showOneButtonDialog(getContext(), AppContexts.getString(R.string.tip), errMsg, AppContexts.getString(R.string.known), new InkeDialogOneButton.OnConfirmListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * 获取toptab的ViewPagerTabs的实例
     */
    public ViewPagerTabs getViewPagerTabs() {
        // Looks the tabs up on demand if initViews has not set them yet.
        if (tabs == null)
            tabs = (ViewPagerTabs) findViewById(R.id.vpt_home);
        return tabs;
    }
}
