/*
 * View contract that receives a user model and a follow-relation flag for its text.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

public interface UserHomeView {
	public void setData(UserModel user);

	public void setUserHomeTextByRelation(boolean isFollow);
}
