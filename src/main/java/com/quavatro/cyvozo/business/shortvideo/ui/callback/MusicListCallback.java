package com.quavatro.cyvozo.business.shortvideo.ui.callback;

import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicModel;

import java.util.List;

/**
 * Listener for the music list: one call when the list loads, then per-position change and
 * selection events.
 */
public interface MusicListCallback
{
    /**
     * 音乐列表加载了
     * @param musicList 音乐列表
     */
    void onMusicListLoaded(List<ShortVideoMusicModel> musicList);

    /**
     * 将要切换音乐
     * @param position 即将切换的音乐位置
     */
    void onMusicChanged(int position, ShortVideoMusicModel model);

    /**
     * 将要切换音乐
     * @param position 即将切换的音乐位置
     * @param model 即将切换的音乐 Model
     */
    void onMusicSelected(int position, ShortVideoMusicModel model);
}
