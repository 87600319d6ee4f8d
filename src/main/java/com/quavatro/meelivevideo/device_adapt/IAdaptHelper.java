/*
 * Defines the per-device feature queries used to enable or disable recording, upload and effect
 * features, plus getters for resolution and codec type. The nested Stub answers every query with
 * false or 0. An implementer extends it and overrides only what the device supports. Stub is
 * abstract although it implements all 24 methods, so it can only be used through a subclass, which
 * can be anonymous.
 */
package com.quavatro.meelivevideo.device_adapt;

/**
 * 适配辅助类接口
 */
public interface IAdaptHelper {

    /***
     * 是否支持美颜
     ***/
    boolean isSupportBeauty();

    /***
     * 是否支持AR特效
     ***/
    boolean isSupportAREffect();

    /***
     * 是否支持瘦脸
     ***/
    boolean isSupportThinFace();

    /***
     * 是否支持硬编
     ***/
    boolean isSupportHardcode();

    /***
     * 是否支持嗨音特效
     ***/
    boolean isSupportMagic();

    /***
     * 是否支持高清等级直播
     ***/
    boolean isSupportHDLevel();

    /***
     * 是否支持连麦互动
     ***/
    boolean isSupportLink();

    /***
     * 是否支持视频滤镜
     ***/
    boolean isSupportVideoFilter();


    /***
     * 获取录制分辨率
     ***/
    int getRecordResolution();

    /***
     * 当前设备本地视频作品上传是否可用
     ***/
    boolean isSupportLocalUpload();

    /***
     * 本地上传的分辨率
     ***/
    int getLocalUploadResolution();

    /*****
     * 录制编码器类型 硬编还是软编
     *******/
    int getRecordCodecType();

    /*****
     * 转码编码器类型 硬编还是软编
     *******/
    int getUploadCodecType();

    /*****
     * 美肌
     *******/
    boolean isSupportBeautyFace();

    /*****
     * 录制速度切换
     ******/
    boolean isSupportRecordSpeed();

    /*****
     * 录制方向切换
     ****/
    boolean isSupportReverse();


    /***
     * 是否支持常用特效
     *****/
    boolean isSupportCommonEffect();

    /***
     * 当前设备是否支持服务器视频上传
     ***/
    boolean isSupportServerUpload();

    /*****
     * 录制分辨率是否支持高清
     ***/
    boolean isSupportRecordHd();

    /*****
     * 美摄是否开启加字
     ***/
    boolean isSupportMeisheCaption();

    /*****
     * 美摄是否开启贴图
     ***/
    boolean isSupportMeisheSticker();

    /*****
     * 美摄是否开启特效
     ***/
    boolean isSupportMeishe();

    /*****
     * 是否开启长视频特效功能
     **/
    boolean isSupportLongVideo();
    /*****
     * 是否开启 商汤美颜特效
     **/
    boolean isSupportSTBeauty();

    /**
     * 默认实现类
     */
    public abstract class Stub implements IAdaptHelper {

        /**
         * Each boolean query in Stub returns false, so a subclass that overrides nothing reports a
         * device with none of the optional features.
         */
        @Override
        public boolean isSupportBeauty() {
            return false;
        }

        /**
         * Hardware encoding is reported as unsupported by default, so unless overridden callers
         * get the software path.
         */
        @Override
        public boolean isSupportHardcode() {
            return false;
        }

        @Override
        public boolean isSupportMagic() {
            return false;
        }

        @Override
        public boolean isSupportHDLevel() {
            return false;
        }

        @Override
        public boolean isSupportLink() {
            return false;
        }

        @Override
        public boolean isSupportVideoFilter() {
            return false;
        }

        /**
         * Resolution getters return 0; no resolution constants are defined here, so what 0 means
         * is up to the implementation and its callers.
         */
        @Override
        public int getRecordResolution() {
            return 0;
        }

        @Override
        public boolean isSupportLocalUpload() {
            return false;
        }

        @Override
        public int getLocalUploadResolution() {
            return 0;
        }

        /**
         * Both codec-type getters return 0 when not overridden; the interface does not say whether
         * 0 means hardware or software.
         */
        @Override
        public int getRecordCodecType() {
            return 0;
        }

        @Override
        public int getUploadCodecType() {
            return 0;
        }

        @Override
        public boolean isSupportBeautyFace() {
            return false;
        }

        @Override
        public boolean isSupportAREffect() {
            return false;
        }

        @Override
        public boolean isSupportThinFace() {
            return false;
        }

        @Override
        public boolean isSupportRecordSpeed() {
            return false;
        }

        @Override
        public boolean isSupportReverse() {
            return false;
        }

        @Override
        public boolean isSupportCommonEffect() {
            return false;
        }

        /**
         * Server upload and local upload are separate queries and are both off in Stub; overriding
         * one does not enable the other.
         */
        @Override
        public boolean isSupportServerUpload() {
            return false;
        }

        @Override
        public boolean isSupportRecordHd() {
            return false;
        }

        @Override
        public boolean isSupportMeisheCaption() {
            return false;
        }

        @Override
        public boolean isSupportMeisheSticker() {
            return false;
        }

        @Override
        public boolean isSupportMeishe() {
            return false;
        }

        @Override
        public boolean isSupportLongVideo() {
            return false;
        }

        /**
         * The last defaults cover effects, and all are off so that nothing is enabled on a device
         * no subclass has described.
         */
        @Override
        public boolean isSupportSTBeauty() {
            return false;
        }
    }
}
