/*
 * Static helpers for the liked-tags API: each fills a private ParamEntity subclass and passes it
 * to HttpRequester along with the caller's callback and an ObjectResponse naming the expected body
 * type, returning the resulting rx Observable. The annotation on each parameter class selects the
 * endpoint key and URL builder, and the class's fields are the request parameters. Fetching a
 * user's tags uses GET, while updating tags and fetching defaults use POST.
 */
package com.quavatro.cyvozo.business.user.mineliked;

import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.business.user.mineliked.model.LikeItemModel;
import com.quavatro.cyvozo.business.user.mineliked.model.LikeItemsModel;
import com.quavatro.cyvozo.business.user.mineliked.model.LikedResultModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.List;

import rx.Observable;

public class MineLikedNetManager {
    public static Observable<ObjectResponse<LikedResultModel>> getLikedTags(String req_uid, HttpCallback<ObjectResponse<LikedResultModel>> callback) {
        MineLikedTagsParams params = new MineLikedTagsParams();
        params.req_uid = req_uid;
        return HttpRequester.get(params, new ObjectResponse<>(LikedResultModel.class), callback, (byte) 0);
    }

    public static Observable<ObjectResponse<BaseModel>> updateLikedTags(HttpCallback<ObjectResponse<BaseModel>> callback, String op_type, String content_list) {
        UpdateMineLikedParams params = new UpdateMineLikedParams();
        params.op_type = op_type;
        // content_list arrives as a JSON array string and is parsed into LikeItemModel objects, so
        // the request carries structured items rather than the raw string.
        params.content_list = JsonUtils.parseList(content_list, LikeItemModel.class);
        return HttpRequester.post(params, new ObjectResponse<>(BaseModel.class), callback, (byte) 0);
    }

    public static Observable<ObjectResponse<LikeItemsModel>> getDefaultLikedTags(String req_uid, String get_type, HttpCallback<ObjectResponse<LikeItemsModel>> callback) {
        MineDefaultLikedTagsParams params = new MineDefaultLikedTagsParams();
        params.req_uid = req_uid;
        params.get_type = get_type;
        return HttpRequester.post(params, new ObjectResponse<>(LikeItemsModel.class), callback, (byte) 0);
    }

    /**
     * This class-level annotation binds these parameters to the LIKE_TAGS_GET key, and the two
     * classes below do the same for the set and default endpoints.
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "LIKE_TAGS_GET", builder = InkeDefaultURLBuilder.class)
    private static class MineLikedTagsParams extends ParamEntity {
        String req_uid;
    }

    @RequestAnnotations.ApiEndpoint(urlKey = "LIKE_TAGS_SET", builder = InkeDefaultURLBuilder.class)
    private static class UpdateMineLikedParams extends ParamEntity {
        private String op_type;
        private List<LikeItemModel> content_list;
    }

    @RequestAnnotations.ApiEndpoint(urlKey = "LIKE_TAGS_DEFAULT", builder = InkeDefaultURLBuilder.class)
    private static class MineDefaultLikedTagsParams extends ParamEntity {
        String req_uid;
        String get_type;
    }
}
