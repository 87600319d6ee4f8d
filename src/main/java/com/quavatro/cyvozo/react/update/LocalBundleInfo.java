/*
 * Immutable value for one installed bundle folder: the bridge version and bundle version parsed
 * from the folder's name, plus its absolute path. equals and hashCode cover all three fields,
 * which lets a parsed folder be matched against the latest bundle when outdated ones are deleted.
 */
package com.quavatro.cyvozo.react.update;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class LocalBundleInfo implements ProguardKeep {
    final int bridgeVersion;
    final int bundleVersion;
    /**
     * Absolute path of the folder that is expected to hold index.android.bundle.
     */
    public final String folder;

    LocalBundleInfo(int bridgeVersion, int bundleVersion, String folder) {
        this.bridgeVersion = bridgeVersion;
        this.bundleVersion = bundleVersion;
        this.folder = folder;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals an
        // instance of the base class.
        if (o == null || getClass() != o.getClass()) return false;

        LocalBundleInfo that = (LocalBundleInfo) o;

        return bridgeVersion == that.bridgeVersion &&
               bundleVersion == that.bundleVersion &&
               (folder != null ? folder.equals(that.folder) : that.folder == null);
    }

    @Override
    public int hashCode() {
        int result = bridgeVersion;
        result = 31 * result + bundleVersion;
        result = 31 * result + (folder != null ? folder.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "LocalBundleInfo{" +
                "bridgeVersion=" + bridgeVersion +
                ", bundleVersion=" + bundleVersion +
                ", folder='" + folder + '\'' +
                '}';
    }
}
