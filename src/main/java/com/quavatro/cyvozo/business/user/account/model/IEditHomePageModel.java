/*
 * Declares the model behind editing a user's home page. Server work comes back as rx Observables
 * wrapping ObjectResponse or BeanResponse: liked tags, default tags, the school switch, user info
 * and the Weibo bind state. Cached values are read synchronously: user, liked tags, nickname
 * status and Weibo info. The nickname, profession and description updates return void, so callers
 * get no result from these calls.
 */
package com.quavatro.cyvozo.business.user.account.model;

import android.app.Activity;

import com.quavatro.cyvozo.business.user.entity.NickNameStatusModel;
import com.quavatro.cyvozo.business.user.entity.UserResultModel;
import com.quavatro.cyvozo.business.user.mineliked.model.LikeItemsModel;
import com.quavatro.cyvozo.business.user.mineliked.model.LikedModel;
import com.quavatro.cyvozo.business.user.mineliked.model.LikedResultModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.switchinfo.entity.SwitchResultModel;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;

import rx.Observable;

public interface IEditHomePageModel {
    String getNativePlace();

    /**
     * The new liked tags go in as a single content string, not as a list.
     */
    Observable<ObjectResponse<BaseModel>> updateLikedTags(String content);

    void updateUserNickName(String nick_name);

    void updateUserProfession(String profession);

    void updateUserDescription(String description);

    Observable<ObjectResponse<LikeItemsModel>> getDefaultLikedTags(LikedModel model);

    Observable<ObjectResponse<SwitchResultModel>> schoolSwitchRequest();

    Observable<BeanResponse<UserResultModel>> getUserInfo();

    Observable<ObjectResponse<LikedResultModel>> getLikedTags();

    ArrayList<LikedModel> getLikedModels();

    UserModel getUser();

    SinaWeiboInfo getSinaWeiboInfo();

    NickNameStatusModel getNickNameStatusModel();

    boolean isBindWeibo();

    /**
     * Needs a live Activity, so call it from a screen that is still showing.
     */
    void loginWithSina(Activity activity);

    Observable<ObjectResponse<OpenPlatformModel.SinaWeiboInfoModel>> unBindWeibo();

    Observable<ObjectResponse<OpenPlatformModel.SinaWeiboInfoModel>> getWeiboBindState();
}
