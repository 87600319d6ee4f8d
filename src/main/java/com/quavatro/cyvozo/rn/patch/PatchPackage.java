package com.quavatro.cyvozo.rn.patch;

import com.facebook.react.shell.MainPackageConfig;
import com.facebook.react.shell.MainReactPackage;

/**
 * React's main package, made with the app's image pipeline config.
 */
public class PatchPackage extends MainReactPackage {

    public PatchPackage(MainPackageConfig config) {
        super(config);
    }
}
