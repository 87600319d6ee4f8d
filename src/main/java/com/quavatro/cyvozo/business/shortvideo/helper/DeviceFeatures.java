/*
 * Answers whether short-video features are available on this device by asking the adapt helper
 * from AdaptConfigMgr, with one static flag per feature that can force a true answer. The flags
 * start false and nothing here sets them, so the answers follow the adapt helper, except long
 * video.
 */
package com.quavatro.cyvozo.business.shortvideo.helper;

import com.quavatro.meelivevideo.device_adapt.AdaptConfigMgr;

public class DeviceFeatures
{
	private static boolean stBeautyEnabled = false;
	private static boolean longVideoEnabled = false;
	/**
	 * 录制高清视频
	 */
	private static boolean recordHdEnabled = false;

	/**
	 * Always false, so long video stays off unless forced by the flag.
	 */
	public static boolean isLongVideoBaseSupported()
	{
		return false;
	}

	public static boolean isLongVideoSupported()
	{
		// && binds before ||, so with the base check always false this returns longVideoEnabled
		// alone.
		return longVideoEnabled ||
				AdaptConfigMgr.getInstance().getAdaptHelper().isSupportLongVideo() && isLongVideoBaseSupported();
	}

	public static boolean isStBeautySupported()
	{
		return stBeautyEnabled || AdaptConfigMgr.getInstance().getAdaptHelper().isSupportSTBeauty();
	}

	/**
	 * 查看是否支持高清视频录制
	 */
	public static boolean isRecordHdSupported()
	{
		return recordHdEnabled || AdaptConfigMgr.getInstance().getAdaptHelper().isSupportRecordHd();
	}

	public static boolean isVideoFilterSupported()
	{
		// Uses stBeautyEnabled as its override rather than a flag of its own.
		return stBeautyEnabled || AdaptConfigMgr.getInstance().getAdaptHelper().isSupportVideoFilter();
	}

	public static boolean isHardwareRecordCodec()
	{
		return AdaptConfigMgr.getInstance().getAdaptHelper().getRecordCodecType() == 1;
	}
}
