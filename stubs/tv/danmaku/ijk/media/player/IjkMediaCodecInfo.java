// Stand-in for ijkplayer's IjkMediaCodecInfo: ranks a device decoder for a MIME type
// (hardware OMX decoders above the software ones), as the codec selector of VideoPlayer reads it.
package tv.danmaku.ijk.media.player;

import android.media.MediaCodecInfo;
import android.text.TextUtils;

import java.util.Locale;

public class IjkMediaCodecInfo {
    public static final int RANK_MAX = 1000;
    public static final int RANK_TESTED = 800;
    public static final int RANK_ACCEPTABLE = 700;
    public static final int RANK_LAST_CHANCE = 600;
    public static final int RANK_SECURE = 300;
    public static final int RANK_SOFTWARE = 200;
    public static final int RANK_NON_STANDARD = 100;
    public static final int RANK_NO_SENSE = 0;

    public MediaCodecInfo mCodecInfo;
    public int mRank = 0;
    public String mMimeType;

    public static IjkMediaCodecInfo setupCandidate(MediaCodecInfo codecInfo, String mimeType) {
        if (codecInfo == null) {
            return null;
        }
        String name = codecInfo.getName();
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        name = name.toLowerCase(Locale.US);
        int rank;
        if (!name.startsWith("omx.")) {
            rank = RANK_NON_STANDARD;
        } else if (name.startsWith("omx.pv") || name.startsWith("omx.google.") || name.startsWith("omx.ffmpeg.")
                || name.startsWith("omx.k3.ffmpeg.") || name.startsWith("omx.avcodec.")) {
            rank = RANK_SOFTWARE;
        } else if (name.startsWith("omx.ittiam.")) {
            rank = RANK_NO_SENSE;
        } else if (name.endsWith(".secure")) {
            rank = RANK_SECURE;
        } else {
            rank = RANK_ACCEPTABLE;
        }
        IjkMediaCodecInfo candidate = new IjkMediaCodecInfo();
        candidate.mCodecInfo = codecInfo;
        candidate.mRank = rank;
        candidate.mMimeType = mimeType;
        return candidate;
    }

    public void dumpProfileLevels(String mimeType) {
        if (mCodecInfo == null) {
            return;
        }
        try {
            MediaCodecInfo.CodecCapabilities caps = mCodecInfo.getCapabilitiesForType(mimeType);
            for (MediaCodecInfo.CodecProfileLevel level : caps.profileLevels) {
                android.util.Log.i("IjkMediaCodecInfo", mimeType + " profile " + level.profile + " level " + level.level);
            }
        } catch (IllegalArgumentException e) {
            android.util.Log.i("IjkMediaCodecInfo", mimeType + " not supported by " + mCodecInfo.getName());
        }
    }
}
