/*
 * Holds the last good static gift list per gift wall type in memory, mirrored to the default
 * Pickles store under GiftPaths.giftWallCache so it outlives the process.
 */
package com.cyvozo.gift.giftwall.delegate.model.manager;

import com.google.gson.reflect.TypeToken;
import com.cyvozo.gift.giftwall.delegate.model.GiftListModel;
import com.cyvozo.gift.util.GiftPaths;
import com.quavatro.cyvozo.mechanism.config.Pickles;

import java.util.HashMap;
import java.util.Map;

public class GiftListCache {

    private Map<String, GiftListModel> cache;

    GiftListCache() {
    }

    void cacheGiftList(String type, GiftListModel model) {
        // Loads stored entries first, so the put below adds to them rather than replacing them
        // with a one-entry map.
        getCachedGiftList(type);
        if (cache == null) {
            cache = new HashMap<String, GiftListModel>();
        }
        cache.put(type, model);
        Pickles.getDefaultPickle().putObject(GiftPaths.giftWallCache, cache).apply();
    }

    public GiftListModel getCachedGiftList(String type) {
        // True when memory holds nothing; only then is the stored map read, and a null read leaves
        // the cache unchanged.
        boolean canGetFromCache = cache == null || cache.size() == 0;
        if (canGetFromCache) {
            Map<String, GiftListModel> model = Pickles.getDefaultPickle()
                    .get(GiftPaths.giftWallCache, new TypeToken<Map<String, GiftListModel>>() {
                    }.getType());
            if (model != null) {
                cache = model;
            }
        }
        return (cache != null && cache.size() > 0) ? cache.get(type) : null;
    }
}
