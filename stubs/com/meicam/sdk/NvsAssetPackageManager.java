// Stand-in for the Meishe video editing SDK (com.meicam.sdk), which no registry serves: only the
// members the project calls. It keeps the timeline model (tracks, clips, trims, speeds, volumes,
// effects) and answers playback through the callbacks; nothing is decoded, drawn or encoded.
package com.meicam.sdk;

import java.util.HashSet;
import java.util.Set;

public class NvsAssetPackageManager {
    public static final int ASSET_PACKAGE_MANAGER_ERROR_NO_ERROR = 0;
    public static final int ASSET_PACKAGE_MANAGER_ERROR_NAME = 1;
    public static final int ASSET_PACKAGE_MANAGER_ERROR_ALREADY_INSTALLED = 2;

    private final Set<String> mInstalled = new HashSet<>();

    /** The package's id is its file name without the extension ("assets:/ID.videofx"). */
    public int installAssetPackage(String packagePath, String licensePath, int type, boolean synchronous,
                                   StringBuilder packageId) {
        if (packagePath == null) {
            return ASSET_PACKAGE_MANAGER_ERROR_NAME;
        }
        String name = packagePath.substring(packagePath.lastIndexOf('/') + 1);
        int dot = name.indexOf('.');
        String id = dot > 0 ? name.substring(0, dot) : name;
        if (packageId != null) {
            packageId.setLength(0);
            packageId.append(id);
        }
        return mInstalled.add(id) ? ASSET_PACKAGE_MANAGER_ERROR_NO_ERROR : ASSET_PACKAGE_MANAGER_ERROR_ALREADY_INSTALLED;
    }
}
