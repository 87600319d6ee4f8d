/*
 * Empty marker annotation kept at runtime and allowed only on types, so reflection can check a
 * class for it.
 */
package com.quavatro.cyvozo.common.widget.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface WidgetMarker {
}
