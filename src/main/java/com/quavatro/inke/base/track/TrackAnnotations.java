/*
 * Reads the @Track annotation from an object's runtime class.
 */
package com.quavatro.inke.base.track;

import java.lang.annotation.Annotation;

class TrackAnnotations {

    static boolean isTracked(Object trackData) {
        final Track track = trackData.getClass().getAnnotation(Track.class);
        return track != null && track.realTime();
    }

    static <T extends Annotation> T findTrackAnnotation(Object obj, Class<T> annClass) {
        final Class<?> clazz = obj.getClass();
        // Returns null when the class lacks the annotation.
        return clazz.getAnnotation(annClass);
    }
}
