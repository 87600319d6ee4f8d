package com.quavatro.cyvozo.network.builder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A URL builder that has parsed one request, and the annotation that names a request's endpoint.
 */
public interface RequestAnnotations extends URLBuilder {

    /**
     * The endpoint of a param class. Its key in the host table goes by urlKey, name or key; path
     * gives a full URL instead. The builder class goes by builder, urlBuilder or builderClass.
     * needSession, needDefault, withCommonParams, useDefaultParams and defaultParams set to false
     * leave out the common params.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.TYPE})
    @interface ApiEndpoint {
        String urlKey() default "";

        String name() default "";

        String key() default "";

        String path() default "";

        Class<? extends URLBuilder> builder() default DefaultURLBuilder.class;

        Class<? extends URLBuilder> urlBuilder() default DefaultURLBuilder.class;

        Class<? extends URLBuilder> builderClass() default DefaultURLBuilder.class;

        boolean cacheable() default false;

        long cacheTimeout() default 10 * 60 * 1000;

        boolean needSession() default true;

        boolean needDefault() default true;

        boolean withCommonParams() default true;

        boolean useDefaultParams() default true;

        boolean defaultParams() default true;

        boolean needSign() default false;

        boolean encrypt() default false;

        boolean isPost() default false;

        boolean post() default false;

        boolean option() default false;

        boolean flag() default false;

        boolean enabled() default true;
    }

    /**
     * The short form of ApiEndpoint that some param classes carry: the key in the host table and
     * the builder class.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.TYPE})
    @interface Request {
        String urlKey() default "";

        Class<? extends URLBuilder> builder() default DefaultURLBuilder.class;
    }
}
