package com.quavatro.cyvozo.network.builder;

import android.support.annotation.WorkerThread;

import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.quavatro.cyvozo.network.http.param.ParamEntityInternal;
import com.quavatro.cyvozo.network.http.priority.Priority;
import com.quavatro.cyvozo.network.http.retry.RetryStrategy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * client http url创建
 */
public interface URLBuilder {

    /**
     * 创建http url
     *
     * @param config  配置注解
     * @param names   参数属性
     * @param request 参数实体
     */
    @WorkerThread
    void parse(RequestConfig config,
               Map<String, Field> names,
               IParamEntity request);

    /**
     * Overload driven by an atom config and a plain string params map rather than the annotated
     * fields of a param entity. Like the other overload, it runs on a worker thread.
     */
    @WorkerThread
    void parse(ParamEntityInternal.AtomConfig config,
               Map<String, String> atomParamsMap);

    /**
     * 获取缓存key
     */
    String getCacheKey();

    /**
     * 获取http url
     */
    String getUrl();

    /**
     * 访问url的公共头信息
     */
    LinkedHashMap<String, String> getHeaderMap();

    /**
     * 访问url的公共参数
     */
    Map<String, Object> getCommonParams();

    /**
     * 访问url的参数
     */
    Map<String, Object> getParams();

    /**
     * 优先级
     */
    Priority getPriority();

    /**
     * 获取重试策略
     */
    RetryStrategy getRetryStrategy();


    /**
     * 缓存过期时间
     */
    long getCacheTimeout();

    /**
     * url 加密
     */
    String urlEncryption(String source);

    boolean isParseSuccess();

    boolean isReTry();

    /**
     * DefaultURLBuilder returns the value from setRequestType, 0 by default.
     */
    byte getReqType();

    /**
     * DefaultURLBuilder returns the map from setHttpsCommonParams, which is null if it was never
     * set.
     */
    Map<String, String> getHttpsCommonParams();

    /**
     * 字段映射注解
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD})
    @interface ParamField {

        /**
         * 映射作用范围
         */
        When when() default When.ALWAYS;

        /**
         * 该项加入到哪些键值列表
         */
        String[] keys() default "";

        /**
         * When the field must hold a value: ALWAYS, or only when one of the keys it is bound to
         * holds one (BIND).
         */
        enum When {
            ALWAYS,
            BIND
        }
    }

    /**
     * 请求属性注解
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.TYPE})
    @interface RequestConfig {

        /**
         * http路径
         */
        String path() default "";

        /**
         * 配置名
         */
        String name() default "";

        /**
         * 配置名, under the name that some param classes use
         */
        String urlKey() default "";

        boolean enabled() default true;

        /**
         * http是否要走缓存路线
         */
        boolean cacheable() default false;

        /**
         * 请求优先级 默认为NORMAL
         */
        Priority priority() default Priority.NORMAL;

        /**
         * 缓存过期时间 默认10分钟
         */
        long cacheTimeout() default 10 * 60 * 1000;

        /**
         * url builder
         */
        Class<? extends URLBuilder> builder() default DefaultURLBuilder.class;
    }
}
