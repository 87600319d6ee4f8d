/*
 * Single callback reporting a changed music item along with an integer type code.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.listener;

import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicModel;

public interface MusicItemListener {
    void onMusicItemChanged(int type, ShortVideoMusicModel musicModel);
}
