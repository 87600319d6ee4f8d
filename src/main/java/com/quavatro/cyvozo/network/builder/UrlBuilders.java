/*
 * Turns a param entity into a parsed URL builder by reading its endpoint annotation. The first
 * annotation found wins, in the order RequestAnnotations.ApiEndpoint, RequestConfig,
 * RequestAnnotations.Request, then the short ApiEndpoint. Each form except RequestConfig is first
 * converted by toConfig into a RequestConfig, so the builder's parse always takes the same shape.
 * The builder class is created through its no-argument constructor and parsed with the entity and
 * the fields collected by fieldsOf. An entity that already carries a builder gets it back
 * unparsed.
 */
package com.quavatro.cyvozo.network.builder;

import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.quavatro.cyvozo.network.http.param.ParamByteEntity;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the URL builder of a param entity: the one the entity carries, else a new instance of
 * the class its annotation (ApiEndpoint or RequestConfig) names, parsed with the entity's public
 * fields.
 */
public final class UrlBuilders {

    private UrlBuilders() {
    }

    public static RequestAnnotations build(IParamEntity entity) {
        if (entity.getBuilder() != null) {
            return entity.getBuilder();
        }
        Class<?> type = entity.getClass();
        RequestAnnotations.ApiEndpoint endpoint = type.getAnnotation(RequestAnnotations.ApiEndpoint.class);
        URLBuilder.RequestConfig config = type.getAnnotation(URLBuilder.RequestConfig.class);
        RequestAnnotations.Request request = type.getAnnotation(RequestAnnotations.Request.class);
        com.quavatro.cyvozo.network.builder.annotation.ApiEndpoint shortEndpoint =
                type.getAnnotation(com.quavatro.cyvozo.network.builder.annotation.ApiEndpoint.class);
        if (endpoint == null && config == null && request == null && shortEndpoint == null) {
            throw new IllegalArgumentException(type.getName() + " has no ApiEndpoint, Request or RequestConfig");
        }
        Class<? extends URLBuilder> builderClass;
        boolean withCommonParams = true;
        if (endpoint != null) {
            builderClass = pickBuilder(endpoint);
            // Any one of the five flags set to false drops the common params: needSession = false
            // alone is enough.
            withCommonParams = endpoint.needSession() && endpoint.needDefault() && endpoint.withCommonParams()
                    && endpoint.useDefaultParams() && endpoint.defaultParams();
            // The host-table key goes urlKey, then name, then key: with urlKey empty, name "feed"
            // and key "x", the key is "feed"; path travels separately and outranks it in parse.
            config = toConfig(endpoint.path(), !endpoint.urlKey().isEmpty() ? endpoint.urlKey()
                            : (!endpoint.name().isEmpty() ? endpoint.name() : endpoint.key()),
                    endpoint.enabled(), endpoint.cacheable(), endpoint.cacheTimeout(), builderClass);
        } else if (config != null) {
            // A RequestConfig is passed on unchanged and keeps common params on.
            builderClass = config.builder();
        } else if (request != null) {
            builderClass = request.builder();
            // The short forms carry only a key and a builder, so they get enabled true, not
            // cacheable, and the same 10 * 60 * 1000 cache timeout that ApiEndpoint declares.
            config = toConfig("", request.urlKey(), true, false, 10 * 60 * 1000, builderClass);
        } else {
            builderClass = shortEndpoint.builder();
            config = toConfig("", shortEndpoint.urlKey(), true, false, 10 * 60 * 1000, builderClass);
        }
        URLBuilder builder;
        try {
            // The builder class needs an accessible no-argument constructor; a failure is rethrown
            // as IllegalStateException.
            builder = builderClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("can't create " + builderClass.getName(), e);
        }
        if (builder instanceof AbstractURLBuilder) {
            ((AbstractURLBuilder) builder).setWithCommonParams(withCommonParams);
        }
        builder.parse(config, fieldsOf(type), entity);
        // The builder class must implement RequestAnnotations; if it does not, this cast throws
        // ClassCastException after parsing.
        return (RequestAnnotations) builder;
    }

    /**
     * Takes the first of builder, urlBuilder and builderClass that is not DefaultURLBuilder; when
     * all three are the default, builderClass returns DefaultURLBuilder.
     */
    private static Class<? extends URLBuilder> pickBuilder(RequestAnnotations.ApiEndpoint endpoint) {
        if (endpoint.builder() != DefaultURLBuilder.class) {
            return endpoint.builder();
        }
        if (endpoint.urlBuilder() != DefaultURLBuilder.class) {
            return endpoint.urlBuilder();
        }
        return endpoint.builderClass();
    }

    /**
     * Instance fields of the entity's class and its parents below ParamEntity, by name, whatever
     * their access (request fields are mostly package-private).
     */
    static Map<String, Field> fieldsOf(Class<?> type) {
        Map<String, Field> fields = new LinkedHashMap<>();
        // The walk starts at the entity's own class and stops before ParamEntity, so the
        // requestUrl and headerMap that parse reads directly never become params; a class outside
        // that hierarchy is walked up to Object.
        for (Class<?> c = type; c != null && c != Object.class && c != ParamEntity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                // ParamByteEntity declares its own requestUrl, which is also kept out of the
                // params.
                if (c == ParamByteEntity.class && "requestUrl".equals(field.getName())) {
                    continue;
                }
                // Subclasses are visited first, so a field keeps the subclass version when a
                // parent declares the same name.
                if (!fields.containsKey(field.getName())) {
                    field.setAccessible(true);
                    fields.put(field.getName(), field);
                }
            }
        }
        return fields;
    }

    /**
     * The one name serves as both name() and urlKey(), priority is always NORMAL, and
     * annotationType reports RequestConfig, so the result passes for a real annotation.
     */
    private static URLBuilder.RequestConfig toConfig(final String path, final String name, final boolean enabled,
                                                     final boolean cacheable, final long cacheTimeout,
                                                     final Class<? extends URLBuilder> builderClass) {
        return new URLBuilder.RequestConfig() {
            @Override
            public String path() {
                return path;
            }

            @Override
            public String name() {
                return name;
            }

            @Override
            public String urlKey() {
                return name;
            }

            @Override
            public boolean enabled() {
                return enabled;
            }

            @Override
            public boolean cacheable() {
                return cacheable;
            }

            @Override
            public com.quavatro.cyvozo.network.http.priority.Priority priority() {
                return com.quavatro.cyvozo.network.http.priority.Priority.NORMAL;
            }

            @Override
            public long cacheTimeout() {
                return cacheTimeout;
            }

            @Override
            public Class<? extends URLBuilder> builder() {
                return builderClass;
            }

            @Override
            public Class<? extends Annotation> annotationType() {
                return URLBuilder.RequestConfig.class;
            }
        };
    }
}
