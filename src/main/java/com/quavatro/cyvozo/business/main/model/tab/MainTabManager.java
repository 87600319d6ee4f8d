package com.quavatro.cyvozo.business.main.model.tab;

import android.text.TextUtils;

import com.quavatro.cyvozo.business.main.entity.MainTabModel;
import com.quavatro.cyvozo.common.helper.JsonCacheUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.event.TabListEvent;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.mechanism.tabsdk.TabCategory;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 主页tab栏目获取model
 */

public class MainTabManager {

    private static final String TAG = MainTabManager.class.getSimpleName();

    private static MainTabManager instance = null;

    public static MainTabManager getInstance() {
        if (instance != null) {
            return instance;
        } else {
            return SingletonHolder.instance;
        }
    }

    private MainTabManager() {
    }

    public void refresh() {
        requestTab2("", false);
    }

    /**
     * When the "multi_tab" switch is off, nothing is fetched and the cached tab model is
     * overwritten with action "off". When it is on, the steps run in this order: fill params on
     * io, fetch, drop failed responses, apply to memory on the main thread, then write the cache
     * on io.
     */
    public void requestTab2(final String key, final boolean needCallback) {
        boolean keySwitch = ServiceInfoManager.getInstance().isSwitchEnabledForUser("multi_tab");
        if (keySwitch) {
            final MainTabNetManager.ReqMainTabParam param = new MainTabNetManager.ReqMainTabParam();
            Observable.just(param).observeOn(Schedulers.io()).doOnNext(new Action1<MainTabNetManager.ReqMainTabParam>() {
                @Override
                public void call(MainTabNetManager.ReqMainTabParam reqMainTabParam) {
                    param.longitude = GeoLocation.getInstance().longitude;
                    param.latitude = GeoLocation.getInstance().latitude;
                    param.location = GeoLocation.getInstance().country;
                    // Reset so that a logged-out user, or one with no current user model, sends 0.
                    // Otherwise interest is gender + 1; for example, gender 0 sends 1 and gender 1
                    // sends 2.
                    param.interest = 0;
                    if (UserManager.getInstance().isLoggedIn()) {
                        UserModel userModel = UserManager.getInstance().getCurrentUser();
                        if (userModel != null) {
                            param.interest = UserManager.getInstance().getCurrentUser().gender + 1;
                        }
                        LoginResultModel loginResultModel = UserManager.getInstance().getLoginResult();
                        if (loginResultModel != null) {
                            // Left at the default 0 when the user is not logged in or there is no
                            // login result.
                            param.is_new = loginResultModel.new_add ? 1 : 0;
                        }
                    }
                }
            }).flatMap(new Func1<MainTabNetManager.ReqMainTabParam, Observable<ObjectResponse<MainTabModel>>>() {
                @Override
                public Observable<ObjectResponse<MainTabModel>> call(MainTabNetManager.ReqMainTabParam reqMainTabParam) {
                    return MainTabNetManager.fetchMainTab(reqMainTabParam, null);
                }
            }).filter(new Func1<ObjectResponse<MainTabModel>, Boolean>() {
                @Override
                public Boolean call(ObjectResponse<MainTabModel> mainTabModelObjectResponse) {
                    // A null response, an unsuccessful one, or one without data ends the chain
                    // here, so neither the in-memory tabs nor the cache change.
                    return mainTabModelObjectResponse != null && mainTabModelObjectResponse.success && mainTabModelObjectResponse.getData() != null;
                }
            }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<ObjectResponse<MainTabModel>>() {
                @Override
                public void call(ObjectResponse<MainTabModel> mainTabModelObjectResponse) {
                    MainTabModel mainTabModel = mainTabModelObjectResponse.getData();
                    String action = mainTabModel.getAction();
                    if (!TextUtils.isEmpty(action) && action.equals("on")) {
                        ArrayList<TabCategory> list = new ArrayList<TabCategory>();
                        if (mainTabModel.getTabs() != null) {
                            list.addAll(mainTabModel.getTabs());
                        }
                        // An empty or missing tab list keeps the previous in-memory tabs and posts
                        // no event.
                        if (list.size() != 0) {
                            // update local data.
                            updateTabCategories(list);

                            if (needCallback) {
                                EventBus.getDefault().post(new TabListEvent(list, key));
                            }
                        }
                    }
                }
            }).observeOn(Schedulers.io()).doOnNext(new Action1<ObjectResponse<MainTabModel>>() {
                @Override
                public void call(ObjectResponse<MainTabModel> mainTabModelObjectResponse) {
                    MainTabModel mainTabModel = mainTabModelObjectResponse.getData();
                    JsonCacheUtils.saveObject(JsonCacheUtils.getMainTabCachePath(), mainTabModel);
                }
            }).subscribe(new DefaultSubscriber("MainTabManager requestTab()"));

        } else {
            clearCache();
        }
    }

    /**
     * 清除缓存
     */
    private void clearCache() {
        // The cache file is not deleted. It is overwritten with an empty model whose action is
        // "off", so a later load reads "off".
        Observable.just(new MainTabModel()).observeOn(Schedulers.io()).doOnNext(new Action1<MainTabModel>() {
            @Override
            public void call(MainTabModel mainTabModel) {
                mainTabModel.setAction("off");
            }
        }).doOnNext(new Action1<MainTabModel>() {
            @Override
            public void call(MainTabModel mainTabModel) {
                JsonCacheUtils.saveObject(JsonCacheUtils.getMainTabCachePath(), mainTabModel);
            }
        }).subscribe(new DefaultSubscriber("MainTabManager clearCacheRx()"));
    }

    /**
     * The holder class is initialised on first access, which creates the single instance once.
     */
    private static class SingletonHolder {
        private final static MainTabManager instance = new MainTabManager();
    }

    private ArrayList<TabCategory> tabCategories = new ArrayList<TabCategory>();

    /**
     * Returns the held list itself. Each update swaps in a new list rather than changing this one.
     */
    public ArrayList<TabCategory> getTabCategories() {
        return tabCategories;
    }

    /**
     * selectedCity becomes the first non-null item with tab type 1, or null when there is none.
     */
    private void updateTabCategories(ArrayList<TabCategory> data) {
        tabCategories = data;

        TabCategory selectedCity = null;
        for (TabCategory item : data) {
            if (item != null && item.getTabType() == 1) {
                selectedCity = item;
                break;
            }
        }
        this.selectedCity = selectedCity;
    }

    private TabCategory selectedCity;

    public TabCategory getSelectedCity() {
        return selectedCity;
    }


    /**
     * Nothing runs until the result is subscribed. It reads the cached model, gives every
     * "samecity" tab the new key and title, and saves the model back. If the cache is missing or
     * is not a MainTabModel, nothing is emitted. The in-memory tabCategories are left unchanged.
     */
    public Observable sameCityTabObservable(final String tabKey, final String tabTitle) {


        Observable result = Observable.just(JsonCacheUtils.getMainTabCachePath()).observeOn(Schedulers.io()).map(new Func1<String, Object>() {
            @Override
            public Object call(String s) {
                return JsonCacheUtils.loadObject(s, MainTabModel.class);
            }
        }).filter(new Func1<Object, Boolean>() {
            @Override
            public Boolean call(Object o) {
                return o != null && o instanceof MainTabModel;
            }
        }).map(new Func1<Object, MainTabModel>() {
            @Override
            public MainTabModel call(Object o) {
                return (MainTabModel) o;
            }
        }).doOnNext(new Action1<MainTabModel>() {
            @Override
            public void call(MainTabModel mainTabModel) {
                for (TabCategory info : mainTabModel.getTabs()) {
                    if (info != null && "samecity".equals(info.getTab_id())) {
                        info.setTab_key(tabKey);
                        info.setTab_title(tabTitle);
                    }
                }
            }
        }).doOnNext(new Action1<MainTabModel>() {
            @Override
            public void call(MainTabModel mainTabModel) {
                JsonCacheUtils.saveObject(JsonCacheUtils.getMainTabCachePath(), mainTabModel);
            }
        });


        return result;
    }

}
