/*
 * View contract notified when data is available and given a nickname status model.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import com.quavatro.cyvozo.business.user.entity.NickNameStatusModel;

public interface NickNameView {
	public void hasData();
	
	public void onNickNameStatus(NickNameStatusModel status);
}
