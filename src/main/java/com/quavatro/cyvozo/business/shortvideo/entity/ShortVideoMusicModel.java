/*
 * Holds one music track from the server plus local playback and download state. Identity is
 * dm_music_id together with title, so local fields such as selected, playing or the paths do not
 * affect equality. isValid accepts a track only with a positive id and at least one non-empty URL.
 */
package com.quavatro.cyvozo.business.shortvideo.entity;

import com.quavatro.cyvozo.base.utils.text.StringUtils;

import java.io.Serializable;

public class ShortVideoMusicModel implements Serializable {

    public int dm_music_id;
    public String title;
    /**
     * 下载url
     */
    public String encode_url;
    /**
     * 外部url
     */
    public String dm_url;
    public String singer;
    public int duration;
    public int category_id;
    public long size;
    /**
     * 本地状态
     */
    public boolean selected = false;
    /**
     * 本地状态
     */
    public boolean playing = false;

    /**
     * 本地文件名
     */
    public String fileName = "";

    public String playPath = "";

    public String clipPath = "";

    public int tabIndex = -1;

    public int loadingProgress = 0;

    public int itemPosition;
    public int play_offset = 0;
    public int mCurOriginalVolmue;
    public int mCurMusicVolmue;
    public boolean mCancelPlay = false;
    public boolean mReStartPlay = false;
    public boolean mStartPlay = false;
    public boolean isLocal = false;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ShortVideoMusicModel that = (ShortVideoMusicModel) o;

        if (dm_music_id != that.dm_music_id) return false;
        // Null titles match each other, so the same id with no title counts as equal.
        return title != null ? title.equals(that.title) : that.title == null;
    }

    @Override
    public int hashCode() {
        // same fields as equals, so equal models share a hash code
        int result = dm_music_id;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        return result;
    }


    public boolean isValid() {
        // E.g. id 12 with an empty encode_url but a set dm_url passes; id 0 fails whatever the
        // URLs hold.
        return dm_music_id > 0 && (!StringUtils.isEmpty(encode_url) || !StringUtils.isEmpty(dm_url));
    }
}
