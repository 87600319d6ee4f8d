/*
 * Keeps the device-specific capture and encode settings in one shared instance. The constructor
 * starts from defaults: 1280x720, hardware encoder on, decoder off, beauty on and NV21. It then
 * overrides them from a table keyed on the CpuInfo description string. SetAdaptParams can later
 * replace those choices with server-supplied values and record that it did, which AdaptSetted
 * reports. Callers read the public fields directly.
 */
package com.quavatro.meelivevideo.device_adapt;

import android.graphics.ImageFormat;
import android.os.Build;
import android.util.Log;

import com.quavatro.meelivevideo.CpuInfo;
import com.quavatro.meelivevideo.ServerAdaptParams;

/**
 * 设备适配特性参数
 */
public class AdaptFeature {

    private static final String TAG = "AdaptFeature";

    /**
     * Created lazily by getInstance on first use.
     */
    private static AdaptFeature instance = null;

    /**
     * Stays false until SetAdaptParams applies a successful response; a later failed call does not
     * reset it.
     */
    private boolean paramsSetOK = false;

    public static final int PREVIEW_SIZE_640_480 = 0;
    /**
     * SetAdaptParams compares the server's preview_size with the literal 1, the same value as this
     * constant; 0 or any other value gives 640x480.
     */
    public static final int PREVIEW_SIZE_1280_720 = 1;
    public int mPreview_height = 720;
    public int mPreview_width = 1280;
    public boolean mHardware_encoder_enable = true;
    public boolean mHardware_decoder_enable = false;
    public boolean mBeauty_enable = true;
    /**
     * Stored multiplied by 1000, so 24 becomes 24000. Neither the constructor nor SetAdaptParams
     * changes the two frame-rate fields.
     */
    public int mFrame_rate_max = 24 * 1000;
    public int mFrame_rate_min = 20 * 1000;
    /**
     * NV21 设为 0; NV12设为 2; YV12 设为 1
     */
    public static final int COLOR_FORMATE_NV21 = 0;
    public static final int COLOR_FORMATE_NV12 = 2;
    public static final int COLOR_FORMATE_YV12 = 1;
    /**
     * Holds android.graphics.ImageFormat values, not the COLOR_FORMATE_ codes above.
     */
    public int mPreview_format = ImageFormat.NV21;

    /**
     * Filled from Build.MODEL and only logged here; the settings table is keyed on the CpuInfo
     * string instead.
     */
    private String mDeviceMode = null;

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized AdaptFeature getInstance() {
        if (instance == null) {
            instance = new AdaptFeature();

            com.quavatro.meelivevideo.Log.e("AdaptFeature", "XYZ------new");
        }
        return instance;
    }

    public boolean AdaptSetted() {
        return paramsSetOK;
    }

    /**
     * 返回 [宽, 高]
     *
     * @return 分辨率
     */
    public int[] GetPreviewWH() {
        // A new array is built on each call, so a caller changing it does not affect the fields.
        return new int[]{mPreview_width, mPreview_height};
    }

    /**
     * The first string that matches exactly wins, and no match keeps the field defaults. Many
     * branches write values equal to the defaults. Branches that change something set 640x480
     * (MT6753, MT6795, APQ8084, SMDK4x12, MT6582, Leadcore, hi6210sft) or turn the hardware
     * encoder off (MSM8996pro, hi6210sft).
     */
    public AdaptFeature() {

        mDeviceMode = Build.MODEL;
        Log.e("abc", "---mode:" + mDeviceMode+
                        ".info:" + CpuInfo.getInstance().getInfomation());

        // Matching is exact, including case and punctuation. That is why MSM8992 appears twice,
        // once with "Inc." and once with "Inc".
        if (CpuInfo.getInstance().getInfomation().equals("AArch64_638_Qualcomm Technologies, Inc MSM8996pro")) {
            mHardware_encoder_enable = false;
            mBeauty_enable = true;
            mPreview_height = 720;
            mPreview_width = 1280;
        } else if (CpuInfo.getInstance().getInfomation().equals("AArch64_638_Qualcomm Technologies, Inc MSM8953")) {
            mBeauty_enable = true;
            mPreview_height = 720;
            mPreview_width = 1280;
        } else if (CpuInfo.getInstance().getInfomation().equals("AArch64_638_Hisilicon Kirin 935")) {
            mBeauty_enable = true;
            mPreview_height = 720;
            mPreview_width = 1280;
        } else if (CpuInfo.getInstance().getInfomation().equals("AArch64_638_Hisilicon Kirin 950")) {
            mPreview_height = 720;
            mPreview_width = 1280;
            mBeauty_enable = true;
        } else if (CpuInfo.getInstance().getInfomation().equals("AArch64_638_MT6735")) {
            mBeauty_enable = true;
            mPreview_height = 720;
            mPreview_width = 1280;
        } else if (CpuInfo.getInstance().getInfomation().equals("AArch64_638_MT6753")) {
            com.quavatro.meelivevideo.Log.e(TAG, "XYZ------special Hardware deceted");
            mBeauty_enable = true;
            mPreview_height = 480;
            mPreview_width = 640;
        } else if (CpuInfo.getInstance().getInfomation().equals("AArch64_638_MT6755")) {
            mPreview_height = 720;
            mPreview_width = 1280;
            mBeauty_enable = true;
        } else if (CpuInfo.getInstance().getInfomation().equals("AArch64_638_MT6795")) {
            mBeauty_enable = true;
            mPreview_height = 480;
            mPreview_width = 640;
        } else if (CpuInfo.getInstance().getInfomation().equals("AArch64_638_MT6795T")) {
            mPreview_height = 720;
            mPreview_width = 1280;
            mBeauty_enable = true;
        } else if (CpuInfo.getInstance().getInfomation().equals("AArch64_638_Qualcomm Technologies, Inc MSM8916")) {
            mBeauty_enable = true;
            mPreview_height = 720;
            mPreview_width = 1280;
        } else if (CpuInfo.getInstance().getInfomation().equals("AArch64_638_Qualcomm Technologies, Inc MSM8939")) {
            mBeauty_enable = true;
            mPreview_height = 720;
            mPreview_width = 1280;
        } else if (CpuInfo.getInstance().getInfomation().equals("AArch64_638_Qualcomm Technologies, Inc MSM8976")) {
            mBeauty_enable = true;
            mPreview_height = 720;
            mPreview_width = 1280;
        } else if (CpuInfo.getInstance().getInfomation().equals("AArch64_638_Qualcomm Technologies, Inc. MSM8992")) {
            mBeauty_enable = true;
            mPreview_height = 720;
            mPreview_width = 1280;
        } else if (CpuInfo.getInstance().getInfomation().equals("AArch64_638_Qualcomm Technologies, Inc MSM8992")) {
            com.quavatro.meelivevideo.Log.e(TAG, "XYZ--------------chuizi");
            mBeauty_enable = true;
            mPreview_height = 720;
            mPreview_width = 1280;
        }
        else if (CpuInfo.getInstance().getInfomation().equals("ARMv7_639_Kirin925")) {
            mPreview_height = 720;
            mPreview_width = 1280;
            mBeauty_enable = true;
        } else if (CpuInfo.getInstance().getInfomation().equals("ARMv7_639_MT6732")) {
            mBeauty_enable = true;
            mPreview_height = 720;
            mPreview_width = 1280;
        } else if (CpuInfo.getInstance().getInfomation().equals("ARMv7_639_MT6752")) {
            mBeauty_enable = true;
            mPreview_height = 720;
            mPreview_width = 1280;
        } else if (CpuInfo.getInstance().getInfomation().equals("ARMv7_639_Qualcomm APQ8084")) {
            mPreview_height = 480;
            mPreview_width = 640;
            mBeauty_enable = true;

        } else if (CpuInfo.getInstance().getInfomation().equals("ARMv7_639_Qualcomm MSM8974PRO-AC")) {
            mBeauty_enable = true;
            mPreview_height = 720;
            mPreview_width = 1280;
        } else if (CpuInfo.getInstance().getInfomation().equals("ARMv7_639_Qualcomm Technologies, Inc MSM8916")) {
            mBeauty_enable = true;
            mPreview_height = 720;
            mPreview_width = 1280;
        } else if (CpuInfo.getInstance().getInfomation().equals("ARMv7_639_Qualcomm Technologies, Inc MSM8939")) {
            mPreview_height = 720;
            mPreview_width = 1280;
            mBeauty_enable = true;
        } else if (CpuInfo.getInstance().getInfomation().equals("ARMv7_639_SMDK4x12")) {
            mBeauty_enable = true;
            mPreview_height = 480;
            mPreview_width = 640;
        } else if (CpuInfo.getInstance().getInfomation().equals("ARMv7_639_MT6582")) {
            mBeauty_enable = true;
            mPreview_height = 480;
            mPreview_width = 640;

            // True is already the default, so this line and the similar ones below leave the value
            // unchanged.
            mHardware_encoder_enable = true;
        }
        else if (CpuInfo.getInstance().getInfomation().equals("AArch64_638_MT6797T")) {
            mBeauty_enable = true;
            mPreview_height = 720;
            mPreview_width = 1280;

            mHardware_encoder_enable = true;
        } else if (CpuInfo.getInstance().getInfomation().equals("AArch64_638_MT6797")) {
            mBeauty_enable = true;
            mPreview_height = 720;
            mPreview_width = 1280;

            mHardware_encoder_enable = true;
        } else if (CpuInfo.getInstance().getInfomation().equals("ARMv7_639_Leadcore Innopower")) {
            mBeauty_enable = true;
            mPreview_height = 480;
            mPreview_width = 640;

            mHardware_encoder_enable = true;
        } else if (CpuInfo.getInstance().getInfomation().equals("ARMv7_639_MT6595")) {
            mBeauty_enable = true;
            mPreview_height = 720;
            mPreview_width = 1280;

            mHardware_encoder_enable = true;
        } else if (CpuInfo.getInstance().getInfomation().equals("AArch64_638_hi6210sft")) {
            mBeauty_enable = true;
            mPreview_height = 480;
            mPreview_width = 640;
            // This is the only table entry that switches the preview format away from NV21.
            mPreview_format = ImageFormat.YV12;

            mHardware_encoder_enable = false;
        }
    }

    /**
     * Overrides the constructor's choices only when dm_error is 0 and info is non-null; otherwise
     * nothing changes. Here color_format 1 means YV12 and anything else NV21, and any nonzero flag
     * enables its feature. Frame rates are left as they are; paramsSetOK becomes true once the
     * params are applied.
     */
    public void SetAdaptParams(ServerAdaptParams more_params) {
        // A null more_params throws NullPointerException here.
        int error = more_params.getDm_error();
        if (error != 0) {
            // On a server error every field keeps what the constructor chose, and paramsSetOK
            // keeps its previous value.
            Log.e(TAG, "GetAdaptFeatureFromServer error " + error);
        } else {
            ServerAdaptParams.CpuInfo cpu_info = more_params.getInfo();
            if (cpu_info != null) {

                int preview_size = cpu_info.getPreview_size();
                // For example, a preview_size of 1 gives 1280x720, while 0 or 2 gives 640x480.
                if (preview_size == 1) {
                    mPreview_height = 720;
                    mPreview_width = 1280;
                } else {
                    mPreview_height = 480;
                    mPreview_width = 640;
                }

                int color_format = cpu_info.getColor_format();
                // A server value of 2, the NV12 code above, still yields NV21 because only the
                // YV12 code is checked.
                if (color_format == COLOR_FORMATE_YV12) {
                    mPreview_format = ImageFormat.YV12;
                } else {
                    mPreview_format = ImageFormat.NV21;
                }
                int beauty_flag = cpu_info.getBeauty_flag();
                if (beauty_flag == 0) {
                    mBeauty_enable = false;
                } else {
                    mBeauty_enable = true;
                }

                int hw_encoder_flag = cpu_info.getHw_encoder_flag();
                if (hw_encoder_flag == 0) {
                    mHardware_encoder_enable = false;
                } else {
                    mHardware_encoder_enable = true;
                }

                int hw_decoder_flag = cpu_info.getHw_decoder_flag();
                if (hw_decoder_flag == 0) {
                    mHardware_decoder_enable = false;
                } else {
                    mHardware_decoder_enable = true;
                }
                // Set only inside the non-null info branch, after all five fields are written.
                paramsSetOK = true;
            }
        }
    }

}
