/*
 * Adapts a VideoManager into an RxJava Action1 that casts each emitted value to String and passes
 * it to setEffectResPath; RoomPkManager subscribes it to effect-path lookups.
 */
package com.quavatro.cyvozo.business.room.roompk.manager;

import com.quavatro.meelivevideo.VideoManager;

import rx.functions.Action1;

final class EffectPathSetter implements Action1 {
    private final VideoManager videoManager;

    private EffectPathSetter(VideoManager videoManager) {
        this.videoManager = videoManager;
    }

    static Action1 create(VideoManager videoManager) {
        return new EffectPathSetter(videoManager);
    }

    @Override
    public void call(Object effectPath) {
        videoManager.setEffectResPath((String) effectPath);
    }
}
