/*
 * Builds a theme search GET request from a keyword and an interest and returns it as an Rx
 * Observable whose reply is parsed into a HomePageResultModel; the endpoint comes from the
 * THEME_SEARCH annotation on the parameter class.
 */
package com.quavatro.cyvozo.business.tab.model.remote;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.tab.model.HomePageResultModel;
import com.quavatro.cyvozo.business.tab.model.req.ReqThemeSearchParam;
import com.quavatro.cyvozo.network.http.HttpRequester;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class ThemeSearchApi {

    public static Observable<ObjectResponse<HomePageResultModel>> searchThemes(String keyword, String interest) {
        ReqThemeSearchParam param = new ReqThemeSearchParam();
        param.keyword = keyword;
        // Latitude and longitude are always sent as the fixed string "200".
        param.latitude = "200";
        param.longitude = "200";
        param.interest = interest;
        ObjectResponse<HomePageResultModel> rsp = new ObjectResponse<HomePageResultModel>(HomePageResultModel.class);

        return HttpRequester.getInstance(ResourceUtils.getAppContext())
                .requestGet(param, rsp, null, (byte) 0);
    }
}
