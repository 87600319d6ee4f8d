/*
 * Checks request parameters against the ParamField annotations on fields. It throws
 * IllegalArgumentException, with a message naming the url and key, when a required value is null.
 * A field that is bound (When.BIND, or any keys listed) must be non-null whenever one of its bound
 * keys has a value. Otherwise, a field marked When.ALWAYS must always be non-null.
 */
package com.quavatro.cyvozo.network.http;

import com.quavatro.cyvozo.network.builder.URLBuilder.ParamField;
import com.quavatro.cyvozo.network.builder.URLBuilder.ParamField.When;

import java.lang.reflect.Field;
import java.util.Map;

public class ParamValidator {

    /**
     *
     * @param url 当前请求的接口
     */
    public static void validate(String url, Map<String, Field> fields, Map<String, Object> paramsMap) {
        // A null fields or paramsMap skips all validation.
        if (fields != null && paramsMap != null) {
            for (Map.Entry<String, Field> entry : fields.entrySet()) {
                ParamField paramField = entry.getValue().getAnnotation(ParamField.class);
                if (paramField != null) {
                    // Listing keys applies the bind rule even when when() is ALWAYS. For example,
                    // field a with keys {"b"} throws for params {b:1} when a is absent, but passes
                    // for empty params.
                    if (paramField.when() == When.BIND || paramField.keys().length > 0) {
                        Object obPraram = paramsMap.get(entry.getKey());
                        // A present value satisfies the bind rule no matter what the bound keys
                        // hold.
                        if (obPraram == null) {
                            String[] bindParamKeys = paramField.keys();
                            for (String key : bindParamKeys) {
                                Object bindPraram = paramsMap.get(key);
                                if (bindPraram != null) {
                                    throw new IllegalArgumentException("接口" + url + "的参数" + entry.getKey() + "与" + key + "绑定," + entry.getKey() + "不能为Null");
                                }
                            }
                        }
                    } else if (paramField.when() == When.ALWAYS) {
                        Object obPraram = paramsMap.get(entry.getKey());
                        if (obPraram == null) {
                            throw new IllegalArgumentException("接口" + url + "的参数" + entry.getKey() + "不能为Null");
                        }
                    }
                }

            }
        }
    }

}
