/*
 * Builds the main screen: a drawer layout whose left pane hosts a MineView and whose content area
 * hosts a single HomeFragment. initView registers this view on the default EventBus, inflates the
 * layout, then sets up the drawer menu and the fragment manager. onResume adds or reveals the home
 * fragment. Opening the drawer refreshes the menu and pauses the home fragment, closing it resumes
 * the fragment, and each ToggleDrawerEvent flips the drawer. The bus registration made in initView
 * is removed in onDestroyView.
 */
package com.quavatro.cyvozo.business.main.ui.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.main.home.ui.misc.ToggleDrawerEvent;
import com.quavatro.cyvozo.business.main.home.ui.fragment.HomeFragment;
import com.quavatro.cyvozo.business.user.account.ui.view.MineView;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;

import de.greenrobot.event.EventBus;

/**
 * 主页面入口 新版
 *
 * @ingroup main
 */
public class MainViewNew extends CyvoZoBaseView {
    /**
     * Taken from the hosting activity, so the context must be a FragmentActivity or the cast
     * throws.
     */
    private FragmentManager fragmentManager;

    private MineView mineView;

    private ViewGroup leftContainer;
    private DrawerLayout drawerLayout;

    /**
     * Cached after the first lookup or creation so later resumes and drawer callbacks work on the
     * same instance.
     */
    private HomeFragment homeFragment;

    public MainViewNew(Context context) {
        super(context);
    }

    public MainViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView() {
        super.initView();

        // The isRegistered guard keeps a second initView call from registering this view twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        setContentView(R.layout.main_new);

        // Must follow setContentView, because initLeftMenu looks up rl_left and dl_main in the
        // inflated layout.
        initFragmentManager();
    }

    private void initFragmentManager() {
        initLeftMenu();

        fragmentManager = ((FragmentActivity) this.getContext()).getSupportFragmentManager();
    }

    private void initLeftMenu() {
        mineView = new MineView(getContext());
        mineView.initView();

        this.leftContainer = (ViewGroup) findViewById(R.id.rl_left);
        // mineView is built and initialised before it is attached, fills the whole left pane, and
        // has onResume called directly right after.
        leftContainer.addView(mineView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mineView.onResume();

        this.drawerLayout = (DrawerLayout) findViewById(R.id.dl_main);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (mineView != null) {
                    mineView.refresh();
                }

                // The home fragment is paused while the drawer covers it and resumed in
                // onDrawerClosed. Both calls are null-guarded because the drawer can move before
                // onResume has created the fragment.
                if (homeFragment != null) {
                    homeFragment.onPause();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (homeFragment != null) {
                    homeFragment.onResume();
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetches the manager again when onResume runs without initView having set it.
        if (fragmentManager == null) {
            fragmentManager = ((FragmentActivity) this.getContext()).getSupportFragmentManager();
        }

        showHomeFragment();
    }

    private void showHomeFragment() {
        if (homeFragment == null) {
            // Looks the fragment up by tag first, so a fragment the manager already holds is
            // reused rather than added a second time.
            homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("fragment_home");
        }
        if (homeFragment == null) {
            homeFragment = HomeFragment.newInstance();
            // commitAllowingStateLoss lets the transaction go through even after the activity
            // state has been saved.
            fragmentManager.beginTransaction().add(R.id.fragment_container, homeFragment, "fragment_home").commitAllowingStateLoss();
        } else if (!homeFragment.isVisible()) {
            fragmentManager.beginTransaction().show(homeFragment).commitAllowingStateLoss();
        }
    }

    /**
     * EventBus calls this on the main thread for each ToggleDrawerEvent. It closes the left pane
     * if it is open and opens it otherwise.
     */
    public void onEventMainThread(ToggleDrawerEvent ev) {
        if (drawerLayout.isDrawerOpen(leftContainer)) {
            drawerLayout.closeDrawer(leftContainer);
        } else {
            drawerLayout.openDrawer(leftContainer);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }


}
