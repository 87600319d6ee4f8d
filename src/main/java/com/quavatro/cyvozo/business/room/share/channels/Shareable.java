/*
 * Marker annotation for types with no members, kept at run time so reflection can see it.
 */
package com.quavatro.cyvozo.business.room.share.channels;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Shareable {
}
