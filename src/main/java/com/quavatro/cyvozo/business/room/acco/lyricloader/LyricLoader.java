/*
 * Finds a track's lyric file and hands its bytes to a LyricCallback, tagged "lrc" or "drc" with
 * the track id. An invalid model, or one without lyrics, gets null data with type "lrc" at once.
 * Otherwise the lyric type chooses between the shared LrcLoader and DrcLoader, each built from the
 * application context. The callback fires once that loader reports the file's local path.
 */
package com.quavatro.cyvozo.business.room.acco.lyricloader;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.acco.AccoUtils;
import com.quavatro.cyvozo.business.room.acco.drcloader.DrcLoader;
import com.quavatro.cyvozo.common.fileloader.FileLoader;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.entity.acco.AccoModel;

import java.io.File;

public class LyricLoader {

  public interface LyricCallback {

    /**
     * data is null when the read returned nothing or the file was empty. type tells the receiver
     * which lyric format the bytes hold.
     */
    void onLoaded(byte[] data, String type, int trackId);
  }

  public static void loadLyric(final LyricCallback listener, final AccoModel accoModel) {
    boolean isAccoAvailable = AccoUtils.isValid(accoModel);
    if (!isAccoAvailable) {
      if (listener != null) {
        listener.onLoaded(null, "lrc", accoModel.track.id);
      }
      return;
    }

    boolean isAccoHasLyric = AccoUtils.hasLyric(accoModel);
    if (!isAccoHasLyric) {
      if (listener != null) {
        listener.onLoaded(null, "lrc", accoModel.track.id);
      }
      return;
    }

    // A type other than "lrc" or "drc" matches neither branch, so the listener is never called.
    boolean isLrc = accoModel.track.lyric.type.equals("lrc");
    if (isLrc) {
      FileLoader.LoadCallback callback = new FileLoader.LoadCallback() {

        @Override
        public void onFileLoaded(String fileLocalPath) {
          if (listener != null) {
            byte[] data = CommonUtils.readFileBytes(new File(fileLocalPath));
            // An empty file is reported as null, the same as a failed read, so receivers only have
            // to check for one "no lyric" value.
            if (data == null || data.length == 0) {
              data = null;
              listener.onLoaded(data, "lrc", accoModel.track.id);
            } else {
              listener.onLoaded(data, "lrc", accoModel.track.id);
            }
          }
        }
      };

      // The URL comes from AccoUtils.getLrcUrl. The file is read inside the callback, on whichever
      // thread LrcLoader invokes it.
      LrcLoader.getInstance(ResourceUtils.getAppContext()).load(AccoUtils.getLrcUrl(accoModel), callback);
    } else if (accoModel.track.lyric.type.equals("drc")) {
      FileLoader.LoadCallback callback = new FileLoader.LoadCallback() {

        @Override
        public void onFileLoaded(String fileLocalPath) {
          if (listener != null) {
            byte[] data = CommonUtils.readFileBytes(new File(fileLocalPath));
            if (data == null || data.length == 0) {
              data = null;
              listener.onLoaded(data, "drc", accoModel.track.id);
            } else {
              listener.onLoaded(data, "drc", accoModel.track.id);
            }
          }
        }
      };

      // Same flow as the lrc branch, but the URL comes from AccoUtils.getDrcUrl and the shared
      // DrcLoader fetches it.
      DrcLoader.getInstance(ResourceUtils.getAppContext()).load(AccoUtils.getDrcUrl(accoModel), callback);
    }
  }
}
