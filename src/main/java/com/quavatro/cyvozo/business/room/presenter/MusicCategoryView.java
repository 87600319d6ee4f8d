package com.quavatro.cyvozo.business.room.presenter;

import com.quavatro.cyvozo.business.room.entity.LiveMusicCategoryModel;

import java.util.List;

/**
 * Receives list, play-state and per-category updates from MusicPlayerPresenter. Play state uses 1
 * for playing and 0 for stopped.
 */
public interface MusicCategoryView {

    /**
     * 分类列表加载完毕
     */
    void onCategoriesLoaded(List<LiveMusicCategoryModel> categories);

    /**
     * 表示播放状态发生改变
     *
     * @param state 1 表示播放，0 表示停止
     */
    void onPlayStateChanged(int state);

    /**
     * 分类的状态改变了
     *
     * @param category 音乐分类
     * @param position 分类位置
     */
    void onCategoryChanged(LiveMusicCategoryModel category, int position);
}
