/*
 * Connects a tab-select view to the home hall model: refresh releases the model and then clears
 * the view's tabs, and updateUnreadNum passes the model's unread count to selectTab.
 */
package com.quavatro.cyvozo.business.main.presenter;

import com.quavatro.cyvozo.business.main.model.HomeHallModel;
import com.quavatro.cyvozo.business.main.model.HomeHallModelImpl;
import com.quavatro.cyvozo.business.main.ui.listener.TabSelectView;

public class HallTitlePresenter {
	private final static String TAG = "a";

	private HomeHallModel model;
	private TabSelectView view;


	public HallTitlePresenter(TabSelectView view) {
		this.view = view;
		model = new HomeHallModelImpl();
	}

	public void refresh() {
		model.release();
		view.clearTabs();
	}

	public void updateUnreadNum() {
		int unReadNum = model.getUnreadCount();
		view.selectTab(unReadNum);
	}


}
