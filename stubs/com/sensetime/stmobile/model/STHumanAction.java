// Stand-in for the SenseTime mobile SDK (com.sensetime.stmobile), which no registry serves: only the
// members the project calls. No model is run: creating an instance answers 0 (ready) when its
// model file exists, detection finds no face or hand, and processing passes the input texture on
// unchanged (answers -1, "not processed", so the caller keeps its input).
package com.sensetime.stmobile.model;

public class STHumanAction {
    public int faceCount;
    public int handCount;
    public STMobileHandInfo[] hands = new STMobileHandInfo[0];

    public static class STMobileHandInfo {
        public long handAction;
    }
}
