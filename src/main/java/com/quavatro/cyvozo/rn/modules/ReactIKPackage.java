/*
 * Registers the app's React Native bridge modules and its one native view with the React host:
 * createNativeModules builds a new instance of every module bound to the given context, and
 * createViewManagers exposes the SVGA animation view.
 */
package com.quavatro.cyvozo.rn.modules;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.quavatro.cyvozo.rn.modules.view.svga.SVGAPlayerManager;
import com.quavatro.cyvozo.rn.patch.ReactPatchPackage;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ReactIKPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The explicit type witness lets modules of different classes share one
        // List<NativeModule>; the list is fixed-size, and each call makes new module instances for
        // the context passed in.
        return Arrays.<NativeModule>asList(
                new ReactPatchPackage(reactContext),
                new ReactIKLog(reactContext),
                new ReactIKTracker(reactContext),
                new ReactIKHttp(reactContext),
                new ReactIKRouter(reactContext),
                new ReactIKServiceInfo(reactContext),
                new ReactIKUserLevelIconService(reactContext),
                new ReactIKConfig(reactContext),
                new ReactIKSwitch(reactContext),
                new ReactIKUser(reactContext),
                new ReactIKShare(reactContext),
                new ReactIKZMXY(reactContext),
                new ReactIKCitySelect(reactContext),
                new ReactIKStatus(reactContext),
                new ReactIKAtom(reactContext),
                new ReactIKRNPickEmitter(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // singletonList is immutable and holds only the view manager that serves the SVGAPlayer
        // component.
        return Collections.<ViewManager>singletonList(new SVGAPlayerManager());
    }
}
