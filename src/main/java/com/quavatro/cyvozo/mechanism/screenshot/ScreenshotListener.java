package com.quavatro.cyvozo.mechanism.screenshot;

/**
 * 截屏监听器
 */
public interface ScreenshotListener {
    /**
     * 有截屏发生
     *
     * @param path 截屏存储的路径
     */
    void onScreenshot(String path);
}
