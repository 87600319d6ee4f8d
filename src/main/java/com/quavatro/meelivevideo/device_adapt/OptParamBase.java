package com.quavatro.meelivevideo.device_adapt;

/**
 * Base for optional parameter sets: an enabled flag that starts false until setEnableStatus
 * changes it.
 */
public class OptParamBase {
    private boolean mIsEnable = false;

    /**
     * 默认 不启用
     */
    public boolean getEnableStatus() {
        return mIsEnable;
    }

    public void setEnableStatus(boolean isSuppport) {
        mIsEnable = isSuppport;
    }
}
