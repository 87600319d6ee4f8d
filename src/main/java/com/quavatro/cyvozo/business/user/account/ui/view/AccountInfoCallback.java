/*
 * Callback contract for receiving account details and an account request's success flag with its
 * result model.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import com.quavatro.cyvozo.business.user.entity.UserResultModel;

public interface AccountInfoCallback {
	void setAccountInfo(String oAccount, String account, int sex, double signature);

	void onAccountResult(boolean status, UserResultModel result);
}
