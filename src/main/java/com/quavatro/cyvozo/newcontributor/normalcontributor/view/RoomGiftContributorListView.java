/*
 * Shows a live room's gift contributors as a two-page pager, and has a button that opens the
 * total-contribution screen for the room's creator. onLoad inflates the layout, reads the
 * LiveModel and source from the view param, and builds two GiftNormalContributorView pages (types
 * 2 and 5). It then wires those pages to the pager and tabs and captures the creator. Each page
 * reports its open or hidden state back through onOpenStateChanged, which toggles the hide image
 * and gates the total button. Each page also reports loaded models through one shared callback
 * that merges them into a single map, and markReady is forwarded to both pages.
 */
package com.quavatro.cyvozo.newcontributor.normalcontributor.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton;
import com.quavatro.cyvozo.base.ui.viewpager.InkeViewPager;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.NumTipTextView;
import com.quavatro.cyvozo.common.widget.ViewPagerTabs;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.dialog.DialogUtils;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.newcontributor.ContributorLog;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RoomGiftContributorListView extends CyvoZoBaseView implements View.OnClickListener,
        ViewPagerTabs.PageChangeListener, GiftNormalContributorView.OpenStateCallback {


    private String tabTitle = "";
    private String sourceFrom;
    private UserModel creator;
    private LiveModel liveModel;
    private InkeViewPager viewPager;
    private GlobalTitleBar titleBar;
    private NumTipTextView totalContributorTv;
    /**
     * Three slots, but onLoad fills only the first two; getPageTitle indexes by pager position,
     * and the page count comes from views.size(), which is 2.
     */
    private String[] tabTitles = new String[3];
    private GiftNormalContributorView loveView, fascView;
    private ArrayList<GiftNormalContributorView> views = new ArrayList<GiftNormalContributorView>();
    /**
     * onPageSelected overwrites this with position + 1, so the first tab gives 1 and the second
     * gives 2.
     */
    private int tabIndex = 3;
    /**
     * Both pages feed this map through mergeCallback, and putAll lets a later load replace an
     * earlier entry that has the same key.
     */
    private Map<Integer, GiftContributorListModel> contributorModels = new HashMap<>();
    private ImageView hideImg;
    private int scrollState = 0;//0== 已经展开；1==已经隐藏


    public RoomGiftContributorListView(Context context) {
        super(context);
    }

    public RoomGiftContributorListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        setContentView(R.layout.room_gift_new_contributor_list);
        totalContributorTv = (NumTipTextView) findViewById(R.id.total_contributor_tv);
        totalContributorTv.setOnClickListener(this);
        hideImg = (ImageView) findViewById(R.id.hide_img);

        titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(AppContexts.getString4(R.string.new_room_contributor_contributors));
        titleBar.getRbtn().setVisibility(VISIBLE);
        titleBar.getRbtn().setBackgroundResource(R.drawable.gift_new_contributor_help_img);
        titleBar.getRbtn().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InkeDialogOneButton dialogOneButton = DialogUtils.showHelpDialog(getContext(),
                        "",
                        "",
                        "", null);
                if (dialogOneButton != null) {
                    dialogOneButton.getTxt_content().setGravity(Gravity.LEFT);
                }
            }
        });
        titleBar.setVisibleTitleBarView(GONE);

        // The view param's data must be a non-null LiveModel, because initCreator reads its
        // creator at the end of onLoad.
        liveModel = (LiveModel) getViewParam().data;
        sourceFrom = getViewParam().soucreFrom;

        tabTitles[0] = getContext().getResources().getString(R.string.room_contributor_contributors_love);
        tabTitles[1] = getContext().getResources().getString(R.string.room_contributor_contributors_fasc);

        // The int is the page's list type, and these values match the ones onPageSelected passes
        // to setType.
        loveView = new GiftNormalContributorView(getContext(), 2);
        fascView = new GiftNormalContributorView(getContext(), 5);

        loveView.setShareCallBack(mergeCallback);
        fascView.setShareCallBack(mergeCallback);

        views.add(loveView);
        views.add(fascView);

        // Each page gets the shared view param and source before its own onLoad, the same order
        // the total-contributor activity uses.
        loveView.setViewParam(getViewParam());
        loveView.setFrom(sourceFrom);
        loveView.onLoad();
        // Registers this view so each page's open-state changes reach onOpenStateChanged.
        loveView.setCallBack(this);

        fascView.setViewParam(getViewParam());
        fascView.setFrom(sourceFrom);
        fascView.onLoad();
        fascView.setCallBack(this);

        viewPager = (InkeViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new TabsPageAdapter());
        // With only two pages, a limit of 2 keeps both attached while switching, so the prebuilt
        // views are not detached on a tab change.
        viewPager.setOffscreenPageLimit(2);
        ViewPagerTabs pagerTabs = (ViewPagerTabs) findViewById(R.id.tabs);
        pagerTabs.setViewPager(viewPager);
        pagerTabs.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);

        // Must run after liveModel is assigned above; both onClick and hasData depend on creator
        // being set.
        initCreator();
    }

    @Override
    public void onOpenStateChanged(int state) {
        // Repeated reports of the same state are ignored. State 0 hides the image and any other
        // value shows it.
        if (scrollState == state) {
            return;
        }
        scrollState = state;
        if (scrollState == 0) {
            hideImg.setVisibility(GONE);
        } else {
            hideImg.setVisibility(VISIBLE);
        }
    }

    @Override
    public void markReady() {
        super.markReady();
        // Forwards readiness to every page in views, so both lists are marked ready together with
        // this container.
        for (GiftNormalContributorView view : views) {
            view.markReady();
        }
    }

    /**
     * Serves the prebuilt pages instead of creating new ones. instantiateItem returns the stored
     * view as the page key, and isViewFromObject matches it by identity.
     */
    private class TabsPageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in views, so a later instantiateItem re-adds the
            // same object.
            container.removeView(views.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.total_contributor_tv:
                // With state 1 and a viewer who is not the creator, a toast is shown and
                // navigation stops. Example: state 1 with the logged-in user's id equal to
                // creator.id makes hasData true, so the log and open steps run.
                if (scrollState == 1 && !hasData()) {
                    ToastUtil.show("");
                    return;
                }
                ContributorLog.logClick("");
                // creator was taken from liveModel.creator in initCreator, so both arguments refer
                // to the same user.
                DMGT.openGiftTotalContributors(getContext(), creator, liveModel.creator.id, sourceFrom);
                break;
            default:
                break;
        }
    }

    private boolean hasData() {
        // True only when a user is logged in, the current user is non-null, and the ids match;
        // creator must already be set by onLoad.
        if (UserManager.getInstance().isLoggedIn()) {
            UserModel model = UserManager.getInstance().getCurrentUser();
            if (model != null && model.id == creator.id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPageScrollStateChanged(int state) {


    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        tabIndex = position + 1;
        // Selecting a tab sets the first page's type to match: 2 at position 0, 5 at position 1;
        // any other position leaves it unchanged.
        if (position == 0) {
            tabTitle = "";
            loveView.setType(2);

        } else if (position == 1) {
            tabTitle = "";
            loveView.setType(5);
        }
    }

    private void initCreator() {
        creator = liveModel.creator;
    }

    private GiftNormalContributorView.ContributorDataCallback mergeCallback = new GiftNormalContributorView.ContributorDataCallback() {
        @Override
        public void onDataLoaded(Map<Integer, GiftContributorListModel> models) {
            // Null results are skipped, and non-null ones accumulate across both pages and
            // repeated loads.
            if (models != null) {
                contributorModels.putAll(models);
            }
        }
    };
}
