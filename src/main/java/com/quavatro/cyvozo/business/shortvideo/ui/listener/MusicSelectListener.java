/*
 * Callbacks for a music item being removed or failing to load from a path or URL.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.listener;

import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicModel;

/**
 * 音乐选择事件回调
 */
public interface MusicSelectListener {
    void onMusicRemoved(ShortVideoMusicModel model);

    void onMusicFailed(String pathOrUrl);
}
