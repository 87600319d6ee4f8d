/*
 * Contract for the short-video music data layer. It loads categories, category pages and search
 * results, downloads a track, and reports use or removal of a track to the server. It also lists
 * device audio, checks search status, and holds the selected position and the pending or last
 * track used when a download finishes. Results arrive through the listener arguments.
 */
package com.quavatro.cyvozo.business.shortvideo.model.music;

import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicModel;
import com.quavatro.cyvozo.business.shortvideo.ui.listener.MusicCategoryListener;
import com.quavatro.cyvozo.business.shortvideo.ui.listener.MusicErrorListener;
import com.quavatro.cyvozo.business.shortvideo.ui.listener.MusicListListener;
import com.quavatro.cyvozo.business.shortvideo.ui.listener.MusicSelectListener;

import java.util.List;

public interface MusicModelApi {

    void getMusicListByCategory(int id, int offset, int count, MusicListListener listener);

    void setSelectPosition(int position);

    void useMusic(int music_id, MusicErrorListener listener);

    void downloadMusic(ShortVideoMusicModel model);

    /**
     * In MusicModelImpl this asks the server to delete the track from the user's list and reports
     * onMusicRemoved.
     */
    void collectMusic(ShortVideoMusicModel model, MusicSelectListener listener);

    void searchMusic(String keyword, int offset, int count, MusicListListener listener);

    void setPendingMusic(ShortVideoMusicModel model);

    void setLastMusic(ShortVideoMusicModel model);

    void getMusicCategoryList(MusicCategoryListener listener);

    List<ShortVideoMusicModel> getLocalMusicList();

    void getMusicSearchStat(MusicCategoryListener listener);

}
