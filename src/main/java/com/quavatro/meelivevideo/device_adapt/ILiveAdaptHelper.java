/*
 * Defines live-streaming capability queries and a lookup of encoder parameters by parameter type.
 * The nested Stub gives each method a default of false, 0 or null, so an implementer overrides
 * only what the device supports.
 */
package com.quavatro.meelivevideo.device_adapt;

/**
 * 适配辅助类接口
 */
public interface ILiveAdaptHelper {

    /***
     * 是否支持商汤特效
     ***/
    boolean isSupportSenseTimeEffect();

    /***
     * 是否支持嗨音特效
     ***/
    boolean isSupportMagic();

    /***
     * 是否支持硬编
     ***/
    boolean isSupportHardCode();

    /***
     * 是否支持美颜
     ***/
    boolean isSupportBeauty();

    /**
     * 获取设备支持的 高清等级
     */
    int getSupportHDLevel();


    /**
     * 根据不同的 参数类型 返回 不同的编码参数
     */
    VideoEncParams getVideoEncParam(Keys.ENC_PARAM_TYPE_ enc_type);

    /**
     * 默认实现类
     */
    public abstract class Stub implements ILiveAdaptHelper {

        @Override
        public boolean isSupportBeauty() {
            return false;
        }

        @Override
        public boolean isSupportHardCode() {
            return false;
        }

        @Override
        public boolean isSupportMagic() {
            return false;
        }

        @Override
        public boolean isSupportSenseTimeEffect() {
            return false;
        }

        /**
         * An HD level of 0 is the default when a subclass does not override it.
         */
        @Override
        public int getSupportHDLevel() {
            return 0;
        }

        /**
         * Returns null for every parameter type, so callers of a Stub-based helper must check for
         * null before reading fields.
         */
        @Override
        public VideoEncParams getVideoEncParam(Keys.ENC_PARAM_TYPE_ enc_type) {
            return null;
        }
    }
}
