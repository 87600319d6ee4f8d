/*
 * Callbacks a clipping screen implements so playback and export logic can report duration,
 * position, play state, seek hints, exports and failures.
 */
package com.quavatro.cyvozo.business.shortvideo.clipping.callback;

public interface ClippingView {
  void exportClip();

  void onDurationReady(int totalDuration);

  void onPositionChanged(int currentPosition, int totalDuration);

  void onPlayStateChanged(boolean isPlaying);

  void onClipFailed();

  void onProgressUpdate(int currentPosition);

  void onSeekStart();

  void onSeekEnd();

  void showSeekTip();
}
