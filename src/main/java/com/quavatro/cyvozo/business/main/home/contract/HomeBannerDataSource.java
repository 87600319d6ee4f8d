/*
 * Contract for loading banners as an observable of the wrapped, still unparsed response.
 */
package com.quavatro.cyvozo.business.main.home.contract;

import com.quavatro.cyvozo.business.main.home.model.entity.HomeBannerResponseModel;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.Observable;

public interface HomeBannerDataSource {
    Observable<BeanResponse<HomeBannerResponseModel>> loadBanners();
}
