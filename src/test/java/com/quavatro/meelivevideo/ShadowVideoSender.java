package com.quavatro.meelivevideo;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the short video recording of the sender's native engine, whose library is not on
 * this host (its native methods do nothing here): with the short video setting on, what is sent
 * from startSend to stopSend is written to the file that the server url names, a file whose length
 * (ms), size and first frame the platform reads back as from a recorded MP4.
 */
@Implements(VideoSender.class)
public class ShadowVideoSender {
    private boolean shortVideo;
    private String url;
    private long started = -1;

    @Implementation
    protected void enableShortVideoSetting(boolean enable) {
        shortVideo = enable;
    }

    @Implementation
    protected void setServerUrl(String serverUrl, boolean retry) {
        url = serverUrl;
    }

    @Implementation
    protected void startSend(boolean senderAudio) {
        started = SystemClock.uptimeMillis();
    }

    @Implementation
    protected void stopSend() {
        if (!shortVideo || url == null || started < 0) {
            return;
        }
        long millis = SystemClock.uptimeMillis() - started;
        started = -1;
        try (FileOutputStream out = new FileOutputStream(new File(url))) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 1, 2, 3, 4});
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        ShadowMediaMetadataRetriever.addFrame(url, 0, Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
    }
}
