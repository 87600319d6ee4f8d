/*
 * Callback pair for delivering loaded music categories and reporting when loading starts or stops.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.listener;

import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicCategoryModel;

import java.util.List;

public interface MusicCategoryListener {
    void onCategoriesLoaded(List<ShortVideoMusicCategoryModel> musicCategoryModels);

    void onLoadingChanged(boolean loading);
}
