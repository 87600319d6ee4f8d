// Stand-in for the Meishe video editing SDK (com.meicam.sdk), which no registry serves: only the
// members the project calls. It keeps the timeline model (tracks, clips, trims, speeds, volumes,
// effects) and answers playback through the callbacks; nothing is decoded, drawn or encoded.
package com.meicam.sdk;

public class NvsVideoFx {
    private final String mBuiltinName;
    private final String mPackageId;
    private float mIntensity = 1f;

    NvsVideoFx(String builtinName, String packageId) {
        mBuiltinName = builtinName;
        mPackageId = packageId;
    }

    public void setFilterIntensity(float intensity) {
        mIntensity = intensity;
    }

    public float getFilterIntensity() {
        return mIntensity;
    }

    /** The built-in effect's name, "" for an effect from a package. */
    public String getBuiltinVideoFxName() {
        return mBuiltinName == null ? "" : mBuiltinName;
    }

    public String getVideoFxPackageId() {
        return mPackageId == null ? "" : mPackageId;
    }
}
