/*
 * Callbacks a short-video page receives on close and on page changes.
 */
package com.quavatro.cyvozo.business.shortvideo.player.view;

/**
 * Description: 短视频播放页面的view
 */

public interface ShortVideoActionView {
    void onClose();

    void onPageSelected2(int position);

    void onPageChanged(int position);
}
