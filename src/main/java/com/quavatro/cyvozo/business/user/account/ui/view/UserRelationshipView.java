/*
 * Hosts the relationship screen: a title bar with a back action, and a ViewPager with tabs over
 * three UserRelationshipItemView pages for friends, follows and fans. Each page starts loading its
 * own list when it is built. The "type" extra picks the page that opens, and friends is the
 * default. While attached, the view listens on EventBus for User events posted after a follow and
 * adds that user to the friend and follow pages.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.ui.viewpager.InkeViewPager;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.room.bottomvp.ui.adapter.GitfsPageAdapter;
import com.quavatro.cyvozo.business.user.account.entity.notify.UserRelationshipEntity;
import com.quavatro.cyvozo.business.user.account.event.TouchEvent;
import com.quavatro.cyvozo.common.widget.ViewPagerTabs;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 用户关系view
 */
public class UserRelationshipView extends CyvoZoBaseView implements View.OnClickListener, ViewPagerTabs.PageChangeListener {
    private GlobalTitleBar titleBar;

    private String type;
    private String from;

    private UserRelationshipItemView friendView;
    private UserRelationshipItemView followView;
    private UserRelationshipItemView fansView;
    private ViewPagerTabs tabs;

    private InkeViewPager viewPager;
    public int currentPage = 0;

    public UserRelationshipView(Context context) {
        super(context);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        setContentView(R.layout.view_relationship);
        // Without a ViewParam the extras come from a new one, and the type then falls back to
        // friends.
        if (this.viewParam == null) this.viewParam = new ViewParam();

        from = viewParam.extras.getString("from");
        type = viewParam.extras.getString("type");

        if (TextUtils.isEmpty(type)) type = "friend_type";


        titleBar = (GlobalTitleBar) this.findViewById(R.id.titlebar);
        titleBar.setOnClick(new GlobalTitleBar.BackClickListener() {
            @Override
            public void onBackClick() {
                ((CyvoZoBaseActivity) getContext()).finish();
            }
        });

        titleBar.setTitle(AppContexts.getString(R.string.user_relationship_title));


        friendView = new UserRelationshipItemView(getContext(), "friend_type");
        followView = new UserRelationshipItemView(getContext(), "follow_type");
        fansView = new UserRelationshipItemView(getContext(), "fans_type");
        // Page order here must match the titles below and the indexes chosen by type: 0 friends, 1
        // follows, 2 fans.
        ArrayList<View> datas = new ArrayList<>();
        datas.add(friendView);
        datas.add(followView);
        datas.add(fansView);

        String[] titles = {getContext().getResources().getString(R.string.user_relationship_friend),
                getContext().getResources().getString(R.string.user_relationship_follow),
                getContext().getResources().getString(R.string.user_relationship_fans)};
        viewPager = (InkeViewPager) this.findViewById(R.id.view_pager);
        viewPager.setAdapter(new GitfsPageAdapter(datas, titles));

        tabs = (ViewPagerTabs) this.findViewById(R.id.viewpagertabs_relationship);
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(this);
        tabs.setPadding(DensityUtils.dp2px(getContext(), 0.0F), 0,
                DensityUtils.dp2px(getContext(), 0.0F), 0);

        // An unknown type opens the friends page, the same as a missing one.
        switch (type) {
            case "friend_type":
                viewPager.setCurrentItem(0);
                break;
            case "follow_type":
                viewPager.setCurrentItem(1);
                break;
            case "fans_type":
                viewPager.setCurrentItem(2);
                break;
            default:
                viewPager.setCurrentItem(0);
                break;
        }
        // Registration is skipped if already registered, so a second load does not subscribe
        // twice; onDetachedFromWindow undoes it.
        this.registerEventBus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                ((CyvoZoBaseActivity) getContext()).finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        titleBar.getRightSubTitle().setVisibility(View.GONE);
        currentPage = i;
        // Only the friends page posts TouchEvent(true); every other page posts false.
        if (i == 0) {
            EventBus.getDefault().post(new TouchEvent(true));
        } else {
            EventBus.getDefault().post(new TouchEvent(false));

        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * EventBus calls this on the main thread for each posted UserRelationshipEntity.User, such as
     * the one a follow click posts; the user goes to the top of the friend and follow lists, and
     * the fans list is left as it is.
     */
    public void onEventMainThread(UserRelationshipEntity.User n) {
        if (n != null) {
                this.friendView.insertUser(n);
                this.followView.insertUser(n);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterEventBus();
    }

    private void registerEventBus() {

        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

}
