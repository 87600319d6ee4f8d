/*
 * Presenter for the home hall tab bar and its location client. It gives HallTabView tab lists from
 * three places: the in-memory MainTabManager list, the cached MainTabModel JSON, or a background
 * re-parse of that cache that drops expired or unknown tabs. startLocation must run before the
 * other location methods, because it creates the AMapLocationClient that they pass to
 * LocationUtils. The needsLocation flag is shared by checkAreaChoice, releaseLocation and
 * onPermissionEvent, and decides whether the hall manager's refreshRoam runs and whether
 * permission events are handled.
 */
package com.quavatro.cyvozo.business.main.presenter;

import android.text.TextUtils;

import com.amap.api.location.AMapLocationClient;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.entity.MainTabModel;
import com.quavatro.cyvozo.business.main.model.HomeHallModel;
import com.quavatro.cyvozo.business.main.model.HomeHallModelImpl;
import com.quavatro.cyvozo.business.main.model.tab.MainTabManager;
import com.quavatro.cyvozo.business.main.operationPop.entity.OperationDetailModel;
import com.quavatro.cyvozo.business.main.ui.listener.HallTabView;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.helper.JsonCacheUtils;
import com.quavatro.cyvozo.h5container.api.InKeH5DialogParams;
import com.quavatro.cyvozo.mechanism.ManagerProvider;
import com.quavatro.cyvozo.mechanism.permission.PermissionEvent;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.location.LocationChangeListener;
import com.quavatro.cyvozo.mechanism.location.LocationUtils;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.tabsdk.TabCategory;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HomeHallPresenter {
    private static final String TAG = HomeHallPresenter.class.getSimpleName();
    private HallTabView view;
    private HomeHallModel model;
    private AMapLocationClient locationClient = null;
    /**
     * Read by releaseLocation and onPermissionEvent, and reset to false by checkAreaChoice and by
     * each of those two once it acts on it.
     */
    private boolean needsLocation = false;

    public HomeHallPresenter(HallTabView iHomeHallView) {
        this.view = iHomeHallView;
        this.model = new HomeHallModelImpl();
    }


    /**
     * Each call builds a new client and replaces the field, then starts updates at once if
     * permission checks allow it.
     */
    public void startLocation() {
        this.locationClient = new AMapLocationClient(ResourceUtils.getAppContext());
        this.locationClient.setLocationListener(new LocationChangeListener(false, true));
        this.startLocationIfPermitted();
    }

    public void refreshTabs(boolean force) {
        this.model.loadHallArea(force);
    }

    public InKeH5DialogParams buildOperationDialogParams(OperationDetailModel operationDetailModel) {
        return this.model.buildOperationParams(operationDetailModel);
    }

    public void showHotTipIfNeeded() {
        long launchCount = CommonUtils.getCurrentUserId();
        boolean hasShowHotTip = PreferenceManager.getInstance().getBoolean("has_show_hot_tip", false);
        // Example: with "has_show_hot_tip" unset (false) and a value of 5, showLoading is called;
        // a value of 3 or 6 does nothing. This method never writes the flag.
        if (!hasShowHotTip && (launchCount == 2 || launchCount == 5 || launchCount == 7)) {
            view.showLoading();
        }
    }

    public void resetHall() {
        this.model.release();
        this.view.clearTabList();
    }

    public void updateUnreadNum() {
        int unReadNum = this.model.getUnreadCount();
        this.view.showTab(unReadNum);
    }

    public void markTabRead(String tabId) {
        if (!TextUtils.isEmpty(tabId)) {
            MainTabManager.getInstance().requestTab2(tabId, true);
        }
    }

    public void updateTitleTabs(ArrayList<TabCategory> tabList, String targetId) {
        // The target "-1" means no specific tab. The per-uid area choice is copied into the global
        // CHOICE_AREA_NAME and CHOICE_AREA_ZIP keys, with the zip defaulting to "0" and the name
        // to the hall_rec string, and the tabs are shown with no selection. If the view is null,
        // control falls into the else branch instead, where every setTabs call is also guarded.
        if ("-1".equals(targetId) && this.view != null) {
            String choice_area_zip = PreferenceManager.getInstance().getString("CHOICE_AREA_ZIP_ID_" + UserManager.getInstance().getUid(), "0");
            String choice_area_name = PreferenceManager.getInstance().getString("CHOICE_AREA_NAME_ID_" + UserManager.getInstance().getUid(), ResourceUtils.getString(R.string.hall_rec));
            PreferenceManager.getInstance().putString("CHOICE_AREA_NAME", choice_area_name);
            PreferenceManager.getInstance().putString("CHOICE_AREA_ZIP", choice_area_zip);
            PreferenceManager.getInstance().commit();
            view.setTabs(tabList, null);
            checkAreaChoice(tabList);
        } else {
            // tabList must be non-null here. Only the first tab whose key equals targetId and
            // whose offline time is still ahead is selected. If none matches, setTabs is not
            // called at all. Example: targetId "game" with an offline time of 900 at currentTime
            // 1000 is skipped.
            int size = tabList.size();
            // Converted to seconds so it can be compared with getOffline_time.
            long currentTime = System.currentTimeMillis() / 1000L;

            for (int i = 0; i < size; ++i) {
                TabCategory model = tabList.get(i);
                if (model != null && !TextUtils.isEmpty(targetId)) {
                    String tabId = model.getTab_key();
                    if (targetId.equals(tabId) && model.getOffline_time() > currentTime && this.view != null) {
                        view.setTabs(tabList, tabId);
                        return ;
                    }
                }
            }
        }

    }

    private void checkAreaChoice(ArrayList<TabCategory> rs) {
        // Cleared before every check, so releaseLocation skips refreshRoam until the flag is set
        // again.
        this.needsLocation = false;
        String choice_area_zip = PreferenceManager.getInstance().getString("CHOICE_AREA_ZIP_ID_" + UserManager.getInstance().getUid(), "-1");
        if ("-1".equals(choice_area_zip)) {
        }
    }

    /**
     * Returns true only when a non-empty list reached the view. The cache is tried only when the
     * manager's list is null or empty.
     */
    public boolean showTabsIfAvailable() {
        ArrayList<TabCategory> tabList = MainTabManager.getInstance().getTabCategories();
        if (CollectionUtils.isEmpty(tabList)) {
            tabList = this.readCachedTabs();
        }

        boolean result;
        // Covers the null that readCachedTabs returns when the cache is missing or switched off.
        if (tabList != null && tabList.size() != 0) {
            this.view.setTabs(tabList, null);
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    private ArrayList<TabCategory> readCachedTabs() {
        // The model's tabs are returned only when it reports success and its action is "on";
        // otherwise null is returned. The returned list itself may still be empty.
        Object cached = JsonCacheUtils.fromJson(JsonCacheUtils.getTabCache(), MainTabModel.class);
        if (cached != null && cached instanceof MainTabModel) {
            MainTabModel model = (MainTabModel) cached;
            if (model.isSuccess() && "on".equals(model.getAction())) {
                return model.getTabs();
            }
        }
        return null;
    }

    /**
     * When no runtime check is required, or location permission is held, startLocationUpdates runs.
     * Only a missing permission reaches showError.
     */
    private void startLocationIfPermitted() {
        if (!PermissionHelper.isPermissionCheckRequired()) {
            this.startLocationUpdates();
        } else if (PermissionHelper.hasLocationPermission()) {
            this.startLocationUpdates();
        } else {
            this.view.showError();
        }
    }

    public void stopLocation() {
        // Guards calls made before startLocation. The field is not cleared after the client is
        // destroyed.
        if (this.locationClient != null) {
            LocationUtils.destroyLocation(this.locationClient);
        }
    }

    public void releaseLocation() {
        // Updates are resumed first. The flag is then cleared before refreshRoam, so a later call
        // does not repeat the refresh unless the flag is set again.
        this.startLocationUpdates();
        if (this.needsLocation) {
            this.needsLocation = false;
            ManagerProvider.getHallManager().refreshRoam();
        }
    }

    private void startLocationUpdates() {
        LocationUtils.startLocation(this.locationClient);
    }

    public void onPermissionEvent(PermissionEvent permissionEvent) {
        // Only events of type 2 are handled, and only while needsLocation is set. Both branches
        // leave the flag in a known state.
        if (this.needsLocation && permissionEvent != null && permissionEvent.type == 2) {
            if (PermissionHelper.hasLocationPermission()) {
                this.stopLocation();
            } else {
                this.needsLocation = false;
                this.startLocationUpdates();
            }
        }

    }

    //刷新标题数据
    public void refreshTitleData(ArrayList<TabCategory> tabList, List<String> tabIds) {
        // Observable.just reads the cache string on the calling thread, and parsing and filtering
        // run on io. The chain switches to the main thread before the final filter and setTabs.
        // tabList and tabIds are captured by reference, so they should not change while the chain
        // runs.
        Observable.just(JsonCacheUtils.getTabCache())
                .observeOn(Schedulers.io())
                .map(new Func1<String, Object>() {
                    public Object parseTabs(String cacheJson) {
                        return JsonCacheUtils.fromJson(cacheJson, MainTabModel.class);
                    }

                    @Override
                    public Object call(String s) {
                        return parseTabs(s);
                    }
                })
                .filter(new Func1<Object, Boolean>() {
                    // Drops the emission when parsing yields nothing or not a MainTabModel, or
                    // when either input list is null or empty. This makes later steps free to call
                    // tabList.size() and tabIds.contains.
                    public Boolean isValidTabModel(Object object) {
                        return object != null &&
                                object instanceof MainTabModel &&
                                !CollectionUtils.isEmpty(tabList) &&
                                !CollectionUtils.isEmpty(tabIds);
                    }

                    @Override
                    public Boolean call(Object o) {
                        return isValidTabModel(o);
                    }
                })
                .map(new Func1<Object, Object>() {
                    public MainTabModel castToMainTabModel(Object object) {
                        return (MainTabModel) object;
                    }

                    @Override
                    public Object call(Object o) {
                        return castToMainTabModel(o);
                    }
                })
                .map(new Func1<Object, Object>() {
                    public ArrayList<TabCategory> buildTabList(MainTabModel model) {
                        ArrayList<TabCategory> newTabList = null;
                        String action = model.getAction();
                        // Example: a model with action "off" or no tabs leaves newTabList null,
                        // and the main-thread filter stops it there.
                        if (model.isSuccess() && !TextUtils.isEmpty(action)
                                && action.equals("on") && !CollectionUtils.isEmpty(model.getTabs())) {
                            newTabList = new ArrayList<>();
                            long currentTime = System.currentTimeMillis() / 1000L;
                            for (TabCategory tab : model.getTabs()) {
                                // && binds tighter than ||, so the "follow" tab is skipped only
                                // for visitors. A tab is kept only if it is non-null, still online
                                // at currentTime, and its id is in tabIds.
                                if (tab == null || tab.getOffline_time() <= currentTime
                                        || !tabIds.contains(tab.getTab_id())
                                        || "follow".equals(tab.getTab_id()) && UserManager.getInstance().isVisitor()) {
                                    continue;
                                }
                                newTabList.add(tab);
                            }

                            // A result with the same size that holds every entry is nulled so the
                            // view is not reset. Example: current [A,B] and new [B,A] gives null,
                            // so there is no update; new [A] differs in size and is applied. The
                            // check relies on TabCategory equality.
                            if (!CollectionUtils.isEmpty(newTabList)
                                    && tabList.size() == newTabList.size()
                                    && tabList.containsAll(newTabList)) {
                                newTabList = null;
                            }
                        }
                        return newTabList;
                    }

                    @Override
                    public Object call(Object o) {
                        return buildTabList((MainTabModel) o);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<Object, Boolean>() {

                    // Stops both the null results and empty lists produced above, so setTabs only
                    // ever receives a non-empty list.
                    public Boolean hasTabs(ArrayList<TabCategory> newTabList) {
                        return !CollectionUtils.isEmpty(newTabList);
                    }

                    @Override
                    public Boolean call(Object o) {
                        return hasTabs((ArrayList<TabCategory>) o);
                    }
                })
                .doOnNext(new Action1<Object>() {
                    public void updateTabs(ArrayList<TabCategory> newTabList) {
                        if (view != null) {
                            view.setTabs(newTabList, null);
                        }
                    }

                    @Override
                    public void call(Object o) {
                        updateTabs((ArrayList<TabCategory>) o);
                    }
                })
                .subscribe(new DefaultSubscriber("HomeHallPresenter  onPauseRefreshTitleData()"));

    }
}
