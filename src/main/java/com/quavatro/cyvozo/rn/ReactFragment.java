/*
 * Embeds a React Native root view in a support fragment, using the instance manager of the
 * application's ReactNativeHost. onCreateView starts the component named by getMainComponentName,
 * with ReactPageEvents page properties as initial props. Subclasses must override that name,
 * because the base returns null. onDestroyView unmounts the component. Resume, pause, destroy and
 * activity results reach the shared manager only when the host already has an instance, so those
 * callbacks do not create one.
 */
package com.quavatro.cyvozo.rn;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.quavatro.cyvozo.base.utils.log.Logger;

public class ReactFragment extends Fragment {
    private ReactRootView reactRootView = null;

    protected String getMainComponentName() {
        return null;
    }

    protected ReactNativeHost getReactNativeHost2() {
        // The hosting activity's Application must implement ReactApplication, or this cast throws
        // ClassCastException.
        return ((ReactApplication) getActivity().getApplication()).getReactNativeHost();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Logger.infoRecord(true, "ReactFragment: 创建ReactRootView: %s", getMainComponentName());

        long bt = System.currentTimeMillis();
        // createRootView is a protected hook, so subclasses can supply their own ReactRootView
        // subclass.
        reactRootView = createRootView();
        reactRootView.setBackgroundColor(Color.WHITE);
        reactRootView.startReactApplication(
                getReactNativeHost2().getReactInstanceManager(),
                getMainComponentName(),
                getInitialProps());
        long time = System.currentTimeMillis() - bt;
        Logger.infoRecord(true, "ReactApplication start cost: " + time + "");

        return reactRootView;
    }

    private Bundle getInitialProps() {
        return ReactPageEvents.createPageProperties(getActivity());
    }

    protected ReactRootView createRootView() {
        return new ReactRootView(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();

        Logger.infoRecord(true, "ReactFragment: onPause: %s, resumed: %s", getMainComponentName(), isResumed());

        // The host is paused only while the fragment still reports itself resumed.
        if (getReactNativeHost2().hasInstance() && isResumed()) {
            getReactNativeHost2().getReactInstanceManager().onHostPause(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.infoRecord(true, "ReactFragment: onResume: %s", getMainComponentName());

        if (getReactNativeHost2().hasInstance()) {
            // The hosting activity must implement DefaultHardwareBackBtnHandler, as
            // InkeReactActivity does, or this cast throws.
            getReactNativeHost2().getReactInstanceManager().onHostResume(
                    getActivity(),
                    (DefaultHardwareBackBtnHandler) getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.infoRecord(true, "ReactFragment: onActivityResult: %s", getMainComponentName());

        if (getReactNativeHost2().hasInstance()) {
            getReactNativeHost2().getReactInstanceManager().onActivityResult(getActivity(), requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Logger.infoRecord(true, "ReactFragment: onDestroyView: %s", getMainComponentName());

        // The null check and reset make a repeated onDestroyView harmless and drop the view
        // reference.
        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
            reactRootView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.infoRecord(true, "ReactFragment: onDestroy: %s", getMainComponentName());

        if (getReactNativeHost2().hasInstance()) {
            // The shared instance manager is told its host activity is being destroyed; the
            // manager itself stays alive for other pages.
            getReactNativeHost2().getReactInstanceManager().onHostDestroy(getActivity());
        }
    }
}
