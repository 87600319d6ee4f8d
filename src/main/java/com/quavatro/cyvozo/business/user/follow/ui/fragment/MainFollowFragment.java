package com.quavatro.cyvozo.business.user.follow.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.imchat.event.IntChangeNotice;
import com.quavatro.cyvozo.business.main.presenter.HallTitlePresenter;
import com.quavatro.cyvozo.business.main.ui.listener.TabSelectView;
import com.quavatro.cyvozo.business.main.ui.view.HomeFollowView;
import com.quavatro.cyvozo.business.skin.view.HallHeaderSkin;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.ViewFactory;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment;
import com.quavatro.cyvozo.common.widget.view.BadgeView;
import com.quavatro.cyvozo.mechanism.pagestack.PageStackAspect;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHallFollowSearch;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import de.greenrobot.event.EventBus;

public class MainFollowFragment extends CyvoZoBaseFragment implements View.OnClickListener,TabSelectView {

    private static final String TAG = "a";
    private FrameLayout followContainer;
    private ImageButton chatEnterButton;
    private TextView titleView;
    private BadgeView unreadBadge;
    private View rootView;

    private HomeFollowView homeFollowView;

    private HallTitlePresenter presenter = new HallTitlePresenter(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
        presenter.updateUnreadNum();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        JoinPoint point = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
        try {
            rootView = inflater.inflate(R.layout.main_bottom_follow_no_scroll, container , false);
            return rootView;
        } finally {
            PageStackAspect.getInstance().onFollowCreateView(point);
        }
    }

    private HallHeaderSkin skinManager;


    private void initViews() {
        rootView = getView();
        if(rootView != null) {

            followContainer = (FrameLayout) rootView.findViewById(R.id.follow_container);
            ImageView img_search = (ImageView) rootView.findViewById(R.id.img_search);

            img_search.setOnClickListener(this);

            chatEnterButton = (ImageButton) rootView.findViewById(R.id.ib_chat_enter);
            chatEnterButton.setOnClickListener(this);

            unreadBadge = (BadgeView) rootView.findViewById(R.id.hallunread);
            titleView = (TextView) rootView.findViewById(R.id.tv_title);

            ViewParam baseViewParam = new ViewParam();
            baseViewParam.extras = new Bundle();
            baseViewParam.extras.putBoolean("ISFROM_HALL", true);
            baseViewParam.extras.putString("TAB_KEY", "GUANZHUA");
            homeFollowView = (HomeFollowView)ViewFactory.createTabView(this.getContext(), HomeFollowView.class, baseViewParam);

            this.followContainer.addView(this.homeFollowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            this.homeFollowView.init();
            registerEventBus();

            skinManager = new HallHeaderSkin();
            skinManager.bind(img_search, this.titleView, chatEnterButton);
            skinManager.applySkin();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.homeFollowView != null) {
            this.homeFollowView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.homeFollowView != null) {
            this.homeFollowView.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();

        if (skinManager != null) {
            skinManager.release();
            skinManager = null;
        }
    }

    public void onEventMainThread(IntChangeNotice event) {
        if (event != null) {
            switch (event.changeType) {
                case 1:
                    presenter.updateUnreadNum();
                    break;
                default:
                    break;
            }
        }
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onClick(View v) {
        // 点击经切面转发，实际处理在 handleClick 中
        JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.aspectOf();
        Object[] state = {this, v, point};
        aspect.aroundOnClick(new FollowFragmentClickClosure(state).linkClosureAndJoinPoint(69648));
    }

    private static JoinPoint.StaticPart onClickStaticPart;
    private static JoinPoint.StaticPart onCreateViewStaticPart;
    static {
        initStaticParts();
    }
    static final void handleClick(MainFollowFragment fragment, View v, JoinPoint proceedingJoinPoint) {
        switch (v.getId()){
            case R.id.ib_chat_enter:
                fragment.presenter.refresh();
                break;
            case R.id.img_search:
                fragment.trackSearchClick();
                DMGT.openSearchHideInput(fragment.getActivity(), "", "hall", false);

                break;
            default:
                break;
        }
    }
    private static void initStaticParts() {
        Factory factory = new Factory("MainFollowFragment.java", MainFollowFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreateView", "com.quavatro.cyvozo.business.user.follow.ui.fragment.MainFollowFragment", "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle", "inflater:container:savedInstanceState", "", "android.view.View"), 72);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.user.follow.ui.fragment.MainFollowFragment", "android.view.View", "v", "", "void"), 203);
    }

    private void trackSearchClick() {
        TrackHallFollowSearch track = new TrackHallFollowSearch();
        Trackers.sendTrackData(track);
    }

    /**
     * 更新未读消息的接口回调
     * @param num
     */
    @Override
    public void selectTab(int num) {
        if (num > 0) {
            if (num > 99) {
                unreadBadge.setText(R.string.sixin_unread);
                unreadBadge.show();
            } else {
                unreadBadge.setText(String.valueOf(num));
                unreadBadge.show();
            }
        } else {
            unreadBadge.hide();
        }
    }

    @Override
    public void clearTabs() {
        DMGT.openIMChatContacts((Context)this.getActivity(), "hall", "0");
    }
}
