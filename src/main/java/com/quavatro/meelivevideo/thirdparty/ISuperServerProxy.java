package com.quavatro.meelivevideo.thirdparty;

/**
 * The processing side of a third-party effect engine that the media engine carries (it works on
 * the frames).
 */
public interface ISuperServerProxy {
}
