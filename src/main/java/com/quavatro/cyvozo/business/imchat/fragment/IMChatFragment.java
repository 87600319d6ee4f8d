/*
 * Hosts the chat list tab by building an IMChatListView and returning it as the fragment's view.
 * The "pv_enter" and "pv_sub" arguments from newInstance are copied into a ViewParam bundle handed
 * to that view. Every onCreateView tears down any earlier tab view and builds a new one; onResume
 * resumes and refreshes it only while MainView.currentTab equals this fragment's tab, and
 * onDestroy tears it down.
 */
package com.quavatro.cyvozo.business.imchat.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.imchat.view.IMChatListView;
import com.quavatro.cyvozo.business.main.ui.view.MainView;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;

public class IMChatFragment extends CyvoZoBaseFragment {
	private BaseTabView tabView;
	/**
	 * Never reassigned in this class, so onResume acts only while MainView.currentTab is 0.
	 */
	private int currentTab = 0;
	
	public static IMChatFragment newInstance(String enter, String sub) {
		IMChatFragment f = new IMChatFragment();

		Bundle bdl = new Bundle();
		bdl.putString("pv_enter", enter);
		bdl.putString("pv_sub", sub);
		f.setArguments(bdl);

		return f;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Views are rebuilt on each onCreateView, so the earlier tab view is torn down before
		// setupTabView replaces it.
		if (this.tabView != null) {
			this.tabView.onDestroyTab();
		}
		this.setupTabView();
		return this.tabView;
	}
	
	private void setupTabView() {
        ViewParam param = new ViewParam();
        
        Bundle argsSent = getArguments();
        if (argsSent != null) {    	
        	Bundle bundle = new Bundle();
        	bundle.putString("pv_enter", argsSent.getString("pv_enter"));
        	bundle.putString("pv_sub", argsSent.getString("pv_sub"));       	  	
			param.extras = bundle;
        }

        // Empty view as tall as the home bottom bar, passed to IMChatListView.
        View bottomTabEmptyView = new View(getContext());
        int height = getResources().getDimensionPixelOffset(R.dimen.inke_home_bottom_height);
        bottomTabEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)); 

        tabView = new IMChatListView(getActivity(), true, bottomTabEmptyView);
        // initView runs first and the params are set before onCreated, so onCreated can read the
        // extras.
        tabView.initView();
        tabView.setViewParam(param);
        tabView.onCreated();
    }
	
	@Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applied here, after onCreateView has produced tabView.
        applyStatusBarPadding(tabView);
    }
	
	 @Override
    public void onResume() {
        super.onResume();

        if (currentTab == MainView.currentTab && tabView != null) {
            tabView.onResumeTab();
            this.refreshTab();
        }
    }
    
    public void refreshTab() {
        if (tabView != null) {
            tabView.refresh();
        }
    }
    
    @Override
    public void onDestroy() {
        if (tabView != null) {
            tabView.onDestroyTab();
        }
        super.onDestroy();
    }
}
