/*
 * Operations a user profile screen exposes: setting the nickname, querying its status and binding
 * a UserModel.
 */
package com.quavatro.cyvozo.business.user.account.ui;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

public interface UserProfileView {

  public void setNickname(String newNickname);

  public void getNickStatus();

  public void setData(UserModel userModel);

}
