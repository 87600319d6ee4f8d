// Stand-in for the SenseTime mobile SDK (com.sensetime.stmobile), which no registry serves: only the
// members the project calls. No model is run: creating an instance answers 0 (ready) when its
// model file exists, detection finds no face or hand, and processing passes the input texture on
// unchanged (answers -1, "not processed", so the caller keeps its input).
package com.sensetime.stmobile;

import com.sensetime.stmobile.model.STHumanAction;

import java.util.HashMap;
import java.util.Map;

public class STBeautifyNative {
    private final Map<Integer, Float> mParams = new HashMap<>();
    private boolean mCreated;

    public int createInstance() {
        mCreated = true;
        return 0;
    }

    public int setParam(int type, float value) {
        mParams.put(type, value);
        return 0;
    }

    public int processTexture(int textureIn, int width, int height, int rotate, STHumanAction humanAction,
                              int textureOut, STHumanAction humanActionOut) {
        return -1;
    }

    public void destroyBeautify() {
        mCreated = false;
        mParams.clear();
    }
}
