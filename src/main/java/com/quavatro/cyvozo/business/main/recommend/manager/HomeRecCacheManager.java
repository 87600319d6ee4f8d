/*
 * Holds at most one recommendation response in a lazily created singleton. takeCache hands that
 * response out once: it emits the current value, which may be null, and clears the field, so a
 * second call emits null.
 */
package com.quavatro.cyvozo.business.main.recommend.manager;

import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecResultModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class HomeRecCacheManager {
	private static HomeRecCacheManager instance;
	private ObjectResponse<HomeRecResultModel> cache;


	public static HomeRecCacheManager getInstance() {
		if(instance == null) {
			synchronized(HomeRecCacheManager.class) {
				if(instance == null) {
					instance = new HomeRecCacheManager();
				}
			}
		}
		return instance;
	}

    public Observable<ObjectResponse<HomeRecResultModel>> takeCache() {
		ObjectResponse<HomeRecResultModel> temp = cache;
		cache = null;
        return Observable.just(temp);
    }
}
