// Stand-in for the SenseTime mobile SDK (com.sensetime.stmobile), which no registry serves: only the
// members the project calls. No model is run: creating an instance answers 0 (ready) when its
// model file exists, detection finds no face or hand, and processing passes the input texture on
// unchanged (answers -1, "not processed", so the caller keeps its input).
package com.sensetime.stmobile;

import com.sensetime.stmobile.model.STHumanAction;

import java.io.File;

public class STMobileHumanActionNative {
    private boolean mCreated;

    public int createInstance(String modelPath, int config) {
        mCreated = modelPath != null && new File(modelPath).exists();
        return mCreated ? 0 : -1;
    }

    public int setParam(int type, float value) {
        return mCreated ? 0 : -1;
    }

    /** No detection is run: no face and no hand. */
    public STHumanAction humanActionDetect(byte[] image, int format, long detectConfig, int rotate, int width, int height) {
        return mCreated ? new STHumanAction() : null;
    }

    public void destroyInstance() {
        mCreated = false;
    }
}
