/*
 * Entry for the playlist table, MediaStore and downloads. Two entries are equal when their ids are
 * equal.
 */
package com.quavatro.cyvozo.business.audio.playlist.data;

public class SongModel {

    public String id; // 对于本地歌曲为"自定义id", 对于网络歌曲为曲目id
    public long createTime; // 创建时间戳
    public long addTime; // 添加到当前音乐列表的时间戳
    public String name;
    public String author;
    public int source; // 音频来源(网络，本地)
    public long duration; // 时长
    public String filePath; // 歌曲文件路径

    public boolean isPlaying;

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof SongModel)) {
            return false;
        }

        final SongModel other = (SongModel) obj;
        // The receiver's id must be non-null. Entries with the same id are equal even when their
        // other fields differ.
        return this.id.equals(other.id);
    }
}
