package com.quavatro.inke.base.track;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose objects are tracking events: the factories turn such an object into a
 * {@link TrackData} with the event id, the log type and, unless withPath is false, the current
 * page path. A realTime event is sent at once rather than with the next batch.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Track {

    String eventId();

    LogType type();

    boolean realTime() default false;

    boolean withPath() default true;
}
