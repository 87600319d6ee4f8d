package com.quavatro.cyvozo.network.builder.annotation;

import com.quavatro.cyvozo.network.builder.DefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The endpoint of a param class in its short form: its key in the host table and the builder
 * class (read by UrlBuilders as RequestAnnotations.Request).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ApiEndpoint {
    String urlKey() default "";

    Class<? extends URLBuilder> builder() default DefaultURLBuilder.class;
}
