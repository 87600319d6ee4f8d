/*
 * Requests the home share data for a creator. getHomeShareData fills a request param with the
 * creator id, name and a fixed type of 3. It pairs the param with a response typed to
 * HomeShareDataModel and passes both to HttpRequester with the caller's callback. The endpoint is
 * resolved from the param class's annotation.
 */
package com.quavatro.cyvozo.business.user.usershare;

import com.quavatro.cyvozo.business.user.usershare.model.HomeShareDataModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class UserShareNetManager {
   public static Observable<ObjectResponse<HomeShareDataModel>> getHomeShareData(int creator, String username, HttpCallback<ObjectResponse<HomeShareDataModel>> callback) {
      UserShareNetManager.ReqHomeShareDataParam reqParam = new UserShareNetManager.ReqHomeShareDataParam();
      reqParam.creator = creator;
      // Every request from this method sends type 3.
      reqParam.type = 3;
      reqParam.creator_name = username;
      ObjectResponse<HomeShareDataModel> response = new ObjectResponse<>(HomeShareDataModel.class);
      return HttpRequester.request(reqParam, response, callback, (byte)0);
   }

   /**
    * The URL comes from the "LIVE_SHARE_ADDR" key through InkeDefaultURLBuilder. The public fields
    * are the request's parameters.
    */
   @RequestAnnotations.ApiEndpoint(
      urlKey = "LIVE_SHARE_ADDR",
      builder = InkeDefaultURLBuilder.class
   )
   private static class ReqHomeShareDataParam extends ParamEntity {
      public int creator;
      public String creator_name;
      public int type;
   }
}
