package com.quavatro.cyvozo.common.widget.base;

import android.os.Build;
import android.support.annotation.RequiresApi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime so it can be read from a class by reflection. limit has no default and must
 * always be given.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface BufferConfig {
    
    int limit();
    
    @RequiresApi(api = Build.VERSION_CODES.M)
    int bufferSize() default 8192;
}
