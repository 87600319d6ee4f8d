/*
 * Event that carries a launch video ready to play: its path, the link to open from it, its play
 * duration and whether a skip button shows. The fields are public and mutable, and toString lists
 * all four.
 */
package com.cyvozo.gift.splash;

/**
 * 启动视频下载成功
 */
public class SplashVideoLoadSuccess {
	public String videoPath;//视频地址
	public String skipUrl;//视频跳转的链接
	public int videoTime;//视频播放时长
	public boolean showSkip;//是否显示跳过按钮

	public SplashVideoLoadSuccess(String videoPath, String skipUrl, int videoTime, boolean showSkip) {
		this.videoPath = videoPath;
		this.skipUrl = skipUrl;
		this.videoTime = videoTime;
		this.showSkip = showSkip;
	}

	@Override
	public String toString() {
		return "SplashVideoLoadSuccess{" +
				"videoPath='" + videoPath + '\'' +
				", skipUrl='" + skipUrl + '\'' +
				", videoTime=" + videoTime +
				", showSkip=" + showSkip +
				'}';
	}
}
