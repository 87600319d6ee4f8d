/*
 * Marker annotation with no members for type declarations, kept at runtime so reflection can see
 * it.
 */
package com.quavatro.cyvozo.common.widget.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface TypeMarker {
}
