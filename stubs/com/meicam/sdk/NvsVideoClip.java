// Stand-in for the Meishe video editing SDK (com.meicam.sdk), which no registry serves: only the
// members the project calls. It keeps the timeline model (tracks, clips, trims, speeds, volumes,
// effects) and answers playback through the callbacks; nothing is decoded, drawn or encoded.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsVideoClip extends NvsClip {
    private final List<NvsVideoFx> mFxList = new ArrayList<>();
    private boolean mReverse;
    private float mPan;
    private float mScan;

    NvsVideoClip(String filePath, long fileDuration) {
        super(filePath, fileDuration);
    }

    public void setPanAndScan(float pan, float scan) {
        mPan = pan;
        mScan = scan;
    }

    public void changeSpeed(double speed) {
        if (speed > 0) {
            mSpeed = speed;
        }
    }

    public double getSpeed() {
        return mSpeed;
    }

    public boolean getPlayInReverse() {
        return mReverse;
    }

    public void setPlayInReverse(boolean reverse) {
        mReverse = reverse;
    }

    public int getFxCount() {
        return mFxList.size();
    }

    public NvsVideoFx getFxByIndex(int index) {
        return index >= 0 && index < mFxList.size() ? mFxList.get(index) : null;
    }

    public NvsVideoFx appendBuiltinFx(String name) {
        NvsVideoFx fx = new NvsVideoFx(name, null);
        mFxList.add(fx);
        return fx;
    }

    public NvsVideoFx appendPackagedFx(String packageId) {
        NvsVideoFx fx = new NvsVideoFx(null, packageId);
        mFxList.add(fx);
        return fx;
    }

    public boolean removeFx(int index) {
        if (index < 0 || index >= mFxList.size()) {
            return false;
        }
        mFxList.remove(index);
        return true;
    }
}
