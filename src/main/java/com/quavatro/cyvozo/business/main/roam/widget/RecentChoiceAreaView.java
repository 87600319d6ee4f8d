/*
 * Screen where the user picks a recent roaming area. It builds a vertical recycler list, asks
 * RecentChoicePresenter for data as soon as setup ends, and shows a loading state until the
 * presenter calls back. On data it rebuilds one shared item list as a header followed by the hot
 * and all rows; on error it shows the page loader's error state. A RecentLocationHelper, shared
 * with the adapter, follows the window's attach and detach.
 */
package com.quavatro.cyvozo.business.main.roam.widget;

import android.content.Context;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.FlingSpeedRecycleView;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.main.roam.adapter.RecentChoiceAreaAdapter;
import com.quavatro.cyvozo.business.main.roam.helper.RecentLocationHelper;
import com.quavatro.cyvozo.business.main.roam.presenter.RecentChoicePresenter;
import com.quavatro.cyvozo.business.main.roam.view.ChoiceAreaView;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.ArrayList;
import java.util.List;

public class RecentChoiceAreaView extends CyvoZoBaseView implements View.OnClickListener, ChoiceAreaView {
    private GlobalTitleBar titleBar;

    private List<RecyclerItemModel> recentItems;
    private RecentChoiceAreaAdapter adapter;
    /**
     * Built with this view as its ChoiceAreaView, so results land in setAdapterDataList or
     * showError.
     */
    private RecentChoicePresenter presenter = new RecentChoicePresenter(this);
    private RecentLocationHelper recentStore = new RecentLocationHelper();

    public RecentChoiceAreaView(Context context) {
        super(context);
    }

    public RecentChoiceAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        super.init();
        // The layout must be set before the findViewById calls, and titleBar must be assigned
        // before initRecyclerView sets its title.
        setContentView(R.layout.recent_choice_area);

        titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        titleBar.setStyle(0);
        // Back closes the host activity; the cast requires the context to be a CyvoZoBaseActivity.
        titleBar.setOnClick(new GlobalTitleBar.TitleBarClickListener() {
            @Override
            public void onBackClick() {
                ((CyvoZoBaseActivity)getContext()).finish();
            }
        });
        initRecyclerView();
    }

    private void initRecyclerView() {
        titleBar.setTitle(ResourceUtils.getString(R.string.recent_roam_choice_title));

        FlingSpeedRecycleView recyclerView = (FlingSpeedRecycleView) findViewById(R.id.recyclerView);
        recyclerView.setFlingSpeedY(0.7);
        recyclerView.setHasFixedSize(true);
        SafeLinearLayoutManager layoutManager = new SafeLinearLayoutManager(getContext());
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setOrientation(SafeLinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Change animations are off, so notifyDataSetChanged redraws rows without a change
        // animation.
        recyclerView.getItemAnimator().setChangeDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Created before loadRecent, which needs the loader to show its loading state.
        createPageLoader((ViewGroup)findViewById(R.id.container));
        adapter = new RecentChoiceAreaAdapter(getContext(), recentStore);
        // setAdapterDataList refills this same list in place and calls notifyDataSetChanged
        // instead of giving the adapter a new list.
        recentItems = new ArrayList<>();
        adapter.setItems(recentItems);
        recyclerView.setAdapter(adapter);

        loadRecent();
    }

    /**
     * Sends the user's id as text, or an empty uid when there is no current user. The channel id
     * is always empty, and the country field is passed as location.
     */
    private void loadRecent() {
        pageLoader.showLoading();
        String uid = "";
        UserModel currentUser = UserManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            uid += currentUser.id;
        }
        String channelId = "";

        GeoLocation geoLocation = GeoLocation.getInstance();
        String longitude = geoLocation.longitude;
        String latitude = geoLocation.latitude;
        String location = geoLocation.country;

        presenter.fetch(uid, channelId, longitude, latitude, location);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attached here and released on detach, so the helper is live only while the view is in a
        // window.
        recentStore.attach(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recentStore.release();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setAdapterDataList(List<RecyclerItemModel> recentHotList, List<RecyclerItemModel> recentAllList) {
        // Each call replaces the whole list: header (type 3, no data), one hot row (type 1), then
        // an all row (type 2) only when the all list is non-empty.
        pageLoader.hideLoading();
        if (recentItems.size() != 0) {
            recentItems.clear();
        }
        // view type 3: selection header
        RecyclerItemModel recentChoiceAreaHeader = new RecyclerItemModel(3, null);
        recentItems.add(recentChoiceAreaHeader);
        recentItems.addAll(recentHotList);
        recentItems.addAll(recentAllList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError(int code, String msg) {
        // The code and message go unused; only the loader's generic error state is shown.
        pageLoader.hideLoading();
        pageLoader.showError();

    }

    @Override
    public void onHide() {
        super.onHide();
    }


}
