// Stand-in for ijkplayer's IMediaPlayer (tv.danmaku.ijk.media.player), which no registry serves:
// only the constants and listener types that the project's player (meelivevideo.VideoPlayer) uses.
package tv.danmaku.ijk.media.player;

import android.os.Message;

public interface IMediaPlayer {
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    int MEDIA_INFO_BUFFERING_START = 701;
    int MEDIA_INFO_BUFFERING_END = 702;
    int MEDIA_INFO_VIDEO_ROTATION_CHANGED = 10001;

    int MEDIA_ERROR_UNKNOWN = 1;
    int MEDIA_ERROR_IO = -1004;
    /** The player could not open or read the source. */
    int MEDIA_ERROR_IJK_PLAYER = -10000;

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    /** Messages of the player: what 1 connected, 2 seek done, 5 video size, 200 info (arg1 a MEDIA_INFO_*). */
    interface OnInkeMessageListener {
        void onMessage(Message msg, Object obj);
    }
}
