package com.quavatro.meelivevideo.thirdparty;

/**
 * The settings side of a third-party effect engine that the media engine carries (the app tells it
 * what to apply).
 */
public interface ISuperClientProxy {
}
