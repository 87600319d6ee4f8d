/*
 * Hosts the React component named "Discovery" and reports this fragment's lifecycle to it as named
 * page events through ReactPageEvents. Resume and pause are sent only while the fragment is
 * visible, and becoming visible again also sends a resume. The root view fills its parent but
 * leaves a bottom margin equal to the dimens_dip_49 dimension.
 */
package com.quavatro.cyvozo.business.main.discovery;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.rn.ReactFragment;
import com.quavatro.cyvozo.rn.ReactPageEvents;

/**
 * 发现
 */
public class DiscoveryFragment extends ReactFragment {

    @Override
    protected String getMainComponentName() {
        return "Discovery";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The create event is sent before the superclass builds the view.
        trackPageEvent("IKPageOnCreate");
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // These layout params replace whatever params the superclass view had.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int bottomTabHeight = (int) getResources().getDimension(R.dimen.dimens_dip_49);
        params.bottomMargin = bottomTabHeight;
        view.setLayoutParams(params);
        return view;
    }

    @Override
    public void onDestroyView() {
        trackPageEvent("IKPageOnDestroy");
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        trackPageEvent("IKPageOnStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        trackPageEvent("IKPageOnStop");
        super.onStop();
    }

    @Override
    public void onResume() {
        // A hidden fragment sends no resume here; it sends one from onHiddenChanged when it is
        // shown.
        if(!isHidden()){
            trackPageEvent("IKPageOnResume");
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (!isHidden()) {
            trackPageEvent("IKPageOnPause");
        }
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only the change to visible sends an event; becoming hidden sends nothing.
        if (!hidden) {
            trackPageEvent("IKPageOnResume");
        }
        super.onHiddenChanged(hidden);
    }

    private void trackPageEvent(String eventName) {
        ReactPageEvents.emitPageEvent(getActivity(), eventName);
    }
}
