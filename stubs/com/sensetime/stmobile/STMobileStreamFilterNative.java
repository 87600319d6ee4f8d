// Stand-in for the SenseTime mobile SDK (com.sensetime.stmobile), which no registry serves: only the
// members the project calls. No model is run: creating an instance answers 0 (ready) when its
// model file exists, detection finds no face or hand, and processing passes the input texture on
// unchanged (answers -1, "not processed", so the caller keeps its input).
package com.sensetime.stmobile;

public class STMobileStreamFilterNative {
    private String mStyle;
    private float mStrength;

    public int createInstance() {
        return 0;
    }

    public int setStyle(String style) {
        mStyle = style;
        return 0;
    }

    public int setParam(int type, float value) {
        mStrength = value;
        return 0;
    }

    public int processTexture(int textureIn, int width, int height, int textureOut) {
        return -1;
    }

    public void destroyInstance() {
        mStyle = null;
    }
}
