/*
 * Member-less marker annotation for types; runtime retention lets it be read by reflection while
 * the app runs.
 */
package com.quavatro.cyvozo.business.inkecommand;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface RuntimeTypeMarker {
}
