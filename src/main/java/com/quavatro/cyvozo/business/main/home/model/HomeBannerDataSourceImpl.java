/*
 * Banner data source that delegates straight to HomeContentNetManager.fetchBanner and returns that
 * observable unchanged, adding no threading, parsing or error handling of its own.
 */
package com.quavatro.cyvozo.business.main.home.model;

import com.quavatro.cyvozo.business.main.home.model.entity.HomeBannerResponseModel;
import com.quavatro.cyvozo.business.main.home.contract.HomeBannerDataSource;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.Observable;

public class HomeBannerDataSourceImpl implements HomeBannerDataSource{

    public HomeBannerDataSourceImpl(){

    }

    @Override
    public Observable<BeanResponse<HomeBannerResponseModel>> loadBanners(){
        return HomeContentNetManager.fetchBanner();
    }

}
