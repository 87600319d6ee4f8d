/*
 * Declares what a user-info display must accept: a full user model, nickname, native place, liked
 * models (one at a time with an image list, or a whole list with a full flag), a switch setting
 * with an allow flag, and two no-argument actions.
 */
package com.quavatro.cyvozo.business.user.account.ui;

import android.annotation.SuppressLint;

import com.quavatro.cyvozo.business.user.mineliked.model.LikedModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.switchinfo.entity.SwitchInfoModel;

import java.util.List;

public interface UserInfoView {
	public abstract void setData( UserModel userModel);

	public abstract void setNickName( String nick);

	public abstract void setNativePlace( String nativePlace);

	public abstract void addLikedModel( List<String> nowImage,  LikedModel likedModel);

	public abstract void setLikedModels(boolean full,  List<LikedModel> models);

	public abstract void setSwitchInfo(boolean allow,  SwitchInfoModel model);

	public abstract void getNickStatus();

	@SuppressLint("NewApi")
	public abstract void setWeiBo();
}
