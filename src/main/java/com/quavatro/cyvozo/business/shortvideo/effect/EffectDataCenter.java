/*
 * Keeps one eagerly created instance that loads effect categories and per-category effect sets
 * over HTTP through FeedCtrl, then passes the results to an EffectCallback. The category list is
 * held in one field and the effect sets in a concurrent map keyed by category id. Both are filled
 * only from non-empty successful responses, so the getters return null until the matching load has
 * finished. Before an effect set is cached and delivered, a local "no_effect" entry is placed at
 * the front of its effect list.
 */
package com.quavatro.cyvozo.business.shortvideo.effect;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.EffectCategoryEntity;
import com.quavatro.cyvozo.business.shortvideo.entity.EffectCategoryResultEntity;
import com.quavatro.cyvozo.business.shortvideo.entity.EffectEntity;
import com.quavatro.cyvozo.business.shortvideo.entity.EffectSetEntity;
import com.quavatro.cyvozo.business.shortvideo.entity.EffectSetResultEntity;
import com.quavatro.cyvozo.business.shortvideo.model.FeedCtrl;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Description: 特效数据中心：特效分类列表，特效集合列表
 */
public class EffectDataCenter {
    /**
     * Created when the class loads; the private constructor makes this the only instance.
     */
    private final static EffectDataCenter INSTANCE = new EffectDataCenter();

    /**
     * Replaced as a whole on each non-empty category response; null before the first one.
     */
    private List<EffectCategoryEntity> categoryList;
    /**
     * Maps a category id to the first effect set returned for it; loading the same id again
     * overwrites the entry.
     */
    private ConcurrentHashMap<String, EffectSetEntity> effectSetCache = new ConcurrentHashMap<>();

    public static EffectDataCenter getInstance() {
        return INSTANCE;
    }

    private EffectDataCenter() {

    }

    public List<EffectCategoryEntity> getCategoryList() {
        return categoryList;
    }

    /**
     * 获取特效集合分类
     */
    public void loadEffectCategories(final EffectCallback<List<EffectCategoryEntity>> callback) {

        FeedCtrl.getEffectCategories(new HttpCallback() {

            @Override
            public void onSuccess(BaseHttpResponse response) {
                // Unchecked cast: the response is assumed to carry an EffectCategoryResultEntity
                // payload.
                onCategoriesResponse((ObjectResponse<EffectCategoryResultEntity>) response);
            }

            public void onCategoriesResponse(ObjectResponse<EffectCategoryResultEntity> rsp) {
                // A missing payload or an empty category list returns without calling either
                // callback method, so the caller gets no result and categoryList keeps its old
                // value.
                if (rsp.getData() == null || CollectionUtils.isEmpty(rsp.getData().category_list)) {
                    return;
                }

                categoryList = rsp.getData().category_list;

                if (callback != null) {
                    callback.onSuccess(categoryList);
                }

            }

            @Override
            public void onFail(int i, String s) {
                if (callback != null) {
                    callback.onFail(i, s);
                }
            }

        }).subscribe(new DefaultSubscriber("EffectDataCenter.loadEffectCategory()"));

    }

    /**
     * ⚠️注意：非法调用直接返回null
     *
     * @return 特效分类对应的特效列表
     */
    public EffectSetEntity getEffectSet(String categoryId) {

        // An empty id, or one whose set has not been loaded yet, yields null instead of a map
        // lookup.
        if (StringUtils.isEmpty(categoryId) || !effectSetCache.containsKey(categoryId)) {
            return null;
        }

        return effectSetCache.get(categoryId);
    }


    /**
     * 加载分类对应的特效列表
     */
    public void loadEffectSetByCategory(final String categoryId, final EffectCallback<EffectSetEntity> callback) {
        FeedCtrl.getEffectSetsByCategory(categoryId, new HttpCallback() {
            @Override
            public void onSuccess(BaseHttpResponse response) {
                onEffectSetResponse((ObjectResponse<EffectSetResultEntity>) response);
            }


            public void onEffectSetResponse(ObjectResponse<EffectSetResultEntity> rsp) {
                // A null or empty response returns silently: no callback fires and the cache is
                // left unchanged.
                if (rsp == null || rsp.getData() == null) {
                    return;
                }

                EffectSetResultEntity effectSetResultEntity = rsp.getData();
                List<EffectSetEntity> effectSetEntities = effectSetResultEntity.resources;

                if (CollectionUtils.isEmpty(effectSetEntities)) {
                    return;
                }

                // Only the first set in resources is kept; any further sets are ignored.
                EffectSetEntity effectSetEntity = effectSetEntities.get(0);

                // The no-effect entry is inserted at index 0 only when the set already has
                // effects, so an empty list stays empty; it points at a drawable resource, and
                // isLocalDrawable marks it as one. The insert changes the list held by the
                // response entity in place.
                if (!CollectionUtils.isEmpty(effectSetEntity.effect_list)) {
                    EffectEntity effectResourceModel = new EffectEntity();
                    effectResourceModel.url = "url";
                    effectResourceModel.resources = R.drawable.short_video_no_effect_icon;
                    effectResourceModel.id = "no_effect";
                    effectResourceModel.md5 = "md5";
                    effectResourceModel.isLocalDrawable = true;

                    effectSetEntity.effect_list.add(0, effectResourceModel);
                }

                // The set is cached before the callback fires, so getEffectSet(categoryId) already
                // returns it inside onSuccess.
                effectSetCache.put(categoryId, effectSetEntity);

                if (callback != null) {
                    callback.onSuccess(effectSetEntity);
                }
            }


            @Override
            public void onFail(int code, String msg) {
                if (callback != null) {
                    callback.onFail(code, msg);
                }
            }
        }).subscribe(new DefaultSubscriber("EffectDataCenter.loadEffectSetByCategory()"));
    }


    /**
     * Receives either the loaded data or the failure code and message passed through from the HTTP
     * callback.
     */
    public interface EffectCallback<T> {
        void onSuccess(T data);

        void onFail(int code, String msg);

    }

}
